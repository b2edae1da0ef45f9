/*
 * Robolectric tests that drive the document screens through AppDriver. Each test signs in to the
 * home screen with driver.home(), opens one of three shortcuts and checks the list against the
 * server's data and the search queries it records. The checks cover rows, the status and mark
 * spinners, the selection bar, star marks and the history screen. The helpers keep the current
 * activity in main and look views up in whichever fragment AppDriver.screen reports, so they need
 * driver.home() first. shows() waits for the expected rows and then for the request log to stop
 * growing, so later checks see a settled list.
 */
package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.alleren.ioffice.AppDriver.screen;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.alleren.ioffice.ui.fragments.Fragment_TrangChu;
import vn.alleren.ioffice.ui.fragments.Fragment_VanBan;
import vn.alleren.ioffice.ui.fragments.QuaTrinhXuLyVB;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for every row to be laid out
public class DocumentsTest {
    /**
     * The four subjects of the incoming flow; that list shows them newest first, as D4, D3, D2,
     * D1.
     */
    private static final String D1 = "Về việc triển khai chuyển đổi số năm 2021", D2 = "Hướng dẫn bảo đảm an toàn thông tin mạng",
            D3 = "Kế hoạch tuyển dụng công chức năm 2021", D4 = "Về việc bổ sung dự toán ngân sách";
    /**
     * JUnit makes a new instance per test, so each test gets its own driver and server, and stop()
     * shuts that server down afterwards.
     */
    private final AppDriver driver = new AppDriver();
    private MainActivity main;

    @After
    public void stop() {
        driver.server.stop();
    }

    @Test
    public void eachFlowListsItsDocumentsWithTheirFields() throws Exception {
        main = driver.home();
        open(0, "XỬ LÝ VĂN BẢN ĐẾN", D4, D3, D2, D1);
        // Only the prefix is checked: assignee must come first and document-flow-id second, and
        // any later parameters may vary.
        assertTrue(lastSearch().startsWith("assignee=620000000000000000000001&document-flow-id=5f714e1bfa1d20b3c61f429b&"));
        assertEquals(Arrays.asList("Sở Tài chính", D4, "18/STC-NS", "10/03/2021", "Hỏa tốc", "05/04/2021"),
                texts(row(0), R.id.lbl_title, R.id.lbl_detail, R.id.lbl_sohieu_1, R.id.lbl_ngaybanhanh_1, R.id.lbl_dokhan_1, R.id.txt_ngaytao));
        // Row 3 is D1. Its subject is left out here because open() has already checked it.
        assertEquals(Arrays.asList("UBND tỉnh", "125/UBND-KT", "02/03/2021", "Khẩn", "20/03/2021"),
                texts(row(3), R.id.lbl_title, R.id.lbl_sohieu_1, R.id.lbl_ngaybanhanh_1, R.id.lbl_dokhan_1, R.id.txt_ngaytao));
        back();
        open(1, "XỬ LÝ VĂN BẢN ĐI", "Thông báo kết quả thanh tra chuyên ngành",
                "Góp ý dự thảo quy chế quản lý thư điện tử", "Báo cáo tình hình ứng dụng công nghệ thông tin quý I");
        back();
        open(2, "XỬ LÝ VĂN BẢN NỘI BỘ", "Kế hoạch bảo trì hạ tầng kỹ thuật", "Thông báo lịch trực cơ quan tháng 4");
    }

    @Test
    public void eachStatusAndMarkPairSendsItsRequestAndShowsItsSet() throws Exception {
        main = driver.home();
        open(0, "XỬ LÝ VĂN BẢN ĐẾN", D4, D3, D2, D1);
        // The first search carries neither a mark nor a status parameter.
        assertEquals("", filters());
        // Each pick changes one spinner, and the expected query combines it with the other
        // spinner's current choice. Position 0 of either spinner drops its parameter, so status 0
        // after mark 1 leaves only "mark=true". Marked rows are D3 and D1 and status 2 rows are D4
        // and D1, so both together give D1.
        pick(R.id.spinner_status, 2, "status=2", D4, D1);
        pick(R.id.spinner_checked, 1, "mark=true&status=2", D1);
        pick(R.id.spinner_status, 0, "mark=true", D3, D1);
        pick(R.id.spinner_checked, 2, "mark=false", D4, D2);
        // Status 3 with unmarked rows matches nothing, so shows() expects an empty list.
        pick(R.id.spinner_status, 3, "mark=false&status=3");
        pick(R.id.spinner_checked, 0, "status=3", D3);
    }

    @Test
    public void longPressSelectsAndCountsSelectAllCountsAllAndStarMarksTheSelected() throws Exception {
        main = driver.home();
        open(0, "XỬ LÝ VĂN BẢN ĐẾN", D4, D3, D2, D1);
        View bar = view(R.id.linear_option_layout);
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue("a long press is consumed, so no click follows", row(0).performLongClick());
        row(2).performLongClick();
        AppDriver.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Two long presses select rows 0 and 2. A second long press on row 2 deselects it,
        // bringing the count to 1.
        assertEquals("2", count());
        row(2).performLongClick();
        AppDriver.idle();
        assertEquals("1", count());
        // Select-all toggles: from one selected it selects all four, and the next click clears all
        // of them.
        view(R.id.layout_choose_all).performClick();
        assertEquals("4", count());
        assertEquals(Arrays.asList(true, true, true, true), drawn(R.id.img, R.drawable.icn_item_selected));
        view(R.id.layout_choose_all).performClick();
        assertEquals("0", count());
        assertEquals(Arrays.asList(false, false, false, false), drawn(R.id.img, R.drawable.icn_item_selected));

        // Rows 1 and 3 start starred; they are D3 and D1, the rows the mark=true search returned.
        assertEquals(Arrays.asList(false, true, false, true), stars());
        row(0).performLongClick();
        row(1).performLongClick();
        // With rows 0 and 1 selected, the first click stars both and leaves the already starred
        // row 1 starred. The selection survives, so the second click unstars both, and row 3 keeps
        // its star throughout.
        view(R.id.btn_fav_all).performClick();
        AppDriver.idle();
        assertEquals(Arrays.asList(true, true, false, true), stars());
        view(R.id.btn_fav_all).performClick();
        AppDriver.idle();
        assertEquals(Arrays.asList(false, false, false, true), stars());
    }

    @Test
    public void leavingBeforeTheListArrivesReturnsHomeAndHidesTheWaitingLabel() throws Exception {
        main = driver.home();
        // While the server's monitor is held it cannot answer, so the list request is still
        // pending when back is pressed. The waiting label must still hide once the late reply
        // lands, and the app must stay on home.
        synchronized (driver.server) {
            AppDriver.openShortcut(main, 0);
            assertTrue(screen(main) instanceof Fragment_VanBan);
            back();
        }
        View waiting = main.findViewById(R.id.lbl_waiting);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        waitUntil(() -> waiting.getVisibility() == View.GONE);
        assertTrue(screen(main) instanceof Fragment_TrangChu);
    }

    @Test
    public void rowMenuOpensTheHistoryOfTheChosenDocument() throws Exception {
        main = driver.home();
        open(0, "XỬ LÝ VĂN BẢN ĐẾN", D4, D3, D2, D1);
        // The menu of row 3 (D1) opens its processing history with three entries, in this order.
        menu(3, R.id.btn_option_qua_trinh);
        assertEquals(Arrays.asList("Lê Hoàng Cường\nĐã xử lý\nHạn xử lý: 15/03/2021",
                "Trần Thị Bình\nChờ xử lý\nHạn xử lý: 20/03/2021",
                "Nguyễn Văn An\nChờ nhận xử lý\nHạn xử lý: 25/03/2021"), history(3));
        view(R.id.contact_back).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_VanBan);
        shows(D4, D3, D2, D1);
        // The processing option of row 2 (D2) also leads to the history screen, which shows one
        // entry.
        menu(2, R.id.btn_option_xuly);
        assertEquals(Arrays.asList("Trần Thị Bình\nChờ nhận xử lý\nHạn xử lý: 30/03/2021"), history(1));
        main.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> screen(main) instanceof Fragment_VanBan);
    }

    @Test
    public void shortcutOpensTheScreenAndBackReturnsHome() throws Exception {
        main = driver.home();
        open(0, "XỬ LÝ VĂN BẢN ĐẾN", D4, D3, D2, D1);
        view(R.id.contact_back).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_TrangChu);
        open(1, "XỬ LÝ VĂN BẢN ĐI", "Thông báo kết quả thanh tra chuyên ngành",
                "Góp ý dự thảo quy chế quản lý thư điện tử", "Báo cáo tình hình ứng dụng công nghệ thông tin quý I");
        back();
        open(2, "XỬ LÝ VĂN BẢN NỘI BỘ", "Kế hoạch bảo trì hạ tầng kỹ thuật", "Thông báo lịch trực cơ quan tháng 4");
        view(R.id.btn_search).performClick();
        // The search bar's back button leaves the whole screen for home rather than only closing
        // the search.
        view(R.id.btn_back_search).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_TrangChu);
    }

    private void back() {
        main.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> screen(main) instanceof Fragment_TrangChu);
    }

    private void open(int shortcut, String title, String... subjects) {
        AppDriver.openShortcut(main, shortcut);
        waitUntil(() -> screen(main) instanceof Fragment_VanBan);
        assertEquals(title, ((TextView) view(R.id.document_title)).getText().toString());
        shows(subjects);
    }

    /**
     * Changing the selection fires a new search; the wait ends once the last search carries
     * exactly these filters.
     */
    private void pick(int spinner, int position, String filters, String... subjects) {
        ((Spinner) view(spinner)).setSelection(position);
        waitUntil(() -> filters.equals(filters()));
        shows(subjects);
    }

    private void menu(int row, int option) {
        row(row).findViewById(R.id.btn_show_options).performClick();
        // The row options appear in a popup window, reached through Robolectric's record of the
        // latest popup.
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        waitUntil(() -> screen(main) instanceof QuaTrinhXuLyVB);
    }

    private List<String> history(int n) {
        ListView list = (ListView) view(R.id.list_view);
        // Waits for exactly n rows, so a longer or shorter history fails by timing out instead of
        // by a mismatch.
        waitUntil(() -> list.getChildCount() == n);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(((TextView) list.getChildAt(i)).getText().toString());
        return out;
    }

    /** Waits until the list shows these subjects and no search has been answered for a while. */
    private void shows(String... subjects) {
        waitUntil(() -> Arrays.asList(subjects).equals(subjects()));
        // seen[0] holds the last call count and seen[1] counts consecutive polls with that count.
        // Starting at -1 forces a reset on the first poll, so the wait ends after 16 more polls
        // with no new call. The second assert catches a late reply that changed the list during
        // the wait.
        int[] seen = {-1, 0};
        waitUntil(() -> {
            int n = driver.server.calls.size();
            seen[1] = n == seen[0] ? seen[1] + 1 : 0;
            seen[0] = n;
            return seen[1] > 15;
        });
        assertEquals(Arrays.asList(subjects), subjects());
    }

    private List<String> subjects() {
        RecyclerView list = (RecyclerView) view(R.id.item_list);
        List<String> out = new ArrayList<>();
        // row() needs each position to be laid out; the tall qualifier on the class makes room for
        // every row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(texts(row(i), R.id.lbl_detail).get(0));
        return out;
    }

    private List<Boolean> stars() {
        return drawn(R.id.btn_fav, R.drawable.icon_start_checked);
    }

    /** For each of the four rows, whether its image of this id shows this drawable. */
    private List<Boolean> drawn(int image, int drawable) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ImageView view = row(i).findViewById(image);
            // Compares the resource id the drawable was created from, using Robolectric's drawable
            // shadow.
            out.add(shadowOf(view.getDrawable()).getCreatedFromResId() == drawable);
        }
        return out;
    }

    private String lastSearch() {
        String last = null;
        // Keeps the last recorded call containing the search path and returns its query string; at
        // least one search must have been recorded.
        for (String c : driver.server.calls) if (c.contains("/--search?")) last = c;
        return last.substring(last.indexOf('?') + 1);
    }

    /** The mark and status parameters of the last search, in order ("" for none). */
    private String filters() {
        List<String> out = new ArrayList<>();
        // Splitting on a space as well as '&' keeps any text after the query in a recorded call
        // from sticking to the last parameter. The parameters keep their order in the request.
        for (String p : lastSearch().split("[& ]")) if (p.startsWith("mark=") || p.startsWith("status=")) out.add(p);
        return String.join("&", out);
    }

    private String count() {
        return ((TextView) view(R.id.n_item_selected)).getText().toString();
    }

    private View row(int i) {
        // Idling first lets pending binding and layout run; otherwise the view holder can be null
        // for a position that is not laid out yet.
        AppDriver.idle();
        return ((RecyclerView) view(R.id.item_list)).findViewHolderForAdapterPosition(i).itemView;
    }

    private View view(int id) {
        // Ids resolve inside the fragment currently shown, so the same id reaches different views
        // on different screens.
        return screen(main).getView().findViewById(id);
    }

    private static List<String> texts(View row, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }
}
