/*
 * Supplies a ViewPager2 with two pages, Fragment_CT_DK_DonVi at position 0 and
 * Fragment_CT_DK_CaNhan at position 1, each created once in the constructor and returned by
 * createFragment.
 */
package vn.alleren.ioffice.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import vn.alleren.ioffice.ui.fragments.Fragment_CT_DK_CaNhan;
import vn.alleren.ioffice.ui.fragments.Fragment_CT_DK_DonVi;

public class Tab_DK_Lichcongtac extends FragmentStateAdapter {

    private Fragment[] arr_fragment = new Fragment[2];

    public Tab_DK_Lichcongtac(@NonNull Fragment fragment) {
        super(fragment);
        arr_fragment[0] = new Fragment_CT_DK_DonVi();
        arr_fragment[1] = new Fragment_CT_DK_CaNhan();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return position < arr_fragment.length ? arr_fragment[position] : null;
    }

    @Override
    public int getItemCount() {
        // The page count follows the array, so adding a slot adds a tab.
        return arr_fragment.length;
    }
}
