/*
 * Drives the schedules screen that home shortcut 4 opens, through Robolectric and against a
 * StubServer. It covers the unit, leader and personal tabs, moving between days, expanding
 * participants, registering, deleting, and requests that fail or arrive late. Each test signs in
 * through an ActivityController so the activity can be recreated, stopped or destroyed. rows()
 * renders the shown page as one string, and tap() and settle() wait until that string matches and
 * the stub's call log stops growing, so checks read a fully loaded page.
 */
package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.alleren.ioffice.AppDriver.screen;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.alleren.ioffice.ui.fragments.Fragment_LCT_Tao;
import vn.alleren.ioffice.ui.fragments.Fragment_LichCongTac;
import vn.alleren.ioffice.ui.fragments.Fragment_TrangChu;
import vn.alleren.ioffice.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    /**
     * The rows as rows() renders them for today's unit tab and today's personal tab.
     */
    private static final String GIAO_BAN = "Giao ban đầu tuần @ Phòng họp số 1";
    private static final String HOP_NHOM = "Họp nhóm triển khai phần mềm @ Phòng Công nghệ thông tin";
    private final AppDriver driver = new AppDriver();
    /**
     * Set by open(). main is replaced from the controller after a recreation.
     */
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        driver.server.stop();
    }

    private void open() throws Exception {
        controller = driver.signIn(null);
        main = controller.get();
        // Waits for the sign-in's waiting label to hide before opening the shortcut.
        waitUntil(() -> main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        AppDriver.openShortcut(main, 4);
        assertTrue(screen(main) instanceof Fragment_LichCongTac);
        // The unit tab shows first, with GIAO_BAN as its only row. settle() then lets its
        // follow-up requests finish.
        waitUntil(() -> rows().equals(GIAO_BAN));
        settle();
    }

    /** Waits until the stand-in has had no call for a while, so that no answer is still on its way. */
    private void settle() {
        // seen[0] is the last call count and seen[1] the number of polls in a row that found it
        // unchanged. Starting at -1 means the first poll never counts, and ten unchanged polls end
        // the wait.
        int[] seen = {-1, 0};
        waitUntil(() -> {
            int n = driver.server.calls.size();
            seen[1] = n == seen[0] ? seen[1] + 1 : 0;
            seen[0] = n;
            return seen[1] >= 10;
        });
    }

    private View view(int id) {
        return screen(main).getView().findViewById(id);
    }

    /** The shown page of the shown screen's pager (null until it is laid out). */
    private View page() {
        ViewPager2 pager = (ViewPager2) view(R.id.viewPager);
        // ViewPager2's first child is its inner RecyclerView, and the holder for the current item
        // exists only once that page is laid out.
        RecyclerView.ViewHolder h = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return h == null ? null : h.itemView;
    }

    private View row(int i) {
        // Index among laid-out children, not adapter position, so only rows on screen are
        // reachable.
        return ((RecyclerView) page().findViewById(R.id.list_view)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The shown rows as "content @ location", joined by "|". */
    private String rows() {
        // Returns the empty string when no page is laid out, the same string that a page with no
        // rows gives.
        if (page() == null) return "";
        RecyclerView rv = page().findViewById(R.id.list_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A row whose location is blank renders as "content @ ", which the failure test waits
            // for.
            sb.append(i > 0 ? "|" : "").append(text(rv.getChildAt(i), R.id.lbl_noidung)).append(" @ ").append(text(rv.getChildAt(i), R.id.lbl_diadiem));
        }
        return sb.toString();
    }

    /**
     * With no rows given, waits for an empty page.
     */
    private void tap(View v, String... rows) {
        v.performClick();
        // Also settles after the rows match, so requests still following the list are answered
        // before the next step.
        waitUntil(() -> rows().equals(String.join("|", rows)));
        settle();
    }

    /** The name of a leader in the shown page's leader strip. */
    private View leader(String name) {
        // Returns the name's text view, which the test clicks to pick that leader.
        RecyclerView strip = page().findViewById(R.id.recyclerView);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (text(strip.getChildAt(i), R.id.txt_user_name).equals(name)) return strip.getChildAt(i).findViewById(R.id.txt_user_name);
        }
        throw new AssertionError(name + " not in the leader strip");
    }

    private JsonObject stored(String content) {
        // Searches the stub's schedules collection by content. Returns null when none matches, as
        // after a delete.
        for (JsonElement e : driver.server.coll("schedules")) {
            if (e.getAsJsonObject().get("content").getAsString().equals(content)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void eachTabListsTheDaysSchedulesWithDetails() throws Exception {
        open();
        // The time label must equal DateUtils.convertDateServer3 applied to the stored start, so
        // the check follows that method's format.
        assertEquals(DateUtils.convertDateServer3(stored("Giao ban đầu tuần").getAsJsonObject("time").get("from").getAsString()),
                text(row(0), R.id.lbl_time));
        assertEquals("Ban Giám đốc\nVăn phòng Sở", text(row(0), R.id.lbl_thanhphan));
        // Two participants show, with "+2" counting the hidden rest. btn_more_user lists all four
        // and hides the counter.
        assertEquals("+2", text(row(0), R.id.lbl_n_more_user));
        tap(row(0).findViewById(R.id.btn_more_user), GIAO_BAN);
        assertEquals("Ban Giám đốc\nVăn phòng Sở\nPhòng Công nghệ thông tin\nThanh tra Sở", text(row(0), R.id.lbl_thanhphan));
        assertEquals(View.GONE, row(0).findViewById(R.id.lbl_n_more_user).getVisibility());

        // The leader tab is settled before its strip is read. Each leader name then switches the
        // page to that leader's schedule.
        view(R.id.btn_lanhdao).performClick();
        settle();
        tap(leader("Trần Thị Bình"), "Tiếp đoàn công tác của Bộ @ Phòng khách");
        assertEquals("Văn phòng Sở\nPhòng Công nghệ thông tin", text(row(0), R.id.lbl_thanhphan));
        assertEquals(View.GONE, row(0).findViewById(R.id.lbl_n_more_user).getVisibility());
        tap(leader("Lê Hoàng Cường"), "Làm việc với Sở Tài chính @ Sở Tài chính");
        // A schedule without participants leaves the label empty.
        assertEquals("", text(row(0), R.id.lbl_thanhphan));

        tap(view(R.id.btn_canhan), HOP_NHOM);
        assertEquals("Phạm Thu Dung", text(row(0), R.id.lbl_thanhphan));
    }

    @Test
    public void anotherDayShowsThatDaysSchedules() throws Exception {
        open();
        // btn_sau moves to tomorrow. The date label is a weekday code followed by dd/MM/yyyy.
        LocalDate next = LocalDate.now().plusDays(1);
        tap(view(R.id.btn_sau), "Hội nghị tổng kết năm @ Hội trường tầng 3");
        // DayOfWeek ordinals count Monday as 0, so Monday maps to "T2" and Sunday, ordinal 6, to
        // "CN".
        String[] days = {"T2", "T3", "T4", "T5", "T6", "T7", "CN"};
        assertEquals(days[next.getDayOfWeek().ordinal()] + ", " + next.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), ((TextView) view(R.id.txt_ngay)).getText().toString());
        // The chosen tab stays while moving between days: personal tomorrow, then an empty day
        // shown by layout_rong, then two steps back to today's HOP_NHOM.
        tap(view(R.id.btn_canhan), "Kiểm tra hạ tầng mạng @ Tổ Hạ tầng kỹ thuật");
        tap(view(R.id.btn_sau));
        assertEquals(View.VISIBLE, page().findViewById(R.id.layout_rong).getVisibility());
        tap(view(R.id.btn_truoc), "Kiểm tra hạ tầng mạng @ Tổ Hạ tầng kỹ thuật");
        tap(view(R.id.btn_truoc), HOP_NHOM);
        assertEquals(View.GONE, page().findViewById(R.id.layout_rong).getVisibility());
    }

    @Test
    public void ownScheduleIsDeletedAfterConfirmationOthersShowNoDelete() throws Exception {
        open();
        // The unit row has no delete button, while the personal one does.
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_xoa).getVisibility());
        tap(view(R.id.btn_canhan), HOP_NHOM);
        row(0).findViewById(R.id.btn_xoa).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_delete_message).getVisibility());
        // Confirming waits until the page shows no rows, and the schedule is then gone from the
        // stub.
        tap(main.findViewById(R.id.btn_delete_message));
        assertEquals(null, stored("Họp nhóm triển khai phần mềm"));
    }

    /** Opens the register screen from the shown list, checks its tab, and saves an empty form, then a filled one. */
    private void register(String content, int line) {
        // The add button sits on each page. The register screen opens with the line view for the
        // current tab visible, which is the line argument.
        page().findViewById(R.id.btn_add_new).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_LCT_Tao && page() != null);
        assertEquals(View.VISIBLE, view(line).getVisibility());
        // Sending the empty form must store nothing, so the schedule count is compared before and
        // after.
        int before = driver.server.coll("schedules").size();
        page().findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals(before, driver.server.coll("schedules").size());
        ((TextView) page().findViewById(R.id.txt_noidung)).setText(content);
        ((TextView) page().findViewById(R.id.txt_time)).setText("13:30");
        ((TextView) page().findViewById(R.id.txt_diadiem)).setText("Phòng họp số 2");
        ((TextView) page().findViewById(R.id.txt_thanhphan)).setText("Văn phòng Sở, Thanh tra Sở");
        // Sends the filled form, then waits until the list screen is back and shows the new row.
        page().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_LichCongTac && rows().contains(content + " @ Phòng họp số 2"));
        settle();
    }

    @Test
    public void registeringOnEachTabShowsTheNewSchedule() throws Exception {
        open();
        // From the unit tab, the schedule stores agency and creator ids. Its other list holds the
        // location, then each comma-separated participant as its own "thanh-phan" entry, in the
        // order typed.
        register("Họp chuẩn bị đại hội", R.id.line_donvi);
        JsonObject s = stored("Họp chuẩn bị đại hội");
        assertEquals("6100000000000000000000a1", s.getAsJsonObject("agency").get("id").getAsString());
        assertEquals("620000000000000000000001", s.getAsJsonObject("creator").get("id").getAsString());
        // LocalDate prints as yyyy-MM-dd, so the stored start begins with today's date followed by
        // "T13:30".
        assertTrue(s.getAsJsonObject("time").get("from").getAsString().startsWith(LocalDate.now() + "T13:30"));
        assertEquals("[{\"key\":\"dia-diem\",\"value\":\"Phòng họp số 2\"},{\"key\":\"thanh-phan\",\"value\":\"Văn phòng Sở\"},"
                + "{\"key\":\"thanh-phan\",\"value\":\"Thanh tra Sở\"}]", s.get("other").toString());

        tap(view(R.id.btn_canhan), HOP_NHOM);
        // From the personal tab, the schedule carries an owner whose id is the same as the creator
        // id above.
        register("Viết báo cáo tháng", R.id.line_canhan);
        assertEquals("620000000000000000000001", stored("Viết báo cáo tháng").getAsJsonObject("owner").get("id").getAsString());
    }

    @Test
    public void shortcutOpensTheScreenAndBackReturnsHome() throws Exception {
        open();
        // The header back button and system back both lead home from the list, and both lead from
        // the register screen back to the list.
        view(R.id.contact_back).performClick();
        assertTrue(screen(main) instanceof Fragment_TrangChu);
        AppDriver.openShortcut(main, 4);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_TrangChu);
        AppDriver.openShortcut(main, 4);
        waitUntil(() -> page() != null);
        page().findViewById(R.id.btn_add_new).performClick();
        assertTrue(screen(main) instanceof Fragment_LCT_Tao);
        view(R.id.contact_back).performClick();
        assertTrue(screen(main) instanceof Fragment_LichCongTac);
        waitUntil(() -> page() != null);
        page().findViewById(R.id.btn_add_new).performClick();
        assertTrue(screen(main) instanceof Fragment_LCT_Tao);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_LichCongTac);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_TrangChu);
        // The pages went with their screens: after the app comes back, back on home leaves it.
        controller.pause().stop().restart().start().resume();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterARecreationTheTabsAndDaysStillReload() throws Exception {
        open();
        // After recreation, main is read again from the controller, and the tab and day buttons
        // must still load: personal today, personal tomorrow, then unit tomorrow.
        controller.recreate();
        main = controller.get();
        waitUntil(() -> rows().equals(GIAO_BAN));
        settle();
        tap(view(R.id.btn_canhan), HOP_NHOM);
        tap(view(R.id.btn_sau), "Kiểm tra hạ tầng mạng @ Tổ Hạ tầng kỹ thuật");
        tap(view(R.id.btn_donvi), "Hội nghị tổng kết năm @ Hội trường tầng 3");
    }

    /** Taps v, waits until the stand-in has answered (its reply not yet handled), then runs between. */
    private void beforeReply(View v, Runnable between) throws Exception {
        // Counts the calls before the click, then sleeps on the test thread without idling the
        // main looper until a new call is logged. The app therefore has not handled the reply when
        // between runs.
        int n = driver.server.calls.size();
        v.performClick();
        while (driver.server.calls.size() == n) Thread.sleep(10);
        between.run();
    }

    @Test
    public void aScheduleWhoseDetailsFailIsStillListed() throws Exception {
        open();
        // Deleted meanwhile: its detail request answers 404.
        beforeReply(view(R.id.btn_sau), () -> driver.server.remove("schedules", "6600000000000000000000e2"));
        // The list answer still names the schedule, so it stays listed with an empty location.
        waitUntil(() -> rows().equals("Hội nghị tổng kết năm @ "));
        settle();
        // The stand-in stops once the list is handled: the detail request fails on the network.
        beforeReply(view(R.id.btn_canhan), () -> {
            // Under the lock, waits until the personal list answer is handled, then stops the
            // stub, so the following detail request fails on the network.
            synchronized (driver.server) {
                waitUntil(() -> main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
                driver.server.stop();
            }
        });
        waitUntil(() -> rows().equals("Kiểm tra hạ tầng mạng @ "));
        assertEquals(View.GONE, page().findViewById(R.id.layout_rong).getVisibility());
    }

    @Test
    public void aRefusedDeleteBringsTheScheduleBack() throws Exception {
        open();
        tap(view(R.id.btn_canhan), HOP_NHOM);
        row(0).findViewById(R.id.btn_xoa).performClick();
        // Keeps the tokens so they can be restored between the delete request and its reply.
        Map<String, String> tokens = new HashMap<>(driver.server.tokens);
        // The delete goes out without a known token (401); the reload after it with one.
        driver.server.tokens.clear();
        beforeReply(main.findViewById(R.id.btn_delete_message), () -> driver.server.tokens.putAll(tokens));
        // The row shows again and the stub still stores the schedule.
        waitUntil(() -> rows().equals(HOP_NHOM));
        assertTrue(stored("Họp nhóm triển khai phần mềm") != null);
    }

    @Test
    public void leavingTheAppBeforeTheSchedulesArriveIsSafe() throws Exception {
        open();
        // While the lock is held, tomorrow and the leader tab are requested, both back presses
        // leave the app, and the activity is destroyed before any answer.
        synchronized (driver.server) {
            // Tomorrow: one schedule of the unit, none of the first leader.
            view(R.id.btn_sau).performClick();
            view(R.id.btn_lanhdao).performClick();
            main.getOnBackPressedDispatcher().onBackPressed();
            AppDriver.idle();
            main.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(main.isFinishing());
            controller.pause().stop().destroy();
        }
        // Once the lock is released, the held requests are answered. The test waits for the detail
        // request of tomorrow's unit schedule and settles, so every late answer reaches the
        // destroyed activity within this test.
        waitUntil(() -> driver.server.calls.stream().anyMatch(c -> c.contains("schedule-id=6600000000000000000000e2")));
        settle();
    }
}
