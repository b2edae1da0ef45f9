/*
 * Supplies this fragment's view by inflating fragment_home_nav_host without attaching it to the
 * container, since the fragment manager adds it itself; reading arguments and handling back come
 * from CustomFragment.
 */
package vn.alleren.ioffice.navhost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.ui.base.CustomFragment;

public class HomeNavHostFragment extends CustomFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_nav_host, container, false);
    }
}
