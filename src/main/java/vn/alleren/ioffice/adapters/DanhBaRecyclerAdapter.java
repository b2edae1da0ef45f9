/*
 * Shows a contact directory in a RecyclerView as one header row followed by one expandable row per
 * user. Adapter position 0 is the header, bound to mStrHeader, and user n sits at position n + 1,
 * so getItemCount adds one and onBindViewHolder subtracts one. Tapping a row's button calls
 * toogleItem, which records the single expanded position in currentPosition and rebinds every row.
 * onBindViewHolder then opens that row's detail block with a slide-down animation and closes all
 * the others. updateData replaces the user list and the header text together.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Gender;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.User;
import vn.alleren.ioffice.util.DateUtils;

public class DanhBaRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DanhBaRecyclerAdapter";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    private String mStrHeader;
    private List<User> mDatas;
    private LayoutInflater mLayoutInflater;
    /**
     * Adapter position of the one expanded row, or -1 when none is open; it counts the header, so
     * the first user is position 1.
     */
    private int currentPosition = -1;

    public DanhBaRecyclerAdapter(Context mContext, List<User> mDatas, String mStrHeader) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mStrHeader = mStrHeader;
    }

    /**
     * currentPosition is kept, so after a shorter or reordered list the same adapter position
     * stays open for whichever user now sits there.
     */
    public void updateData(List<User> mDatas, String header) {
        this.mDatas = mDatas;
        this.mStrHeader = header;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // getItemViewType returns only TYPE_HEADER or TYPE_ITEM, so the exception below is reached
        // only by view types from elsewhere.
        if (viewType == TYPE_HEADER) {
            v = mLayoutInflater.inflate(R.layout.item_danhba_header, parent, false);
            return new DanhBaRecyclerAdapter.HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            v = mLayoutInflater.inflate(R.layout.item_danhba, parent, false);
            return new DanhBaRecyclerAdapter.ItemViewHolder(v);
        }
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DanhBaRecyclerAdapter.HeaderViewHolder) {
            HeaderViewHolder viewHolder = (DanhBaRecyclerAdapter.HeaderViewHolder) holder;
            viewHolder.headerTitle.setText(mStrHeader);
        } else if (holder instanceof DanhBaRecyclerAdapter.ItemViewHolder) {
            // position 0 is the header, so items are shifted by one
            User temp = mDatas.get(position - 1);
            DanhBaRecyclerAdapter.ItemViewHolder viewHolder = (DanhBaRecyclerAdapter.ItemViewHolder) holder;
            viewHolder.contact_user_name.setText(temp.getFullname());
            // Each optional field falls back to the same placeholder text. Phone and email show
            // only the first entry of their lists, and the birthday is reformatted through
            // DateUtils.convertDateServer.
            if (temp.getPosition() != null) viewHolder.contact_user_position.setText(temp.getPosition());
            else viewHolder.contact_user_position.setText("Chưa cập nhật");

            if (temp.getPhoneNumber() != null && !temp.getPhoneNumber().isEmpty()) viewHolder.contact_user_phone.setText(temp.getPhoneNumber().get(0).getValue());
            else viewHolder.contact_user_phone.setText("Chưa cập nhật");

            if (temp.getEmail() != null && !temp.getEmail().isEmpty()) viewHolder.contact_user_email.setText(temp.getEmail().get(0).getValue());
            else viewHolder.contact_user_email.setText("Chưa cập nhật");

            if (temp.getBirthday() != null && !temp.getBirthday().isEmpty()) viewHolder.contact_user_birthday.setText(DateUtils.convertDateServer(temp.getBirthday()));
            else viewHolder.contact_user_birthday.setText("Chưa cập nhật");

            // The stored gender value is turned into display text by Gender.converString.
            if (temp.getGender() != null) viewHolder.contact_user_gender.setText(Gender.converString(temp.getGender()));
            else viewHolder.contact_user_gender.setText("Chưa cập nhật");

            // The avatar is requested only when an id is present. Otherwise a recycled row's pending
            // load is cancelled and its image cleared to the layout's gray.
            if (temp.getAvatarId() != null && !temp.getAvatarId().isEmpty()) Picasso.get().load(Link.getAvatarLink(temp.getAvatarId())).into(viewHolder.contact_user_img);
            else Picasso.get().load((String) null).placeholder(android.R.color.darker_gray).into(viewHolder.contact_user_img);

            // Because toogleItem rebinds every row, the expanded row replays the slide-down
            // animation on each rebind, while other rows are hidden without animation and get the
            // right-pointing icon.
            if (currentPosition == position) {
                Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
                viewHolder.linearLayout.setVisibility(View.VISIBLE);
                viewHolder.linearLayout.startAnimation(slideDown);
                viewHolder.contact_user_button.setImageDrawable(mContext.getDrawable(R.drawable.icon_down));
            } else {
                viewHolder.contact_user_button.setImageDrawable(mContext.getDrawable(R.drawable.icon_right));
                viewHolder.linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: tapping the button at position 3 sets currentPosition to 3, and tapping it again
     * resets it to -1. Tapping position 5 instead moves the expansion there, closing 3. The full
     * rebind covers both the old and the new open row.
     */
    public void toogleItem(int position) {
        if (position == currentPosition) {
            currentPosition = -1;
        } else {
            currentPosition = position;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty user list still shows the header row alone.
        return mDatas.size() + 1;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.lbl_header);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView contact_user_name;
        private TextView contact_user_position;
        private TextView contact_user_phone;
        private TextView contact_user_email;
        private TextView contact_user_birthday;
        private TextView contact_user_gender;
        private CircleImageView contact_user_img;
        private ImageButton contact_user_button;
        private LinearLayout linearLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            contact_user_name = itemView.findViewById(R.id.contact_user_name);
            contact_user_position = itemView.findViewById(R.id.contact_user_position);
            contact_user_phone = itemView.findViewById(R.id.contact_user_phone);
            contact_user_email = itemView.findViewById(R.id.contact_user_email);
            contact_user_birthday = itemView.findViewById(R.id.contact_user_birthday);
            contact_user_gender = itemView.findViewById(R.id.contact_user_gender);
            contact_user_img = itemView.findViewById(R.id.contact_user_img);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            contact_user_button = itemView.findViewById(R.id.contact_user_button);
            // The listener is attached once, when the holder is created. It reads the holder's
            // layout position at click time, so it stays correct after the holder is recycled.
            contact_user_button.setOnClickListener(listener);
        }

        /**
         * Instance field initializers run before the constructor body, so listener is already
         * assigned when setOnClickListener is called above.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleItem(getLayoutPosition());
            }
        };
    }
}
