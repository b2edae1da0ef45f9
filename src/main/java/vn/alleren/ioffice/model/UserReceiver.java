package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user among a message's receivers; phoneNumber is a single string here, unlike User.
 */
public class UserReceiver {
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

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
