package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One work schedule. other is filled afterwards from the schedule's details and starts empty;
 * bExpand is the row's local expanded state.
 */
public class LichCongTac {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    @SerializedName("time")
    @Expose
    private LichCongTac_Time time;

    public LichCongTac_Time getTime() {
        return time;
    }

    @SerializedName("content")
    @Expose
    private String content;

    public String getContent() {
        return content;
    }

    @SerializedName("creator")
    @Expose
    private LichCongTac_Creator creator;

    public LichCongTac_Creator getCreator() {
        return creator;
    }

    public List<LichCongTac_Other> other = new ArrayList<>();

    public boolean bExpand = false;
}
