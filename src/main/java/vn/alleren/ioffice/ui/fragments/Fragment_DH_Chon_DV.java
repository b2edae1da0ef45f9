/*
 * Lets the user pick receivers on one of two pages of a ViewPager2 and hands the picked list back
 * to the previous screen. The two header buttons restyle their label and underline and switch the
 * page through cmdChooseTab, which keeps cur_tab in step with the pager. cmdSendData asks the
 * adapter for the receivers of the page showing and, if there are any, stores them with the action
 * "SEND" in App's shared dataManager before going back.
 */
package vn.alleren.ioffice.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONArray;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.Tab_TN_ChonNguoi;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_DH_Chon_DV extends CustomFragment {
    private Tab_TN_ChonNguoi adapter;
    /**
     * Re-applied by onViewCreated when the view is recreated within the same fragment instance.
     */
    private int cur_tab = 0;
    private ViewPager2 viewPager2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dh_chon_dv, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping outside any field hides the soft keyboard.
        view.setOnClickListener(v -> Utility.hideSoftKeyboard(getActivity()));
        view.findViewById(R.id.contact_back).setOnClickListener(v -> cmdBack());
        adapter = new Tab_TN_ChonNguoi(this);
        viewPager2 = view.findViewById(R.id.viewPager);
        viewPager2.setAdapter(adapter);

        TextView lbl_donvi = view.findViewById(R.id.lbl_donvi);
        View line_donvi = view.findViewById(R.id.line_donvi);
        TextView lbl_nhom = view.findViewById(R.id.lbl_nhom);
        View line_nhom = view.findViewById(R.id.line_nhom);

        LinearLayout linear_choose_donvi = view.findViewById(R.id.linear_choose_donvi);
        linear_choose_donvi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected label turns blue with its underline shown; the other turns grey and
                // its underline becomes INVISIBLE, which keeps its space so the header does not
                // shift.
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

        view.findViewById(R.id.btn_next).setOnClickListener(v -> cmdSendData());
        // chọn trước
        cmdChooseTab(cur_tab);
    }

    private void cmdChooseTab(int position) {
        viewPager2.setCurrentItem(position);
        // Stored alongside the pager so the choice outlives a rebuilt view.
        cur_tab = position;
    }


    private void cmdSendData() {
        // Receivers are requested for the page currently showing, not for both pages.
        JSONArray json_receiver = adapter.getReceiverSendDH(viewPager2.getCurrentItem());
        // With nothing picked, nothing is stored and the screen stays open.
        if (json_receiver.length() > 0) {
            App.getInstance().dataManager.arr_data_back = json_receiver;
            // Both values are set before cmdBack, so they are in place when the previous screen
            // runs again.
            App.getInstance().dataManager.action_back = "SEND";
            cmdBack();
        }
    }
}
