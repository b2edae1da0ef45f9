package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a single file upload; only the new file's id is read.
 */
public class ItemResponse {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
