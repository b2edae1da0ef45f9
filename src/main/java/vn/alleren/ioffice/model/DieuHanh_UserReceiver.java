/*
 * Read-only Gson mapping of a user reference's id and fullname keys. Other keys are dropped, and a
 * missing key leaves its getter returning null.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Creator or receiver of a DieuHanh, e.g. {"id":"...","fullname":"...","account":null}.
 */
public class DieuHanh_UserReceiver {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    @SerializedName("fullname")
    @Expose
    private String fullname;

    public String getFullname() {
        return fullname;
    }
}
