/*
 * Shows the LichCongTac items for the day in dataManager.dayChoose, fetched in one of three modes
 * chosen by type: by agency ("1"), by the chosen listLanhDao entry ("2", which also shows a
 * horizontal picker), or by the current user ("3"). loadData runs on every onStart, after a picker
 * choice and after a failed delete. It hands the list to handleLichCongTac, which requests details
 * for each item. handleUpdateChiTiet merges each reply and refreshes the adapter once all are
 * counted. Deleting goes from the row's delete button through MainActivity's confirmation popup to
 * callApiDelete.
 */
package vn.alleren.ioffice.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.LanhDaoRecyclerAdapter;
import vn.alleren.ioffice.adapters.LichCTRecyclerAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.LichCongTac;
import vn.alleren.ioffice.model.LichCongTacContent;
import vn.alleren.ioffice.model.LichCongTacDetail;
import vn.alleren.ioffice.model.LichCongTac_Other;
import vn.alleren.ioffice.model.MyDay;
import vn.alleren.ioffice.model.MyItem;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_CT_DanhSach extends CustomFragment {

    private static final String TAG = Fragment_CT_DanhSach.class.getSimpleName();
    /**
     * Starts empty and is given to the adapter. handleLichCongTac swaps in the response list, and
     * handleUpdateChiTiet and callApiDelete then change that list in place.
     */
    private List<LichCongTac> dataLichCongTac = new ArrayList<>();
    private LanhDaoRecyclerAdapter adapterLanhDao;
    private LichCTRecyclerAdapter adapter;
    /**
     * Set in onViewCreated to the same list object as dataManager.listLanhDao, so the bChon flags
     * set here are on the shared items.
     */
    private List<MyItem> data;
    /**
     * Stays "0" until a constructor argument or mParam1 sets it. loadData builds a request only
     * for "1", "2" and "3".
     */
    private String type = "0";
    public String keyword = "";
    public String lanhdao = "";
    public String owner = "";
    public String agency = "";
    /**
     * Every list request sends status 1 and page 0, with Link.MAX_ITEM as the page size.
     */
    private int status = 1;
    private int page = 0;

    private boolean bMoreData = true;
    private boolean isLoading = false;
    private int visibleThreshold = 2;
    /**
     * Written by cmdDelete before the confirmation popup and read by callApiDelete after it, so a
     * later delete tap before confirming replaces the id.
     */
    private String selected_id = "";

    /**
     * Number of detail replies still awaited for the current list. handleLichCongTac sets it and
     * each detail callback lowers it by one.
     */
    private int nCount = 0;

    public Fragment_CT_DanhSach() {
        // Used when Android re-creates the fragment; the type comes back from the arguments.
    }

    public Fragment_CT_DanhSach(String tp)
    {
        type = tp;
        // The type is stored under ARG_PARAM1 so it outlives this instance. onCreate copies
        // mParam1 into type when it is non-null.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, tp);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mParam1 != null) type = mParam1;
    }

    /**
     * The row is removed from the list and the adapter refreshed before the delete request is
     * sent, so the row disappears at once; if the delete fails, the list is loaded again and the
     * row comes back.
     */
    private void callApiDelete()
    {
        // Only the first item whose id equals selected_id is removed. If none matches, the list
        // stays as it is but the delete request is still sent.
        for(int i = 0; i < dataLichCongTac.size(); i++)
        {
            if(dataLichCongTac.get(i).getId().equals(selected_id))
            {
                dataLichCongTac.remove(i);
                break;
            }
        }
        adapter.updateData(dataLichCongTac);


        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = service.deleteLichCongTac(selected_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, call.request().url().toString());
                if (!response.isSuccessful()) loadData();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                call.cancel();
                loadData();
            }
        });

    }
    /**
     * Keeps exactly one entry marked chosen, then reloads the list for that entry's sKey. This
     * adapter exists only for type "2".
     */
    private LanhDaoRecyclerAdapter.Listener listener = new LanhDaoRecyclerAdapter.Listener() {
        @Override
        public void cmdChooseItem(int position, View v) {
            for(int i = 0; i < data.size(); i++) {
                data.get(i).bChon = false;
            }
            data.get(position).bChon = true;
            adapterLanhDao.notifyDataSetChanged();

            lanhdao = data.get(position).sKey;
            loadData();
        }
    };

    private MainActivity.Listener listenerPopupDelete = new MainActivity.Listener() {
        @Override
        public void cmdConfirmDelete() {
            callApiDelete();
        }
    };

    private LichCTRecyclerAdapter.Listener listenerLichCT = new LichCTRecyclerAdapter.Listener() {
        @Override
        public void cmdDelete(String lichctID) {
            // The id is kept in a field because the popup confirms later, through
            // listenerPopupDelete, with no id of its own.
            selected_id = lichctID;
            ((MainActivity)getActivity()).cmdShowDeleteMessage(listenerPopupDelete, "Nội dung công tác vừa chọn");
        }

        @Override
        public void cmdUpdate(String lichctID) {

        }
    };
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ct_danhsach, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping the fragment's background hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        // Each time the view is created, the leader filter goes back to the first entry, owner to
        // the current user and agency to the first root agency. The list and agency steps are
        // skipped if their lists are empty.
        if(!App.getInstance().dataManager.listLanhDao.isEmpty())
            lanhdao = App.getInstance().dataManager.listLanhDao.get(0).sKey;

        owner = App.getInstance().dataManager.curUser.getId();
        if(!App.getInstance().dataManager.listRootAgency.isEmpty())
            agency = App.getInstance().dataManager.listRootAgency.get(0).getId();

        data = App.getInstance().dataManager.listLanhDao;
        // Marks only the entries whose sKey equals lanhdao, so the picker opens with the default
        // entry highlighted.
        for(int i = 0; i < data.size(); i++) {
            if(data.get(i).sKey.equals(lanhdao)) {
                data.get(i).bChon = true;
            } else {
                data.get(i).bChon = false;
            }
        }

        HorizontalScrollView sc = view.findViewById(R.id.ds_lanhdao);
        // Only type "2" shows and fills the picker. For the other types adapterLanhDao stays null.
        if(type.equals("2")) {
            sc.setVisibility(View.VISIBLE);
            adapterLanhDao = new LanhDaoRecyclerAdapter(getContext(), data, listener);
            RecyclerView rv = view.findViewById(R.id.recyclerView);
            rv.setAdapter(adapterLanhDao);
            rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        } else {
            sc.setVisibility(View.GONE);
        }

        adapter = new LichCTRecyclerAdapter(getContext(), dataLichCongTac, listenerLichCT);
        RecyclerView rv = view.findViewById(R.id.list_view);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        ImageButton cmdAdd = view.findViewById(R.id.btn_add_new);
        cmdAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdAddLichCongTac();
            }
        });

        // Shown from the start; only handleUpdateChiTiet hides it, once a non-empty list has all
        // its details counted.
        view.findViewById(R.id.layout_rong).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so coming back from the creation screen reloads the
        // list.
        loadData();
    }


    public void loadData()
    {
        ((MainActivity)(App.getInstance().cur_activiy)).showWating();

        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        MyDay mDay = App.getInstance().dataManager.dayChoose;
        // The day becomes year-month-day with month and day padded to two digits, followed by a
        // fixed time of 00:00:01 and the +0700 offset.
        String date = String.format("%d-%02d-%02d", mDay.Year, mDay.Month, mDay.Day) + "T00:00:01.000+0700";

        Call<LichCongTacContent> call = null;

        if( type.equals("1") ) {
            call = service.getLichCongTacByDonVi(agency, date, status, page, Link.MAX_ITEM);
        }
        if( type.equals("2") ) {
            // Types "2" and "3" use the same endpoint: "2" passes the picked leader key and "3"
            // the current user's id.
            call = service.getLichOwner(lanhdao, date, status, page, Link.MAX_ITEM);
        }
        if( type.equals("3") ) {
            call = service.getLichOwner(owner, date, status, page, Link.MAX_ITEM);
        }


        call.enqueue(new Callback<LichCongTacContent>() {
            @Override
            public void onResponse(Call<LichCongTacContent> call, Response<LichCongTacContent> response) {
                ((MainActivity)(App.getInstance().cur_activiy)).hideWating();
                Log.i(TAG, call.request().url().toString());
                LichCongTacContent body = response.body();
                // A reply with no body leaves the current list and adapter as they were. The
                // waiting indicator has already been hidden.
                if(body != null)
                    handleLichCongTac(body.getContent());
            }

            @Override
            public void onFailure(Call<LichCongTacContent> call, Throwable t)
            {
                ((MainActivity)(App.getInstance().cur_activiy)).hideWating();
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                call.cancel();

            }
        });
    }

    private  void handleLichCongTac(final List<LichCongTac> dataTc)
    {
        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // The adapter keeps showing the old items until every detail reply is counted. The new
        // list is only handed to it then.
        dataLichCongTac = dataTc;
        // For example, 3 items set nCount to 3. Three detail callbacks bring it to 2, 1 and 0, and
        // only the third updates the screen.
        nCount = dataTc.size();
        if (dataTc.isEmpty()) {
            // No detail request follows, so the empty list is shown here (unless the view is gone).
            if (getView() == null) return;
            adapter.updateData(dataLichCongTac);
            getView().findViewById(R.id.layout_rong).setVisibility(View.VISIBLE);
        }
        for(int i = 0; i < dataTc.size(); i++)
        {
            Call<List<LichCongTacDetail>> call1 = service.getLichCongTacDetail(dataTc.get(i).getId());
            call1.enqueue(new Callback<List<LichCongTacDetail>>() {
                @Override
                public void onResponse(Call<List<LichCongTacDetail>> call, Response<List<LichCongTacDetail>> response) {
                    Log.i(TAG, call.request().url().toString());
                    List<LichCongTacDetail> baseResponse = response.body();

                    // An error status has no body: counted as a failure, the schedule without details.
                    handleUpdateChiTiet(baseResponse != null ? baseResponse : new ArrayList<>(), call.request().url().toString());
                }

                @Override
                public void onFailure(Call<List<LichCongTacDetail>> call, Throwable t) {
                    Log.i(TAG, call.request().url().toString());
                    Log.e(TAG, t.toString());
                    call.cancel();
                    // Still counted, so the list is shown; this schedule has no details.
                    handleUpdateChiTiet(new ArrayList<>(), call.request().url().toString());
                }
            });
        }
    }

    private void handleUpdateChiTiet(List<LichCongTacDetail> details, String url)
    {
        List<LichCongTac_Other> others = new ArrayList<>();
        // Joins every detail's getOther list into one list in reply order. For example, details
        // with 2 and 1 entries give 3.
        for(int j = 0; j < details.size(); j++)
        {
            List<LichCongTac_Other> dataArray = details.get(j).getOther();
            for(int i = 0; i < dataArray.size(); i++) {
                others.add(dataArray.get(i));
            }
        }

        // The item is found again by the schedule-id query parameter of the detail request's URL.
        // If no id matches, no item gets the entries.
        String lich_id = Uri.parse(url).getQueryParameter("schedule-id");
        for(int j = 0; j < dataLichCongTac.size(); j++)
        {
            if(dataLichCongTac.get(j).getId().equals(lich_id))
               dataLichCongTac.get(j).other = others;
        }
        // The adapter and empty-state view are updated only once the last expected response or
        // failure has been counted, and only while the view is there.
        nCount--;
        // The count is lowered before this check, so a reply that arrives after the view is gone
        // is still counted.
        if (getView() == null) return;
        if(nCount <= 0) {
            adapter.updateData(dataLichCongTac);
            if (!dataLichCongTac.isEmpty()) {
                getView().findViewById(R.id.layout_rong).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.layout_rong).setVisibility(View.VISIBLE);
            }
        }
    }

    private void cmdAddLichCongTac()
    {
        Bundle bnd = new Bundle();
        // The creation screen gets the current type under the key "param1".
        bnd.putString("param1", type);
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_LichCongTac_to_fragment_LCT_Tao, bnd);
    }

}
