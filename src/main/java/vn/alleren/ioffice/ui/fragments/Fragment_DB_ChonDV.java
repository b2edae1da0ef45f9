/*
 * Builds a two-level list from dataManager.listRootAgency, with groups in list order and each
 * root's arrNhomDV units as its children, and records every shown Agency by id in a map. The
 * adapter's listener either toggles a group's expansion or, on a choice, looks the Agency up by
 * the item's key and stores it in the shared dataManager before going back.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.TN_ChonDV_ExpandableAdapter;
import vn.alleren.ioffice.model.Agency;
import vn.alleren.ioffice.model.MyItem;
import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.ui.base.CustomFragment;

/**
 * Chooses the agency whose contacts Fragment_DanhBa lists: the root agencies, each with its units.
 * Choosing a root or a unit makes it dataManager.curSelectedAgency and goes back.
 */
public class Fragment_DB_ChonDV extends CustomFragment {
    DataManager dataManager = App.getInstance().dataManager;
    /**
     * Filled only by item() while the list is built; an id seen twice keeps the Agency put last.
     */
    private final Map<String, Agency> agencies = new HashMap<>();
    private ExpandableListView listView;

    private TN_ChonDV_ExpandableAdapter.Listener listener = new TN_ChonDV_ExpandableAdapter.Listener() {
        @Override
        public void cmdToggleItem(int position, Boolean isExpanded) {
            // isExpanded is the group's state at the tap, so the call flips it.
            if (isExpanded) listView.collapseGroup(position);
            else listView.expandGroup(position);
        }

        @Override
        public void cmdChooseAgency(MyItem agency) {
            // Relies on sKey matching a key put by item(); an unknown key stores null.
            dataManager.curSelectedAgency = agencies.get(agency.sKey);
            cmdBack();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_db_chon_dv, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<MyItem> datas = new ArrayList<>();
        for (Agency root : dataManager.listRootAgency) {
            MyItem group = item(root);
            for (Agency unit : root.arrNhomDV) group.arrChild.add(item(unit));
            datas.add(group);
        }
        listView = view.findViewById(R.id.item_list);
        listView.setAdapter(new TN_ChonDV_ExpandableAdapter(getContext(), datas, listener));

        view.findViewById(R.id.btn_back).setOnClickListener(v -> cmdBack());
    }

    /**
     * Registers the agency for later lookup and makes its row from its id and name.
     */
    private MyItem item(Agency agency) {
        agencies.put(agency.getId(), agency);
        return new MyItem(agency.getId(), agency.getName());
    }
}
