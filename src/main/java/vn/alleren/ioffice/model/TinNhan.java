package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A text message (conversation). Every field is null when its key is absent; callers read
 * getReceiver() without a check.
 */
public class TinNhan {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    @SerializedName("title")
    @Expose
    private String title;

    public String getTitle() {
        return title;
    }

    @SerializedName("content")
    @Expose
    private String content;

    public String getContent() {
        return content;
    }

    @SerializedName("receiver")
    @Expose
    private Receiver receiver;

    public Receiver getReceiver() {
        return receiver;
    }

    /**
     * Raw server date text, formatted by DateUtils.convertDateServer2.
     */
    @SerializedName("updateDate")
    @Expose
    private String updateDate;

    public String getUpdateDate() {
        return updateDate;
    }
}
