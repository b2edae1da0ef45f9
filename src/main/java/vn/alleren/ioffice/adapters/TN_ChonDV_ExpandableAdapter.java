/*
 * Backs an ExpandableListView of agencies: each top-level MyItem is a group, and its arrChild
 * items are the group's children. Groups and children use the same row layout, which shows sValue
 * and a checkbox reflecting bChon. The group's toggle button and every checkbox only report to the
 * Listener. Expanding, collapsing and changing bChon are left to the listener, which must then
 * call updateData or notify in some other way so the rows redraw. Child rows hide the toggle
 * button.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.MyItem;

public class TN_ChonDV_ExpandableAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "TN_ChonDV_ExpandableAdapter";

    /**
     * Read directly by every count and lookup, and each group's arrChild must be non-null.
     */
    private List<MyItem> data;
    private Context context;
    private LayoutInflater layoutInflater;

    public interface Listener {
        void cmdToggleItem(int position, Boolean isExpanded);
        void cmdChooseAgency(MyItem agency);
    }

    private Listener listener;

    public TN_ChonDV_ExpandableAdapter(Context context, List<MyItem> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updateData(List<MyItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with an empty arrChild reports zero children, so it shows nothing when expanded.
        return data.get(groupPosition).arrChild.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).arrChild.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false to match: an id only means
        // "whatever is at this position now" and changes when the list does.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroup groupHolder;
        if (convertView == null) {
            // The holder is stored as the view's tag, so a recycled convertView reuses the views
            // it already looked up. The cast in the else branch relies on convertView having come
            // from this same method.
            convertView = layoutInflater.inflate(R.layout.item_tn_nguoinhan, null);
            groupHolder = new ViewHolderGroup(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewHolderGroup) convertView.getTag();
        }

        // Xét màu nút chọn levelGroup
        if (isExpanded) {
            // The icon follows the expanded state that the list passes in, not any field of the
            // model.
            groupHolder.tbn_toogleItem.setImageDrawable(context.getDrawable(R.drawable.group_1));
        } else {
            groupHolder.tbn_toogleItem.setImageDrawable(context.getDrawable(R.drawable.group_2));
        }

        groupHolder.tbn_toogleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the isExpanded value from this bind, so the listener learns the state
                // before the tap and can expand or collapse to match.
                cmdToggleItem(groupPosition, isExpanded);
            }
        });

        MyItem model = (MyItem) getGroup(groupPosition);
        groupHolder.lbl_name.setText(model.sValue);

        groupHolder.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model object itself is passed, so the listener can set bChon on it directly.
                cmdChooseAgency(model);
            }
        });
        // Both branches set an image, so a reused row never keeps an earlier item's checkbox
        // state.
        if (model.bChon) {
            groupHolder.btn_check.setImageDrawable(context.getDrawable(R.drawable.checkbox_checked));
        } else {
            groupHolder.btn_check.setImageDrawable(context.getDrawable(R.drawable.checkbox));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderItem item;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_tn_nguoinhan, null);
            item = new ViewHolderItem(convertView);
            convertView.setTag(item);
        } else {
            item = (ViewHolderItem) convertView.getTag();
        }

        MyItem model = (MyItem) getChild(groupPosition, childPosition);
        item.lbl_name.setText(model.sValue);

        item.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChooseAgency(model);
            }
        });

        if (model.bChon) {
            item.btn_check.setImageDrawable(context.getDrawable(R.drawable.checkbox_checked));
        } else {
            item.btn_check.setImageDrawable(context.getDrawable(R.drawable.checkbox));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected through the list itself; choosing one goes through btn_check
        // instead.
        return false;
    }

    private void cmdToggleItem(int groupPosition, Boolean isExpanded) {
        // Both helpers drop the event when no listener was given.
        if (listener != null) listener.cmdToggleItem(groupPosition, isExpanded);
    }

    private void cmdChooseAgency(MyItem agency) {
        if (listener != null) listener.cmdChooseAgency(agency);
    }

    class ViewHolderGroup {
        TextView lbl_name;
        ImageButton tbn_toogleItem;
        ImageButton btn_check;

        public ViewHolderGroup(View viewItem) {
            lbl_name = viewItem.findViewById(R.id.lbl_name);
            tbn_toogleItem = viewItem.findViewById(R.id.tbn_toogleItem);
            btn_check = viewItem.findViewById(R.id.btn_check);
        }
    }

    class ViewHolderItem {
        TextView lbl_name;
        ImageButton tbn_toogleItem;
        ImageButton btn_check;

        public ViewHolderItem(View viewItem) {
            lbl_name = viewItem.findViewById(R.id.lbl_name);
            tbn_toogleItem = viewItem.findViewById(R.id.tbn_toogleItem);
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            tbn_toogleItem.setVisibility(View.INVISIBLE);
            btn_check = viewItem.findViewById(R.id.btn_check);
        }
    }
}
