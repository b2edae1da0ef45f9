package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Category reference of a DieuHanh, sent and received as {"id": "..."}.
 */
public class DieuHanh_Tag {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
