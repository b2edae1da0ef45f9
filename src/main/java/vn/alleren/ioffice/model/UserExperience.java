package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user with the agencies they work in; experience stays null when the key is absent.
 */
public class UserExperience {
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

    @SerializedName("experience")
    @Expose
    private List<Experience> experience;

    public List<Experience> getExperience() {
        return experience;
    }
}
