/*
 * Entry screen that decides between going straight to MainActivity and starting an OpenID
 * authorization-code flow. The stored AuthState is checked first. Only the unauthorized path
 * builds the UI and an AuthorizationService. startAuthorization assembles the request from
 * Configuration and hands AppAuth two PendingIntents, one for completion and one for cancel.
 */
package vn.alleren.ioffice;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import vn.alleren.ioffice.AuthLib.AuthStateManager;
import vn.alleren.ioffice.AuthLib.Configuration;

/**
 * The launcher: opens MainActivity when already authorized, else sends the authorization request
 * whose completion opens MainActivity (which exchanges the code) and whose cancel comes back here.
 */
public class Login extends AppCompatActivity {
    private AuthorizationService mAuthService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check reads the persisted state. A restart after a successful sign-in skips this
        // screen entirely.
        if (AuthStateManager.getInstance(this).getCurrent().isAuthorized()) {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes Login from the back stack, so Back from MainActivity does not return
            // here.
            finish();
            // Returning early leaves mAuthService null, which is why onDestroy checks it.
            return;
        }
        setContentView(R.layout.activity_login);
        mAuthService = new AuthorizationService(this);
        findViewById(R.id.btn_login).setOnClickListener(view -> startAuthorization());
    }

    private void startAuthorization() {
        Configuration configuration = Configuration.getInstance(this);
        // The endpoints are given directly rather than fetched by discovery, so they must match
        // what Configuration builds from Link.AUTH_SERVER.
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                configuration.getAuthEndpointUri(), configuration.getTokenEndpointUri());
        // Requests an authorization code (response type CODE). The exchange for tokens happens
        // later, in MainActivity.
        AuthorizationRequest request = new AuthorizationRequest.Builder(serviceConfiguration,
                configuration.getClientId(), ResponseTypeValues.CODE, configuration.getRedirectUri())
                .setScope(configuration.getScope())
                .build();

        // Mutable: AppAuth fills the response into the completion intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        // CLEAR_TOP brings an existing Login back to the top and clears activities above it,
        // instead of stacking a second copy.
        Intent cancel = new Intent(this, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The two PendingIntents use request codes 0 and 1, so each keeps its own target.
        mAuthService.performAuthorizationRequest(request,
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), flags),
                PendingIntent.getActivity(this, 1, cancel, flags));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate took the already-authorized path.
        if (mAuthService != null) {
            mAuthService.dispose();
        }
    }
}
