/*
 * Hosts a single HomeNavHostFragment page for a ViewPager2 owned by an activity; the fragment is
 * built in the constructor and returned for position 0.
 */
package vn.alleren.ioffice.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import vn.alleren.ioffice.navhost.HomeNavHostFragment;

public class Tab_Root extends FragmentStateAdapter {

    private Fragment[] arr_fragment = new Fragment[1];

    public Tab_Root(@NonNull FragmentActivity fragmentActivity) {
        // The pages attach to the activity's FragmentManager and lifecycle.
        super(fragmentActivity);
        arr_fragment[0] = new HomeNavHostFragment();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return position < arr_fragment.length ? arr_fragment[position] : null;
    }

    @Override
    public int getItemCount() {
        return arr_fragment.length;
    }
}
