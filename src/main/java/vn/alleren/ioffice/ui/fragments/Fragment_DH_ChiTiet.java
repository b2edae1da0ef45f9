/*
 * Shows one DieuHanh record fetched by the id in mParam1 and offers a popup menu of actions on it.
 * onCreateView builds the popup before the layout, onViewCreated wires the popup's buttons and the
 * list adapter, which opens the popup through listener, and onStart fetches the record each time
 * the screen starts. handelResponse then replaces curModel and refreshes the adapter and title.
 * Reply, reply-all and forward store curModel in App's shared dataManager.selected_dieu_hanh and
 * navigate to the same destination, differing only in param2; delete asks MainActivity for
 * confirmation, calls the API and leaves on success.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.DH_ChiTietRecyclerApdater;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.DieuHanh;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;

public class Fragment_DH_ChiTiet extends CustomFragment {

    private static final String TAG = "Fragment_DH_ChiTiet";
    /**
     * Created in onCreateView so it exists before onViewCreated looks up its buttons; it is
     * focusable (last constructor argument true), 600 pixels wide and as tall as its content.
     */
    private PopupWindow mypopupWindow;
    /**
     * Starts as an empty model so the adapter built in onViewCreated has data before the first
     * response; handelResponse replaces it, and each menu action reads whichever model is current
     * when tapped.
     */
    DieuHanh curModel = new DieuHanh();
    DH_ChiTietRecyclerApdater adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent because the PopupWindow supplies its own container.
        View popupView = inflater.inflate(R.layout.popup_menu_dieuhanh, null);
        mypopupWindow = new PopupWindow(popupView, 600, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        return inflater.inflate(R.layout.fragment_dh_chitiet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        LinearLayout btn_option_phanhoi = mypopupWindow.getContentView().findViewById(R.id.btn_option_phanhoi);
        LinearLayout btn_option_phanhoi_all = mypopupWindow.getContentView().findViewById(R.id.btn_option_phanhoi_all);

        // mParam2 must already be set here, since equals is called on it; when it is "2" both
        // reply entries are hidden and get no click listener.
        if (mParam2.equals("2")) {
            btn_option_phanhoi.setVisibility(View.GONE);
            btn_option_phanhoi_all.setVisibility(View.GONE);
        } else {
            btn_option_phanhoi.setVisibility(View.VISIBLE);
            btn_option_phanhoi_all.setVisibility(View.VISIBLE);

            btn_option_phanhoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdPhanHoi();
                }
            });

            btn_option_phanhoi_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdPhanHoiAll();
                }
            });
        }

        // Delete and forward are wired whatever mParam2 holds.
        mypopupWindow.getContentView().findViewById(R.id.btn_option_xoa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdXoa();
            }
        });

        mypopupWindow.getContentView().findViewById(R.id.btn_option_chuyen_tiep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChuyenTiep();
            }
        });

        // Passing listener lets the adapter open the popup through cmdShowMenu, anchored to the
        // view it supplies.
        adapter = new DH_ChiTietRecyclerApdater(getContext(), curModel, listener);
        RecyclerView list_item = view.findViewById(R.id.list_item);
        list_item.setAdapter(adapter);
        list_item.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching in onStart rather than onViewCreated reloads the record each time the screen
        // starts again, such as on return from another screen.
        loadData();
    }

    private void loadData() {
        ((MainActivity) getActivity()).showWating();
        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // mParam1 is the id of the record to show.
        Call<DieuHanh> call = service.getChiTietDieuHanhById(mParam1);
        call.enqueue(new Callback<DieuHanh>() {
            @Override
            public void onResponse(Call<DieuHanh> call, Response<DieuHanh> response) {
                // The screen may be gone by now, so the activity is taken from App.
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                Log.i(TAG, call.request().url().toString());
                // Without the view there is nothing to show; onStart loads again on return.
                if (getView() == null) return;
                DieuHanh responseBody = response.body();
                // Retrofit gives a null body for an error status, which handelResponse ignores, so
                // the previously shown model stays.
                handelResponse(responseBody);
            }

            @Override
            public void onFailure(Call<DieuHanh> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                // Nothing is retried; the screen keeps whatever model it had.
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });
    }

    private void handelResponse(DieuHanh responseBody) {

        if (responseBody != null) {
            // curModel is replaced first so the adapter and the title both read the new record.
            curModel = responseBody;
            adapter.updateData(curModel);
            updateUI();
        }
    }

    private void updateUI() {
        // getView() is not null here, because onResponse returns before calling handelResponse
        // when there is no view.
        TextView txt_title = getView().findViewById(R.id.txt_title);
        txt_title.setText(curModel.getTitle());
    }

    DH_ChiTietRecyclerApdater.Listener listener = new DH_ChiTietRecyclerApdater.Listener() {
        @Override
        public void cmdShowMenu(View anchorView) {
            // Shown below the anchor, raised 10 pixels so it overlaps it slightly.
            mypopupWindow.showAsDropDown(anchorView, 0, -10);
        }
    };

    private void hidePopup() {
        mypopupWindow.dismiss();
    }

    private void cmdPhanHoiAll() {
        hidePopup();
        // The full model goes through the shared dataManager while only its id goes in the bundle.
        App.getInstance().dataManager.selected_dieu_hanh = curModel;
        Bundle bundle = new Bundle();
        bundle.putString("param1", curModel.getId());
        // param2 is the only thing that tells the three actions apart at the shared destination:
        // "1" reply, "2" reply-all, "3" forward.
        bundle.putString("param2", "2");
        NavHostFragment.findNavController(this)
                .navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, bundle);
    }

    private void cmdPhanHoi() {
        hidePopup();
        App.getInstance().dataManager.selected_dieu_hanh = curModel;
        Bundle bundle = new Bundle();
        bundle.putString("param1", curModel.getId());
        bundle.putString("param2", "1");
        NavHostFragment.findNavController(this)
                .navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, bundle);
    }

    private void cmdChuyenTiep() {
        hidePopup();
        App.getInstance().dataManager.selected_dieu_hanh = curModel;
        Bundle bundle = new Bundle();
        bundle.putString("param1", curModel.getId());
        bundle.putString("param2", "3");
        NavHostFragment.findNavController(this)
                .navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, bundle);
    }

    private void cmdXoa() {
        hidePopup();
        ((MainActivity) getActivity()).cmdShowDeleteMessage(listenerPopupDelete, "Thông tin điều hành vừa chọn");
    }

    MainActivity.Listener listenerPopupDelete = new MainActivity.Listener() {
        @Override
        public void cmdConfirmDelete() {
            // Reads curModel at confirm time, so the record deleted is the one shown when the user
            // confirms.
            deleteDieuHanh(curModel.getId());
        }
    };

    private void deleteDieuHanh(String id) {
        ((MainActivity) getActivity()).showWating();
        Log.i(TAG, "delete: " + id);
        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = service.deleteDieuHanh(id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                // An error status is a failed delete, as in onFailure: the record stays shown.
                if (!response.isSuccessful()) {
                    Log.e(TAG, response.toString());
                    return;
                }
                // Leaves the screen once the server confirms, since the record shown is gone;
                // unless the user has left it already.
                if (getView() == null) return;
                cmdBack();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });

    }
}
