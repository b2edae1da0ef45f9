/*
 * Gson wrapper for a JSON object whose content key holds an array of LichCongTac. The field is
 * null, not empty, when the response omits it.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LichCongTacContent {
    @SerializedName("content")
    @Expose
    private List<LichCongTac> content = null;

    public LichCongTacContent() {
    }

    public void setContent(List<LichCongTac> content) {
        this.content = content;
    }

    public List<LichCongTac> getContent() {
        return content;
    }

}
