/*
 * Robolectric tests of the messaging screens: the conversation list, detail, compose, forward and
 * the unit and group receiver pickers. Tests read and edit the server's "conversations" collection
 * directly through store. The collection starts with four conversations, two of which the
 * signed-in user sees. Tests sign in with openList, move around through shortcut 5, row menus and
 * back, and judge results by what the list shows and what store holds. held() and the synchronized
 * block hold the server's monitor so that replies arrive only after the taps. stop() resets the
 * RxJava hooks that one test installs.
 */
package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.alleren.ioffice.AppDriver.idle;
import static vn.alleren.ioffice.AppDriver.screen;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import vn.alleren.ioffice.ui.fragments.Fragment_TN_ChiTiet;
import vn.alleren.ioffice.ui.fragments.Fragment_TN_ChonNguoi;
import vn.alleren.ioffice.ui.fragments.Fragment_TN_ChuyenTiep;
import vn.alleren.ioffice.ui.fragments.Fragment_TN_Gui;
import vn.alleren.ioffice.ui.fragments.Fragment_TinNhan;
import vn.alleren.ioffice.ui.fragments.Fragment_TrangChu;
import vn.alleren.ioffice.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MessagesTest {
    /**
     * DATE1 is formatted with the app's own DateUtils, so the expected text follows the app's date
     * format.
     */
    private static final String MEETING = "Họp giao ban sáng thứ Hai lúc 8h tại phòng họp số 1", IT = "Phòng Công nghệ thông tin",
            TEAM = "Tổ Hạ tầng kỹ thuật", DATE1 = DateUtils.convertDateServer2("2026-03-02T07:30:00.000+0700");
    private final AppDriver driver = new AppDriver();
    /**
     * Tests shape the server's answers by editing store; emptying it, for example, gives the
     * empty-list notice.
     */
    private final JsonArray store = driver.server.coll("conversations");
    private ActivityController<MainActivity> ctl;
    private MainActivity main;

    @Rule
    public final TestRule realSpinner = AppDriver.realSpinnerSelection();

    @After
    public void stop() {
        // lateReplyForAnEarlierPageKeepsTheReloadedList replaces the new-thread scheduler;
        // resetting here keeps that handler out of later tests.
        RxJavaPlugins.reset();
        driver.server.stop();
    }

    @Test
    public void listShowsOwnConversationsNewestFirstAndBackReturnsHome() throws Exception {
        openList(2);
        // Each row reads as its texts joined by "|". The list is newest first: the 5 March
        // conversation comes before the 2 March one. The group conversation names two receivers
        // and counts the remaining two as "+2".
        assertEquals(Arrays.asList("Vũ Thị Hạnh|" + DateUtils.convertDateServer2("2026-03-05T14:15:00.000+0700")
                + "|Đề nghị nộp báo cáo tháng trước ngày 5|", "Trần Thị Bình, Lê Hoàng Cường...+2|" + DATE1 + "|" + MEETING + "|"), rows());
        assertEquals(View.GONE, view(R.id.lbl_thongbao).getVisibility());
        compose(null);
        main.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> screen(main) instanceof Fragment_TinNhan && list().getChildCount() == 2);
        view(R.id.contact_back).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_TrangChu);
        // Shortcut 5 on home opens the message list, and system back from there returns home.
        AppDriver.openShortcut(main, 5);
        waitUntil(() -> screen(main) instanceof Fragment_TinNhan);
        main.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> screen(main) instanceof Fragment_TrangChu);
    }

    @Test
    public void emptyListShowsNotice() throws Exception {
        while (store.size() > 0) store.remove(0);
        openList(1);
        assertEquals(View.VISIBLE, view(R.id.lbl_thongbao).getVisibility());
    }

    @Test
    public void detailShowsReceiversAndDeleteNeedsConfirmationInDetailAndList() throws Exception {
        openList(2);
        list().getChildAt(1).performClick();
        // The detail screen counts as open only once all three receivers are listed.
        waitUntil(() -> screen(main) instanceof Fragment_TN_ChiTiet && ((ListView) view(R.id.list_nguoi_nhan)).getChildCount() == 3);
        assertEquals(DATE1 + " " + MEETING, text(R.id.lblDate) + " " + text(R.id.lbl_message));
        ListView receivers = view(R.id.list_nguoi_nhan);
        assertTrue(texts(receivers.getChildAt(0)).startsWith("Trần Thị Bình|0903111222|"));
        assertTrue(texts(receivers.getChildAt(2)).startsWith("Phạm Thu Dung|0987654321|"));

        // delete() first dismisses the panel three ways and only then confirms. The record ends
        // with two DELETE calls and store shrinking from 4 to 2, which shows that the dismissals
        // send nothing.
        delete(() -> view(R.id.btn_xoa).performClick(), "6600000000000000000000e1");
        waitUntil(() -> screen(main) instanceof Fragment_TinNhan && list().getChildCount() == 1);
        delete(() -> rowMenu(0, R.id.btn_option_xoa), "6600000000000000000000e4");
        assertEquals(0, list().getChildCount());
        assertEquals(2, store.size());
        assertEquals(2, driver.server.calls.stream().filter(c -> c.startsWith("DELETE")).count());
    }

    @Test
    public void newMessageToACheckedUserOnUnitTabAndToAWholeGroupOnGroupTab() throws Exception {
        openList(2);
        compose(IT, IT, TEAM);
        // The toggle expands the unit to list its users, and the check button then picks one user.
        tap(picker(1), IT, R.id.tbn_toogleItem);
        tap(picker(1), "Phạm Thu Dung", R.id.btn_check);
        send("Mời họp tổ công nghệ");
        // The new conversation is the fifth in store.
        JsonObject sent = sent(5);
        assertEquals("620000000000000000000001 Mời họp tổ công nghệ", sent.get("owner").getAsString() + " " + sent.get("title").getAsString());
        // Only the checked user is sent; the agency list stays empty.
        assertEquals("{\"user\":[{\"id\":\"620000000000000000000004\",\"fullname\":\"Phạm Thu Dung\",\"phoneNumber\":\"0987654321\"}],"
                + "\"agency\":[]}", sent.get("receiver").toString());
        // The new conversation heads the list, named after its single receiver.
        assertTrue(rows().get(0).matches("Phạm Thu Dung\\|.*\\|Mời họp tổ công nghệ\\|"));

        compose(null);
        view(R.id.linear_choose_nhom).performClick();
        waitUntil(() -> picker(2) != null);
        choose(picker(2), "Nhóm điều hành Sở", "Nhóm điều hành Sở");
        tap(picker(2), "Nhóm điều hành Sở", R.id.btn_check);
        send("Họp nhóm điều hành");
        // On the group tab a checked group is sent as an agency entry with a name object, and the
        // user list stays empty.
        assertEquals("{\"user\":[],\"agency\":[{\"id\":\"6100000000000000000000c1\",\"name\":{\"languageId\":228,\"name\":\"Nhóm điều hành Sở\"}}]}",
                sent(6).get("receiver").toString());
        assertTrue(rows().get(0).startsWith("Nhóm điều hành Sở|"));
        main.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> screen(main) instanceof Fragment_TrangChu);
    }

    @Test
    public void pickerSearchExpandAndCheckAllAndNothingSentWithoutTextOrReceiver() throws Exception {
        openList(2);
        compose(IT, IT, TEAM);
        Fragment_TN_ChonNguoi units = picker(1);
        EditText search = units.getView().findViewById(R.id.edt_name);
        // The search matches "Hoàng Minh Đức" regardless of case, so only the team that holds him
        // is listed, collapsed at first.
        search.setText("đức");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> names(units).equals(Arrays.asList(TEAM)));
        tap(units, TEAM, R.id.tbn_toogleItem);
        assertEquals(Arrays.asList(TEAM, "Hoàng Minh Đức"), names(units));
        tap(units, TEAM, R.id.tbn_toogleItem);
        assertEquals(Arrays.asList(TEAM), names(units));

        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> names(units).size() == 2);
        View checkAll = units.getView().findViewById(R.id.btn_check_all);
        // Text of only a space with everyone checked sends nothing. Unchecking all and sending
        // real text also sends nothing, so store stays at 4 and the compose screen stays open.
        checkAll.performClick();
        send(" ");
        checkAll.performClick();
        send("Không ai nhận");
        assertEquals(4, store.size());
        assertTrue(screen(main) instanceof Fragment_TN_Gui);

        // Checking all again sends every listed unit as an agency entry instead of as single
        // users.
        checkAll.performClick();
        send("Gửi cả phòng");
        String receiver = sent(5).get("receiver").toString();
        assertTrue(receiver, receiver.matches("\\{\"user\":\\[],\"agency\":\\[\\{\"id\":\"6100000000000000000000b2\".*\"" + IT + "\".*b3.*"));
    }

    @Test
    public void forwardSendsTheLoadedContentToThePickedReceivers() throws Exception {
        openList(2);
        rowMenu(1, R.id.btn_option_chuyen_tiep);
        // Forward fetches the chosen conversation and shows its text and date before anything is
        // picked.
        waitUntil(() -> screen(main) instanceof Fragment_TN_ChuyenTiep && picker(1) != null && text(R.id.lbl_message).equals(MEETING));
        assertEquals(DATE1, text(R.id.lblDate));
        choose(picker(1), "Thanh tra Sở", "Thanh tra Sở");
        tap(picker(1), "Thanh tra Sở", R.id.btn_check);
        view(R.id.btn_send).performClick();
        JsonObject sent = sent(5);
        // The forwarded conversation carries the loaded text as its content.
        assertEquals(MEETING, sent.get("content").getAsString());
        assertTrue(sent.get("receiver").toString().contains("\"agency\":[{\"id\":\"6100000000000000000000b4\""));
    }

    @Test
    public void conversationWithoutReceiversIsListed() throws Exception {
        // A conversation whose receiver object is empty still gets a row, with an empty first
        // field.
        driver.server.byId("conversations", "6600000000000000000000e1").add("receiver", new JsonObject());
        openList(2);
        assertEquals("|" + DATE1 + "|" + MEETING + "|", rows().get(1));
    }

    /** Detail, forward, compose and list are each left before the stand-in answers them. */
    @Test
    public void leavingAScreenBeforeItsReplyKeepsTheAppRunning() throws Exception {
        openList(2);
        // The detail screen is left while its /sms request is still unanswered.
        held(() -> {
            list().getChildAt(1).performClick();
            idle();
            back();
        }, "/sms");
        waitUntil(() -> screen(main) instanceof Fragment_TinNhan && list().getChildCount() == 2);
        // Forward starts two requests, the conversation and a user list. The 100 ms pass lets both
        // go out before back.
        held(() -> {
            rowMenu(1, R.id.btn_option_chuyen_tiep);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            back();
        }, "/sms", "fullname+experience");
        compose(IT, IT, TEAM);
        tap(picker(1), IT, R.id.tbn_toogleItem);
        tap(picker(1), "Phạm Thu Dung", R.id.btn_check);
        ((EditText) view(R.id.editText1)).setText("Gửi rồi rời đi");
        // Sending and leaving at once must still store the message, which brings store to five.
        held(() -> {
            view(R.id.btn_send).performClick();
            back();
        }, "--send-sms");
        waitUntil(() -> store.size() == 5 && screen(main) instanceof Fragment_TinNhan && list().getChildCount() >= 2);
        rowMenu(0, R.id.btn_option_xoa);
        // The delete is confirmed and the screen left before the reply. The test ends on home,
        // with store back to four.
        held(() -> {
            main.findViewById(R.id.btn_delete_message).performClick();
            back();
        }, "DELETE");
        waitUntil(() -> screen(main) instanceof Fragment_TrangChu && store.size() == 4);
    }

    /** The list's requests wait until the test runs them: a late reply for page 1 comes after a new reload's page 0. */
    @Test
    public void lateReplyForAnEarlierPageKeepsTheReloadedList() throws Exception {
        // Signs in directly, because openList would wait for list rows that the queued requests
        // have not delivered yet.
        main = (ctl = driver.signIn(null)).get();
        waitUntil(() -> main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        List<Runnable> due = new ArrayList<>();
        // Work scheduled on a new thread is queued in due instead of run, so the test decides when
        // each list request runs.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.from(due::add));
        AppDriver.openShortcut(main, 5);
        waitUntil(() -> screen(main) instanceof Fragment_TinNhan && due.size() == 1);
        due.remove(0).run();
        // Running page 0 fills two rows and queues the request for page 1.
        waitUntil(() -> due.size() == 1 && list().getChildCount() == 2);
        list().getChildAt(1).performClick();
        idle();
        back();
        // Opening the detail and going back queues a fresh page 0 behind page 1. Running that
        // reload first and the old page 1 second must leave two items, not a duplicated list.
        due.remove(1).run();
        due.remove(0).run();
        idle();
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void forwardOpenedWithoutAnIdSendsNothing() throws Exception {
        openList(2);
        Bundle args = new Bundle();
        // An empty id under "param1" stands for a forward screen without a conversation.
        args.putString("param1", "");
        NavHostFragment.findNavController(screen(main)).navigate(R.id.action_fragment_TinNhan_to_fragment_TN_ChuyenTiep, args);
        waitUntil(() -> screen(main) instanceof Fragment_TN_ChuyenTiep && picker(1) != null);
        choose(picker(1), "Thanh tra Sở", "Thanh tra Sở");
        tap(picker(1), "Thanh tra Sở", R.id.btn_check);
        view(R.id.btn_send).performClick();
        // Waits half a second for any reply. The screen must stay open and store must stay at
        // four.
        settle();
        assertTrue(screen(main) instanceof Fragment_TN_ChuyenTiep);
        assertEquals(4, store.size());
    }

    @Test
    public void rejectedSendKeepsTheScreenAndTheText() throws Exception {
        openList(2);
        compose(IT, IT, TEAM);
        tap(picker(1), IT, R.id.tbn_toogleItem);
        tap(picker(1), "Phạm Thu Dung", R.id.btn_check);
        // With the server's tokens cleared, the send is refused with 401, as the next wait
        // confirms.
        driver.server.tokens.clear();
        send("Chưa gửi được");
        waitUntil(() -> driver.server.calls.stream().anyMatch(c -> c.startsWith("POST") && c.endsWith("401")));
        settle();
        assertTrue(screen(main) instanceof Fragment_TN_Gui);
        assertEquals("Chưa gửi được", text(R.id.editText1));
    }

    /** The pickers go with their screen: back after a stop and start, and a send after a re-creation. */
    @Test
    public void pickersGoWithTheirScreenThroughStopAndRecreation() throws Exception {
        openList(2);
        compose(null);
        back();
        waitUntil(() -> screen(main) instanceof Fragment_TinNhan);
        // A full stop and restart of the activity while the list is shown must leave back working.
        ctl.pause().stop().restart().start().resume();
        back();
        waitUntil(() -> screen(main) instanceof Fragment_TrangChu);

        AppDriver.openShortcut(main, 5);
        waitUntil(() -> screen(main) instanceof Fragment_TinNhan && list().getChildCount() == 2);
        compose(null);
        // recreate returns a new activity, so main must be replaced before any further lookups.
        main = ctl.recreate().get();
        waitUntil(() -> screen(main) instanceof Fragment_TN_Gui && picker(1) != null);
        choose(picker(1), IT, IT, TEAM);
        tap(picker(1), IT, R.id.tbn_toogleItem);
        tap(picker(1), "Phạm Thu Dung", R.id.btn_check);
        send("Sau khi dựng lại");
        assertTrue(sent(5).get("receiver").toString().contains("Phạm Thu Dung"));
    }

    private void back() {
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** Runs the taps holding the stand-in, so that it answers only after them; then lets in its replies to these paths. */
    private void held(Runnable taps, String... paths) {
        // n marks how many calls existed before the taps, so only calls made after them count.
        int n = driver.server.calls.size();
        synchronized (driver.server) {
            taps.run();
        }
        // Waits until each given path appears in some call recorded after n, then settles so the
        // replies are handled.
        waitUntil(() -> {
            List<String> c = new ArrayList<>(driver.server.calls);
            return Arrays.stream(paths).allMatch(p -> c.subList(n, c.size()).stream().anyMatch(x -> x.contains(p)));
        });
        settle();
    }

    /** Runs the main looper for half a second, for replies on their way. */
    private static void settle() {
        // Uses wall-clock time; waitUntil keeps the main looper running while the half second
        // passes.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private void openList(int rows) throws Exception {
        // ctl is kept so tests can drive the activity's lifecycle later.
        main = (ctl = driver.signIn(null)).get();
        waitUntil(() -> main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        AppDriver.openShortcut(main, 5);
        waitUntil(() -> screen(main) instanceof Fragment_TinNhan && list().getChildCount() == rows);
    }

    /**
     * Opens the shared panel four times: cancel, system back and a tap outside it keep the
     * conversation and the screen, confirm deletes it.
     */
    private void delete(Runnable open, String id) {
        // The confirmation panel belongs to the activity, not to a fragment, so the detail and the
        // list share it.
        View panel = main.findViewById(R.id.view_delete_message);
        Fragment shown = screen(main);
        // The taps run in order: cancel, system back, a tap on the panel itself, then confirm.
        // Confirm must come last, because every round first checks that the screen has not
        // changed.
        for (Runnable tap : new Runnable[] {panel.findViewById(R.id.btn_cancel_delete)::performClick, main::onBackPressed,
                panel::performClick, panel.findViewById(R.id.btn_delete_message)::performClick}) {
            assertSame(shown, screen(main));
            open.run();
            assertEquals(View.VISIBLE, panel.getVisibility());
            tap.run();
            idle();
            assertEquals(View.GONE, panel.getVisibility());
        }
        // The delete request runs after the panel closes, so this waits until the server no longer
        // has the id.
        waitUntil(() -> driver.server.byId("conversations", id) == null);
    }

    private void compose(String unit, String... groups) {
        view(R.id.btn_add_message).performClick();
        waitUntil(() -> screen(main) instanceof Fragment_TN_Gui && picker(1) != null);
        if (unit != null) choose(picker(1), unit, groups);
    }

    /** Picks the spinner entry named so and waits for the picker to list these agencies. */
    private void choose(Fragment_TN_ChonNguoi p, String name, String... groups) {
        // Waits for the loading label to hide, so the spinner has its entries.
        waitUntil(() -> main.findViewById(R.id.lbl_waiting).getVisibility() == View.GONE);
        Spinner spinner = p.getView().findViewById(R.id.spinner_donvi);
        // Selects every entry with this name; with duplicates the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(name)) spinner.setSelection(i);
        waitUntil(() -> names(p).equals(Arrays.asList(groups)));
    }

    private void send(String text) {
        ((EditText) view(R.id.editText1)).setText(text);
        view(R.id.btn_send).performClick();
        idle();
    }

    /** Waits for the stand-in to hold count conversations and the list to show the user's ones again. */
    private JsonObject sent(int count) {
        // Two of the starting four conversations are not shown to this user, so the list should
        // show count - 2 rows. For example, sent(5) waits for three rows.
        waitUntil(() -> store.size() == count && screen(main) instanceof Fragment_TinNhan && list().getChildCount() == count - 2);
        // The newest conversation is the last element of store.
        return store.get(count - 1).getAsJsonObject();
    }

    private void rowMenu(int row, int option) {
        list().getChildAt(row).findViewById(R.id.btn_show_options).performClick();
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        idle();
    }

    /** The shown page of the current screen's receiver picker of this type (1 units, 2 groups). */
    private Fragment_TN_ChonNguoi picker(int type) {
        // The pager's first child is the RecyclerView that holds its pages, and each page's first
        // child is a fragment's view.
        RecyclerView pages = (RecyclerView) ((ViewGroup) view(R.id.viewPager)).getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = ((ViewGroup) pages.getChildAt(i)).getChildAt(0);
            Fragment_TN_ChonNguoi f = page == null ? null : FragmentManager.findFragment(page);
            // Returns null until a picker of this type is resumed, so callers poll it with
            // waitUntil.
            if (f != null && f.type == type && f.isResumed()) return f;
        }
        return null;
    }

    private static void tap(Fragment_TN_ChonNguoi p, String name, int button) {
        ((ViewGroup) p.getView().findViewById(R.id.item_list)).getChildAt(names(p).indexOf(name)).findViewById(button).performClick();
        idle();
    }

    private static List<String> names(Fragment_TN_ChonNguoi p) {
        ViewGroup lv = p.getView().findViewById(R.id.item_list);
        idle();
        List<String> out = new ArrayList<>();
        // Reads only the children that are laid out, which is why names() idles first.
        for (int i = 0; i < lv.getChildCount(); i++) out.add(((TextView) lv.getChildAt(i).findViewById(R.id.lbl_name)).getText().toString());
        return out;
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) out.add(texts(list().getChildAt(i)));
        return out;
    }

    private RecyclerView list() {
        return view(R.id.item_list);
    }

    private <T extends View> T view(int id) {
        return screen(main).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String texts(View v) {
        // A TextView gives its text plus "|". Groups recurse depth-first and concatenate their
        // children, so a row reads "name|date|message|". EditTexts and buttons count too, because
        // they are TextViews.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
