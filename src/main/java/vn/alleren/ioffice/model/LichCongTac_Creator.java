package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user who created a LichCongTac; compared with the current user's id.
 */
public class LichCongTac_Creator {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
