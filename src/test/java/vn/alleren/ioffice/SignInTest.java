/*
 * Checks sign-in end to end under Robolectric through AppDriver: each test takes a MainActivity
 * from the driver and checks the home screen, the DataManager held by App, the stored auth state
 * or the log. JUnit builds a fresh instance per test, so each test gets its own driver, and stop()
 * shuts that driver's server afterwards. The restart test relies on the order in which the driver
 * records started intents: one is drained, then the one the launcher starts is replayed into a new
 * MainActivity.
 */
package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.ui.fragments.Fragment_TrangChu;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.server.stop();
    }

    @Test
    public void signInReachesHomeWithTheSessionDataAndOutlivesARestart() throws Exception {
        MainActivity main = driver.home();

        assertTrue(AppDriver.screen(main) instanceof Fragment_TrangChu);
        assertEquals("Nguyễn Văn An", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(7, ((RecyclerView) main.findViewById(R.id.item_list)).getAdapter().getItemCount());
        DataManager data = App.getInstance().dataManager;
        assertEquals(2, data.listRootAgency.size());
        // After sign-in, the first root agency in the list is the selected one.
        assertEquals(data.listRootAgency.get(0).getId(), data.curSelectedAgency.getId());
        assertFalse(data.listRootAgency.get(0).arrNhomDV.isEmpty());
        assertFalse(data.listRootAgency.get(1).arrNhomNguoiDung.isEmpty());
        assertFalse(data.listLanhDao.isEmpty());

        // Back on the home screen leaves the app.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());

        // Started again, the launcher finds the stored sign-in and opens the main screen at once.
        driver.nextStarted();
        // The launcher finishes itself at once.
        assertTrue(driver.launch().get().isFinishing());
        Intent again = driver.nextStarted();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The stored sign-in and the data are there already: home shows without the waiting label.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertTrue(AppDriver.screen(second) instanceof Fragment_TrangChu);
        assertEquals(View.GONE, second.findViewById(R.id.lbl_waiting).getVisibility());
    }

    @Test
    public void refusedCodeSignsOutToLogin() throws Exception {
        ActivityController<MainActivity> main = driver.signIn("not-issued");

        // The activity finishes only after the refusal comes back, so the test waits instead of
        // asserting at once.
        waitUntil(() -> main.get().isFinishing());
        Intent next = driver.nextStarted();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertFalse(vn.alleren.ioffice.AuthLib.AuthStateManager.getInstance(main.get()).getCurrent().isAuthorized());
    }

    @Test
    public void theAccessTokenStaysOutOfTheLog() throws Exception {
        MainActivity main = driver.home();
        String token = vn.alleren.ioffice.AuthLib.AuthStateManager.getInstance(main).getCurrent().getAccessToken();
        // The assertion message carries the offending tag and line, so a failure shows where the
        // token appeared.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + ": " + item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void theWaitingLabelHidesWhenTheAgencyListsComeBackEmpty() throws Exception {
        // The user works only in an agency with no units, groups or leaders under it.
        JsonObject agency = new JsonObject();
        // With no ancestorIds, this agency is its own root, so it is the only root agency the
        // server returns for the user.
        agency.addProperty("id", "6100000000000000000000a9");
        agency.addProperty("name", "Sở Nội vụ");
        agency.addProperty("code", "SNV");
        driver.server.coll("agencies").add(agency);
        JsonObject work = new JsonObject();
        work.add("agency", agency);
        JsonArray experience = new JsonArray();
        experience.add(work);
        // Gson's add replaces the existing experience array, which leaves this agency as the
        // user's only place of work.
        driver.server.byId("users", driver.server.signedInUser()).add("experience", experience);

        MainActivity main = driver.home();
        assertEquals(View.GONE, main.findViewById(R.id.lbl_waiting).getVisibility());
        assertEquals("6100000000000000000000a9", App.getInstance().dataManager.curSelectedAgency.getId());
    }
}
