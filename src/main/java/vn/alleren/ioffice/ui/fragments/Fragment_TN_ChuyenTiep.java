/*
 * Shows one loaded message and forwards its content to receivers picked on one of two pager pages.
 * onViewCreated connects the back, tab and send controls to a ViewPager2 backed by
 * Tab_TN_ChonNguoi. When mParam1 is non-empty, it calls getData to fetch the message by that id.
 * The parsed message, or one parsed from a fixed JSON literal by DataTest, is kept in curModel and
 * shown by updateUI. cmdSend combines curModel with the current page's receiver and passes the
 * JSON to sendData, which posts it and closes the screen on success.
 */
package vn.alleren.ioffice.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;

import java.io.IOException;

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
import vn.alleren.ioffice.adapters.Tab_TN_ChonNguoi;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.TinNhan;
import vn.alleren.ioffice.model.User;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.DateUtils;
import vn.alleren.ioffice.util.Utility;

public class Fragment_TN_ChuyenTiep extends CustomFragment {
    private static final String TAG = Fragment_TN_ChuyenTiep.class.getSimpleName();
    private ViewPager2 viewPager2;
    /**
     * Supplies the receiver pages and, through getReceiver, the receiver JSON of whichever page
     * cmdSend finds current.
     */
    Tab_TN_ChonNguoi adapter;
    /**
     * Set only inside getData's onResponse, so it stays null before the callback and after a
     * transport failure, and cmdSend then sends nothing.
     */
    TinNhan curModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tn_chuyen_tiep, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        // The adapter is created with this fragment as its host before it is attached to the pager
        // below.
        adapter = new Tab_TN_ChonNguoi(this);

        viewPager2 = view.findViewById(R.id.viewPager);
        viewPager2.setAdapter(adapter);


        TextView lbl_donvi = view.findViewById(R.id.lbl_donvi);
        final View line_donvi = view.findViewById(R.id.line_donvi);
        TextView lbl_nhom = view.findViewById(R.id.lbl_nhom);
        final View line_nhom = view.findViewById(R.id.line_nhom);

        LinearLayout linear_choose_donvi = view.findViewById(R.id.linear_choose_donvi);
        // Highlights this tab's label and underline, dims the other tab's, and shows page 0; the
        // group tab below mirrors this for page 1.
        linear_choose_donvi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lbl_donvi.setTextColor(Color.parseColor("#1565C0"));
                lbl_nhom.setTextColor(Color.parseColor("#353535"));
                line_donvi.setVisibility(View.VISIBLE);
                line_nhom.setVisibility(View.INVISIBLE);
                cmdChooseTab(0);
            }
        });

        LinearLayout linear_choose_nhom = view.findViewById(R.id.linear_choose_nhom);
        linear_choose_nhom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lbl_nhom.setTextColor(Color.parseColor("#1565C0"));
                lbl_donvi.setTextColor(Color.parseColor("#353535"));
                line_nhom.setVisibility(View.VISIBLE);
                line_donvi.setVisibility(View.INVISIBLE);
                cmdChooseTab(1);
            }
        });

        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdSend();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        // Only a non-empty mParam1 starts a fetch; otherwise curModel stays null and the message
        // labels keep their layout text.
        if (!mParam1.isEmpty()) {
            getData(mParam1);
        }
    }

    private void getData(String id) {

        Log.i(TAG, "get data " + id);

        ((MainActivity) getActivity()).showWating();

        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = service.getChiTietTinNhan(id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, call.request().url().toString());

                // The screen may be gone by now, so the activity is taken from App.
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                // Retrofit returns a body only for successful responses; without one, parsing is
                // skipped and DataTest below fills curModel.
                ResponseBody res = response.body();
                if (res != null) {
                    try {
                        String result = res.string();
                        Log.i(TAG, result);

                        JSONObject mainObject = new JSONObject(result);
                        JSONArray jsonArray = mainObject.getJSONArray("content");

                        if (jsonArray.length() > 0) {

                            Gson gson = new Gson();
                            // Each element overwrites curModel, so the last one wins: with three
                            // elements, curModel ends as the third, and an empty array leaves it
                            // unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Object item = jsonArray.get(i);
                                curModel = gson.fromJson(item.toString(), TinNhan.class);
                            }
                        }

                    } catch (IOException e) {
                        // Read and parse errors are only printed; the flow still reaches DataTest
                        // and updateUI below.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // updateUI reads views through getView(), so a response arriving after the view is
                // destroyed stops here with curModel possibly still null.
                if (getView() == null) return;
                DataTest();
                updateUI();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                // On a transport failure nothing is parsed or shown and curModel keeps its earlier
                // value.
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });
    }

    /**
     * Acts only when curModel is still null and parses a fixed JSON literal into TinNhan with
     * Gson, so updateUI and cmdSend have a message once a response has arrived.
     */
    private void DataTest() {
        if (curModel != null) return;
        String str = "{\n" +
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
                "          \"0900000002\",\n" +
                "          \"0900000003\"\n" +
                "       ]\n" +
                "    },\n" +
                "    \"updateDate\":\"2020-09-11T00:00:00.000+0700\",\n" +
                "    \"createdDate\":\"2020-09-11T00:00:00.000+0700\" }";

        Gson gson = new Gson();
        curModel = gson.fromJson(str, TinNhan.class);
    }

    /**
     * Only moves the pager; tab styling is done by the click listeners that call this, and no
     * page-change callback is registered here, so a swipe does not restyle the tabs.
     */
    private void cmdChooseTab(int pos) {

        viewPager2.setCurrentItem(pos);

    }

    /**
     * Builds the outgoing message from the loaded content instead of typed text. Nothing is sent
     * when the current page returns no receiver or no message is loaded (yet, or without an id).
     */
    private void cmdSend() {

        // The receiver depends on the page shown at press time, so switching tabs before sending
        // changes who gets the message.
        JSONObject receiver = adapter.getReceiver(viewPager2.getCurrentItem());
        if (receiver != null && curModel != null) {

            JSONObject material = new JSONObject();
            JSONObject sender = new JSONObject();
            User user = App.getInstance().dataManager.curUser;
            try {
                sender.put("id", user.getId());
                sender.put("fullname", user.getFullname());
                // Only the first phone number is sent: a user with two numbers sends the first
                // one's value, and a null or empty list sends an empty string.
                sender.put("phoneNumber", (user.getPhoneNumber() != null && user.getPhoneNumber().size() > 0 ? user.getPhoneNumber().get(0).getValue() : ""));

                material.put("type", 1);
                // The body carries the loaded message's content, so nothing typed by the user goes
                // into the forwarded message.
                material.put("content", curModel.getContent());
                material.put("status", 1);
                material.put("sender", sender);
                material.put("receiver", receiver);
                sendData(material.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the JSON built by cmdSend. Only a success closes the screen; a failure keeps it open
     * with the receivers.
     */
    private void sendData(String obj) {

        // Logs the outgoing JSON before the waiting overlay is shown and the request is queued.
        Log.i(TAG, obj);

        ((MainActivity) getActivity()).showWating();

        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = service.sendMessage(obj);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                ((MainActivity) App.getInstance().cur_activiy).hideWating();

                ResponseBody res = response.body();
                if (res != null) {
                    Log.i(TAG, res.toString());
                }
                // An error status fails as onFailure does; the screen may also be gone by now.
                if (getView() == null || !response.isSuccessful()) return;
                cmdBack();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((MainActivity) App.getInstance().cur_activiy).hideWating();
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });
    }

    /**
     * Needs a non-null curModel and a live view, which getData's callback ensures by running
     * DataTest and the getView check first.
     */
    private void updateUI() {
        ((TextView) getView().findViewById(R.id.lblDate)).setText(DateUtils.convertDateServer2(curModel.getUpdateDate()));
        ((TextView) getView().findViewById(R.id.lbl_message)).setText(curModel.getContent());
    }
}
