/*
 * Hosts two pages of the registration form under tab headers: the unit header selects page 0 and
 * the personal header page 1. Header taps and the first choice all go through cmdChonTab, which
 * keeps the highlighted header and the pager in step.
 */
package vn.alleren.ioffice.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.Tab_DK_Lichcongtac;
import vn.alleren.ioffice.ui.base.CustomFragment;

/**
 * Registers a work schedule of the unit or a personal one, each in its tab; param1 "3" (the
 * personal list) opens the personal tab.
 */
public class Fragment_LCT_Tao extends CustomFragment {

    private ViewPager2 viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lct_tao, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.contact_back).setOnClickListener(v -> cmdBack());
        view.findViewById(R.id.btn_donvi).setOnClickListener(v -> cmdChonTab(0));
        view.findViewById(R.id.btn_canhan).setOnClickListener(v -> cmdChonTab(1));

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new Tab_DK_Lichcongtac(this));

        // Any param1 other than "3", null included, opens page 0.
        cmdChonTab("3".equals(mParam1) ? 1 : 0);
    }

    private void cmdChonTab(int pos) {
        View view = getView();
        ((TextView) view.findViewById(R.id.txt_donvi)).setTextColor(Color.parseColor(pos == 0 ? "#1565C0" : "#353535"));
        ((TextView) view.findViewById(R.id.txt_canhan)).setTextColor(Color.parseColor(pos == 1 ? "#1565C0" : "#353535"));
        view.findViewById(R.id.line_donvi).setVisibility(pos == 0 ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.line_canhan).setVisibility(pos == 1 ? View.VISIBLE : View.INVISIBLE);
        // false switches pages without the scroll animation.
        viewPager.setCurrentItem(pos, false);
    }
}
