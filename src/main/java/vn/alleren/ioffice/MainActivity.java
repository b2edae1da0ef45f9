/*
 * Hosts the app's tab pager, signs the user in through AppAuth, and then loads the user's working
 * data into App's dataManager. onStart either reuses a stored authorized state, or exchanges the
 * code in an authorization response that arrived with the launching intent; if the token reply
 * leaves the state unauthorized, the state is reset and Login opens. Once a bearer token is set, a
 * chain of Retrofit calls runs in order: auth user info, user profile, root agencies, then three
 * lists for each root agency. The chain steps share the nTry retry counter. A delete confirmation
 * panel lets other screens ask the user before deleting.
 */
package vn.alleren.ioffice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import vn.alleren.ioffice.AuthLib.AuthStateManager;
import vn.alleren.ioffice.AuthLib.Configuration;
import vn.alleren.ioffice.adapters.Tab_Root;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.Agency;
import vn.alleren.ioffice.model.ContentResponse;
import vn.alleren.ioffice.model.LanhDao;
import vn.alleren.ioffice.model.LanhDaoContent;
import vn.alleren.ioffice.model.LanhDao_User;
import vn.alleren.ioffice.model.MyItem;
import vn.alleren.ioffice.model.User;
import vn.alleren.ioffice.model.UserAuth;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Shared by every chain step. A step stops retrying once the count reaches 3, and each
     * successful step sets it back to 0 for the next step.
     */
    int nTry = 0;
    /**
     * Client for Link.API, used for the user, agency and leader requests. retrofitAuth targets
     * Link.AUTH_SERVER and serves only the auth user info call.
     */
    Retrofit retrofit;
    Retrofit retrofitAuth;

    /**
     * Name of the last chain step started; loadUserInfo reuses it as a prefix in its error log.
     */
    private String strLog;

    private AuthorizationService mAuthService;
    private AuthStateManager mStateManager;
    private Configuration mConfiguration;

    /**
     * Number of per-agency requests in the current round that have not yet replied or failed.
     */
    private int totalAction;
    /**
     * Receiver for the delete panel's confirm button; each cmdShowDeleteMessage call replaces it.
     */
    private Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because Android throws if window features are
        // requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        App.getInstance().setCur_activiy(this);
        mStateManager = AuthStateManager.getInstance(this);
        mConfiguration = Configuration.getInstance(this);
        // The service makes its HTTP calls through the configured connection builder, and it is
        // disposed in onDestroy.
        mAuthService = new AuthorizationService(this,
                new AppAuthConfiguration.Builder()
                        .setConnectionBuilder(mConfiguration.getConnectionBuilder())
                        .build());

        retrofit = ApiClient.getClient(this, Link.API);
        retrofitAuth = ApiClient.getClientAuth(this, Link.AUTH_SERVER);

        setContentView(R.layout.activity_main);
        ViewPager2 viewPager=this.findViewById(R.id.viewPager);
        FragmentStateAdapter adapter=new Tab_Root(this);
        viewPager.setAdapter(adapter);

        nTry = 0;

        init_delete_message();
    }

    /**
     * Both callers set dataManager.token to the "Bearer "-prefixed access token first; this method
     * then starts the chain at its first step.
     */
    private void startProcess() {
        Log.i(TAG, "startProcess");
        // The token is handed to ApiClient before the first request of the chain is built.
        ApiClient.setAuthorization(App.getInstance().dataManager.token);

        loadUserAuthInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //check if user has authenticated
        if (mStateManager.getCurrent().isAuthorized()) {
            String newToken = "Bearer " + mStateManager.getCurrent().getAccessToken();
            if (!App.getInstance().dataManager.token.equals(newToken)){
                App.getInstance().dataManager.token = newToken;
                startProcess();
            } else {
                // Same token: the data is loaded already and the chain that hides the label does not run.
                hideWating();
            }
            return;
        }

        //Check if the activity was created because of an auth response
        AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
        AuthorizationException exception = AuthorizationException.fromIntent(getIntent());

        // If the intent carries only an exception, the state is updated and nothing else happens,
        // so the user stays on this screen.
        if (response != null || exception != null) {
            mStateManager.updateAfterAuthorization(response, exception);
        }

        // Only a response that carries a code leads to the token exchange.
        if (response != null && response.authorizationCode != null) {
            // authorization code exchange is required
            mStateManager.updateAfterAuthorization(response, exception);
            exchangeAuthorizationCode(response);

        }
    }

    /**
     * Builds the code-for-token request from the response and sends it; the reply arrives in
     * handleCodeExchangeResponse.
     */
    private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {
        performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                this::handleCodeExchangeResponse);
    }

    /**
     * Takes the client authentication from the current state. If its method is not supported, the
     * user is signed out and no request is sent.
     */
    private void performTokenRequest(TokenRequest request, AuthorizationService.TokenResponseCallback callback) {
        ClientAuthentication clientAuthentication;
        try {
            clientAuthentication = mStateManager.getCurrent().getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            signOut();
            return;
        }

        mAuthService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the authorization service's resources together with the activity.
        mAuthService.dispose();
    }

    /**
     * The state manager takes the reply or error first, and authorization is then judged on the
     * updated state. The response itself is read only in the authorized branch.
     */
    private void handleCodeExchangeResponse(TokenResponse response, AuthorizationException authException) {
        mStateManager.updateAfterTokenResponse(response, authException);
        if (!mStateManager.getCurrent().isAuthorized()) {
            signOut();

        } else {
            // The token is stored in the same "Bearer " form that onStart compares against, so a
            // later onStart with this token skips the reload.
            App.getInstance().dataManager.token = "Bearer " + response.accessToken;
            startProcess();
        }
    }

    private void signOut() {
        // discard the authorization and token state, but retain the configuration and
        // dynamic client registration (if applicable), to save from retrieving them again.
        AuthState currentState = mStateManager.getCurrent();
        AuthState clearedState =
                new AuthState(currentState.getAuthorizationServiceConfiguration());
        if (currentState.getLastRegistrationResponse() != null) {
            clearedState.update(currentState.getLastRegistrationResponse());
        }
        mStateManager.replace(clearedState);

        Intent mainIntent = new Intent(this, Login.class);
        // CLEAR_TOP removes any activities above Login if Login is already in the stack. finish
        // then drops this activity, so back does not return here.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Every path that closes the panel goes through cmdHideDeleteMessage, and the panel starts
     * hidden. A tap on the panel's own background cancels like the cancel button does; taps on the
     * buttons go to the buttons' own listeners.
     */
    private void init_delete_message() {
        View parent = findViewById(R.id.view_delete_message);
        parent.findViewById(R.id.btn_cancel_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdHideDeleteMessage();
            }
        });
        parent.findViewById(R.id.btn_delete_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdConfirmDelete();
            }
        });

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdHideDeleteMessage();
            }
        });

        cmdHideDeleteMessage();
    }
    @Override
    public void onBackPressed() {
        // While the panel is shown, system back closes it as cancel does and nothing else.
        if (findViewById(R.id.view_delete_message).getVisibility() == View.VISIBLE) cmdHideDeleteMessage();
        else super.onBackPressed();
    }
    /**
     * Hiding does not clear listener; it stays set until the next show replaces it.
     */
    private void cmdHideDeleteMessage() {
        View parent = findViewById(R.id.view_delete_message);
        parent.setVisibility(View.GONE);
    }
    /**
     * The panel is hidden before the listener runs, so the listener may show it again. With no
     * listener set, confirming only hides the panel.
     */
    private void cmdConfirmDelete() {
        cmdHideDeleteMessage();

        if (listener != null) {
            listener.cmdConfirmDelete();
        }
    }

    /**
     * Each call counts as an attempt at its start, and a failed attempt adds one more. Starting
     * from 0, the first call makes 1, a failure makes 2 and retries (3), and a second failure
     * makes 4 and stops, so two attempts are made.
     */
    private void loadUserAuthInfo() {
        nTry++;
        strLog = "loadUserAuthInfo";
        Log.i(TAG, strLog);

        ApiService service = retrofitAuth.create(ApiService.class);
        Call<UserAuth> call = service.getUserAuthInfo();
        call.enqueue(new Callback<UserAuth>() {
            @Override
            public void onResponse(Call<UserAuth> call, Response<UserAuth> response) {
                Log.i(TAG, call.request().url().toString());
                boolean isOK = false;
                if (response != null) {
                    UserAuth userAuth = response.body();
                    //noinspection ConstantConditions
                    if (userAuth != null) {
                        handleAuthUserInfoResponse(userAuth);
                        // Any body counts as success here, even one the handler then rejects, so
                        // such a body is not retried.
                        isOK = true;
                    }
                }
                if (!isOK) {
                    nTry++;
                    if (nTry < 3) {
                        loadUserAuthInfo();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserAuth> call, Throwable t) {
                Log.e(TAG, t.toString());
                call.cancel();
                nTry++;
                if (nTry < 3) {
                    loadUserAuthInfo();
                }
            }
        });
    }
    /**
     * A reply without a user id is rejected, which ends the chain. Otherwise the auth info is
     * stored, the counter is reset, and the API server is asked for the profile by that id.
     */
    private void handleAuthUserInfoResponse(UserAuth curUserAuth) {
        if (curUserAuth == null || curUserAuth.getUserId() == null || curUserAuth.getUserId().isEmpty()) {
            Log.e(TAG, "handleAuthUserInfoResponse");
            return;
        }
        Log.i(TAG, "handleAuthUserInfoResponse: " + curUserAuth.getUserId());
        nTry = 0;
        App.getInstance().dataManager.curUserAuth = curUserAuth;
        cmdLoadUserInfo(curUserAuth.getUserId());
    }
    /**
     * Unlike loadUserAuthInfo, attempts are counted only on failure. With nTry at 0, failures make
     * it 1, 2 and then 3, so at most three attempts run, each repeating the same captured user_id.
     */
    private void cmdLoadUserInfo(String user_id) {
        strLog = "cmdLoadUserInfo";
        Log.i(TAG, strLog);

        ApiService service = retrofit.create(ApiService.class);
        Call<User> call = service.getUserInfo(user_id);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.i(TAG, call.request().url().toString());
                boolean isOK = false;
                if (response != null) {
                    User user = response.body();
                    //noinspection ConstantConditions
                    if (user != null) {
                        handleLoadUserInfo(user);
                        isOK = true;
                    }
                }
                if (!isOK) {
                    nTry++;
                    if (nTry < 3) {
                        cmdLoadUserInfo(user_id);
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.e(TAG, t.toString());
                call.cancel();
                nTry++;
                if (nTry < 3) {
                    cmdLoadUserInfo(user_id);
                }
            }
        });
    }
    /**
     * The profile is stored and shown before the root agency request; both use the same id.
     */
    private void handleLoadUserInfo(User curUser) {
        Log.i(TAG, "handleLoadUserInfo");
        if (curUser == null || curUser.getId() == null || curUser.getId().isEmpty()) {
            Log.e(TAG, "Error handleLoadUserInfo");
            return;
        }
        nTry = 0;
        loadUserInfo(curUser);
        loadListRootAgency(curUser.getId());
    }
    /**
     * Retries like cmdLoadUserInfo, with up to three attempts from a counter of 0. An empty list
     * still counts as a reply and is handled.
     */
    private void loadListRootAgency(String user_id) {
        strLog = "loadListRootAgency";
        Log.i(TAG, strLog);

        ApiService service = retrofit.create(ApiService.class);
        Call<List<Agency>> call = service.getRootAgency(user_id);
        call.enqueue(new Callback<List<Agency>>() {
            @Override
            public void onResponse(Call<List<Agency>> call, Response<List<Agency>> response) {
                Log.i(TAG, call.request().url().toString());
                boolean isOK = false;
                if (response != null) {
                    List<Agency> listRoot = response.body();
                    //noinspection ConstantConditions
                    if (listRoot != null) {
                        handleLoadListRootAgency(listRoot);
                        isOK = true;
                    }
                }
                if (!isOK) {
                    nTry++;
                    if (nTry < 3) {
                        loadListRootAgency(user_id);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Agency>> call, Throwable t) {
                Log.e(TAG, t.toString());
                call.cancel();
                nTry++;
                if (nTry < 3) {
                    loadListRootAgency(user_id);
                }
            }
        });
    }
    /**
     * Stores the roots and selects the first one as the current agency. With an empty list, the
     * current selection keeps its earlier value.
     */
    private void handleLoadListRootAgency(List<Agency> listRootAgency) {
        Log.i(TAG, "handleLoadListRootAgency");
        nTry = 0;
        App.getInstance().dataManager.listRootAgency = listRootAgency;
        if (listRootAgency.size() > 0) {
            App.getInstance().dataManager.curSelectedAgency = listRootAgency.get(0);
        }
        String[] agency_id = new String[listRootAgency.size()];
        for (int i = 0; i < listRootAgency.size(); i++) {
            agency_id[i] = listRootAgency.get(i).getId();
        }
        // With an empty list no requests are made, so the waiting label is hidden at once.
        loadDSNhomDV_NhomNguoi_LanhDao(agency_id);

    }
    private void loadUserInfo(User curUser) {
        if (curUser == null || curUser.getId() == null || curUser.getId().isEmpty()) {
            Log.e(TAG, strLog + " Error loadUserInfo");
            return;
        }
        App.getInstance().dataManager.curUser = curUser;
        // The home screen is drawn before the user arrives, so its name and avatar are set now.
        TextView lbName = findViewById(R.id.name);
        if (lbName != null) {
            lbName.setText(curUser.getFullname());
            Picasso.get().load(Link.getAvatarLink(curUser.getAvatarId())).into((ImageView) findViewById(R.id.profile_image));
        }
    }
    private void loadDSNhomDV_NhomNguoi_LanhDao(String[] agency_id) {
        Log.i(TAG, "loadDSNhomDV_NhomNguoi");
        // Three requests per root agency, and every reply or failure takes one off; the one that
        // brings the count to zero hides the waiting label. For example, 2 agencies start at 6.
        totalAction = agency_id.length * 3;
        if (totalAction < 1)
            hideWating();
        // The lists are filled again from this round's replies.
        App.getInstance().dataManager.listDonVi.clear();
        App.getInstance().dataManager.listNhomNguoi.clear();
        App.getInstance().dataManager.listLanhDao.clear();
        ApiService service = retrofit.create(ApiService.class);
        // Each root gets three requests. All their callbacks share totalAction and the three
        // dataManager lists.
        for (String s : agency_id) {
            // Each request filters by a one-element ancestor array that holds only this root's id.
            String[] ancestors = {s};
            Call<ContentResponse> call = service.getDSAgencyByAncestor(0, Link.MAX_ITEM, ancestors);
            call.enqueue(new Callback<ContentResponse>() {
                @Override
                public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                    // The count drops before the body is checked, so a missing or empty body still
                    // counts toward hiding the label.
                    if (--totalAction < 1)
                        hideWating();
                    Log.i(TAG, call.request().url().toString());
                    if (response != null) {
                        ContentResponse responseBody = response.body();
                        // An empty content list still counts as done; the handler is skipped.
                        if (responseBody != null && responseBody.getContent().size() > 0) {
                            // The request URL is passed on so the handler can tell which root this
                            // reply belongs to.
                            String urlStr = call.request().url().toString();
                            handleLoadDSNhomDV(responseBody.getContent(), urlStr);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ContentResponse> call, Throwable t) {
                    if (--totalAction < 1)
                        hideWating();
                    Log.i(TAG, call.request().url().toString());
                    Log.e(TAG, t.toString());
                    call.cancel();
                }
            });

            // Same request shape, with Link.TAG_NHOM_ID added; replies go to
            // handleLoadDSNhomNguoi.
            Call<ContentResponse> call1 = service.getDSAgencyByTag(Link.TAG_NHOM_ID, 0, Link.MAX_ITEM, ancestors);
            call1.enqueue(new Callback<ContentResponse>() {
                @Override
                public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                    Log.i(TAG, call.request().url().toString());
                    if (--totalAction < 1)
                        hideWating();
                    if (response != null) {
                        ContentResponse responseBody = response.body();
                        if (responseBody != null && responseBody.getContent().size() > 0) {
                            String urlStr = call.request().url().toString();
                            handleLoadDSNhomNguoi(responseBody.getContent(), urlStr);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ContentResponse> call, Throwable t) {
                    if (--totalAction < 1)
                        hideWating();
                    Log.e(TAG, t.toString());
                    call.cancel();
                }
            });

            // Unlike the other two requests, this one takes the root id directly rather than an
            // ancestor array.
            Call<LanhDaoContent> call2 = service.getDSLanhDao(s, "", 0, Link.MAX_ITEM);
            call2.enqueue(new Callback<LanhDaoContent>() {
                @Override
                public void onResponse(Call<LanhDaoContent> call, Response<LanhDaoContent> response) {
                    if (--totalAction < 1)
                        hideWating();
                    Log.i(TAG, call.request().url().toString());
                    if (response != null) {
                        LanhDaoContent rs = response.body();
                        if (rs != null && rs.getContent().size() > 0) {
                            String urlStr = call.request().url().toString();
                            handleLoadDSLanhDao(rs.getContent(), urlStr);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LanhDaoContent> call, Throwable t) {
                    if (--totalAction < 1)
                        hideWating();
                    Log.e(TAG, t.toString());
                    call.cancel();
                }
            });

        }
    }
    /**
     * Reads the root id back from the URL's ancestor-id query parameter. Uri.getQueryParameter
     * returns null when that parameter is absent, and the null is passed on to dataManager.
     */
    private void handleLoadDSNhomDV(List<Agency> listObj, String url) {
        Log.i(TAG, "handleLoadDSNhomDV");
        Uri myUri = Uri.parse(url);
        String rootAgencyID = myUri.getQueryParameter("ancestor-id");
        App.getInstance().dataManager.updateAgencyByRoot(listObj, rootAgencyID);
    }
    /**
     * The reply is matched to its root in the same way as in handleLoadDSNhomDV, but stored
     * through updateNhmNguoiDungByRoot.
     */
    private void handleLoadDSNhomNguoi(List<Agency> listObj, String url) {
        Log.i(TAG, "handleLoadDSNhomNguoi");
        Uri myUri = Uri.parse(url);
        String rootAgencyID = myUri.getQueryParameter("ancestor-id");
        App.getInstance().dataManager.updateNhmNguoiDungByRoot(listObj, rootAgencyID);
    }
    private void handleLoadDSLanhDao(List<LanhDao> listObj, String url) {
        Log.i(TAG, "handleLoadDSLanhDao");
        // Entries are appended, so leaders from every root agency gather in one shared list (cleared
        // when the per-agency requests start).
        for (int i = 0; i < listObj.size(); i++) {
            // Each entry holds its user two levels down, and only the id and full name are kept.
            LanhDao_User user = listObj.get(i).getUser().getUser();
            App.getInstance().dataManager.listLanhDao.add(new MyItem(user.getId(), user.getFullname()));
        }
    }

    /**
     * Called when the per-agency count reaches zero, when onStart finds the same token, and when
     * there are no root agencies.
     */
    public void hideWating() {
        findViewById(R.id.lbl_waiting).setVisibility(View.GONE);
    }
    public void showWating() {
        findViewById(R.id.lbl_waiting).setVisibility(View.VISIBLE);
    }
    /**
     * Replaces any earlier listener, so only the last caller is told about a confirm. msg becomes
     * the panel title.
     */
    public void cmdShowDeleteMessage(Listener listener, String msg) {
        View parent = findViewById(R.id.view_delete_message);
        this.listener = listener;
        TextView lbl_title = parent.findViewById(R.id.lbl_title_delete);
        lbl_title.setText(msg);

        parent.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by callers of cmdShowDeleteMessage; its method runs after the panel is hidden,
     * when the user confirms.
     */
    public interface Listener {
        void cmdConfirmDelete();
    }
}
