package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Claims of the OpenID Connect userinfo response. user_id and account_id are custom claims;
 * preferred_username is the standard one.
 */
public class UserAuth {
    @SerializedName("user_id")
    @Expose
    private String userId;

    public String getUserId() {
        return userId;
    }

    @SerializedName("account_id")
    @Expose
    private String accountId;

    public String getAccountId() {
        return accountId;
    }

    @SerializedName("preferred_username")
    @Expose
    private String preferredUsername;

    public String getPreferredUsername() {
        return preferredUsername;
    }
}
