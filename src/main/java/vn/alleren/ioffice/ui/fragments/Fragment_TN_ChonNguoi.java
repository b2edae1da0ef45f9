/*
 * Lets the user pick receivers from a two-level list whose groups are agencies and whose children
 * are the users under them. type, kept in the arguments, picks the mode: with 1 the spinner lists
 * listDonVi then listNhomNguoi entries and a choice sets agency_id; otherwise it lists only
 * listNhomNguoi and a choice sets tag_id. That id, the trimmed keyword and page feed loadData,
 * which runs on start, on each spinner choice and on each search. handleResponse rebuilds datas
 * from the users' experience and clears every check mark, and callers read the picks through
 * getReceiver or getReceiverSendDH.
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.TN_ChonDV_ExpandableAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.Agency;
import vn.alleren.ioffice.model.Experience;
import vn.alleren.ioffice.model.MyItem;
import vn.alleren.ioffice.model.UserExperience;
import vn.alleren.ioffice.model.UserExperienceContent;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_TN_ChonNguoi extends CustomFragment {
    private static final String TAG = Fragment_TN_ChonNguoi.class.getSimpleName();

    /**
     * Built in onViewCreated over the same datas list that handleResponse refills and both getters
     * read.
     */
    TN_ChonDV_ExpandableAdapter adapter;
    private String keyword = "";
    /**
     * Only ever 0 in this class, so each load asks for the first page of Link.MAX_ITEM entries.
     */
    private int page = 0;
    private String agency_id = "";
    /**
     * Set only by a spinner choice while type is not 1; until then it is null.
     */
    private String tag_id;
    private List<MyItem> datas = new ArrayList<>();
    /**
     * Position of the group kept expanded by cmdToggleItem, -1 for none; loadData resets it
     * because the groups are rebuilt.
     */
    private int curIndex = -1;
    /**
     * Mirrors the check-all button image; each reload sets it back to false.
     */
    private boolean bCheckAll = false;
    public int type;//1: Đơn vị, 2: Nhóm

    /**
     * Initialized with the instance, before any constructor body runs.
     */
    DataManager dataManager = App.getInstance().dataManager;
    private ExpandableListView listView;
    private List<MyItem> spinnerData;

    private TN_ChonDV_ExpandableAdapter.Listener listener = new TN_ChonDV_ExpandableAdapter.Listener() {
        @Override
        public void cmdToggleItem(int index, Boolean bState) {
            // Opening another group first collapses the one opened before, so this path keeps at
            // most one expanded: with group 1 open, tapping group 3 collapses 1, records 3, and
            // expands 3 when bState is not true.
            if (index != curIndex) {
                listView.collapseGroup(curIndex);
                curIndex = index;
            }
            if (bState != true) {
                listView.expandGroup(index);
            } else {
                listView.collapseGroup(index);
            }
        }

        @Override
        public void cmdChooseAgency(MyItem item) {
            // Checking or unchecking an agency gives all its users the same state.
            item.bChon = !item.bChon;
            for (int i = 0; i < item.arrChild.size(); i++) {
                MyItem user = item.arrChild.get(i);
                user.bChon = item.bChon;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * For Android to re-create the picker: the type given here is replaced in onViewCreated by the
     * one kept in the arguments.
     */
    public Fragment_TN_ChonNguoi(){
        this(0);
    }

    /**
     * dataManager is already set here because field initializers run before the constructor body.
     * With no root agencies, agency_id stays "". The type is also kept in the arguments.
     */
    public Fragment_TN_ChonNguoi(int type){
        this.type = type;
        // The first root agency is the default for type 1 until the spinner picks another entry.
        List<Agency> list = dataManager.listRootAgency;
        if (!list.isEmpty())
            agency_id = list.get(0).getId();
        Bundle args = new Bundle();
        // Kept as text because onViewCreated reads it back from mParam1 with Integer.parseInt.
        args.putString(ARG_PARAM1, String.valueOf(type));
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tn_chon_nguoi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments win over the constructor's field value, so type survives re-creation.
        type = Integer.parseInt(mParam1);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });
        String lb1 = "Chọn nhóm người nhận";
        String lb2 = "Tên nhóm";
        // Any type other than 2 gets these labels, but only 1 also loads by agency_id and lists
        // listDonVi; a 0 from the no-argument constructor shows these labels yet loads by tag_id.
        if(type != 2){
            lb1 = "Chọn đơn vị";
            lb2 = "Họ tên/Đơn vị";
        }
        ((TextView) view.findViewById(R.id.lbl_chonnhom)).setText(lb1);
        ((TextView) view.findViewById(R.id.lbl_nhom)).setText(lb2);

        Spinner spinner_donvi = view.findViewById(R.id.spinner_donvi);
        // Once laid out, the spinner reports its first entry as selected, which sets agency_id or
        // tag_id and starts a load besides the one from onStart; the adapter below is in place by
        // then.
        initSpinner(spinner_donvi);

        adapter = new TN_ChonDV_ExpandableAdapter(getContext(), datas, listener);
        listView = view.findViewById(R.id.item_list);
        listView.setAdapter(adapter);

        view.findViewById(R.id.btn_check_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelected(!bCheckAll);
            }
        });

        final EditText edt_name = view.findViewById(R.id.edt_name);
        // Only the search action is consumed; other actions return false and keep their default
        // handling.
        edt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftKeyboard(getActivity());
                    performSearch(edt_name.getText().toString());
                    return true;
                }
                return false;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads and drops earlier check
        // marks.
        loadData();
    }

    private void performSearch(String text)
    {
        // A new search starts again at page 0 with surrounding spaces removed; blank text searches
        // with an empty keyword.
        keyword = text.trim();
        page = 0;
        loadData();
    }

    private void updateSelected(boolean isCheckAll)
    {
        bCheckAll = isCheckAll;
        // Every agency and every user in it take the same value, so check-all overrides individual
        // choices.
        for (int i = 0; i < datas.size(); i++) {
            MyItem item = datas.get(i);
            item.bChon = bCheckAll;

            for (int j = 0; j < item.arrChild.size(); j++) {
                item.arrChild.get(j).bChon = bCheckAll;
            }
        }
        adapter.notifyDataSetChanged();

        // getView() must be non-null here; handleResponse reaches this only after loadData's
        // callback checked it.
        ImageButton btn = getView().findViewById(R.id.btn_check_all);
        if (bCheckAll)
            btn.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        else
            btn.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));
    }

    private void initSpinner(Spinner spinner)
    {
        spinnerData = new ArrayList<>();

        // With type 1 listDonVi entries come first, then listNhomNguoi, and spinner positions
        // follow that order: with 2 and 3 entries, position 3 is the second listNhomNguoi entry.
        if(type == 1){
            for (int i = 0; i < App.getInstance().dataManager.listDonVi.size(); i++)
            {
                Agency item = App.getInstance().dataManager.listDonVi.get(i);
                spinnerData.add(new MyItem(item.getId(), item.getName()));
            }
        }
        for (int i = 0; i < App.getInstance().dataManager.listNhomNguoi.size(); i++)
        {
            Agency item = App.getInstance().dataManager.listNhomNguoi.get(i);
            spinnerData.add(new MyItem(item.getId(), item.getName()));
        }

        // ArrayAdapter shows each MyItem through its toString.
        ArrayAdapter<MyItem> spinnerAdapter = new ArrayAdapter<MyItem>(getContext(), R.layout.cus_spinner_tinnhan, spinnerData);
        spinnerAdapter.setDropDownViewResource(R.layout.cus_spinner_tinnhan_drop);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "Vi tri " + position);
                updateDVSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void updateDVSelected(int position)
    {
        // The id is taken from the chosen position whichever list it came from: in the example
        // above, position 3 puts a listNhomNguoi id into agency_id.
        if(type == 1)
            agency_id = spinnerData.get(position).sKey;
        else
            tag_id = spinnerData.get(position).sKey;
        loadData();
    }

    private void loadData()
    {
        curIndex = -1;

        ((MainActivity)getActivity()).showWating();

        ApiService mService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // Both modes call the same endpoint; only the id passed differs.
        Call<UserExperienceContent> responseBodyCall = type == 1 ?
                mService.getDSUserAndExperienceByDV(agency_id, keyword, page, Link.MAX_ITEM) :
                mService.getDSUserAndExperienceByDV(tag_id, keyword, page, Link.MAX_ITEM);
        responseBodyCall.enqueue(new Callback<UserExperienceContent>() {
            @Override
            public void onResponse(Call<UserExperienceContent> call, Response<UserExperienceContent> response) {
                Log.i(TAG, call.request().url().toString());
                // The picker may be gone with its screen by now, so the activity is taken from App.
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                // Checked before handleResponse because updateSelected reads getView().
                if (getView() == null) return;

                // For an error status body() is null and handleResponse returns without touching
                // datas.
                if(response != null)
                {
                    UserExperienceContent temp = response.body();
                    handleResponse(temp);
                }
            }

            // On failure the previous list and its check marks stay as they were.
            @Override
            public void onFailure(Call<UserExperienceContent> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });
    }

    /**
     * Returns the position in datas of the agency with this key, or -1 when none has it.
     */
    private int findId(String id)
    {
        for (int j = 0; j < datas.size(); j++) {
            MyItem item = datas.get(j);
            if(item.sKey.equals(id))
                return j;
        }
        return  -1;
    }

    private void handleResponse(UserExperienceContent model)
    {
        if(model == null)
            return;

        // datas is rebuilt from scratch, so selections and check marks from before the load are
        // dropped, check-all included (below).
        datas.clear();

        List<UserExperience> content = model.getContent();
        // Agencies appear in the order their first user arrives; a user whose experience list is
        // null appears under no agency.
        for (int i = 0; i < content.size(); i++) {
            UserExperience item = content.get(i);

            List<Experience> listExp = item.getExperience();
            if(listExp != null) {
                for (int j = 0; j < listExp.size(); j++) {
                    Agency agency = listExp.get(j).getAgency();

                    // A user with experience in two agencies becomes a child of both, and two
                    // experiences in one agency add that user twice: users U (A, B) and V (A) give
                    // [A{U, V}, B{U}].
                    int index = findId(agency.getId());
                    if (index == -1) {
                        MyItem agencyItem = new MyItem(agency.getId(), agency.getName());
                        agencyItem.arrChild.add(new MyItem(item.getId(), item.getFullname()));
                        datas.add(agencyItem);
                    } else {
                        MyItem agencyItem = datas.get(index);
                        agencyItem.arrChild.add(new MyItem(item.getId(), item.getFullname()));
                    }
                }
            }
        }

        // Passes the same list the adapter was built with.
        adapter.updateData(datas);
        // Clears every check mark and the check-all state after each reload.
        updateSelected(false);
    }

    /**
     * A checked agency goes into "agency" as a whole, and its users are not listed separately.
     * Only inside unchecked agencies are individually checked users added to "user". Null when
     * nothing is checked.
     */
    public JSONObject getReceiver() throws JSONException {
        JSONObject receiver = new JSONObject();
        JSONArray arrAgeny = new JSONArray();
        JSONArray arrUser = new JSONArray();

        for (int i = 0; i < datas.size(); i++) {
            MyItem item = datas.get(i);

            // A checked agency is sent as its id plus a name object holding the fixed languageId
            // and the agency name.
            if (item.bChon == true) {
                JSONObject object = new JSONObject();
                JSONObject sub = new JSONObject();
                sub.put("languageId", 228);
                sub.put("name", item.sValue);
                object.put("id", item.sKey);
                object.put("name", sub);
                arrAgeny.put(object);
            } else {
                for (int j = 0; j < item.arrChild.size(); j++) {
                    MyItem child = item.arrChild.get(j);
                    if (child.bChon == true) {
                        JSONObject object = new JSONObject();
                        object.put("id", child.sKey);
                        object.put("fullname", child.sValue);
                        // phoneNumber is always sent empty.
                        object.put("phoneNumber", "");
                        arrUser.put(object);
                    }
                }
            }
        }

        receiver.put("user", arrUser);
        receiver.put("agency", arrAgeny);
        // Example: agency A checked with users U1 and U2, and B unchecked with only U3 checked,
        // give agency [A] and user [U3].
        return arrUser.length() + arrAgeny.length() == 0 ? null : receiver;
    }
    /**
     * Lists checked users only, so an agency mark counts just through the users it checked, and
     * leaves out the user whose id is in dataManager.curUser. Unlike getReceiver it returns an
     * empty array, never null, when nothing is picked, and a user checked under two agencies is
     * listed twice. Each entry has the form {"user":{"id","fullname"}}.
     */
    public JSONArray getReceiverSendDH(){
        String id = App.getInstance().dataManager.curUser.getId();
        JSONArray arr = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            MyItem item = datas.get(i);
                for (int j = 0; j < item.arrChild.size(); j++) {
                    MyItem child = item.arrChild.get(j);
                    if (child.bChon == true && !child.sKey.equals(id)) {
                        JSONObject object = new JSONObject();
                        JSONObject sub = new JSONObject();
                        // If put throws, the entry is still added with whatever fields were set
                        // before the exception.
                        try {
                            sub.put("id", child.sKey);
                            sub.put("fullname", child.sValue);
                            object.put("user", sub);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arr.put(object);
                    }
                }
        }
        return arr;
    }
}
