/*
 * Shows HomeItem entries as rows, each with a label, an icon taken from a drawable resource id and
 * an optional notification count. Each holder sets its own click listener when it is created. That
 * listener reports the holder's current layout position to recyclerViewListClicked, which forwards
 * it to the adapter's Listener if one was given. The list is fixed at construction, and no method
 * here replaces it.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.HomeItem;

public class TrangChuRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<HomeItem>  mDatas;
    private LayoutInflater mLayoutInflater;
    private Listener listener;

    public TrangChuRecyclerAdapter(Context context, List<HomeItem> data, Listener listener)
    {
        this.mContext = context;
        this.mDatas = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public interface Listener
    {
        void recyclerViewListClicked(View v, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {

        View view = mLayoutInflater.inflate(R.layout.item_trangchu, parent,false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        HomeItem item = mDatas.get(position);
        ((ViewHolder)holder).text.setText(item.sLable);
        ((ViewHolder)holder).icon.setImageDrawable(mContext.getDrawable(item.iIcon));

        // Any count of zero or more is shown, so 0 appears as "0", while a negative value such as
        // -1 hides the badge. INVISIBLE keeps the badge's space, so the row layout stays the same
        // either way. The else branch also hides a badge left over from a recycled row.
        if(item.nNotification > -1){
            ((ViewHolder)holder).lbl_notification.setVisibility(View.VISIBLE);
            ((ViewHolder)holder).lbl_notification.setText(String.valueOf(item.nNotification));
        }else{
            ((ViewHolder)holder).lbl_notification.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null? mDatas.size():0;
    }


    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView icon;
        private TextView text, lbl_notification;
        /**
         * Inside this holder the name listener means this click listener, which shadows the
         * adapter's Listener field. The call still reaches the adapter's Listener, because it goes
         * through the outer recyclerViewListClicked.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewListClicked(v,getLayoutPosition());
            }
        };

        public ViewHolder(View v)
        {
            super(v);
            this.lbl_notification = v.findViewById(R.id.lbl_notification);
            this.icon = v.findViewById(R.id.icon);
            this.text = v.findViewById(R.id.text);
            v.setOnClickListener(listener);
        }
    }

    public void recyclerViewListClicked(View v, int position){
        if(listener != null)
            listener.recyclerViewListClicked(v, position);
    }


}
