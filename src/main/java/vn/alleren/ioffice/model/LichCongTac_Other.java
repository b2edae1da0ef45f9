package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A key/value detail of a schedule, e.g. key "dia-diem" (location) or "thanh-phan" (participant).
 */
public class LichCongTac_Other {
    @SerializedName("key")
    @Expose
    private String key;

    public String getKey() {
        return key;
    }

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
