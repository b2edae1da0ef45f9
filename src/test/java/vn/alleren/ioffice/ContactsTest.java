/*
 * Robolectric tests of the contacts screen; each runs against a fresh stub server from its own
 * AppDriver, which @After stops. Every test starts with contacts(), which signs in, waits for the
 * home chain, opens home shortcut 6 and waits until the header names the STTTT agency with 6
 * users. The helpers read the screen shown by the navigation host and poll bound RecyclerView
 * rows, so they assume a screen tall enough to bind every row unless a test sets a short one. The
 * tests cover paging, a lifecycle reload, search, row expansion and changing the agency through
 * Fragment_DB_ChonDV.
 */
package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.alleren.ioffice.AppDriver.screen;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import vn.alleren.ioffice.ui.fragments.Fragment_DB_ChonDV;
import vn.alleren.ioffice.ui.fragments.Fragment_DanhBa;
import vn.alleren.ioffice.ui.fragments.Fragment_TrangChu;

/**
 * The h1000dp default makes the screen tall enough for the header and all six users to be bound at
 * once, which names() and photo() need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsTest {
    private static final String STTTT = "Sở Thông tin và Truyền thông";
    private static final List<String> STTTT_USERS = Arrays.asList("Nguyễn Văn An", "Trần Thị Bình", "Lê Hoàng Cường",
            "Phạm Thu Dung", "Hoàng Minh Đức", "Vũ Thị Hạnh");
    /**
     * As a field it gives each test its own server, with Link pointed at it.
     */
    private final AppDriver driver = new AppDriver();
    private ActivityController<MainActivity> activity;

    @After
    public void stop() {
        driver.server.stop();
    }

    private MainActivity contacts() throws Exception {
        activity = driver.signIn(null);
        MainActivity main = activity.get();
        waitUntil(() -> main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        AppDriver.openShortcut(main, 6);
        assertTrue(screen(main) instanceof Fragment_DanhBa);
        waitUntil(() -> header(main).equals(STTTT + " (6)"));
        return main;
    }

    private static View view(MainActivity main, int id) {
        return screen(main).getView().findViewById(id);
    }

    private static View row(MainActivity main, int position) {
        RecyclerView.ViewHolder h = ((RecyclerView) view(main, R.id.item_list)).findViewHolderForAdapterPosition(position);
        // Positions that are not bound, e.g. off screen, give null.
        return h == null ? null : h.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String header(MainActivity main) {
        View row = row(main, 0);
        // Row 0 is the header; returning "" while it is unbound lets waitUntil keep polling.
        return row == null ? "" : text(row, R.id.lbl_header);
    }

    private static boolean photo(MainActivity main, int position) {
        // A BitmapDrawable means a loaded picture; anything else counts as no photo.
        return ((ImageView) row(main, position).findViewById(R.id.contact_user_img)).getDrawable() instanceof BitmapDrawable;
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        int count = ((RecyclerView) view(main, R.id.item_list)).getAdapter().getItemCount();
        // Starts at 1 to skip the header; each row must be bound, or row() gives null.
        for (int i = 1; i < count; i++) names.add(text(row(main, i), R.id.contact_user_name));
        return names;
    }

    @Test
    public void shortcutListsTheAgencyUsersAndBackReturnsHome() throws Exception {
        MainActivity main = contacts();
        // The scroll asks for the next page, which is empty: the list stays as it is.
        waitUntil(() -> driver.server.calls.stream().anyMatch(c -> c.contains("--contacts?") && c.contains("&page=1&"))
                && main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        assertEquals(STTTT + " (6)", header(main));
        assertEquals(STTTT_USERS, names(main));

        // Both the back button and the system back dispatcher must return to the home screen.
        view(main, R.id.contact_back).performClick();
        assertTrue(screen(main) instanceof Fragment_TrangChu);
        AppDriver.openShortcut(main, 6);
        assertTrue(screen(main) instanceof Fragment_DanhBa);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_TrangChu);
    }

    @Test
    @Config(qualifiers = "h300dp") // too short for the list to ask for the next page
    public void returningFromTheBackgroundListsEachUserOnce() throws Exception {
        MainActivity main = contacts();
        // A full pause, stop, start and resume cycle, as when the app goes to the background and
        // comes back.
        activity.pause().stop().start().resume();
        // The start asks for the list again; some idle rounds after the call let its reply arrive.
        int[] rounds = {0};
        waitUntil(() -> driver.server.calls.stream().filter(c -> c.contains("--contacts?")).count() == 2 && ++rounds[0] > 15);
        assertEquals(STTTT + " (6)", header(main));
        // Seven items, the header and six users: the second reply replaced the list instead of
        // adding to it.
        assertEquals(7, ((RecyclerView) view(main, R.id.item_list)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "h300dp") // too short for all the rows
    public void scrollingWhileASearchLoadsThenShowsItsResults() throws Exception {
        MainActivity main = contacts();
        RecyclerView list = (RecyclerView) view(main, R.id.item_list);
        EditText name = (EditText) view(main, R.id.edt_name);
        // Search, typed text, scroll and an idle round all run while this thread holds the
        // server's monitor; the list must then settle on the search result.
        synchronized (driver.server) {
            view(main, R.id.btn_search).performClick();
            name.setText("TH");
            name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            list.scrollBy(0, 1000);
            AppDriver.idle();
        }
        // Four items: the header and the three matches for "TH".
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(0);
        waitUntil(() -> header(main).equals("TH - " + STTTT + " (3)"));
    }

    @Test
    public void searchNarrowsTheListIgnoringCaseAndClosingRestoresIt() throws Exception {
        MainActivity main = contacts();
        // Photos for rows 2 and 4 load first, so rows recycled for the search and for the restored
        // list could carry them.
        waitUntil(() -> photo(main, 2) && photo(main, 4));
        view(main, R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.layout_search).getVisibility());
        EditText name = (EditText) view(main, R.id.edt_name);
        // The trailing space and the upper case check that the term is trimmed and matched without
        // case; the header shows it as "TH".
        name.setText("TH ");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> header(main).equals("TH - " + STTTT + " (3)"));
        assertEquals(Arrays.asList("Trần Thị Bình", "Phạm Thu Dung", "Vũ Thị Hạnh"), names(main));

        view(main, R.id.btn_close_search).performClick();
        waitUntil(() -> header(main).equals(STTTT + " (6)"));
        assertEquals(View.GONE, view(main, R.id.layout_search).getVisibility());
        assertEquals(STTTT_USERS, names(main));
        // The users without a photo show no photo of a row recycled from another user.
        for (int i : new int[] {3, 5, 6}) assertFalse(photo(main, i));
    }

    @Test
    public void expandingARowShowsItsDetailsAndCollapsesTheOther() throws Exception {
        MainActivity main = contacts();
        // Row 1's button opens its details, whose texts come from the server's user record.
        row(main, 1).findViewById(R.id.contact_user_button).performClick();
        AppDriver.idle();
        View an = row(main, 1);
        assertEquals(View.VISIBLE, an.findViewById(R.id.linearLayout).getVisibility());
        assertEquals("Phó Chánh Văn phòng", text(an, R.id.contact_user_position));
        assertEquals("0912345678", text(an, R.id.contact_user_phone));
        assertEquals("an.nv@stttt.example", text(an, R.id.contact_user_email));
        assertEquals("12/03/1985", text(an, R.id.contact_user_birthday));
        assertEquals("Nam", text(an, R.id.contact_user_gender));

        row(main, 5).findViewById(R.id.contact_user_button).performClick();
        AppDriver.idle();
        // Opening a second row closes the first, so only one row is expanded at a time.
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.linearLayout).getVisibility());
        View duc = row(main, 5);
        assertEquals(View.VISIBLE, duc.findViewById(R.id.linearLayout).getVisibility());
        for (int id : new int[] {R.id.contact_user_phone, R.id.contact_user_email, R.id.contact_user_birthday, R.id.contact_user_gender}) {
            // Fields the server leaves empty show the placeholder "Chưa cập nhật".
            assertEquals("Chưa cập nhật", text(duc, id));
        }
    }

    @Test
    public void choosingAnotherAgencyListsItsUsers() throws Exception {
        MainActivity main = contacts();
        view(main, R.id.btn_show_department).performClick();
        assertTrue(screen(main) instanceof Fragment_DB_ChonDV);
        ExpandableListView list = (ExpandableListView) view(main, R.id.item_list);
        // Two root agencies, both collapsed.
        assertEquals(2, list.getCount());
        list.getChildAt(0).findViewById(R.id.tbn_toogleItem).performClick();
        AppDriver.idle();
        // Expanding the first root adds its five units: 2 groups plus 5 children.
        assertEquals(7, list.getCount());
        assertEquals("Phòng Công nghệ thông tin", text(list.getChildAt(2), R.id.lbl_name));
        // Child 2 is the first root's second unit; choosing it goes back to the contacts with that
        // unit.
        list.getChildAt(2).findViewById(R.id.btn_check).performClick();
        assertTrue(screen(main) instanceof Fragment_DanhBa);
        waitUntil(() -> header(main).equals("Phòng Công nghệ thông tin (2)"));
        assertEquals(Arrays.asList("Phạm Thu Dung", "Hoàng Minh Đức"), names(main));

        view(main, R.id.btn_show_department).performClick();
        list = (ExpandableListView) view(main, R.id.item_list);
        AppDriver.idle();
        // A new chooser opens collapsed, so position 1 is the second root.
        assertEquals("Sở Tài chính", text(list.getChildAt(1), R.id.lbl_name));
        list.getChildAt(1).findViewById(R.id.btn_check).performClick();
        waitUntil(() -> header(main).equals("Sở Tài chính (4)"));
        assertEquals(Arrays.asList("Nguyễn Văn An", "Đặng Quốc Huy", "Bùi Thị Lan", "Ngô Văn Minh"), names(main));
        assertEquals("Chưa cập nhật", text(row(main, 4), R.id.contact_user_position));

        view(main, R.id.btn_show_department).performClick();
        // Leaving the chooser by its back button keeps the agency chosen last.
        view(main, R.id.btn_back).performClick();
        assertTrue(screen(main) instanceof Fragment_DanhBa);
        waitUntil(() -> header(main).equals("Sở Tài chính (4)"));
    }
}
