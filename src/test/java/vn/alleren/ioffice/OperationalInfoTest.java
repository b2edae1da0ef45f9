/*
 * Drives the screen that home shortcut 3 opens, through Robolectric and against a StubServer. It
 * checks the received and sent lists, the detail thread, composing, replying and forwarding,
 * deleting, refused requests, and answers that arrive after the screen was left. Most tests start
 * from open(). Helpers wait for laid-out RecyclerView rows (tab, row), feed a document into the
 * file picker (pick) and work the receiver screen (chooseReceivers). Results are checked on screen
 * and in the stub's stored collections and files, and stop() waits until the stub has gone quiet
 * before shutting it down.
 */
package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.alleren.ioffice.AppDriver.idle;
import static vn.alleren.ioffice.AppDriver.screen;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

import stub.StubServer;
import vn.alleren.ioffice.ui.fragments.Fragment_DH_ChiTiet;
import vn.alleren.ioffice.ui.fragments.Fragment_DH_Chon_DV;
import vn.alleren.ioffice.ui.fragments.Fragment_DH_Tao;
import vn.alleren.ioffice.ui.fragments.Fragment_DieuHanh;
import vn.alleren.ioffice.ui.fragments.Fragment_TrangChu;

@RunWith(RobolectricTestRunner.class)
public class OperationalInfoTest {
    /**
     * M3 is the id of the record shown in the received list's first row. U is a prefix to which a
     * single digit is appended, so U + 3 is the full user id ending in 3.
     */
    private static final String M3 = "660000000000000000000003", U = "62000000000000000000000";
    /**
     * The three received titles, which the list shows in the order T3, T2, T1.
     */
    private static final String T1 = "Kế hoạch chuyển đổi số năm 2024", T2 = "Góp ý kế hoạch chuyển đổi số", T3 = "Hoàn thiện kế hoạch chuyển đổi số";
    private final AppDriver driver = new AppDriver();

    @Rule
    public final TestRule realSpinner = AppDriver.realSpinnerSelection();

    @After
    public void stop() {
        // Lets requests still under way (a list's next page) be answered within this test, so that no
        // callback of this app reaches the next test's looper.
        int[] calls = {-1};
        // quiet holds the time after which the call log counts as quiet. calls starts at -1, so
        // the first poll always sets a deadline 300 ms ahead, and every new call pushes it another
        // 300 ms on.
        long[] quiet = {0};
        waitUntil(() -> {
            if (calls[0] != driver.server.calls.size()) { calls[0] = driver.server.calls.size(); quiet[0] = System.currentTimeMillis() + 300; }
            return System.currentTimeMillis() > quiet[0];
        });
        driver.server.stop();
    }

    /**
     * Returns the activity with Fragment_DieuHanh shown, on the received tab. The assertion makes
     * a broken shortcut fail here rather than in a later step.
     */
    private MainActivity open() throws Exception {
        MainActivity main = driver.home();
        AppDriver.openShortcut(main, 3);
        assertTrue(screen(main) instanceof Fragment_DieuHanh);
        return main;
    }

    /**
     * Advances the main looper's clock by 50 ms, running posted and delayed tasks due in that
     * window, so layout passes finish before views are read.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Ids are looked up in the shown fragment's root, so they resolve within the current screen
     * rather than anywhere in the activity.
     */
    private static View on(MainActivity main) {
        return screen(main).getView();
    }

    /**
     * Idles after the click so that posted work, such as a fragment transaction, is done before
     * the next step reads the screen.
     */
    private static void tap(MainActivity main, int id) {
        on(main).findViewById(id).performClick();
        idle();
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) on(main).findViewById(id)).setText(text);
    }

    /**
     * Trims, so padding spaces around a label's text do not break the equality checks.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    /** The list of the shown tab, once it holds n rows. */
    private static RecyclerView tab(MainActivity main, int n) {
        // A one-element array, so the lambda can hand back the list it found.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            frame();
            // The pager's child 0 is ViewPager2's inner RecyclerView. The holder for the current
            // item is null until that page is laid out. The wait counts adapter items rather than
            // visible rows, so rows below the screen still count toward n.
            ViewPager2 pager = on(main).findViewById(R.id.viewPager);
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
            list[0] = page == null ? null : (RecyclerView) ((ViewGroup) page.itemView).getChildAt(0);
            return list[0] != null && list[0].getAdapter().getItemCount() == n;
        });
        return list[0];
    }

    private static View row(RecyclerView list, int i) {
        // Scrolls and runs a frame first, because findViewHolderForAdapterPosition finds only
        // laid-out rows. For an off-screen row it would return null and the itemView access would
        // throw.
        list.scrollToPosition(i);
        frame();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Visits every adapter position through row(), scrolling as it goes, so the result keeps
        // adapter order even for rows not yet on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i), id));
        return out;
    }

    private void menu(View row, int option) {
        row.findViewById(R.id.btn_show_options).performClick();
        // The options open in a popup window, which is not part of the fragment's views, so the
        // option is found through the latest popup recorded by the app's shadow.
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        idle();
    }

    private static void pick(MainActivity main, String key, String name, String text) {
        pick(main, key, name, text, true);
    }

    /** Picks a file in the document picker that the compose screen starts: a document with a name, bytes and a size when sized. */
    private static void pick(MainActivity main, String key, String name, String text, boolean sized) {
        // The key only makes each pick's uri distinct, so several picks in one test do not
        // overwrite each other's registered stream and cursor.
        Uri uri = Uri.parse("content://picked/" + key);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
            // Any column other than the display name, such as the size column, maps to index 1.
            @Override public int getColumnIndex(String column) { return column.equals(OpenableColumns.DISPLAY_NAME) ? 0 : 1; }
            @Override public boolean moveToFirst() { return true; }
            // Index 1 gives the byte length as text, or null for an unsized document. For "Ngày 1:
            // An" it gives "11", because its ten characters take eleven bytes in UTF-8.
            @Override public String getString(int i) { return i == 0 ? name : sized ? "" + bytes.length : null; }
            @Override public void close() {}
        });
        tap(main, R.id.btn_attachment);
        // The attachment button must start an ACTION_OPEN_DOCUMENT activity for result. The test
        // answers that intent itself with RESULT_OK and the uri, as the system picker would.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** In Fragment_DH_Chon_DV: lists the users of a unit, opens its group, checks these users, sends. */
    private static void chooseReceivers(MainActivity main, String unit, String... names) {
        assertTrue(screen(main) instanceof Fragment_DH_Chon_DV);
        Spinner units = on(main).findViewById(R.id.spinner_donvi);
        // Selects by shown text, not by index. If several items matched, the last match would stay
        // selected.
        for (int i = 0; i < units.getCount(); i++) if (units.getItemAtPosition(i).toString().equals(unit)) units.setSelection(i);
        ExpandableListView users = on(main).findViewById(R.id.item_list);
        // The unit's users load asynchronously, so this polls until the group named after the unit
        // holds every wanted name. Only the first group with that name is checked.
        waitUntil(() -> {
            frame();
            ExpandableListAdapter a = users.getExpandableListAdapter();
            for (int g = 0; g < a.getGroupCount(); g++) {
                if (!a.getGroup(g).toString().equals(unit)) continue;
                List<String> children = new ArrayList<>();
                for (int c = 0; c < a.getChildrenCount(g); c++) children.add(a.getChild(g, c).toString());
                return children.containsAll(List.of(names));
            }
            return false;
        });
        // The group must be expanded before its children have rows to check, hence the toggle and
        // a frame before the check buttons are clicked.
        rowNamed(users, unit).findViewById(R.id.tbn_toogleItem).performClick();
        frame();
        for (String n : names) rowNamed(users, n).findViewById(R.id.btn_check).performClick();
        tap(main, R.id.btn_next);
    }

    /** The row showing this name, scrolled into view. */
    private static View rowNamed(ExpandableListView list, String name) {
        int i = 0;
        while (!list.getItemAtPosition(i).toString().equals(name)) i++;
        list.setSelection(i);
        frame();
        // getChildAt takes an index among visible rows, so the list position is offset by the
        // first visible position.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Waits until the stand-in has answered this request with this status and the waiting label is hidden. */
    private void answered(MainActivity main, String call, int status) {
        // Log entries end in "-> status", for example a POST to /omess/message answered 401. The
        // check needs an entry that starts with the request and ends with that status. The log is
        // copied before streaming because requests may still be arriving.
        waitUntil(() -> List.copyOf(driver.server.calls).stream().anyMatch(c -> c.startsWith(call) && c.endsWith("-> " + status))
                && main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
    }

    /** Does the action and goes back before the stand-in may answer, then lets the answer in. */
    private void leaveBeforeReply(MainActivity main, Runnable action, String call) {
        // Both idles run while driver.server's monitor is held, so the back navigation has been
        // processed before the request can be answered.
        synchronized (driver.server) {
            action.run();
            idle();
            main.getOnBackPressedDispatcher().onBackPressed();
            idle();
        }
        // After the lock is released, this waits until the request is logged, then a full second
        // of wall-clock time, so the late answer has time to reach the app before the test goes
        // on.
        waitUntil(() -> List.copyOf(driver.server.calls).stream().anyMatch(c -> c.startsWith(call)));
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private JsonObject sent(int count) {
        // The fixture holds five messages (the error test checks that five remain), so sent(6)
        // returns the first message a test creates and sent(7) the next one.
        waitUntil(() -> driver.server.coll("messages").size() == count);
        return driver.server.coll("messages").get(count - 1).getAsJsonObject();
    }

    /** The ids in a list of {id} (key null) or of {key: {id}}. */
    private static List<String> ids(JsonObject m, String list, String key) {
        List<String> out = new ArrayList<>();
        // With key null, reads "id" from each element itself. With a key such as "user", reads
        // element.user.id, which is how receivers are checked.
        for (JsonElement e : m.getAsJsonArray(list)) out.add(id(e.getAsJsonObject(), key));
        return out;
    }

    private static String id(JsonObject o, String key) {
        return (key == null ? o : o.getAsJsonObject(key)).get("id").getAsString();
    }

    @Test
    public void shortcutListsReceivedAndSentAndBackReturnsHome() throws Exception {
        MainActivity main = open();
        RecyclerView received = tab(main, 3);
        // The received tab lists all three records, and the first row names its three people.
        assertEquals(List.of(T3, T2, T1), texts(received, R.id.lbl_title));
        assertEquals("Nguyễn Văn An, Lê Hoàng Cường, Phạm Thu Dung", text(row(received, 0), R.id.lbl_name));
        // btn_da_gui switches the pager to the sent tab, which holds one record.
        tap(main, R.id.btn_da_gui);
        assertEquals(List.of("Báo cáo tình hình hạ tầng"), texts(tab(main, 1), R.id.lbl_title));

        // Both the header back button and system back lead home. The shortcut is opened again
        // between the two checks.
        tap(main, R.id.contact_back);
        assertTrue(screen(main) instanceof Fragment_TrangChu);
        AppDriver.openShortcut(main, 3);
        assertTrue(screen(main) instanceof Fragment_DieuHanh);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_TrangChu);
    }

    @Test
    public void detailShowsTheRecordAndItsEarlierMessages() throws Exception {
        MainActivity main = open();
        // Opening row 0 (T3) shows its thread of three messages, top first, and the record's
        // title.
        row(tab(main, 3), 0).performClick();
        assertTrue(screen(main) instanceof Fragment_DH_ChiTiet);
        RecyclerView thread = on(main).findViewById(R.id.list_item);
        waitUntil(() -> thread.getAdapter().getItemCount() == 3);
        assertEquals(T3, text(on(main), R.id.txt_title));
        assertEquals(List.of("Giao Văn phòng tổng hợp trước ngày 08/3.", "Bổ sung mục hạ tầng kỹ thuật.",
                "Đề nghị các đồng chí góp ý kế hoạch."), texts(thread, R.id.lbl_detail));
        // Each thread row carries its own RecyclerView of attachments, read here for the first
        // message.
        RecyclerView files = row(thread, 0).findViewById(R.id.list_tailieu);
        assertEquals("ke-hoach-chuyen-doi-so.pdf", text(row(files, 0), R.id.lbl_ten));

        tap(main, R.id.contact_back);
        assertTrue(screen(main) instanceof Fragment_DieuHanh);
        // System back from a detail screen must also return to the list.
        row(tab(main, 3), 1).performClick();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_DieuHanh);
    }

    @Test
    public void newRecordSendsItsFieldsFilesAndReceivers() throws Exception {
        MainActivity main = open();
        // Switches to the sent tab and waits for its one row before composing. After sending, that
        // tab is shown again with two rows, the new record first.
        tap(main, R.id.btn_da_gui);
        tab(main, 1);
        tap(main, R.id.btn_add_new);
        assertTrue(screen(main) instanceof Fragment_DH_Tao);
        Spinner category = on(main).findViewById(R.id.spinner_loai_thong_tin);
        // The category spinner is filled from a request, so the test waits for its three entries
        // before selecting.
        waitUntil(() -> category.getCount() == 3);
        tap(main, R.id.btn_next);
        assertTrue("an empty title goes nowhere", screen(main) instanceof Fragment_DH_Tao);

        category.setSelection(2);
        type(main, R.id.txt_tieude, "Lịch trực Tết");
        type(main, R.id.txt_noidung, "Phân công trực");
        tap(main, R.id.btn_check_sms);
        tap(main, R.id.btn_check_email);
        // Three files are picked and the first, nham.txt, is deleted again. That leaves
        // lich-truc.txt first and danh-sach.csv second, which is the order the uploaded
        // attachments must keep.
        pick(main, "1", "nham.txt", "chọn nhầm");
        pick(main, "2", "lich-truc.txt", "Ngày 1: An");
        frame();
        ViewGroup attached = on(main).findViewById(R.id.list_ykien);
        attached.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        pick(main, "3", "danh-sach.csv", "An;Bình");
        frame();
        assertEquals("lich-truc.txt", text(attached.getChildAt(0), R.id.lbl_title));
        assertTrue(text(on(main), R.id.lbl_6).startsWith("2 file đính kèm"));

        tap(main, R.id.btn_next);
        assertTrue(screen(main) instanceof Fragment_DH_Chon_DV);
        // Back from the receiver screen returns to compose with its input intact, so pressing next
        // reaches the receiver screen a second time.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_DH_Tao);
        tap(main, R.id.btn_next);
        chooseReceivers(main, "Nhóm điều hành Sở", "Lê Hoàng Cường", "Phạm Thu Dung");

        // The tag checked below is the one for the category selected at index 2. The creator is U
        // + 1, and the receivers follow the order in which they were checked.
        JsonObject m = sent(6);
        assertEquals("Lịch trực Tết", m.get("title").getAsString());
        assertEquals("Phân công trực", m.get("content").getAsString());
        assertEquals("5f3a491c4e1bd312a6f00103", id(m, "tag"));
        assertTrue(m.get("sms").getAsBoolean() && m.get("email").getAsBoolean());
        assertEquals(U + 1, id(m, "creator"));
        assertEquals(List.of(U + 3, U + 4), ids(m, "receiver", "user"));
        // A new record carries no parent, unlike the reply and forward in the next test.
        assertFalse(m.has("parent"));
        List<String> files = new ArrayList<>();
        // Each attachment id is looked up in the stub's stored files and compared as name=content,
        // which checks both the upload bytes and the order.
        for (String id : ids(m, "attachment", null)) {
            files.add(driver.server.files.get(id).name + "=" + new String(driver.server.files.get(id).bytes, StandardCharsets.UTF_8));
        }
        assertEquals(List.of("lich-truc.txt=Ngày 1: An", "danh-sach.csv=An;Bình"), files);
        waitUntil(() -> screen(main) instanceof Fragment_DieuHanh);
        assertEquals(List.of("Lịch trực Tết", "Báo cáo tình hình hạ tầng"), texts(tab(main, 2), R.id.lbl_title));
    }

    @Test
    public void replyReplyAllAndForwardAddressTheRightPeople() throws Exception {
        MainActivity main = open();
        // Reply from row 0's menu addresses only U + 2 and sets the parent to M3.
        menu(row(tab(main, 3), 0), R.id.btn_option_phanhoi);
        type(main, R.id.txt_tieude, "Đã nhận");
        tap(main, R.id.btn_next);
        JsonObject reply = sent(6);
        assertEquals(List.of(U + 2), ids(reply, "receiver", "user"));
        assertEquals(M3, id(reply, "parent"));

        waitUntil(() -> screen(main) instanceof Fragment_DieuHanh);
        // Reply-all, the second new message, addresses U + 2, U + 3 and U + 4.
        menu(row(tab(main, 3), 0), R.id.btn_option_phanhoi_all);
        type(main, R.id.txt_tieude, "Thống nhất");
        tap(main, R.id.btn_next);
        assertEquals(List.of(U + 2, U + 3, U + 4), ids(sent(7), "receiver", "user"));

        waitUntil(() -> screen(main) instanceof Fragment_DieuHanh);
        // Forward prefills the title and sends the original's content, with its attachment as
        // referenceDocument. Its receivers are only those picked.
        menu(row(tab(main, 3), 0), R.id.btn_option_chuyen_tiep);
        assertEquals(T3, text(on(main), R.id.txt_tieude));
        tap(main, R.id.btn_next);
        chooseReceivers(main, "Nhóm điều hành Sở", "Phạm Thu Dung");
        JsonObject forward = sent(8);
        assertEquals(T3, forward.get("title").getAsString());
        assertTrue(forward.get("content").getAsString().contains("Giao Văn phòng tổng hợp trước ngày 08/3."));
        assertEquals(List.of("6500000000000000000000e1"), ids(forward, "referenceDocument", null));
        assertEquals(List.of(U + 4), ids(forward, "receiver", "user"));
        assertEquals(M3, id(forward, "parent"));
        // The categories were cached by the replies; the forward still keeps the original's.
        assertEquals("5f3a491c4e1bd312a6f00102", id(forward, "tag"));
    }

    @Test
    public void deleteAfterConfirmationFromTheListAndTheDetail() throws Exception {
        MainActivity main = open();
        // Deleting from the list asks first: view_delete_message shows until btn_delete_message
        // confirms.
        menu(row(tab(main, 3), 0), R.id.btn_option_xoa);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_delete_message).getVisibility());
        main.findViewById(R.id.btn_delete_message).performClick();
        waitUntil(() -> driver.server.byId("messages", M3) == null);
        // Once M3 is gone on the stub, the list holds two rows and T2 becomes row 0.
        assertEquals(List.of(T2, T1), texts(tab(main, 2), R.id.lbl_title));

        row(tab(main, 2), 0).performClick();
        RecyclerView thread = on(main).findViewById(R.id.list_item);
        waitUntil(() -> thread.getAdapter().getItemCount() == 2);
        // Deleting from the detail's first thread row also returns to the list, which then holds
        // only T1.
        menu(row(thread, 0), R.id.btn_option_xoa);
        main.findViewById(R.id.btn_delete_message).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_DieuHanh);
        assertNull(driver.server.byId("messages", "660000000000000000000002"));
        assertEquals(List.of(T1), texts(tab(main, 1), R.id.lbl_title));
    }

    @Test
    public void composeKeepsItsInputWhenTheServerAnswersAnError() throws Exception {
        MainActivity main = open();
        RecyclerView list = tab(main, 3);
        // Keeps a copy of the tokens and empties the stub's map, so every request is refused with
        // 401 until they are put back.
        Map<String, String> tokens = new HashMap<>(driver.server.tokens);
        driver.server.tokens.clear();
        menu(row(list, 0), R.id.btn_option_phanhoi);
        // Each failing step waits for its own 401 in turn: the category load, the post without
        // files, the two-file upload, then the single-file upload after one file is removed.
        answered(main, "GET /bt/tag/", 401);
        type(main, R.id.txt_tieude, "Đã nhận");
        tap(main, R.id.btn_next);
        answered(main, "POST /omess/message", 401);
        // b.txt is picked without a size, so its cursor returns null for the size column.
        pick(main, "1", "a.txt", "A");
        pick(main, "2", "b.txt", "Bình", false);
        assertTrue(text(on(main), R.id.lbl_6).startsWith("2 file đính kèm"));
        tap(main, R.id.btn_next);
        answered(main, "POST /fi/file/--multiple", 401);
        // Runs a frame so the attached list is laid out, then removes its first child, a.txt,
        // leaving only b.txt.
        frame();
        ((ViewGroup) on(main).findViewById(R.id.list_ykien)).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        tap(main, R.id.btn_next);
        answered(main, "POST /fi/file?", 401);
        // After four refusals, compose is still shown with its title, and no message was stored
        // beyond the fixture's five.
        assertTrue(screen(main) instanceof Fragment_DH_Tao);
        assertEquals("Đã nhận", text(on(main), R.id.txt_tieude));
        assertEquals(5, driver.server.coll("messages").size());

        // With the tokens restored, the same screen sends at once, and the message's only
        // attachment is b.txt.
        driver.server.tokens.putAll(tokens);
        tap(main, R.id.btn_next);
        JsonObject m = sent(6);
        StubServer.StoredFile f = driver.server.files.get(ids(m, "attachment", null).get(0));
        assertEquals("b.txt=Bình", f.name + "=" + new String(f.bytes, StandardCharsets.UTF_8));
        waitUntil(() -> screen(main) instanceof Fragment_DieuHanh);
    }

    @Test
    public void aRefusedDeleteKeepsTheDetailOpen() throws Exception {
        MainActivity main = open();
        row(tab(main, 3), 0).performClick();
        RecyclerView thread = on(main).findViewById(R.id.list_item);
        waitUntil(() -> thread.getAdapter().getItemCount() == 3);
        // Removing M3 on the stub while its detail is open makes the confirmed delete answer 404,
        // after which the detail must stay shown.
        driver.server.remove("messages", M3);
        menu(row(thread, 0), R.id.btn_option_xoa);
        main.findViewById(R.id.btn_delete_message).performClick();
        answered(main, "DELETE /omess/message/" + M3, 404);
        assertTrue(screen(main) instanceof Fragment_DH_ChiTiet);
    }

    @Test
    public void answersThatArriveAfterLeavingAScreenAreDropped() throws Exception {
        MainActivity main = open();
        // Four requests are left before their answers: the detail load, the compose category load,
        // the reply post, and the delete.
        RecyclerView list = tab(main, 3);
        leaveBeforeReply(main, () -> row(list, 0).performClick(), "GET /omess/message/" + M3);
        leaveBeforeReply(main, () -> tap(main, R.id.btn_add_new), "GET /bt/tag/");
        menu(row(tab(main, 3), 0), R.id.btn_option_phanhoi);
        type(main, R.id.txt_tieude, "Đã nhận");
        leaveBeforeReply(main, () -> tap(main, R.id.btn_next), "POST /omess/message");
        // The reply still reaches the stub even though its compose screen was left.
        sent(6);

        row(tab(main, 3), 0).performClick();
        RecyclerView thread = on(main).findViewById(R.id.list_item);
        waitUntil(() -> thread.getAdapter().getItemCount() == 3);
        menu(row(thread, 0), R.id.btn_option_xoa);
        leaveBeforeReply(main, () -> main.findViewById(R.id.btn_delete_message).performClick(), "DELETE");
        // The delete also took effect on the stub, and the list stays shown.
        assertNull(driver.server.byId("messages", M3));
        assertTrue(screen(main) instanceof Fragment_DieuHanh);
    }

    @Test
    public void theListsKeepTheirModeWhenTheActivityIsRecreated() throws Exception {
        // Signs in through a controller instead of open(), so the activity can be recreated. The
        // waiting label must be hidden before the shortcut is used.
        ActivityController<MainActivity> controller = driver.signIn(null);
        waitUntil(() -> controller.get().findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        AppDriver.openShortcut(controller.get(), 3);
        tab(controller.get(), 3);
        // After recreation, main is the new instance from the controller, and the received tab
        // must still be shown with its three rows.
        controller.recreate();
        MainActivity main = controller.get();
        assertEquals(List.of(T3, T2, T1), texts(tab(main, 3), R.id.lbl_title));
        tap(main, R.id.btn_da_gui);
        assertEquals(List.of("Báo cáo tình hình hạ tầng"), texts(tab(main, 1), R.id.lbl_title));
    }

    @Test
    public void theReceiverPickerGoesWithItsScreen() throws Exception {
        // Goes from compose to the receiver screen and back, then takes the activity through stop
        // and restart.
        ActivityController<MainActivity> controller = driver.signIn(null);
        MainActivity main = controller.get();
        waitUntil(() -> main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        AppDriver.openShortcut(main, 3);
        tap(main, R.id.btn_add_new);
        type(main, R.id.txt_tieude, "Lịch trực Tết");
        tap(main, R.id.btn_next);
        assertTrue(screen(main) instanceof Fragment_DH_Chon_DV);
        main.getOnBackPressedDispatcher().onBackPressed();
        controller.pause().stop().restart().start().resume();
        // Back after the restart must go from compose to the list, so the receiver screen was not
        // shown again on top.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen(main) instanceof Fragment_DieuHanh);
    }
}
