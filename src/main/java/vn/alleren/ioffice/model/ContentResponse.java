/*
 * Gson model for a JSON object whose content key holds an array of Agency objects. The list stays
 * null when the key is absent.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentResponse {

    @SerializedName("content")
    @Expose
    private List<Agency> content;

    /**
     * Gson can use this no-arg constructor, which leaves content null until parsing or setContent
     * fills it.
     */
    public ContentResponse() {
    }

    public void setContent(List<Agency> content) {
        this.content = content;
    }

    public List<Agency> getContent() {
        return content;
    }

}
