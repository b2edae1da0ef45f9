/*
 * Shows a paged list of DieuHanh items loaded from the API and lets the user open, answer, forward
 * or delete one of them. The mode string mParam1 picks the source: "2" loads the sent list and
 * hides both reply options, while any other value loads the received list. loadData requests the
 * current page, the scroll listener raises page and calls it again while bMoreData is true and
 * isLoading is false, and onStart restarts from page 0 when reloadData is set. A tap on a row's
 * menu stores that row in selected_model, which every popup action and the delete confirmation
 * then read.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.DieuHanhRecyclerAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.DieuHanh;
import vn.alleren.ioffice.model.DieuHanh_Content;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;

public class Fragment_DH_DanhSach extends CustomFragment {
    private static final String TAG = "Fragment_DH_DanhSach";

    /**
     * The adapter is given this same list, and it is changed in place: pages are appended to it, a
     * reload clears it, and a delete removes a row from it.
     */
    private List<DieuHanh> datas = new ArrayList<>();
    DieuHanhRecyclerAdapter adapter;

    /**
     * Set by cmdShowMenu just before the popup opens, so it is null until a row's menu has been
     * tapped.
     */
    private DieuHanh selected_model;

    /**
     * Zero-based page index sent with each request; when a response arrives while it is 0, the
     * loaded rows are cleared before the new ones are added.
     */
    private int page = 0;
    /**
     * Cleared when a page comes back null or empty, or when a request fails; from then on
     * scrolling loads nothing until onStart or a failed delete sets it again.
     */
    private boolean bMoreData = true;
    /**
     * Set just before the request is queued and cleared in both callbacks, so scroll events that
     * arrive during a request do not send a second one.
     */
    private boolean isLoading = false;

    /**
     * Rows from the end at which the next page is requested: with 20 rows loaded, the load starts
     * once position 18 is the last visible one, since 20 <= 18 + 2.
     */
    private int visibleThreshold = 2;

    /**
     * Handed to the activity's delete dialog in cmdXoa; on confirm it deletes the row held in
     * selected_model.
     */
    private MainActivity.Listener listener = new MainActivity.Listener() {
        @Override
        public void cmdConfirmDelete() {
            deleteDieuHanh(selected_model.getId());
        }
    };

    DieuHanhRecyclerAdapter.Listener adapterListener = new DieuHanhRecyclerAdapter.Listener() {
        @Override
        public void cmdShowMenu(String id, View view) {
            // The row is looked up by id so that the popup acts on the model itself; an id not
            // found in datas opens no popup and leaves selected_model as it was.
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getId().equals(id)) {
                    selected_model = datas.get(i);
                    // The popup opens under the row's menu view, raised by 10 pixels.
                    mypopupWindow.showAsDropDown(view, 0, -10);
                    break;
                }
            }
        }

        @Override
        public void cmdClickItem(String id, View view) {
            // A tap on the row opens its detail screen rather than the popup.
            cmdShowDetail(id);
        }
    };

    private PopupWindow mypopupWindow;

    /**
     * Android needs a public constructor without arguments to re-create the fragment.
     */
    public Fragment_DH_DanhSach() {
    }

    /** The mode is also kept in the arguments, so a fragment that Android re-creates has it. */
    public Fragment_DH_DanhSach(String mParam1) {
        super();
        this.mParam1 = mParam1;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, mParam1);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.popup_menu_dieuhanh, null);

        // PopupWindow takes pixels, so the popup is 600 pixels wide on any screen and as tall as
        // its content.
        int width = 600;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it

        // Initialize a new instance of popup window
        mypopupWindow = new PopupWindow(
                customView,
                width,
                height,
                focusable
        );

        // The popup is built here, before onViewCreated reads its buttons; the fragment's layout
        // root must be a RecyclerView, since onViewCreated casts the view to one.
        return inflater.inflate(R.layout.fragment_dh_danhsach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter holds the datas list, which is why later code calls updateData after
        // changing that list.
        adapter = new DieuHanhRecyclerAdapter(getContext(), datas, adapterListener);

        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setAdapter(adapter);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // xử lý popup menu
        LinearLayout btnOption_PhanHoi = mypopupWindow.getContentView().findViewById(R.id.btn_option_phanhoi);
        LinearLayout btnOption_PhanHoi_All = mypopupWindow.getContentView().findViewById(R.id.btn_option_phanhoi_all);
        // In mode "2" the two reply buttons are hidden and get no click listeners; mParam1 must
        // not be null here.
        if (mParam1.equals("2")) {
            btnOption_PhanHoi.setVisibility(View.GONE);
            btnOption_PhanHoi_All.setVisibility(View.GONE);
        } else {
            btnOption_PhanHoi.setVisibility(View.VISIBLE);
            btnOption_PhanHoi_All.setVisibility(View.VISIBLE);

            btnOption_PhanHoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdPhanHoi();
                }
            });

            btnOption_PhanHoi_All.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cmdPhanHoiAll();
                }
            });
        }

        // Delete and forward are wired in both modes.
        LinearLayout btnOption_Xoa = mypopupWindow.getContentView().findViewById(R.id.btn_option_xoa);
        btnOption_Xoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdXoa();
            }
        });


        LinearLayout btnOption_ChuyenTiep = mypopupWindow.getContentView().findViewById(R.id.btn_option_chuyen_tiep);
        btnOption_ChuyenTiep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChuyenTiep();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The layout manager's item count is the adapter's size, so it grows as pages are
                // appended.
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // All three checks must hold: more pages may exist, no request is in flight, and
                // the last visible row is within visibleThreshold of the end.
                if (bMoreData && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // reloadData comes from CustomFragment; when it is set the list restarts from page 0 with
        // paging enabled again.
        if (reloadData) {
            page = 0;
            bMoreData = true;
            loadData();
        }
        // Cleared whether or not a reload ran, so coming back to this fragment keeps the loaded
        // rows unless the flag is set again.
        reloadData = false;
    }

    private void cmdPhanHoiAll() {
        hidePopup();

        // The chosen row is stored in the app-wide data manager, and its id travels in the bundle;
        // the create screen opens with "2" here, "1" in cmdPhanHoi and "3" in cmdChuyenTiep, which
        // is the only difference between the three.
        App.getInstance().dataManager.selected_dieu_hanh = selected_model;
        Bundle bundle = new Bundle();
        bundle.putString("param1", selected_model.getId());
        bundle.putString("param2", "2");
        navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, bundle, true);
    }

    private void cmdPhanHoi() {
        hidePopup();

        App.getInstance().dataManager.selected_dieu_hanh = selected_model;
        Bundle bundle = new Bundle();
        bundle.putString("param1", selected_model.getId());
        bundle.putString("param2", "1");
        navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, bundle, true);
    }

    private void cmdChuyenTiep() {
        hidePopup();

        App.getInstance().dataManager.selected_dieu_hanh = selected_model;
        Bundle bundle = new Bundle();
        bundle.putString("param1", selected_model.getId());
        bundle.putString("param2", "3");
        navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, bundle, true);
    }

    /**
     * Nothing is removed here; deletion waits for the user to confirm in the activity's dialog,
     * which then calls listener.
     */
    private void cmdXoa() {
        hidePopup();

        ((MainActivity) getActivity()).cmdShowDeleteMessage(listener, "Thông tin điều hành vừa chọn");
    }

    private void hidePopup() {
        mypopupWindow.dismiss();
    }

    /**
     * The detail screen gets the row id and the same mode string this list was opened with.
     */
    private void cmdShowDetail(String id) {
        Log.i(TAG, "cmdShowDetail");
        Bundle bundle = new Bundle();
        bundle.putString("param1", id);
        bundle.putString("param2", mParam1);

        navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_ChiTiet, bundle, true);
    }

    private void loadMore() {
        Log.i(TAG, "loadMore");
        // The page number rises before the request is sent; if that request fails, bMoreData is
        // cleared, so no further page is asked for.
        page++;
        loadData();
    }

    private void loadData() {
        ((MainActivity) getActivity()).showWating();


        Call<DieuHanh_Content> call;
        // A client and service are built for each call.
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // Any mode other than "2" loads the received list; both calls pass the current user's id,
        // the page and the page size.
        if (!mParam1.equals("2"))
            call = apiService.getDSDieuHanhByDaNhan(App.getInstance().dataManager.curUser.getId(), page, Link.MAX_ITEM);
        else
            call = apiService.getDSDieuHanhByDaGui(App.getInstance().dataManager.curUser.getId(), page, Link.MAX_ITEM);

        // Set only after the call is built, and cleared again in whichever callback runs.
        isLoading = true;
        call.enqueue(new Callback<DieuHanh_Content>() {
            @Override
            public void onResponse(Call<DieuHanh_Content> call, final Response<DieuHanh_Content> response) {
                // The page may be gone with its screen by now, so the activity is taken from App.
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                Log.i(TAG, call.request().url().toString());

                // With Retrofit the body is null for an error status, so a failed HTTP status is
                // handled here as an empty page.
                DieuHanh_Content rr = response.body();
                isLoading = false;
                // A reload starts again from the first page.
                if (page == 0) datas.clear();

                // An empty page calls DataTest, which adds its fixed row only when datas is empty:
                // an empty first page shows one row, while an empty later page adds nothing.
                if (rr == null || rr.getContent() == null || rr.getContent().isEmpty()) {
                    DataTest();
                }

                // handleDs gets null for a missing body, which, like an empty list, clears
                // bMoreData.
                handleDs(rr == null ? null : rr.getContent());
            }

            @Override
            public void onFailure(Call<DieuHanh_Content> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                // A failed request stops paging, so scrolling sends no more requests until a
                // reload.
                bMoreData = false;
                isLoading = false;

                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());

                call.cancel();

                // If nothing had been loaded yet, the fixed row is shown instead.
                DataTest();
            }
        });
    }

    /**
     * Appends to the items already loaded; the first page's response clears them before. A null or
     * empty page ends paging.
     */
    private void handleDs(List<DieuHanh> _models) {
        if (_models != null && !_models.isEmpty()) {
            for (int i = 0; i < _models.size(); i++) {
                datas.add(_models.get(i));
            }
            // The full list is passed back to the adapter after each page is appended.
            adapter.updateData(datas);
        } else {
            bMoreData = false;
        }
    }

    /**
     * The row is removed and the adapter refreshed before the request is sent. A failed delete
     * reloads the list from the first page, which brings the row back. An id not in the list sends
     * no request.
     */
    private void deleteDieuHanh(String id) {
        Log.i(TAG, "delete: " + id);
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId().equals(id)) {
                datas.remove(i);
                adapter.updateData(datas);
                // The request is sent only after the row has been taken out of the list shown on
                // screen.
                callApiDelete(id);
                break;
            }
        }
    }

    private void callApiDelete(String id) {
        ((MainActivity) getActivity()).showWating();
        Call<ResponseBody> call;
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // Deletion is by id only, using a new client as loadData does.
        call = apiService.deleteDieuHanh(id);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                // A success status needs no further step, since the row was removed before the
                // request.
                Log.i(TAG, call.request().url().toString());
                // An error status fails as below.
                if (!response.isSuccessful()) onFailure(call, new IOException("HTTP " + response.code()));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());

                call.cancel();
                // getView is null once the fragment's view is gone, and then no reload is started.
                if (getView() != null) {
                    // The reload starts from the first page, so the list is rebuilt from the
                    // server and the deleted row returns if it still exists there.
                    page = 0;
                    bMoreData = true;
                    loadData();
                }
            }
        });
    }

    /**
     * Only when datas is empty, parses the JSON literal below into one DieuHanh with Gson, appends
     * it and refreshes the adapter; with any rows present it does nothing.
     */
    private void DataTest(){
        if (datas.size() == 0) {
            String teststring = "{" +
                    "   \"id\":\"5f9f75035b69f059a8963f80\"," +
                    "   \"title\":\"Test\"," +
                    "   \"content\":\"<p>Test</p>\"," +
                    "   \"attachment\":[" +
                    "      {" +
                    "         \"id\":\"765f1f77bcf86cd799439011\"," +
                    "         \"name\":\"TT-01.doc\"," +
                    "         \"extension\":\"application/msword\"," +
                    "         \"type\":1," +
                    "         \"size\":1234" +
                    "      }" +
                    "   ]," +
                    "   \"receiver\":[" +
                    "      {" +
                    "         \"mark\":false," +
                    "         \"user\":{" +
                    "            \"id\":\"5e6eeadd433b9f7a6a3a18b6\"," +
                    "            \"fullname\":\"Trần Thị Bình\"," +
                    "            \"account\":null" +
                    "         }," +
                    "         \"viewedDate\":\"2020-11-02T02:56:46.457+0000\"," +
                    "         \"status\":1" +
                    "      }," +
                    "      {" +
                    "         \"mark\":false," +
                    "         \"user\":{" +
                    "            \"id\":\"5e79cd3c8198fb5d390aecd4\"," +
                    "            \"fullname\":\"Trần Thị Bình\"," +
                    "            \"account\":null" +
                    "         }," +
                    "         \"viewedDate\":null," +
                    "         \"status\":2" +
                    "      }," +
                    "      {" +
                    "         \"mark\":false," +
                    "         \"user\":{" +
                    "            \"id\":\"5f76b024883f151fafe7b3ff\"," +
                    "            \"fullname\":\"Bình\"," +
                    "            \"account\":null" +
                    "         }," +
                    "         \"viewedDate\":null," +
                    "         \"status\":2" +
                    "      }" +
                    "   ]," +
                    "   \"creator\":{" +
                    "      \"id\":\"5e6eeadd433b9f7a6a3a18b6\"," +
                    "      \"fullname\":\"Trần Thị Bình\"," +
                    "      \"account\":null" +
                    "   }," +
                    "   \"mark\":false," +
                    "   \"type\":1," +
                    "   \"sentDate\":\"2020-11-02T02:54:59.173+0000\"," +
                    "   \"createdDate\":\"2020-11-02T02:54:59.063+0000\"" +
                    "}";

            // The literal's field names must match the fields of DieuHanh for Gson to fill them.
            Gson gson = new Gson();
            DieuHanh dieuHanh = gson.fromJson(teststring, DieuHanh.class);

            datas.add(dieuHanh);
            adapter.updateData(datas);
        }
    }
}
