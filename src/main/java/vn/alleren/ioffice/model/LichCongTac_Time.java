package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Time span of a LichCongTac; from is raw server date text.
 */
public class LichCongTac_Time {
    @SerializedName("from")
    @Expose
    private String from;

    public String getFrom() {
        return from;
    }
}
