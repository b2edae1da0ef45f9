package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An agency among a message's receivers. Its name is an object, so reaching the text takes
 * getName().getName().
 */
public class AgencyNhan {
    @SerializedName("name")
    @Expose
    private AgencyNhan_Name name;

    public AgencyNhan_Name getName() {
        return name;
    }
}
