/*
 * Builds a schedule from the form's four fields and the chosen day into a JSON body, posts it
 * through ApiService.taoLichCongTac and goes back once the server accepts it. The send button
 * drives cmdSave, which reads the view, asks putOwner to add the owner and sends the body as a
 * string; subclasses change only putOwner. The chosen day and the current user come from App's
 * shared dataManager, so both must be set before sending.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.MyDay;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

/**
 * Registers a schedule of the first root agency on the chosen day: content, start time, location
 * and participants (comma separated), each of the last two sent as "other" entries.
 */
public class Fragment_CT_DK_DonVi extends CustomFragment {
    private static final String TAG = Fragment_CT_DK_DonVi.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ct_dk, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_send).setOnClickListener(v -> cmdSave());
    }

    /**
     * Puts whom the schedule belongs to: the first root agency.
     */
    protected void putOwner(JSONObject params) throws JSONException {
        JSONObject agency = new JSONObject();
        // With no root agencies the agency is still sent, as an empty object.
        if (!App.getInstance().dataManager.listRootAgency.isEmpty()) {
            agency.put("id", App.getInstance().dataManager.listRootAgency.get(0).getId());
        }
        params.put("agency", agency);
    }

    private void cmdSave() {
        // The keyboard is hidden before the empty check, so a tap with no content still closes it
        // and sends nothing.
        Utility.hideSoftKeyboard(getActivity());
        String content = ((EditText) getView().findViewById(R.id.txt_noidung)).getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        String time = ((EditText) getView().findViewById(R.id.txt_time)).getText().toString().trim();
        String place = ((EditText) getView().findViewById(R.id.txt_diadiem)).getText().toString().trim();
        String people = ((EditText) getView().findViewById(R.id.txt_thanhphan)).getText().toString().trim();

        MyDay mDay = App.getInstance().dataManager.dayChoose;
        // The start is the chosen day plus the time exactly as typed, at a fixed +07:00 offset;
        // e.g. 2 Nov 2020 with an empty time gives "2020-11-02T08:00:00.000+0700".
        String from = String.format("%d-%02d-%02d", mDay.Year, mDay.Month, mDay.Day)
                + "T" + (time.isEmpty() ? "08:00" : time) + ":00.000+0700";
        JSONObject params = new JSONObject();
        try {
            params.put("content", content);
            params.put("status", 1);
            params.put("time", new JSONObject().put("from", from));
            params.put("creator", new JSONObject().put("id", App.getInstance().dataManager.curUser.getId()));
            putOwner(params);
            JSONArray other = new JSONArray();
            if (!place.isEmpty()) {
                other.put(new JSONObject().put("key", "dia-diem").put("value", place));
            }
            // Each comma-separated name becomes its own entry; blank pieces are skipped, so "A,
            // ,B" gives two entries and an empty field gives none.
            for (String person : people.split(",")) {
                if (!person.trim().isEmpty()) {
                    other.put(new JSONObject().put("key", "thanh-phan").put("value", person.trim()));
                }
            }
            params.put("other", other);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            // On a JSON error no request is made.
            return;
        }

        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        service.taoLichCongTac(params.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, call.request().url().toString());
                // Callbacks run on the main thread through ApiClient's executor; isAdded keeps
                // cmdBack from running once the fragment has left. An error status keeps the form
                // open with its text.
                if (response.isSuccessful() && isAdded()) {
                    cmdBack();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });
    }
}
