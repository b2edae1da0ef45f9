package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Innermost user of a LanhDao entry: the leader's id and name.
 */
public class LanhDao_User {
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
