/*
 * Shows the contacts of the agency held in the shared DataManager, fetched page by page from
 * ApiService.searchDanhBa and drawn by DanhBaRecyclerAdapter. onViewCreated builds the adapter and
 * the listeners, and onStart then requests the first page. Later pages come from the scroll
 * listener through loadMore, while a submitted search or the close button restarts from page 0
 * through performSearch. Each request runs off the main thread and its result is handled on the
 * main thread by handleResponse or handleError, which share page, datas, keyword, bMoreData and
 * isLoading with the scroll listener. Pending requests sit in one CompositeDisposable, cleared on
 * a new search and disposed in onDestroy.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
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

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.DanhBaRecyclerAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.Agency;
import vn.alleren.ioffice.model.User;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_DanhBa extends CustomFragment {
    private static final String TAG = Fragment_DanhBa.class.getSimpleName();
    /**
     * Shared app-wide state: it supplies the agency to list and receives each loaded page through
     * updateListUser.
     */
    DataManager dataManager = App.getInstance().dataManager;
    public Agency agencyObj;
    public String keyword = "";
    private DanhBaRecyclerAdapter adapter;
    /**
     * Zero-based page index sent with each request; loadMore increments it, and onStart or
     * performSearch resets it to 0.
     */
    private int page = 0;

    private List<User> datas = new ArrayList<User>();

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * The scroll listener loads more only while bMoreData is true and isLoading is false. An empty
     * page or an error clears bMoreData, and isLoading blocks a second request until the current
     * one finishes.
     */
    private boolean bMoreData = true;
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment__danh_ba, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on empty space in the screen hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        LinearLayout layout_search = view.findViewById(R.id.layout_search);
        layout_search.setVisibility(View.GONE);

        View btn_search = view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_search.setVisibility(View.VISIBLE);
            }
        });

        EditText edt_name = view.findViewById(R.id.edt_name);

        edt_name.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key runs a search; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftKeyboard(getActivity());

                    String keyword = edt_name.getText().toString();
                    performSearch(keyword);
                    return true;
                }
                return false;
            }
        });


        View btn_close_search = view.findViewById(R.id.btn_close_search);
        btn_close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
                edt_name.setText("");

                layout_search.setVisibility(View.GONE);

                // The empty keyword reloads the unfiltered list from page 0.
                performSearch("");
            }
        });

        // The agency is read once per view creation, and getName and getId are called on it later,
        // so it must be non-null here.
        this.agencyObj = dataManager.curSelectedAgency;

        String title = "";
        if (agencyObj.getName() != null) {
            title = agencyObj.getName() + " (" + datas.size() + ")";
        }
        page = 0;

        keyword = "";
        datas.clear();

        // The adapter gets the same list instance as datas, so later changes to datas show after a
        // notify or updateData call.
        adapter = new DanhBaRecyclerAdapter(getContext(), datas, title);
        RecyclerView recyclerView = view.findViewById(R.id.item_list);

        recyclerView.setAdapter(adapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int totalItemCount = linearLayoutManager.getItemCount();
                final int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page once the last visible row is within visibleThreshold rows of
                // the end. For example, with 20 items and row 18 visible, 20 <= 18 + 2, so
                // loadMore runs.
                if (bMoreData && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    loadMore();
                }
            }
        });

        View btn_show_department = view.findViewById(R.id.btn_show_department);
        btn_show_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChonDonVi();
            }
        });

        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_DanhBa.this.cmdBack();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading starts here, after onViewCreated has built the adapter, because handleResponse
        // writes into that adapter. Every start reloads from the first page, which replaces the list.
        page = 0;
        bMoreData = true;
        loadData();
    }

    private void cmdChonDonVi() {
        NavController navController = NavHostFragment.findNavController(Fragment_DanhBa.this);
        navController.navigate(R.id.action_fragment_DanhBa_to_fragment_DB_ChonDV);
    }

    /**
     * A new search must reset page, bMoreData and datas before loading. Otherwise the new results
     * would be appended to the old keyword's list. The adapter is told at once, as it draws datas
     * itself. An empty keyword asks for the unfiltered list.
     */
    private void performSearch(String keyword){
        this.keyword = keyword.trim();

        page = 0;
        bMoreData = true;
        datas.clear();
        adapter.notifyDataSetChanged();

        // A page still in flight is cancelled, so it is not added to the new search's list.
        mCompositeDisposable.clear();
        loadData();
    }

    /**
     * Number of rows before the end of the list at which the scroll listener starts the next page.
     */
    private int visibleThreshold = 2;

    private void loadData() {
        Log.i(TAG, "loadData");

        // Set before the request so the scroll listener cannot start another page while this one
        // is pending.
        isLoading = true;
        ((MainActivity)getActivity()).showWating();
        Fragment_DanhBa fragment_danhBa = this;
        // Sends the agency id, the current keyword and page, and Link.MAX_ITEM as the page size.
        // The network work runs on a new thread, and both callbacks run on the main thread, where
        // views and datas may be touched.
        Disposable disposable = ApiClient.getClient(getContext(), Link.API).create(ApiService.class).searchDanhBa(agencyObj.getId(), keyword, page, Link.MAX_ITEM)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> fragment_danhBa.handleResponse(response),
                        throwable -> fragment_danhBa.handleError(throwable)
                );
        // Tracking the subscription lets performSearch cancel it and onDestroy dispose it.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Reads the "content" array of the response and appends each element to datas as a User; the
     * first page replaces the list. An empty array marks the end of the data. response.string()
     * consumes the body, so it can be read only once.
     */
    private void handleResponse(final ResponseBody response) throws IOException, JSONException {
        isLoading = false;
        ((MainActivity)getActivity()).hideWating();

        if (response != null) {
            final String json = response.string();
            Log.i(TAG, json);
            JSONObject jsonObject = new JSONObject(json);
            final JSONArray jsonArray = jsonObject.getJSONArray("content");
            // On page 0 the list is cleared again, which drops rows from before a reload that
            // started in onStart.
            if (page == 0) datas.clear();
            if (jsonArray.length() == 0) {
                bMoreData = false;
            }else{
                Gson gson = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    User objUser = gson.fromJson(jsonArray.get(i).toString(), User.class);
                    datas.add(objUser);
                }
                //Update ca cache
                dataManager.updateListUser(datas);
            }

            // update view
            String title = agencyObj.getName();
            // The title is the keyword, when there is one, joined to the agency name. For example,
            // keyword "K", agency "A" and 5 rows give "K - A (5)"; with no keyword it is "A (5)".
            if (!keyword.isEmpty()){
                title = keyword + " - " + agencyObj.getName();
            }

            title = title + " (" + datas.size() + ")";

            adapter.updateData(datas, title);
        }
    }

    /**
     * After an error both flags block the scroll listener, so no more pages load until onStart or
     * performSearch starts a new load.
     */
    private void handleError(Throwable error) {
        ((MainActivity)getActivity()).hideWating();

        bMoreData = false;
        isLoading = true;
        Log.i(TAG, "ERROR handleError" + error.getMessage());

    }

    private void loadMore() {
        Log.i(TAG, "loadMore");

        // The page is incremented before the request, so the response is read as a later page and
        // appended rather than replacing the list.
        page++;
        loadData();
    }

    @Override
    public void onDestroy() {
        // Disposing stops any pending request before its callback can reach the destroyed
        // fragment; the disposable cannot be reused afterwards.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
