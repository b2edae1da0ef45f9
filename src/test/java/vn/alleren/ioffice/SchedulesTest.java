package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.alleren.ioffice.AppDriver.idle;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.alleren.ioffice.ui.fragments.Fragment_LCT_Tao;
import vn.alleren.ioffice.ui.fragments.Fragment_LichCongTac;
import vn.alleren.ioffice.ui.fragments.Fragment_TrangChu;
import vn.alleren.ioffice.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    private final AppDriver driver = new AppDriver();
    private MainActivity main;

    @After
    public void stop() {
        driver.server.stop();
    }

    private void open() throws Exception {
        main = driver.home();
        AppDriver.openShortcut(main, 4);
        waitUntil(() -> screen(main) instanceof Fragment_LichCongTac && rows().getChildCount() > 0);
    }

    /** The shown page of the shown screen's pager. */
    private View page() {
        ViewPager2 pager = screen(main).getView().findViewById(R.id.viewPager);
        RecyclerView.ViewHolder h = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return h == null ? null : h.itemView;
    }

    private RecyclerView rows() {
        View p = page();
        return p == null ? new RecyclerView(main) : p.findViewById(R.id.list_view);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a view of the shown screen and waits for the shown list to show these contents. */
    private void tapAndSee(int id, String... contents) {
        screen(main).getView().findViewById(id).performClick();
        waitUntil(() -> contents().equals(String.join("|", contents)));
    }

    private String contents() {
        StringBuilder sb = new StringBuilder();
        RecyclerView rv = rows();
        for (int i = 0; i < rv.getChildCount(); i++) sb.append(i > 0 ? "|" : "").append(text(rv.getChildAt(i), R.id.lbl_noidung));
        return sb.toString();
    }

    private JsonObject stored(String content) {
        for (JsonElement e : driver.server.coll("schedules")) {
            if (e.getAsJsonObject().get("content").getAsString().equals(content)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void eachTabListsTheDaysSchedulesWithDetails() throws Exception {
        open();
        View row = rows().getChildAt(0);
        assertEquals("Giao ban đầu tuần", text(row, R.id.lbl_noidung));
        assertEquals(DateUtils.convertDateServer3(stored("Giao ban đầu tuần").getAsJsonObject("time").get("from").getAsString()), text(row, R.id.lbl_time));
        assertEquals("Phòng họp số 1", text(row, R.id.lbl_diadiem));
        assertEquals("Ban Giám đốc\nVăn phòng Sở", text(row, R.id.lbl_thanhphan));
        assertEquals("+2", text(row, R.id.lbl_n_more_user));
        row.findViewById(R.id.btn_more_user).performClick();
        idle();
        row = rows().getChildAt(0);
        assertEquals("Ban Giám đốc\nVăn phòng Sở\nPhòng Công nghệ thông tin\nThanh tra Sở", text(row, R.id.lbl_thanhphan));
        assertEquals(View.GONE, row.findViewById(R.id.lbl_n_more_user).getVisibility());

        tapAndSee(R.id.btn_lanhdao, "Tiếp đoàn công tác của Bộ");
        row = rows().getChildAt(0);
        assertEquals("Văn phòng Sở\nPhòng Công nghệ thông tin", text(row, R.id.lbl_thanhphan));
        assertEquals(View.GONE, row.findViewById(R.id.lbl_n_more_user).getVisibility());
        RecyclerView strip = page().findViewById(R.id.recyclerView);
        assertEquals("Lê Hoàng Cường", text(strip.getChildAt(1), R.id.txt_user_name));
        strip.getChildAt(1).findViewById(R.id.txt_user_name).performClick();
        waitUntil(() -> contents().equals("Làm việc với Sở Tài chính"));
        assertEquals("Sở Tài chính", text(rows().getChildAt(0), R.id.lbl_diadiem));
        assertEquals("", text(rows().getChildAt(0), R.id.lbl_thanhphan));

        tapAndSee(R.id.btn_canhan, "Họp nhóm triển khai phần mềm");
        assertEquals("Phạm Thu Dung", text(rows().getChildAt(0), R.id.lbl_thanhphan));
    }

    @Test
    public void anotherDayShowsThatDaysSchedules() throws Exception {
        open();
        LocalDate today = LocalDate.now();
        tapAndSee(R.id.btn_sau, "Hội nghị tổng kết năm");
        String[] days = {"T2", "T3", "T4", "T5", "T6", "T7", "CN"};
        assertEquals(days[today.plusDays(1).getDayOfWeek().ordinal()] + ", " + today.plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                text(screen(main).getView(), R.id.txt_ngay));
        tapAndSee(R.id.btn_canhan, "Kiểm tra hạ tầng mạng");
        tapAndSee(R.id.btn_sau);
        assertEquals(View.VISIBLE, page().findViewById(R.id.layout_rong).getVisibility());
        screen(main).getView().findViewById(R.id.btn_truoc).performClick();
        tapAndSee(R.id.btn_truoc, "Họp nhóm triển khai phần mềm");
        assertEquals(View.GONE, page().findViewById(R.id.layout_rong).getVisibility());
    }

    @Test
    public void ownScheduleIsDeletedAfterConfirmationOthersShowNoDelete() throws Exception {
        open();
        assertEquals(View.GONE, rows().getChildAt(0).findViewById(R.id.btn_xoa).getVisibility());
        tapAndSee(R.id.btn_canhan, "Họp nhóm triển khai phần mềm");
        rows().getChildAt(0).findViewById(R.id.btn_xoa).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_delete_message).getVisibility());
        main.findViewById(R.id.btn_delete_message).performClick();
        waitUntil(() -> stored("Họp nhóm triển khai phần mềm") == null);
        assertEquals(0, rows().getChildCount());
    }

    private void register(String content, boolean personal) {
        page().findViewById(R.id.btn_add_new).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_LCT_Tao && page() != null);
        assertEquals(View.VISIBLE, screen(main).getView().findViewById(personal ? R.id.line_canhan : R.id.line_donvi).getVisibility());
        int before = driver.server.coll("schedules").size();
        page().findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(before, driver.server.coll("schedules").size());
        ((TextView) page().findViewById(R.id.txt_noidung)).setText(content);
        ((TextView) page().findViewById(R.id.txt_time)).setText("13:30");
        ((TextView) page().findViewById(R.id.txt_diadiem)).setText("Phòng họp số 2");
        ((TextView) page().findViewById(R.id.txt_thanhphan)).setText("Văn phòng Sở, Thanh tra Sở");
        page().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_LichCongTac && contents().contains(content));
    }

    @Test
    public void registeringOnEachTabShowsTheNewSchedule() throws Exception {
        open();
        register("Họp chuẩn bị đại hội", false);
        JsonObject s = stored("Họp chuẩn bị đại hội");
        assertEquals("6100000000000000000000a1", s.getAsJsonObject("agency").get("id").getAsString());
        assertEquals("620000000000000000000001", s.getAsJsonObject("creator").get("id").getAsString());
        assertEquals("[{\"key\":\"dia-diem\",\"value\":\"Phòng họp số 2\"},{\"key\":\"thanh-phan\",\"value\":\"Văn phòng Sở\"},"
                + "{\"key\":\"thanh-phan\",\"value\":\"Thanh tra Sở\"}]", s.get("other").toString());
        assertTrue(s.getAsJsonObject("time").get("from").getAsString().startsWith(LocalDate.now() + "T13:30"));

        tapAndSee(R.id.btn_canhan, "Họp nhóm triển khai phần mềm");
        register("Viết báo cáo tháng", true);
        assertEquals("620000000000000000000001", stored("Viết báo cáo tháng").getAsJsonObject("owner").get("id").getAsString());
    }

    @Test
    public void shortcutOpensTheScreenAndBackReturnsHome() throws Exception {
        open();
        screen(main).getView().findViewById(R.id.contact_back).performClick();
        assertTrue(screen(main) instanceof Fragment_TrangChu);
        AppDriver.openShortcut(main, 4);
        assertTrue(screen(main) instanceof Fragment_LichCongTac);
        waitUntil(() -> page() != null);
        page().findViewById(R.id.btn_add_new).performClick();
        assertTrue(screen(main) instanceof Fragment_LCT_Tao);
        screen(main).getView().findViewById(R.id.contact_back).performClick();
        assertTrue(screen(main) instanceof Fragment_LichCongTac);
        waitUntil(() -> page() != null);
        page().findViewById(R.id.btn_add_new).performClick();
        assertTrue(screen(main) instanceof Fragment_LCT_Tao);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_LichCongTac);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_TrangChu);
    }
}
