package vn.alleren.ioffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.util.function.BooleanSupplier;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;
import vn.alleren.ioffice.contants.Link;

/**
 * Test helper: starts the stand-in server, points Link at it, starts the app from its launcher and
 * signs in, playing the browser's part, then drives and waits on the main looper.
 */
public final class AppDriver {
    public final StubServer server = StubServer.start();
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<AuthorizationManagementActivity> authFlow;

    public AppDriver() {
        Link.API = server.url();
        Link.AUTH_SERVER = server.url();
        registerBrowser();
        // What a device does at the app's start: create the provider that the manifest declares.
        Robolectric.setupContentProvider(PicassoProvider.class, "vn.alleren.ioffice.com.squareup.picasso");
    }

    /** A browser for AppAuth to find: an activity that views every http and https address. */
    private void registerBrowser() {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = "test.browser";
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = appInfo.packageName;
        packageInfo.applicationInfo = appInfo;
        packageInfo.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(packageInfo);

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = appInfo.packageName;
        browser.activityInfo.name = "test.browser.Browser";
        browser.activityInfo.applicationInfo = appInfo;
        browser.filter = new IntentFilter(Intent.ACTION_VIEW);
        browser.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.filter.addDataScheme("http");
        browser.filter.addDataScheme("https");
        Intent query = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, browser);
    }

    /** Starts the launcher activity that the manifest names. */
    public ActivityController<?> launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> cls = Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(cls.asSubclass(android.app.Activity.class), launcher).setup();
    }

    /**
     * Taps sign-in on the launched Login and plays the browser: follows the authorization address
     * to its redirect (with the code replaced when forcedCode is given) and hands it to AppAuth.
     * Returns the activity that AppAuth's completion opens, set up.
     */
    public ActivityController<MainActivity> signIn(String forcedCode) throws Exception {
        ActivityController<?> login = launch();
        login.get().findViewById(R.id.btn_login).performClick();
        authFlow = Robolectric.buildActivity(AuthorizationManagementActivity.class, nextStarted()).setup();

        Intent browse = nextStarted();
        HttpURLConnection conn = (HttpURLConnection) new URL(browse.getData().toString()).openConnection();
        conn.setInstanceFollowRedirects(false);
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        if (forcedCode != null) {
            location = location.replaceFirst("code=[^&]*", "code=" + forcedCode);
        }
        Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(location))).setup();
        authFlow.pause().newIntent(nextStarted()).resume();
        return Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
    }

    /** Signs in and waits until the home screen's data chain is done. */
    public MainActivity home() throws Exception {
        MainActivity main = signIn(null).get();
        waitUntil(() -> main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        return main;
    }

    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The fragment shown by the navigation host of the activity. */
    public static Fragment screen(MainActivity main) {
        idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the home screen's shortcut at this position. */
    public static void openShortcut(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.item_list);
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** For a test class's @Rule: spinner picks notify once, through the real layout pass, as on a device. */
    public static TestRule realSpinnerSelection() {
        return new ExternalResource() {
            @Override
            protected void before() {
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.useRealSpinnerSelection");
            }
        };
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting HTTP replies arrive meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advancing the clock lets delayed messages run too (Picasso batches its results).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
