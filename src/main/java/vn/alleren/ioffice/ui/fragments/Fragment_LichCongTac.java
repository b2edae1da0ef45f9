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

import java.util.Calendar;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.Tab_CongTac;
import vn.alleren.ioffice.model.MyDay;
import vn.alleren.ioffice.ui.base.CustomFragment;

/**
 * Work schedules of the chosen day in three tabs (unit, leader, personal), with the day before and
 * after a tap away.
 */
public class Fragment_LichCongTac extends CustomFragment {

    private static final int[] TABS = {R.id.btn_donvi, R.id.btn_lanhdao, R.id.btn_canhan};
    private static final int[] TEXTS = {R.id.txt_donvi, R.id.txt_lanhdao, R.id.txt_canhan};
    private static final int[] LINES = {R.id.line_donvi, R.id.line_lanhdao, R.id.line_canhan};

    private ViewPager2 viewPager;
    private Tab_CongTac adapter;
    private int cur_tab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lichcongtac, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.contact_back).setOnClickListener(v -> cmdBack());
        view.findViewById(R.id.btn_truoc).setOnClickListener(v -> cmdDoiNgay(-1));
        view.findViewById(R.id.btn_sau).setOnClickListener(v -> cmdDoiNgay(1));
        for (int i = 0; i < TABS.length; i++) {
            final int pos = i;
            view.findViewById(TABS[i]).setOnClickListener(v -> {
                cmdChonTab(pos);
                adapter.updateData(pos);
            });
        }

        adapter = new Tab_CongTac(this);
        viewPager = view.findViewById(R.id.viewPager);
        // Every page is made at once, so a tab is there to reload when its header is tapped.
        viewPager.setOffscreenPageLimit(TABS.length - 1);
        // Tabs change by their headers only, which reload them (a swipe would show an old day).
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(adapter);

        showNgay();
        cmdChonTab(cur_tab);
    }

    private void cmdChonTab(int pos) {
        cur_tab = pos;
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) getView().findViewById(TEXTS[i])).setTextColor(Color.parseColor(i == pos ? "#1565C0" : "#353535"));
            getView().findViewById(LINES[i]).setVisibility(i == pos ? View.VISIBLE : View.INVISIBLE);
        }
        viewPager.setCurrentItem(pos, false);
    }

    /**
     * Moves the chosen day by n days and reloads the shown tab.
     */
    private void cmdDoiNgay(int n) {
        MyDay day = App.getInstance().dataManager.dayChoose;
        Calendar c = Calendar.getInstance();
        c.set(day.Year, day.Month - 1, day.Day + n);
        App.getInstance().dataManager.dayChoose = new MyDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.WEEK_OF_YEAR), c.get(Calendar.DAY_OF_WEEK));
        showNgay();
        adapter.updateData(cur_tab);
    }

    private void showNgay() {
        MyDay day = App.getInstance().dataManager.dayChoose;
        ((TextView) getView().findViewById(R.id.txt_ngay))
                .setText(String.format("%s, %02d/%02d/%d", day.strDay, day.Day, day.Month, day.Year));
    }
}
