/*
 * Shows one list of documents for the flow chosen by mParam1, fetched from the server and filtered
 * by two spinners. Spinner changes, the search action, onViewCreated and onStart each call
 * loadData. loadData picks one of four ApiService queries by whether mark and status are zero, and
 * handlerUpdateData then replaces the list and resets the selection bar. Long-pressing rows
 * toggles their bSelected flags, and the bar's count, select-all and star buttons all work on that
 * same list. The row popup records selectedPosition, which its options use to navigate with that
 * row's id.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.VanBanRecyclerAdapter;
import vn.alleren.ioffice.adapters.VanBanSearchAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.MyItem;
import vn.alleren.ioffice.model.VanBanContent;
import vn.alleren.ioffice.model.VanBanModel;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

/**
 * mParam1 is inherited, not declared here, and decides the flow in onViewCreated.
 */
public class Fragment_VanBan extends CustomFragment {

    /**
     * Tag for the load, response and failure logs written by loadData.
     */
    private static final String TAG = "Fragment_VanBan";


    /**
     * Values that mParam1 is compared against in onViewCreated; each one picks a Link flow id and
     * a screen title.
     */
    public static final String TYPE_NOIBO = "noibo";
    public static final String TYPE_DI = "di";
    public static final String TYPE_DEN = "den";

    private VanBanRecyclerAdapter adapter;
    /**
     * Current document list, null until the first response with a body, then replaced whole by
     * handlerUpdateData. The selection flags live on its items.
     */
    private List<VanBanModel> data;

    private ListView listview;
    /**
     * The same list object as the App data manager's search history, so the search adapter shows
     * whatever that shared list holds.
     */
    private List<String> dataSearch;
    private VanBanSearchAdapter vanBanSearchAdapter;
    private LinearLayout layout_search;

    /**
     * Flow id sent with every query; it stays empty if mParam1 matches none of the three types.
     */
    private String document_flow_id = "";

    /**
     * Spinner position from initChecked, where 0 means all; loadData turns 1 into true and 2 into
     * false.
     */
    private int mark = 0;
    /**
     * Spinner position from initStatus, where 0 means all; loadData sends any nonzero position as
     * it is, so position 3 goes out as status 3.
     */
    private int status = 0;
    /**
     * Page index passed to every query, with Link.MAX_ITEM as the page size.
     */
    private int page = 0;


    /**
     * Row menu, built once in onCreateView and shown under the row that asked for it.
     */
    private PopupWindow mypopupWindow;
    private LinearLayout linear_option_layout;
    private TextView n_item_selected;
    private ImageView img_checkbox;
    /**
     * Mirrors the select-all checkbox. It is reset in onCreateView and by handlerUpdateData while
     * the view exists.
     */
    private boolean bSelectAll;

    private ImageButton btn_fav_all;
    /**
     * State of the bar's star button; each press applies the opposite of this value to every
     * selected row.
     */
    private boolean bFavActive;

    private EditText edt_name;

    /**
     * Row whose menu was opened last; it is -1 until cmdShowMenu runs, and the menu options index
     * data with it.
     */
    private int selectedPosition = -1;


    public Fragment_VanBan() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent because the PopupWindow, not the fragment's layout, hosts this
        // view.
        View view = inflater.inflate(R.layout.popup_menu_vanban, null);
        // 600 pixels wide, with a height that fits its content; the last argument makes it
        // focusable.
        mypopupWindow = new PopupWindow(view, 600, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        bSelectAll = false;
        bFavActive = false;

        return inflater.inflate(R.layout.fragment__van_ban, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ImageButton btn_back = view.findViewById(R.id.contact_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        ImageButton btn_back_search = view.findViewById(R.id.btn_back_search);
        btn_back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        String title = "";
        // mParam1 must be non-null here. The three checks are independent, and because the values
        // differ, at most one of them matches.
        if(mParam1.equals(TYPE_NOIBO)) {
            document_flow_id = Link.VB_NB;
            title = "XỬ LÝ VĂN BẢN NỘI BỘ";
        }

        if(mParam1.equals(TYPE_DI)) {
            document_flow_id = Link.VB_DI;
            title = "XỬ LÝ VĂN BẢN ĐI";
        }

        if(mParam1.equals(TYPE_DEN)) {
            document_flow_id = Link.VB_DEN;
            title = "XỬ LÝ VĂN BẢN ĐẾN";
        }

        TextView document_title = view.findViewById(R.id.document_title);
        document_title.setText(title);

        n_item_selected = view.findViewById(R.id.n_item_selected);
        img_checkbox = view.findViewById(R.id.img_checkbox);

        btn_fav_all = view.findViewById(R.id.btn_fav_all);
        btn_fav_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdSetFav(!bFavActive);
            }
        });

        ImageButton btn_close_option = view.findViewById(R.id.btn_close_option);
        btn_close_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionSelect();
            }
        });


        LinearLayout layout_choose_all = view.findViewById(R.id.layout_choose_all);
        layout_choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdUpdateSelectOptionAll(!bSelectAll);
            }
        });

        layout_search = view.findViewById(R.id.layout_search);
        layout_search.setVisibility(View.GONE);

        listview = view.findViewById(R.id.listview);
        listview.setVisibility(View.GONE);

        linear_option_layout = view.findViewById(R.id.linear_option_layout);
        linear_option_layout.setVisibility(View.GONE);

        Spinner spinner_status = view.findViewById(R.id.spinner_status);
        initStatus(spinner_status);

        Spinner spinner_checked = view.findViewById(R.id.spinner_checked);
        initChecked(spinner_checked);


        // The popup's buttons are looked up in the popup's own content view, not in the fragment
        // view.
        LinearLayout btn_option_xuli = mypopupWindow.getContentView().findViewById(R.id.btn_option_xuly);
        btn_option_xuli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdOptionXuLy();
            }
        });

        LinearLayout btn_option_ketthuc = mypopupWindow.getContentView().findViewById(R.id.btn_option_ketthuc);
        btn_option_ketthuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdOptionKetThuc();
            }
        });

        LinearLayout btn_option_quatrinh = mypopupWindow.getContentView().findViewById(R.id.btn_option_qua_trinh);
        btn_option_quatrinh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdOptionQuaTrinh();
            }
        });

        // recycleview
        adapter = new VanBanRecyclerAdapter(getContext(), data, listener);
        // The adapter starts with data as it is at this point, null on first creation; each later
        // list reaches it through updateData.
        RecyclerView myrecycleview = view.findViewById(R.id.item_list);
        myrecycleview.setAdapter(adapter);
        myrecycleview.setLayoutManager(new LinearLayoutManager(getContext()));

        dataSearch = App.getInstance().dataManager.listHistorySearch;

        vanBanSearchAdapter = new VanBanSearchAdapter(getContext(), dataSearch, listenerSearch);
        listview.setAdapter(vanBanSearchAdapter);

        ImageButton btn_search = view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdShowSearchView();
            }
        });

        ImageButton btn_close_search = view.findViewById(R.id.btn_close_search);
        btn_close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdHideSearchView();
            }
        });

        edt_name = view.findViewById(R.id.edt_name);
        edt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves any
                // other action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(edt_name.getText().toString());
                    return true;
                }
                return false;
            }
        });

        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated and onStart both call loadData, so a new view fetches at least twice; the
        // spinner listeners may load again when they report their first selection.
        loadData();
    }

    /**
     * Sets every row's flag to b and makes the icon and count match; with b true, the count is
     * data.size(), so 12 rows show "12". data must not be null.
     */
    private void cmdUpdateSelectOptionAll(boolean b) {
        bSelectAll = b;

        if(bSelectAll) {
            img_checkbox.setImageDrawable(getContext().getDrawable(R.drawable.icon_radio_selected));
            n_item_selected.setText(String.valueOf(data.size()));

        }else {
            img_checkbox.setImageDrawable(getContext().getDrawable(R.drawable.icon_radio));
            n_item_selected.setText("0");
        }

        for(int i = 0; i < data.size(); i++) {
            data.get(i).bSelected = bSelectAll;
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Hides the search bar and the history list, then redraws the document list.
     */
    private void cmdHideSearchView() {
        layout_search.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void cmdShowSearchView() {
        layout_search.setVisibility(View.VISIBLE);
        listview.setVisibility(View.VISIBLE);
        vanBanSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Row callbacks from the recycler adapter; each position indexes data directly.
     */
    VanBanRecyclerAdapter.Listener listener = new VanBanRecyclerAdapter.Listener() {
        @Override
        public void cmdShowMenu(int position, View v) {
            selectedPosition = position;
            // Drops the menu 55 pixels up from the anchor's lower edge, so it overlaps the row.
            mypopupWindow.showAsDropDown(v, 0, -55);
        }

        @Override
        public void cmdLongCLick(int position, View v) {
            // Toggles only this row, and showOptionSelect recounts every flag, so pressing an
            // already selected row deselects it and lowers the count.
            data.get(position).bSelected = !data.get(position).bSelected;
            adapter.notifyItemChanged(position);

            showOptionSelect();
        }

        @Override
        public void cmdClickItem(int position, View v) {
        }

        @Override
        public void cmdUpdateFav(int position, View v) {
        }
    };

    /**
     * Picking a history entry fills the search box and searches, as if the search key had been
     * pressed.
     */
    VanBanSearchAdapter.Listener listenerSearch = new VanBanSearchAdapter.Listener() {
        @Override
        public void chooseItem(String name) {
            edt_name.setText(name);
            performSearch(edt_name.getText().toString());
        }
    };

    private void hidePopup() {
        mypopupWindow.dismiss();
    }

    /**
     * Closes the menu, then behaves the same as cmdOptionQuaTrinh.
     */
    private void cmdOptionXuLy() {
        hidePopup();
        cmdOptionQuaTrinh();
    }

    /**
     * Only closes the menu.
     */
    private void cmdOptionKetThuc() {
        hidePopup();
    }

    private void cmdOptionQuaTrinh() {
        hidePopup();
        Bundle bundle = new Bundle();
        // Uses selectedPosition set by cmdShowMenu. The target screen reads the document id from
        // "param1".
        bundle.putString("param1", data.get(selectedPosition).getId());
        NavHostFragment.findNavController(Fragment_VanBan.this)
                .navigate(R.id.action_fragment_VanBan_to_quaTrinhXuLyVB, bundle);
    }


    /**
     * Counts the flagged rows over the whole list instead of keeping a running total; with rows 0
     * and 4 flagged, it shows 2.
     */
    private void showOptionSelect() {
        linear_option_layout.setVisibility(View.VISIBLE);

        int n = 0;

        for(int i = 0; i < data.size(); i++) {
            if(data.get(i).bSelected) {
                n +=1;
            }
        }

        n_item_selected.setText(String.valueOf(n));
    }

    /**
     * Closes the bar and resets the star. The rows' bSelected flags are not cleared here; the rows
     * are only redrawn through updateData.
     */
    private void hideOptionSelect() {
        linear_option_layout.setVisibility(View.GONE);

        bFavActive = false;
        btn_fav_all.setImageDrawable(getContext().getDrawable(R.drawable.icon_start_uncheck));

        adapter.updateData(data);
    }

    /**
     * Each entry maps to status by its spinner position, not by its id string.
     */
    private void initStatus(Spinner spinner) {
        MyItem[] category = new MyItem[]{
                new MyItem("0", "Tất cả"),
                new MyItem("1", "Chờ nhận xử"),
                new MyItem("2", "Chờ xử lý"),
                new MyItem("2", "Đã xử lý")
        };
        ArrayAdapter<MyItem> myAdapter = new ArrayAdapter<MyItem>(getContext(),
                R.layout.cus_spinner_document, category);
        myAdapter.setDropDownViewResource(R.layout.cus_spinner_document_drop);

        spinner.setAdapter(myAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The position goes straight into status; 0 is the "all" case in loadData.
                status = position;
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initChecked(Spinner spinner) {
        MyItem[] category = new MyItem[]{
                new MyItem("0", "Tất cả"),
                new MyItem("1", "Đánh dấu"),
                new MyItem("1", "Chưa đánh dấu")
        };
        ArrayAdapter<MyItem> myAdapter = new ArrayAdapter<MyItem>(getContext(),
                R.layout.cus_spinner_document, category);
        myAdapter.setDropDownViewResource(R.layout.cus_spinner_document_drop);

        spinner.setAdapter(myAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The position goes straight into mark; loadData reads 0 as no mark filter.
                mark = position;
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reloads with the current filters, then hides the history list and the soft keyboard.
     */
    private void performSearch(String name) {
        loadData();

        listview.setVisibility(View.GONE);

        Utility.hideSoftKeyboard(getActivity());
    }


    /**
     * Writes the mark only on selected rows, and unselected rows keep theirs. The change stays
     * local, since no request is sent here.
     */
    private void cmdSetFav(boolean b) {
        bFavActive = b;

        for(int i = 0; i < data.size(); i++) {
            VanBanModel vanban =  data.get(i);
            if(vanban.bSelected) {
                vanban.setMark(bFavActive);
            }
        }

        if(bFavActive) {
            btn_fav_all.setImageDrawable(getContext().getDrawable(R.drawable.icon_start_checked));
        }else {
            btn_fav_all.setImageDrawable(getContext().getDrawable(R.drawable.icon_start_uncheck));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the waiting indicator before the request is built; both callbacks hide it again.
     */
    private void loadData() {
        Log.i(TAG, "load data");
        ((MainActivity)getActivity()).showWating();

        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);

        Call<VanBanContent> call = null;


        // mark = 0 ; status = 0
        if(mark == 0 && status == 0 ) {
            call = apiService.getDSVanBanMixXuLyVaDanhDau(
                    App.getInstance().dataManager.curUser.getId(),
                    document_flow_id,
                     page,
                    Link.MAX_ITEM
            );
        }

        // The four conditions cover every mark and status pair exactly once, so exactly one branch
        // sets call. For example, mark 2 with status 0 picks getDSVanBanMixXuLy with false.
        if(mark != 0 && status == 0) {
            boolean mark1 =false;
            if(mark == 1) {
                mark1 = true;
            }
            // Any mark other than 1 leaves mark1 false, so position 2 gives the same value as the
            // default.
            if(mark == 2) {
                mark1 = false;
            }

            call = apiService.getDSVanBanMixXuLy(
                    App.getInstance().dataManager.curUser.getId(),
                    document_flow_id,
                    mark1,
                    page,
                    Link.MAX_ITEM
            );
        }

        if(mark == 0 && status != 0) {
            call = apiService.getDSVanBanMixDanhDau(
                    App.getInstance().dataManager.curUser.getId(),
                    document_flow_id,
                    status,
                    page,
                    Link.MAX_ITEM
            );
        }

        // For example, mark 1 with status 2 sends true and 2 to getDSVanBan.
        if(mark != 0 && status != 0) {
            boolean mark1 =false;
            if(mark == 1) {
                mark1 = true;
            }
            if(mark == 2) {
                mark1 = false;
            }

            call = apiService.getDSVanBan(
                    App.getInstance().dataManager.curUser.getId(),
                    document_flow_id,
                    mark1,
                    status,
                    page,
                    Link.MAX_ITEM
            );
        }

        // The request runs asynchronously, and the callbacks reach the activity through App rather
        // than through getActivity.
        call.enqueue(new Callback<VanBanContent>() {
            @Override
            public void onResponse(Call<VanBanContent> call, Response<VanBanContent> response) {
                // The screen may be gone by now, so the activity is taken from App.
                ((MainActivity) App.getInstance().cur_activiy).hideWating();

                Log.i(TAG, "OK "+ call.request().url().toString());
                VanBanContent content = response.body();
                // error responses carry no body
                if (content != null) {
                    handlerUpdateData(content.getContent());
                }
            }

            @Override
            public void onFailure(Call<VanBanContent> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                // Logs the URL of the failed request before the error itself.
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });
    }


    private void handlerUpdateData(List<VanBanModel> data) {
        // The field is replaced, not filled, so selection flags, counts and selectedPosition all
        // refer to the same list the adapter draws. Selection state from the previous list is
        // dropped, and the selection bar of a shown screen is reset to match.
        this.data = data;
        adapter.updateData(data);
        // cmdUpdateSelectOptionAll reads views and getContext, so it runs only while the view
        // exists; the list is stored either way.
        if (getView() == null) return;
        cmdUpdateSelectOptionAll(false);
    }
}
