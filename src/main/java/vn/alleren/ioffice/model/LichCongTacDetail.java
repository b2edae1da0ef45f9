/*
 * Gson model carrying an id and an other list of LichCongTac_Other entries, both read from
 * same-named JSON keys.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LichCongTacDetail {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("other")
    @Expose
    private List<LichCongTac_Other> other = null;

    public List<LichCongTac_Other> getOther() {
        return other;
    }

    public void setOther(List<LichCongTac_Other> other) {
        this.other = other;
    }

}
