/*
 * Shows one TinNhan whose id arrives in mParam1. getData fetches it and keeps an entry of the
 * response's "content" array in curModel. updateUI writes its date, text and receiver users into
 * the layout and wires the btn_chuyen_tiep and btn_xoa buttons. When no TinNhan with an id was
 * loaded, DataTest puts a built-in sample in curModel first. curModel is the state every step
 * shares: btn_chuyen_tiep passes its id to the next screen, and btn_xoa asks for confirmation
 * through MainActivity, calls the delete endpoint, then goes back on success.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;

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
import vn.alleren.ioffice.adapters.TN_NguoiNhanListAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.MyItem;
import vn.alleren.ioffice.model.TinNhan;
import vn.alleren.ioffice.model.UserReceiver;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.DateUtils;
import vn.alleren.ioffice.util.Utility;

public class Fragment_TN_ChiTiet extends CustomFragment {
    private static final String TAG = Fragment_TN_ChiTiet.class.getSimpleName();
    /**
     * Starts as an empty TinNhan with no id, which is what makes DataTest take the sample until a
     * load succeeds; updateUI and both buttons read whatever instance is here at the moment they
     * run.
     */
    TinNhan curModel = new TinNhan();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tn_chitiet, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping any empty part of the screen closes the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdBack();
            }
        });

        // With an empty id nothing is requested and DataTest never runs, so the layout keeps its
        // initial content and the two buttons get no listener from this fragment.
        if(!mParam1.isEmpty())
            getData(mParam1);
    }

    /**
     * The waiting indicator shown here is hidden again by both callbacks, through App's activity
     * because the screen may be gone by then.
     */
    private void getData(String id)
    {
        ((MainActivity)getActivity()).showWating();

        // A client and service are built on every call, the same way deleteMessage builds them.
        ApiService mService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> responseBodyCall = mService.getChiTietTinNhan(id);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();

                Log.i(TAG, call.request().url().toString());

                ResponseBody responseBody = response.body();
                if(responseBody != null)
                {
                    try {
                        String sResult =  responseBody.string();
                        Log.i(TAG, sResult);

                        JSONObject jsonMyObject = new JSONObject(sResult);
                        // getJSONArray throws JSONException when "content" is absent or not an
                        // array; the catch below then leaves curModel as it was.
                        JSONArray jsonArray = jsonMyObject.getJSONArray("content");
                        if(jsonArray.length() > 0)
                        {
                            Gson gson = new Gson();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element overwrites the one before, so only the last
                                // survives: with three elements curModel ends as the one at index
                                // 2.
                                curModel = gson.fromJson(jsonArray.get(i).toString(), TinNhan.class);
                            }
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The callback can arrive after the view is destroyed; updateUI reads getView()
                // and would fail on null, so nothing is drawn then.
                if (getView() == null) return;
                // DataTest returns at once when an id was parsed; otherwise it fills the sample
                // and calls updateUI itself, so updateUI then runs twice in a row.
                DataTest();
                updateUI();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                call.cancel();

                if (getView() == null) return;
                // On failure the sample is shown only while curModel still has no id; unlike
                // onResponse, updateUI is not called here, so a curModel that has an id is left
                // undrawn.
                DataTest();
            }
        });
    }

    // Falls back to sample data when no message was loaded
    private void DataTest()
    {
        // A null or empty id both count as nothing loaded.
        if(curModel.getId() != null && !curModel.getId().isEmpty())
            return;

        String sDataTest = "{\n" +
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
                "}\n";
        Gson gson = new Gson();
        // The sample replaces curModel, so btn_chuyen_tiep and btn_xoa then act on the sample's
        // id.
        curModel = gson.fromJson(sDataTest, TinNhan.class);
        updateUI();
    }

    private void updateUI()
    {
        TextView lblDate = getView().findViewById(R.id.lblDate);
        // The shown date is updateDate, not createdDate.
        lblDate.setText(DateUtils.convertDateServer2(curModel.getUpdateDate()));

        TextView lblMessage = getView().findViewById(R.id.lbl_message);
        lblMessage.setText(curModel.getContent());

        List<MyItem> arrItem = new ArrayList<>();
        // Only the receiver's user list is shown; a null list leaves the ListView empty.
        List<UserReceiver> listUser = curModel.getReceiver().getUser();
        if(listUser != null) {
            for (int i = 0; i < listUser.size(); i++) {
                UserReceiver item = listUser.get(i);

                DataManager dataManager = App.getInstance().dataManager;
                // The avatar id is looked up by user id in the shared DataManager, not taken from
                // the TinNhan itself.
                String avar = dataManager.findAvatarId(item.getId());

                arrItem.add(new MyItem(avar, item.getFullname(), item.getPhoneNumber()));
            }
        }

        // A fresh adapter is built on each call, so a second updateUI replaces the rows instead of
        // adding to them.
        TN_NguoiNhanListAdapter adapter = new TN_NguoiNhanListAdapter(getContext(),arrItem);

        ListView lv = getView().findViewById(R.id.list_nguoi_nhan);
        lv.setAdapter(adapter);

        // The buttons are wired only here, so they do nothing until a loaded TinNhan or the sample
        // has been displayed.
        getView().findViewById(R.id.btn_chuyen_tiep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChuyenTiep();
            }
        });
        getView().findViewById(R.id.btn_xoa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdXoa();

            }
        });
    }

    private void cmdChuyenTiep()
    {
        Bundle bundle = new Bundle();
        // The id goes under the key "param1"; when the sample is in place it is the sample's id.
        bundle.putString("param1", curModel.getId());
        NavHostFragment.findNavController(Fragment_TN_ChiTiet.this).navigate(R.id.action_fragment_TN_ChiTiet_to_fragment_TN_ChuyenTiep, bundle);
    }

    /**
     * Only opens the confirmation popup; the request is sent when MainActivity calls
     * cmdConfirmDelete on listenerPopupDelete.
     */
    private void cmdXoa()
    {
        ((MainActivity)getActivity()).cmdShowDeleteMessage(listenerPopupDelete, "Nội dung tin nhắn vừa chọn");
    }

    /**
     * curModel is read when the user confirms, not when the popup opens.
     */
    private MainActivity.Listener listenerPopupDelete = new MainActivity.Listener() {
        @Override
        public void cmdConfirmDelete() {
            Log.i(TAG, "Xoa tin nhan co id " + curModel.getId());
            deleteMessage(curModel.getId());
        }
    };

    private void deleteMessage(String id)
    {
        ((MainActivity)getActivity()).showWating();

        ApiService mService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> responseBodyCall = mService.deleteMessage(id);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();

                Log.i(TAG, call.request().url().toString());

                // The screen goes back only when the delete succeeds (and is still shown); an
                // error status fails as onFailure does and keeps the message on screen.
                if (getView() == null || !response.isSuccessful()) return;
                cmdBack();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                // After a network failure the screen stays open with the same content; only the
                // log records it.
                call.cancel();
            }
        });
    }

}
