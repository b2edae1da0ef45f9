/*
 * Supplies a ViewPager2 with two Fragment_DH_DanhSach pages in modes "1" and "2", created once in
 * the constructor. createFragment returns those same instances, and the page count follows the
 * array length.
 */
package vn.alleren.ioffice.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import vn.alleren.ioffice.ui.fragments.Fragment_DH_DanhSach;

public class Tab_DieuHanh extends FragmentStateAdapter {

    private Fragment[] arr_fragment = new Fragment[2];

    public Tab_DieuHanh(@NonNull Fragment fragment) {
        super(fragment);
        arr_fragment[0] = new Fragment_DH_DanhSach("1");
        arr_fragment[1] = new Fragment_DH_DanhSach("2");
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
