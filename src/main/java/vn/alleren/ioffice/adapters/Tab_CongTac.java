/*
 * Supplies a ViewPager2 with three list pages, Fragment_CT_DanhSach in modes "1", "2" and "3".
 * They are built once in the constructor and returned as they are by createFragment.
 */
package vn.alleren.ioffice.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import vn.alleren.ioffice.ui.fragments.Fragment_CT_DanhSach;

public class Tab_CongTac extends FragmentStateAdapter {

    private Fragment[] arr_fragment = new Fragment[3];

    public Tab_CongTac(@NonNull Fragment fragment) {
        super(fragment);

        arr_fragment[0] = new Fragment_CT_DanhSach("1");
        arr_fragment[1] = new Fragment_CT_DanhSach("2");
        arr_fragment[2] = new Fragment_CT_DanhSach("3");
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return position < arr_fragment.length ? arr_fragment[position] : null;
    }

    public void updateData(int position) {
        // Reloads the page instance built here at that index, so position must be 0 to 2.
        Fragment_CT_DanhSach fragmentCtDanhSach = (Fragment_CT_DanhSach) arr_fragment[position];
        fragmentCtDanhSach.loadData();
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
