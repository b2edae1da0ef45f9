package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        assertEquals(data.listRootAgency.get(0).getId(), data.curSelectedAgency.getId());
        assertFalse(data.listRootAgency.get(0).arrNhomDV.isEmpty());
        assertFalse(data.listRootAgency.get(1).arrNhomNguoiDung.isEmpty());
        assertFalse(data.listLanhDao.isEmpty());

        // Back on the home screen leaves the app.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());

        // Started again, the launcher finds the stored sign-in and opens the main screen at once.
        driver.nextStarted();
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

        waitUntil(() -> main.get().isFinishing());
        Intent next = driver.nextStarted();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertFalse(vn.alleren.ioffice.AuthLib.AuthStateManager.getInstance(main.get()).getCurrent().isAuthorized());
    }
}
