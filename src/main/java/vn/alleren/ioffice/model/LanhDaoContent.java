/*
 * Gson wrapper for a JSON object whose content key holds an array of LanhDao. The list stays null
 * when the key is omitted.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LanhDaoContent {
    @SerializedName("content")
    @Expose
    private List<LanhDao> content = null;

    public LanhDaoContent() {
    }

    public void setContent(List<LanhDao> content) {
        this.content = content;
    }

    public List<LanhDao> getContent() {
        return content;
    }

}
