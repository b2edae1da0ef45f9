/*
 * Persists one AuthState as JSON under a single key in a private preferences store. Each
 * getCurrent call deserializes a fresh object, so edits to it are lost unless passed to replace.
 * The two update methods do exactly that: they read the stored state, apply the response, then
 * write it back.
 */
package vn.alleren.ioffice.AuthLib;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Keeps the app's AuthState in SharedPreferences, so a sign-in outlives a restart; every read
 * comes from there.
 */
public class AuthStateManager {
    private static final String STORE_NAME = "AuthState";
    private static final String KEY_STATE = "state";

    private final SharedPreferences prefs;

    private AuthStateManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static AuthStateManager getInstance(Context context) {
        return new AuthStateManager(context);
    }

    /**
     * Returns a new, unauthorized AuthState when nothing is stored yet, so callers never get null.
     */
    public synchronized AuthState getCurrent() {
        String json = prefs.getString(KEY_STATE, null);
        if (json != null) {
            try {
                return AuthState.jsonDeserialize(json);
            } catch (JSONException ignored) {
                // an unreadable stored state counts as signed out
            }
        }
        return new AuthState();
    }

    public synchronized AuthState replace(AuthState state) {
        // commit writes synchronously, so a getCurrent that follows sees this state. The same
        // object is returned, so callers can chain on it.
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).commit();
        return state;
    }

    public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        // The response is applied to the stored state, not to a copy the caller may hold, so
        // stored tokens and other fields carry over.
        AuthState state = getCurrent();
        state.update(response, ex);
        return replace(state);
    }

    public synchronized AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState state = getCurrent();
        state.update(response, ex);
        return replace(state);
    }
}
