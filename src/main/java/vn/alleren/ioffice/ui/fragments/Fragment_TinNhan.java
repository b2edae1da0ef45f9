/*
 * Shows the signed-in user's messages as a paged list backed by the searchTinNhan API. Each
 * onStart reloads from page 0, and the scroll listener calls loadMore near the end of the list;
 * the replies are parsed into TinNhan objects in datas and pushed to the adapter. A row's menu
 * popup either forwards the message, by navigating with its id, or deletes it after MainActivity's
 * confirmation dialog: the row is removed locally first and then the delete API is called. page,
 * bMoreData and isLoading are shared by the scroll listener, the load path and the delete-failure
 * path, which decide when another page may be requested.
 */
package vn.alleren.ioffice.ui.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.TinNhanRecyclerAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.TinNhan;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_TinNhan extends CustomFragment {
    private static  final String TAG = Fragment_TinNhan.class.getSimpleName();

    /**
     * Holds the pending search subscriptions: it is cleared when a page-0 load starts and disposed
     * in onDestroy, so no reply arrives after the fragment is destroyed.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Set in onCreateView; the row listener needs it because inside that anonymous class this is
     * the listener, not the fragment.
     */
    private Fragment_TinNhan curInstance;
    private TinNhanRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The same list object is given to the adapter and to updateData, and it is changed in place:
     * handleResponse appends to it and deleteMessage removes from it.
     */
    private List<TinNhan> datas = new ArrayList<TinNhan>();
    /**
     * Goes false when a page comes back empty or a load fails, which stops the scroll listener;
     * onStart and a failed delete set it back to true.
     */
    private boolean bMoreData = true;
    /**
     * True from loadData until handleResponse or handleError, so a scroll cannot start a second
     * page request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * The number of rows from the end that starts the next load: with 20 rows, loading starts once
     * position 18 is the last one visible (20 <= 18 + 2).
     */
    private int visibleThreshold = 2;
    /**
     * Zero-based page index sent to searchTinNhan. loadMore advances it; onStart and a failed delete
     * reset it, with bMoreData.
     */
    private int page = 0;
    private String keyword = "";
    private List<String> receviers = new ArrayList<String>();
    private List<String> recevier_groups = new ArrayList<String>();
    private String from_date = "";
    private String to_date = "";
    private int type = 1;
    /**
     * Read from dataManager's current user in onCreateView and sent with every search.
     */
    private String owner;
    private PopupWindow mypopupWindow;
    /**
     * Set by cmdShowMenu and read by the forward action and the delete confirmation, so both act
     * on the row whose menu was opened last.
     */
    private TinNhan curTinNhanSelected = null;

    /**
     * Handed to MainActivity's delete dialog; when the user confirms, it deletes the message that
     * was chosen through the row menu.
     */
    private  MainActivity.Listener listenerPopupDelete = new MainActivity.Listener() {
        @Override
        public void cmdConfirmDelete() {
            Log.i(TAG,"Xoa tin nhan co id "+curTinNhanSelected.getId());
            deleteMessage(curTinNhanSelected.getId());
        }
    };

    DataManager dataManager = App.getInstance().dataManager;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        owner = dataManager.curUser.getId();
        curInstance = this;
        //Creating the PopupWindow
        View contentView = inflater.inflate(R.layout.popup_tinhan_menu, null);
        // A single focusable popup, 500 px wide, created with each view and reused by every row's
        // menu; onViewCreated wires its two options.
        mypopupWindow = new PopupWindow(contentView, 500, ActionBar.LayoutParams.WRAP_CONTENT, true);

        return inflater.inflate(R.layout.fragment_tinnhan, container,false);
    }
    @Override
    public void onDestroy() {
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap on the screen background hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideSoftKeyboard(getActivity());

            }
        });

        //Event buttons
        ImageButton btnBack = view.findViewById(R.id.contact_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        //Data
        adapter = new TinNhanRecyclerAdapter(getContext(), datas, listener);
        recyclerView = view.findViewById(R.id.item_list);
        recyclerView.setAdapter(adapter);
        // Declared final so the scroll listener below can read the item count and the last visible
        // position.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        //Menu context
        LinearLayout btnOption1 = mypopupWindow.getContentView().findViewById(R.id.btn_option_chuyen_tiep);
        LinearLayout btnOption2 = mypopupWindow.getContentView().findViewById(R.id.btn_option_xoa);
        btnOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChuyenTiep();
            }
        });
        btnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdXoa();
            }
        });

        ImageButton btnGuiTinNhan = view.findViewById(R.id.btn_add_message);
        btnGuiTinNhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdGuiTinNhan(v);
            }
        });

        //Event scroll: load the next page near the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Loads only while more pages are expected and nothing is pending. Example: with
                // 10 rows and position 8 last visible, 10 <= 8 + 2, so loadMore runs.
                if(bMoreData && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)){
                    loadMore();
                }
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads the list from the first page.
        page = 0;
        bMoreData = true;
        loadData();
    }

    private void cmdGuiTinNhan(View view){
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_TinNhan_to_fragment_TN_Gui);
    }
    private void cmdChuyenTiep(){
        hidePopup();
        Bundle extras = new Bundle();
        // The selected message id goes to the forward screen as "param1".
        extras.putString("param1", curTinNhanSelected.getId());//id tin nhan
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_TinNhan_to_fragment_TN_ChuyenTiep,extras);
    }
    /**
     * Only asks for confirmation here; the row is removed later, in listenerPopupDelete.
     */
    private void cmdXoa(){
        hidePopup();

        ((MainActivity)getActivity()).cmdShowDeleteMessage(listenerPopupDelete,"Nội dung tin nhắn vừa chọn");
    }

    private void hidePopup(){
        mypopupWindow.dismiss();
    }


    //Event scroll
    private void loadMore(){
        // Advances page before loading, so handleResponse appends to datas instead of clearing it.
        Log.i(TAG,"loadMore");
        //loadData
        page ++;
        loadData();

    }

    //Api
    private void loadData(){
        ((MainActivity)getActivity()).showWating();
        Log.i(TAG,"loadData");
        // Set before the request is built, so further scroll events are ignored until a handler
        // resets the flag.
        isLoading = true;
        // A load from the first page drops the replies still due for later pages, which would
        // otherwise be taken for page 0.
        if (page == 0) mCompositeDisposable.clear();
        // Both handlers are reached through ref, which is this fragment.
        Fragment_TinNhan ref = this;
        // The request runs on a new thread and its result is observed on the main thread, so the
        // handlers can touch views and the adapter. An exception thrown in handleResponse, such as
        // a JSONException, is passed by RxJava to handleError.
        Disposable disposable =
                ApiClient.getClient(getContext(), Link.API).create(ApiService.class).searchTinNhan(owner, type, page, Link.MAX_ITEM)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ResponseBody data)->ref.handleResponse(data)
                                , (Throwable throwable)->ref.handleError(throwable));
        // Tracked so that onDestroy disposes of it and a page-0 load drops it.
        mCompositeDisposable.add(disposable);
    }
    /**
     * Expects a JSON object with a "content" array and turns each element into a TinNhan with
     * Gson. If body is null, nothing changes except the spinner and isLoading.
     */
    private void handleResponse(ResponseBody body) throws IOException, JSONException {
        ((MainActivity)getActivity()).hideWating();
        isLoading = false;
        if(body!=null){
            String string = body.string();
            Log.i(TAG,string);
            //parse json
            JSONObject object = new JSONObject(string);

            // getJSONArray throws if "content" is missing, and that failure goes to handleError.
            JSONArray KVArray = object.getJSONArray("content");
            // A page-0 reply replaces the list, and any later page is appended to it.
            if(page==0) datas.clear();
            // An empty page marks the end of the list. A short page that is not empty does not, so
            // one more request is made.
            if(KVArray.length()==0) bMoreData = false;
            else{
                Gson gson = new Gson();
                for (int i = 0; i < KVArray.length(); i++) {
                    TinNhan tinNhan = gson.fromJson(KVArray.get(i).toString(), TinNhan.class);
                    // add
                    datas.add(tinNhan);
                }
            }
            // The notice label is shown only when no messages were loaded.
            if(datas.size()==0){
                getView().findViewById(R.id.lbl_thongbao).setVisibility(View.VISIBLE);
            }
            else
                getView().findViewById(R.id.lbl_thongbao).setVisibility(View.GONE);
            // Runs after the empty check, so an empty result shows the notice and the embedded item.
            DataTest();
            //Update data
            adapter.updateData(datas);
        }

    }
    /**
     * When datas is empty, parses the embedded JSON string into one TinNhan, adds it and refreshes
     * the adapter. Called after every parsed reply and after every error, so in those paths the
     * list is left with at least one row.
     */
    private void DataTest(){
        if (datas.size() == 0) {
            String strJson ="{\n" +
                    "    \"id\":\"765f1f77bcf86cd799439011\",\n" +
                    "    \"title\":\"Thông báo về việc phòng chống dịch covid 19\",\n" +
                    "    \"type\":1,\n" +
                    "    \"content\":\"Thông báo về việc phòng chống dịch covid 19\",\n" +
                    "    \"avatarId\":\"765f1f77bcf86cd799439011\",\n" +
                    "    \"receiver\":{\n" +
                    "       \"user\":[\n" +
                    "          {\n" +
                    "             \"id\":\"765f1f77bcf86cd799439011\",\n" +
                    "             \"fullname\":\"Nguyễn Văn B\",\n" +
                    "             \"phoneNumber\":\"0900000001\"\n" +
                    "          }\n" +
                    "       ],\n" +
                    "       \"agency\":[\n" +
                    "          {\n" +
                    "             \"id\":\"765f1f77bcf86cd799439011\",\n" +
                    "             \"name\":{\n" +
                    "                \"languageId\":228,\n" +
                    "                \"name\":\"Nhóm đơn vị 1\"\n" +
                    "             }\n" +
                    "          }\n" +
                    "       ],\n" +
                    "       \"phoneNumber\":[\n" +
                    "          \"0987654321\",\n" +
                    "          \"0891234567\"\n" +
                    "       ]\n" +
                    "    },\n" +
                    "    \"updateDate\":\"2020-09-11T00:00:00.000+0700\",\n" +
                    "    \"createdDate\":\"2020-09-11T00:00:00.000+0700\"\n" +
                    " }";

            Gson gson = new Gson();
            TinNhan tinNhan = gson.fromJson(strJson, TinNhan.class);
            datas.add(tinNhan);
            //Update data
            adapter.updateData(datas);
        }
    }

    /**
     * Stops further page loads until the next onStart. Loaded rows are kept, and an empty list
     * gets the embedded item.
     */
    private void handleError(Throwable throwable) {
        ((MainActivity)getActivity()).hideWating();
        bMoreData = false;
        isLoading = false;
        Log.i(TAG,"ERROR handleError " + throwable.getMessage());
        DataTest();
    }

    //Xoa tin nhắn
    private void deleteMessage(String id){
        // Linear search by id: only the first matching row is removed and sent to the API. If no
        // row matches, nothing is sent.
        for (int i =0; i <datas.size();i++){
            if(datas.get(i).getId().equals(id)) {
                datas.remove(i);
                adapter.notifyDataSetChanged();
                callApiDelete(id);
                break;
            }
        }
    }
    /**
     * Fire-and-forget delete: a success only hides the spinner, because the row is already gone
     * from datas.
     */
    private void callApiDelete(String id){
        ((MainActivity)getActivity()).showWating();
        // Retrofit delivers these callbacks on the Android main thread. This call is not tracked
        // by mCompositeDisposable, so onDestroy does not cancel it: the screen may be gone by then,
        // so the activity is taken from App.
        ApiClient.getClient(getContext(), Link.API).create(ApiService.class).deleteMessage(id)
                .enqueue(new Callback<ResponseBody>(){
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ((MainActivity) App.getInstance().cur_activiy).hideWating();
                        Log.i(TAG,call.request().url().toString());
                        // An error status fails as below.
                        if (!response.isSuccessful()) onFailure(call, new IOException("HTTP " + response.code()));
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ((MainActivity) App.getInstance().cur_activiy).hideWating();

                        Log.i(TAG,call.request().url().toString());
                        Log.e(TAG,t.toString());
                        call.cancel();
                        // The row was taken off before the request: the list is reloaded from the
                        // first page, as onStart does (and will do on return when the view is gone).
                        if (getView() == null) return;
                        // Reset together, so the reload below clears the list and takes a fresh
                        // first page.
                        page = 0;
                        bMoreData = true;
                        loadData();
                    }
                });
    }
    //Listener recycle
    private TinNhanRecyclerAdapter.Listener listener = new TinNhanRecyclerAdapter.Listener() {
        @Override
        public void recyclerViewListClicked(View v, int position) {
            // position indexes datas directly, which is the same list the adapter shows.
            TinNhan rowData = datas.get(position);
            Bundle extras = new Bundle();
            extras.putString("param1", rowData.getId());//id tin nhan
            // Opens the message detail screen with the message id as "param1".
            NavHostFragment.findNavController(curInstance).navigate(R.id.action_fragment_TinNhan_to_fragment_TN_ChiTiet,extras);
        }

        @Override
        public void cmdShowMenu(View v, int position) {
            // Remembers the row for the popup actions, then shows the popup below v, raised by 10
            // px.
            curTinNhanSelected = datas.get(position);
            mypopupWindow.showAsDropDown(v, 0, -10);
        }
    };
}
