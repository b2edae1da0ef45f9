package vn.alleren.ioffice.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.alleren.ioffice.ui.fragments.Fragment_TN_ChonNguoi;

public class Tab_TN_ChonNguoi extends FragmentStateAdapter {

    /**
     * Two pickers are built with modes 1 and 2. The getters below read from these same instances,
     * or from the restored ones that the pager shows after a re-creation (see page), so a position
     * must be 0 or 1.
     */
    private Fragment[] arr_fragment = new Fragment[2];
    /** The FragmentManager that the pager adds its pages to. */
    private final FragmentManager fm;

    /**
     * The pages become children of the screen, so they stop and go with it.
     */
    public Tab_TN_ChonNguoi(@NonNull Fragment screen) {
        super(screen);
        fm = screen.getChildFragmentManager();
        arr_fragment[0] = new Fragment_TN_ChonNguoi(1);
        arr_fragment[1] = new Fragment_TN_ChonNguoi(2);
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

    /**
     * The picker that the pager placed under its tag "f" + item id: the pre-built one, or after a
     * re-creation the one that the FragmentManager restored; the pre-built one until it is placed.
     */
    private Fragment_TN_ChonNguoi page(int position) {
        Fragment shown = fm.findFragmentByTag("f" + getItemId(position));
        return (Fragment_TN_ChonNguoi) (shown != null ? shown : arr_fragment[position]);
    }

    /**
     * Returns null when the fragment throws JSONException. The exception is only printed.
     */
    public JSONObject getReceiver(int position) {

        Fragment_TN_ChonNguoi fragmentTnChonNguoi = page(position);
        JSONObject jsonObject = null;
        try {
            jsonObject = fragmentTnChonNguoi.getReceiver();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads the receivers straight from the tab's fragment, with no conversion.
     */
    public JSONArray getReceiverSendDH(int position) {

        Fragment_TN_ChonNguoi fragmentTnChonNguoi = page(position);
        return fragmentTnChonNguoi.getReceiverSendDH();
    }
}
