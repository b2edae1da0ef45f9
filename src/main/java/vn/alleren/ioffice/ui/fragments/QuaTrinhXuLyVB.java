/*
 * Fetches the forwarding history for the id in mParam1 through ApiService.getQuaTrinhXuLyVB and
 * shows it as a plain text list. loadData shows MainActivity's waiting view. Both callbacks hide
 * it again, then either draw rows with updateUI or log the failure, so the host must be a
 * MainActivity.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.VanBanModel;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.DateUtils;

/**
 * Processing history of a document: every forwarding of the document whose forwarding id comes in
 * mParam1, oldest first, each with its sender, status and due date.
 */
public class QuaTrinhXuLyVB extends CustomFragment {
    private static final String TAG = QuaTrinhXuLyVB.class.getSimpleName();

    // Indexed by the forwarding's status, as in Fragment_VanBan's status filter.
    private static final String[] STATUS = {"", "Chờ nhận xử lý", "Chờ xử lý", "Đã xử lý"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qua_trinh_xu_ly_vb, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        // This runs on every view creation, so the history is fetched again each time the view is
        // made; nothing is cached.
        loadData();
    }

    private void loadData() {
        ((MainActivity) getActivity()).showWating();

        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // Callbacks arrive on the main thread, as ApiClient sets. They use getActivity and
        // getView, so the fragment must still be attached when the reply comes.
        apiService.getQuaTrinhXuLyVB(mParam1).enqueue(new Callback<List<VanBanModel>>() {
            @Override
            public void onResponse(Call<List<VanBanModel>> call, Response<List<VanBanModel>> response) {
                ((MainActivity) getActivity()).hideWating();
                // error responses carry no body
                if (response.body() != null) {
                    updateUI(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<VanBanModel>> call, Throwable t) {
                ((MainActivity) getActivity()).hideWating();
                Log.e(TAG, t.toString());
            }
        });
    }

    private void updateUI(List<VanBanModel> data) {
        List<String> rows = new ArrayList<>();
        // Each row has three lines: the sender's full name, the status label, and "Hạn xử lý: "
        // followed by the due date as dd/MM/yyyy in the device's zone. Nothing follows the label
        // when the date is missing or unparsable. The status must be 0 to 3 to index STATUS; 0
        // gives an empty middle line.
        for (VanBanModel item : data) {
            rows.add(item.getSender().getUser().getFullname() + "\n" + STATUS[item.getStatus()]
                    + "\nHạn xử lý: " + DateUtils.convertDateServer(item.getDueDate()));
        }
        ListView list = getView().findViewById(R.id.list_view);
        // Each load replaces the whole list with a new adapter.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
