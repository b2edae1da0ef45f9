package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.MyItem;

/**
 * Read-only list of a message's receivers. Each MyItem holds the avatar id in sKey, the name in
 * sValue and the phone number in sValue1. Rows reuse the contact row layout with its details
 * block and expand button hidden; the phone shows on the line under the name.
 */
public class TN_NguoiNhanListAdapter extends BaseAdapter {
    private List<MyItem> data;
    private LayoutInflater layoutInflater;

    public TN_NguoiNhanListAdapter(Context context, List<MyItem> data) {
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_danhba, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MyItem item = data.get(i);
        holder.name.setText(item.sValue);
        holder.phone.setText(item.sValue1 != null ? item.sValue1 : "");
        // An empty key means DataManager knows no avatar for this receiver.
        if (item.sKey != null && !item.sKey.isEmpty())
            Picasso.get().load(Link.getAvatarLink(item.sKey)).into(holder.img);
        return view;
    }

    class ViewHolder {
        CircleImageView img;
        TextView name, phone;

        public ViewHolder(View view) {
            img = view.findViewById(R.id.contact_user_img);
            name = view.findViewById(R.id.contact_user_name);
            phone = view.findViewById(R.id.contact_user_position);
            view.findViewById(R.id.contact_user_button).setVisibility(View.GONE);
            view.findViewById(R.id.linearLayout).setVisibility(View.GONE);
        }
    }
}
