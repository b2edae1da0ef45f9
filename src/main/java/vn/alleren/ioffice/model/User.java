package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user as returned by the user info and contacts endpoints. Every field is null when its key is
 * absent.
 */
public class User {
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

    @SerializedName("avatarId")
    @Expose
    private String avatarId;

    public String getAvatarId() {
        return avatarId;
    }

    @SerializedName("position")
    @Expose
    private String position;

    public String getPosition() {
        return position;
    }

    /**
     * Entries of the form {"value": "..."}; the first one is the number shown and sent.
     */
    @SerializedName("phoneNumber")
    @Expose
    private List<User_Contact> phoneNumber;

    public List<User_Contact> getPhoneNumber() {
        return phoneNumber;
    }

    @SerializedName("email")
    @Expose
    private List<User_Contact> email;

    public List<User_Contact> getEmail() {
        return email;
    }

    /**
     * Raw server date text, formatted for display by DateUtils.convertDateServer.
     */
    @SerializedName("birthday")
    @Expose
    private String birthday;

    public String getBirthday() {
        return birthday;
    }

    /**
     * Boxed code turned into text by Gender.converString; null when absent.
     */
    @SerializedName("gender")
    @Expose
    private Integer gender;

    public Integer getGender() {
        return gender;
    }
}
