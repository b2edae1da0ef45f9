/*
 * An extra nesting level: the JSON user key holds an object parsed as LanhDao_User, which may be
 * null.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LanhDao_User_1 {
    @SerializedName("user")
    @Expose
    private LanhDao_User user;

    public LanhDao_User getUser() {
        return user;
    }

    public void setUser(LanhDao_User user) {
        this.user = user;
    }
}
