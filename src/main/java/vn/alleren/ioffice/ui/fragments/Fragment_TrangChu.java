/*
 * Builds the home screen: a two-column grid of seven fixed tiles, with the user's name and avatar
 * above it. initData fills the tiles once per fragment instance, and the grid listener maps each
 * tile position to a navigation action, so the order of the list and the switch cases must match.
 * Back finishes the activity instead of popping the navigation stack.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.TrangChuRecyclerAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.HomeItem;
import vn.alleren.ioffice.model.User;
import vn.alleren.ioffice.ui.base.CustomFragment;

public class Fragment_TrangChu extends CustomFragment {
    private RecyclerView recyclerView;
    /**
     * Filled once in onCreate; a tile's index is the position that recyclerViewListClicked
     * switches on.
     */
    public List<HomeItem> listHomeItems = new ArrayList<HomeItem>();

    /**
     * The items are added here rather than in onViewCreated: when this screen returns from the
     * back stack, its view is created again but this method does not run again, so the tiles are
     * not added twice.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trang_chu, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored in the field for the tile listener; it is set before any tile can be tapped.
        navController = NavHostFragment.findNavController(this);

        TrangChuRecyclerAdapter adapter = new TrangChuRecyclerAdapter(getContext(), listHomeItems, listener);
        recyclerView = view.findViewById(R.id.item_list);
        recyclerView.setAdapter(adapter);
        // Two columns, so the seven tiles fill four rows and the last row holds one tile.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        //Dữ liệu
        User curUser = App.getInstance().dataManager.curUser;
        TextView lbName = view.findViewById(R.id.name);
        lbName.setText(curUser.getFullname());
        CircleImageView imgAvatar =  view.findViewById(R.id.profile_image);
        // Picasso loads the avatar from the URL built from the user's avatarId and sets it into
        // the circular image view when it arrives.
        Picasso.get().load(Link.getAvatarLink(curUser.getAvatarId())).into(imgAvatar);
    }

    /**
     * Home is the start destination: popping it would leave an empty screen, so back leaves the app.
     */
    @Override
    protected void cmdBack() {
        requireActivity().finish();
    }

    NavController navController;
    private TrangChuRecyclerAdapter.Listener  listener = new TrangChuRecyclerAdapter.Listener() {
        @Override
        public void recyclerViewListClicked(View v, int position) {
            // Positions 0 to 2 go to the same destination and differ only in the "param1" value
            // (den, di, noibo). Positions 3 to 6 each have their own action, and any other
            // position does nothing.
            switch(position)
            {
                case 0:
                {
                    //Văn bản đến
                    Bundle bundle = new Bundle();
                    bundle.putString("param1", "den");
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan,bundle);
                    break;
                }
                case 1:
                {
                    //Văn bản đi
                    Bundle bundle = new Bundle();
                    bundle.putString("param1", "di");
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan,bundle);
                    break;
                }
                case 2:
                {
                    //Văn bản nội bộ
                    Bundle bundle = new Bundle();
                    bundle.putString("param1", "noibo");
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan,bundle);
                    break;
                }
                case 3:
                    //Điều hành
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_DieuHanh);
                    break;
                case 4:
                    //Lịch công tác

                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_LichCongTac);
                    break;
                case 5:
                    //Tin nhắn
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_TinNhan);

                    break;
                case 6:
                    //Danh bạ
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_DanhBa);
                    break;
                default:
            }
        }
    };
    /**
     * Adds the seven tiles in the order that the click switch expects. The third argument is 5 or
     * 10 for the first four tiles and -1 for the last three.
     */
    private void initData(){
        //Van ban den
        listHomeItems.add(new HomeItem("Văn bản đến", R.drawable.icon_text,5));
        //Van ban di
        listHomeItems.add(new HomeItem("Văn bản đi", R.drawable.icon_text,10));
        //Van ban noi bo
        listHomeItems.add(new HomeItem("Văn bản nội bộ", R.drawable.icon_text_internal,5));

        //Điều hành
        listHomeItems.add(new HomeItem("Thông tin điều hành", R.drawable.icon_directive,10));

        listHomeItems.add(new HomeItem("Lịch công tác", R.drawable.icon_schedule,-1));

        //Tin nhắn
        listHomeItems.add(new HomeItem("Tin nhắn", R.drawable.icon_sms,-1));
        //Danh bạ
        listHomeItems.add(new HomeItem("Danh bạ", R.drawable.icon_address_book,-1));
    }
}
