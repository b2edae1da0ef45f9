/*
 * Base fragment that reads two optional string arguments, sends the system back button to cmdBack,
 * and navigates through the Navigation component while setting a reload flag. Subclasses can
 * override cmdBack to change what back does, and can read reloadData, which starts as true and is
 * set by navigate.
 */
package vn.alleren.ioffice.ui.base;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

public class CustomFragment extends Fragment {

    protected String mParam1;
    protected String mParam2;
    protected boolean reloadData = true;

    public CustomFragment() {
        // Required empty public constructor
    }

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Registered with this fragment as its lifecycle owner, so the callback handles back only
        // while the fragment is started and is removed when the fragment is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cmdBack();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback );

    }

    protected void cmdBack(){
        NavController navController = NavHostFragment.findNavController(this);
        navController.popBackStack();
    }

    /**
     * The flag is stored on this fragment, and on the pages of its screen, before navigating. It is
     * not passed to the destination.
     */
    protected void navigate(int idAction, Bundle arg, boolean reloadData){
        this.reloadData = reloadData;
        // A fragment whose parent is the NavHostFragment counts as its own screen; otherwise its
        // parent counts as the screen, and the loop below sets the flag on that parent's child
        // fragments.
        Fragment screen = getParentFragment() instanceof NavHostFragment ? this : getParentFragment();
        for (Fragment page : screen.getChildFragmentManager().getFragments())
            if (page instanceof CustomFragment) ((CustomFragment) page).reloadData = reloadData;
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(idAction,arg);
    }
}
