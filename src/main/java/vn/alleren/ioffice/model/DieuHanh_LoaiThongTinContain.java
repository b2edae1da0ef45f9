/*
 * Gson wrapper for a JSON object whose content key holds an array of DieuHanh_LoaiThongTin
 * entries. The field has no initializer, so it stays null if the key is absent.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DieuHanh_LoaiThongTinContain {
    @SerializedName("content")
    @Expose
    private List<DieuHanh_LoaiThongTin> content ;

    public List<DieuHanh_LoaiThongTin> getContent() {
        return content;
    }

    public void setContent(List<DieuHanh_LoaiThongTin> content) {
        this.content = content;
    }
}
