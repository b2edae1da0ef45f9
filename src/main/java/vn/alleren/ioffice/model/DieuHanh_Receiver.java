/*
 * Gson model for one receiver entry of a DieuHanh item. It pairs the receiving user with that
 * receiver's own mark flag, viewed date and status, each read from a same-named JSON key.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DieuHanh_Receiver {
    @SerializedName("mark")
    @Expose
    private Boolean mark;

    public Boolean getMark() {
        return mark;
    }

    public void setMark(Boolean mark) {
        this.mark = mark;
    }

    @SerializedName("user")
    @Expose
    private DieuHanh_UserReceiver user;

    public DieuHanh_UserReceiver getUser() {
        return user;
    }

    public void setUser(DieuHanh_UserReceiver user) {
        this.user = user;
    }

    @SerializedName("viewedDate")
    @Expose
    private String viewedDate;

    public String getViewedDate() {
        return viewedDate;
    }

    public void setViewedDate(String viewedDate) {
        this.viewedDate = viewedDate;
    }


    @SerializedName("status")
    @Expose
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }



}
