/*
 * Gson wrapper for a JSON object whose content key holds an array of VanBanModel. The list is
 * null, not empty, if the key is missing.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VanBanContent {
    @SerializedName("content")
    @Expose
    private List<VanBanModel> content = null;

    public VanBanContent() {
    }

    public void setContent(List<VanBanModel> content) {
        this.content = content;
    }

    public List<VanBanModel> getContent() {
        return content;
    }

}
