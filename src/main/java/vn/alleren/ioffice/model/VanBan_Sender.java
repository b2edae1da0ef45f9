/*
 * Gson model holding only the JSON user object, parsed as VanBan_User, which is null if absent.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VanBan_Sender {
    @SerializedName("user")
    @Expose
    private VanBan_User user;

    public VanBan_User getUser() {
        return user;
    }

    public void setUser(VanBan_User user) {
        this.user = user;
    }

}
