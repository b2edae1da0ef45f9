package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Promulgation details of a document; date is raw server date text.
 */
public class VanBan_PromulgationInfo {
    @SerializedName("date")
    @Expose
    private String date;

    public String getDate() {
        return date;
    }
}
