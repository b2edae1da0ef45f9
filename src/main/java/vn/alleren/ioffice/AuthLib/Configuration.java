package vn.alleren.ioffice.AuthLib;

import android.content.Context;
import android.net.Uri;

import net.openid.appauth.connectivity.ConnectionBuilder;

import java.net.HttpURLConnection;
import java.net.URL;

import vn.alleren.ioffice.contants.Link;

/**
 * The OpenID client settings: client id, redirect URI, scope, and the endpoints under
 * Link.AUTH_SERVER, read when they are asked for.
 */
public class Configuration {
    private static final String REALM = "/auth/realms/digo/protocol/openid-connect";
    private static Configuration instance;

    public static synchronized Configuration getInstance(Context context) {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public String getClientId() {
        return "ioffice-mobile";
    }

    public Uri getRedirectUri() {
        return Uri.parse("vn.alleren.ioffice:/oauth2redirect");
    }

    public String getScope() {
        return "openid profile";
    }

    public Uri getAuthEndpointUri() {
        return Uri.parse(Link.AUTH_SERVER + REALM + "/auth");
    }

    public Uri getTokenEndpointUri() {
        return Uri.parse(Link.AUTH_SERVER + REALM + "/token");
    }

    /**
     * Opens http as well as https, unlike AppAuth's default builder.
     */
    public ConnectionBuilder getConnectionBuilder() {
        return uri -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(false);
            return conn;
        };
    }
}
