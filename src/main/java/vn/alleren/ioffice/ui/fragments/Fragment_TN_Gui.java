/*
 * Builds a new message from typed text and sends it to receivers chosen on one of two pager pages.
 * onViewCreated connects the back, tab and send controls to a ViewPager2 backed by
 * Tab_TN_ChonNguoi. cmdSend trims the text of editText1, asks the adapter for the current page's
 * receiver and adds the current user as sender. sendData posts that JSON and calls cmdBack only
 * after a successful response.
 */
package vn.alleren.ioffice.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import okhttp3.ResponseBody;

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
import vn.alleren.ioffice.model.User;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_TN_Gui extends CustomFragment {
    private static final String TAG = Fragment_TN_Gui.class.getSimpleName();
    private ViewPager2 viewPager2;
    /**
     * Provides the pages and, through getReceiver, the receiver JSON of the page that is current
     * when send is pressed.
     */
    Tab_TN_ChonNguoi adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tn_gui, container, false);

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

        adapter = new Tab_TN_ChonNguoi(this);

        viewPager2 = view.findViewById(R.id.viewPager);
        viewPager2.setAdapter(adapter);

        TextView lbl_donvi = view.findViewById(R.id.lbl_donvi);
        final View line_donvi = view.findViewById(R.id.line_donvi);
        TextView lbl_nhom = view.findViewById(R.id.lbl_nhom);
        final View line_nhom = view.findViewById(R.id.line_nhom);

        LinearLayout linear_choose_donvi = view.findViewById(R.id.linear_choose_donvi);
        // Highlights this tab and dims the other before showing page 0; the group tab below does
        // the reverse for page 1.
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
    }

    private void cmdSend() {

        // Trimming means "  hi " is sent as "hi", while text made only of spaces becomes empty and
        // blocks the send below.
        String txt = ((EditText) getView().findViewById(R.id.editText1)).getText().toString().trim();
        // The receiver comes from the page shown at press time, so switching tabs changes who
        // receives the text.
        JSONObject receiver = adapter.getReceiver(viewPager2.getCurrentItem());
        if (receiver != null && !txt.isEmpty()) {

            JSONObject material = new JSONObject();
            JSONObject sender = new JSONObject();
            User user = App.getInstance().dataManager.curUser;
            try {
                sender.put("id", user.getId());
                sender.put("fullname", user.getFullname());
                // Only the first phone number's value is sent; a null or empty list sends an empty
                // string.
                sender.put("phoneNumber", (user.getPhoneNumber() != null && user.getPhoneNumber().size() > 0 ? user.getPhoneNumber().get(0).getValue() : ""));

                // Type and status are fixed at 1 for every message built here.
                material.put("type", 1);
                material.put("content", txt);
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
     * Posts the message. Both callbacks hide the waiting overlay; only a success closes the screen,
     * a failure keeps it open with the text and the receivers.
     */
    private void sendData(String obj) {

        ((MainActivity) getActivity()).showWating();

        Log.i(TAG, obj);

        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = service.sendMessage(obj);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The screen may be gone by now, so the activity is taken from App.
                ((MainActivity) App.getInstance().cur_activiy).hideWating();

                // Retrofit gives a null body for non-2xx responses, which fail as onFailure does.
                ResponseBody res = response.body();
                if (res != null) {
                    Log.i(TAG, res.toString());
                }
                // A detached fragment has no view, so the check keeps cmdBack from running on a
                // screen that is already gone.
                if (getView() == null || !response.isSuccessful()) return;
                cmdBack();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                ((MainActivity) App.getInstance().cur_activiy).hideWating();

                // The failure is only logged; the typed text and chosen page stay so the user can
                // press send again.
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });
    }

    private void cmdChooseTab(int pos) {

        // Only changes the page; the tab listeners above style the labels before calling this, and
        // a swipe leaves them as they were.
        viewPager2.setCurrentItem(pos);

    }
}
