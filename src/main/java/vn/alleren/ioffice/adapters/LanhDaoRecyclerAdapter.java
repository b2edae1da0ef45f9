/*
 * Shows a list of MyItem names where each row renders item.sValue, styled by the item's bChon
 * flag, and a tap on the name is passed with its position to the Listener given at construction.
 * The adapter keeps the caller's list reference rather than a copy, so the caller changes
 * selection on the items themselves, and the change shows after updateData or another notify call.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.MyItem;

// Danh sach lanh dao
public class LanhDaoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null.
     */
    private List<MyItem> data;

    public interface Listener {
        void cmdChooseItem(int position, View view);
    }
    private LanhDaoRecyclerAdapter.Listener listener;

    public LanhDaoRecyclerAdapter(Context context,  List<MyItem> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference and redraws every row; no diff is computed, so all visible rows are
     * rebound.
     */
    public void updateData( List<MyItem> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_ct_chon_lanh_dao, parent, false);
        return new LanhDaoRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MyItem item = data.get(position);

        // Both branches set the color and the font, so a recycled row that showed a selected item
        // loses that styling when it is rebound to an unselected one.
        if (item.bChon) {
            ((ViewHolder)holder).txt_user_name.setTextColor(Color.parseColor("#1565C0"));
            Typeface font = ResourcesCompat.getFont(context, R.font.montserrat_bold);
            ((ViewHolder)holder).txt_user_name.setTypeface(font);
        }
        else {
            ((ViewHolder)holder).txt_user_name.setTextColor(Color.parseColor("#353535"));
            Typeface font = ResourcesCompat.getFont(context, R.font.montserrat_medium);
            ((ViewHolder)holder).txt_user_name.setTypeface(font);
        }
        ((ViewHolder)holder).txt_user_name.setText(item.sValue);
        ((ViewHolder)holder).txt_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed on is the one this row was bound with.
                cmdChooseItem(position, view);
            }
        });
    }

    // Click vào đơn vị được chọn
    private void cmdChooseItem(int position, View view) {
        // With a null listener a tap does nothing.
        if (listener != null) listener.cmdChooseItem(position, view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_user_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_user_name = itemView.findViewById(R.id.txt_user_name);
        }
    }
}
