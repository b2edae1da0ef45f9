/*
 * Gson wrapper for a JSON object whose content key holds an array of DieuHanh items. The list is
 * null rather than empty when the response omits content.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DieuHanh_Content {
    @SerializedName("content")
    @Expose
    private List<DieuHanh> content = null;

    public DieuHanh_Content() {
    }

    public void setContent(List<DieuHanh> content) {
        this.content = content;
    }

    public List<DieuHanh> getContent() {
        return content;
    }

}
