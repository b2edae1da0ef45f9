/*
 * Wraps the JSON user object of a message receiver as a DieuHanh_User, adding one nesting level
 * above it.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DieuHanh_ReceiverUser {
    @SerializedName("user")
    @Expose
    private DieuHanh_User user;

    public DieuHanh_User getUser() {
        return user;
    }

    public void setUser(DieuHanh_User user) {
        this.user = user;
    }
}
