package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One phone number or e-mail entry of a User.
 */
public class User_Contact {
    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
