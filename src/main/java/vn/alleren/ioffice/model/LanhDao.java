/*
 * Gson model with an id and a user object. The user is a LanhDao_User_1, which nests the actual
 * LanhDao_User one level deeper, so reaching it takes getUser().getUser().
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LanhDao {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("user")
    @Expose
    private LanhDao_User_1 user;

    public LanhDao_User_1 getUser() {
        return user;
    }

    public void setUser(LanhDao_User_1 user) {
        this.user = user;
    }
}
