/*
 * Hosts a two-tab screen whose pages come from Tab_DieuHanh in a ViewPager2. Two header buttons
 * switch the page through cmdChonTab, which also recolors and underlines the chosen tab. A search
 * bar can be opened, submitted or closed; a submitted keyword is trimmed and stored in search, and
 * the bar is hidden again. The add button navigates along
 * action_fragment_DieuHanh_to_fragment_DH_Tao. cmdChonTab and the search helpers read getView(),
 * so they work only while the view exists.
 */
package vn.alleren.ioffice.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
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
import androidx.viewpager2.widget.ViewPager2;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.Tab_DieuHanh;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_DieuHanh extends CustomFragment {

    private ViewPager2 viewPager;
    /**
     * Being a field, the chosen tab outlives the view, so onViewCreated restores it when the view
     * is rebuilt.
     */
    private int cur_tab = 0;
    /**
     * Keyword of the last submitted search, trimmed; opening or closing the search bar resets it
     * to an empty string.
     */
    private String search;

    private Tab_DieuHanh adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dieuhanh, container, false);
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
                Fragment_DieuHanh.this.cmdBack();
            }
        });

        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdShowSearchView();
            }
        });


        view.findViewById(R.id.btn_add_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdAddNew();
            }
        });

        EditText edt_name = view.findViewById(R.id.edt_name);

        edt_name.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftKeyboard(getActivity());

                    String keyword = edt_name.getText().toString();
                    performSearch(keyword);

                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.btn_close_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
                // The field and the text box are both emptied, so a reopened bar starts blank.
                search = "";
                edt_name.setText(search);
                hideSeachView();
            }
        });

        // The header holding the tab buttons is shown each time the view is created.
        view.findViewById(R.id.layout_header).setVisibility(View.VISIBLE);

        view.findViewById(R.id.btn_da_nhan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChonTab(0);
            }
        });

        view.findViewById(R.id.btn_da_gui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChonTab(1);
            }
        });

        //Load The View Pager
        // The pages are this screen's children, so they stop and start with it and reload on return.
        adapter = new Tab_DieuHanh(this);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        // This must follow setAdapter, because cmdChonTab moves the pager to the page and it needs
        // pages to choose from.
        cmdChonTab(cur_tab);
    }

    private void cmdShowSearchView(){
        search = "";

        // The bar is only made visible; the header stays as it is until hideSeachView shows it
        // again.
        LinearLayout layout_search = getView().findViewById(R.id.layout_search);
        layout_search.setVisibility(View.VISIBLE);

    }

    private void hideSeachView(){

        Utility.hideSoftKeyboard(getActivity());

        View view = getView();

        LinearLayout layout_search = view.findViewById(R.id.layout_search);
        layout_search.setVisibility(View.GONE);

        // The header is set visible again whenever the search bar closes, whether by a submitted
        // search or by the close button.
        LinearLayout layout_header = view.findViewById(R.id.layout_header);
        layout_header.setVisibility(View.VISIBLE);
    }

    private void performSearch(String keyword){
        // The keyword is trimmed and stored, and the bar then closes.
        this.search = keyword.trim();

        hideSeachView();
    }

    /**
     * pos 0 selects the first tab; any other value styles the second tab and is passed as is to
     * setCurrentItem.
     */
    private void cmdChonTab(int pos){
        cur_tab = pos;

        View view = getView();

        TextView txt_da_nhan = view.findViewById(R.id.txt_da_nhan);
        View line_da_nhan = view.findViewById(R.id.line_da_nhan);

        TextView txt_da_gui = view.findViewById(R.id.txt_da_gui);
        View line_da_gui = view.findViewById(R.id.line_da_gui);

        // The chosen tab's text gets the first color and the other tab gets the second. Only the
        // chosen tab's underline is visible, and INVISIBLE keeps the hidden underline's space so
        // the layout does not shift.
        String color_1_hex = "#1565C0";
        String color_2_hex = "#353535";
        if (pos == 0) {
            // Set color cho Da nhan
            txt_da_nhan.setTextColor(Color.parseColor(color_1_hex));
            txt_da_gui.setTextColor(Color.parseColor(color_2_hex));

            line_da_nhan.setVisibility(View.VISIBLE);
            line_da_gui.setVisibility(View.INVISIBLE);
        } else {
            // Set color cho Da gui
            txt_da_nhan.setTextColor(Color.parseColor(color_2_hex));
            txt_da_gui.setTextColor(Color.parseColor(color_1_hex));

            line_da_nhan.setVisibility(View.INVISIBLE);
            line_da_gui.setVisibility(View.VISIBLE);
        }

        // The pager receives pos unchanged, so the header style and the shown page stay in step.
        viewPager.setCurrentItem(pos);
    }

    private void cmdAddNew(){

        // No arguments are passed to the destination.
        navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, null, true);
    }
}
