package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One work experience of a UserExperience: the agency the user belongs to.
 */
public class Experience {
    @SerializedName("agency")
    @Expose
    private Agency agency;

    public Agency getAgency() {
        return agency;
    }
}
