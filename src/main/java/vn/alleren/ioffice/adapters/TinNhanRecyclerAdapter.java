/*
 * Shows a list of TinNhan messages as rows of receiver names, title and update date, and passes
 * row taps and options-button taps to a Listener. Click handlers are attached once per holder in
 * onCreateViewHolder and read the holder's layout position only when tapped, so they stay correct
 * after the holder is rebound to other rows. Both events go through cmdShowMenu and
 * recyclerViewListClicked, which do nothing when no Listener was given. updateData swaps in a new
 * list and redraws every row.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.AgencyNhan;
import vn.alleren.ioffice.model.TinNhan;
import vn.alleren.ioffice.model.UserReceiver;
import vn.alleren.ioffice.util.DateUtils;

public class TinNhanRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<TinNhan>  mDatas;
    private LayoutInflater mLayoutInflater;
    private Listener listener;

    public TinNhanRecyclerAdapter(Context context, List<TinNhan> data, Listener listener)
    {
        this.mContext = context;
        this.mDatas = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Keeps the given list by reference and rebinds every row; later changes made to that same
     * list appear only after another notify call.
     */
    public void updateData(List<TinNhan> data){
        this.mDatas = data;
        notifyDataSetChanged();
    }


    /**
     * Each callback gets the tapped view and the row's layout position at the moment of the tap.
     */
    public interface Listener
    {
        void recyclerViewListClicked(View v, int position);
        void cmdShowMenu(View v, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View view = mLayoutInflater.inflate(R.layout.item_tinnhan,parent,false);
        final ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured here, because this holder
                // is later bound to other rows and a captured value would point at the wrong
                // message.
                recyclerViewListClicked(v,viewHolder.getLayoutPosition());
            }
        });
        viewHolder.btn_show_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdShowMenu(v,viewHolder.getLayoutPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TinNhan tinNhan = mDatas.get(position);
        List<String> usersName = new ArrayList<>();
        // User names are added first and agency names after them, so the summary below starts with
        // users. getReceiver() itself is read without a null check, so each message needs a
        // receiver; only its user and agency lists may be null.
        if(tinNhan.getReceiver().getUser() != null){
            for(UserReceiver user : tinNhan.getReceiver().getUser()){
                usersName.add(user.getFullname());
            }
        }

        if(tinNhan.getReceiver().getAgency() != null){
            for(AgencyNhan agency : tinNhan.getReceiver().getAgency()){
                // Each agency adds the name string held inside its name object.
                usersName.add(agency.getName().getName());
            }
        }

        // Shows at most two names and a count of the rest. For example, ["A","B","C","D"] gives
        // "A, B...+2", ["A","B"] gives "A, B", ["A"] gives "A" and no receiver gives "".
        String userName = usersName.isEmpty() ? "" : usersName.get(0);
        if(usersName.size() > 2){
            userName = userName +", "+usersName.get(1)+"...+"+(usersName.size() - 2);
        }else if(usersName.size() == 2){
            userName = userName +", "+usersName.get(1);
        }

        ((ViewHolder)holder).lbl_names.setText(userName);
        ((ViewHolder)holder).lbl_message.setText(tinNhan.getTitle());
        ((ViewHolder)holder).lblDate.setText(DateUtils.convertDateServer2(tinNhan.getUpdateDate()));
    }

    @Override
    public int getItemCount() {
        // A null list, whether from the constructor or from updateData, gives zero rows, so
        // onBindViewHolder is never called on it.
        return mDatas != null? mDatas.size():0;
    }

    /**
     * Public so the handlers built in onCreateViewHolder can route through it; with a null
     * listener a tap is silently ignored.
     */
    public void cmdShowMenu(View v, int position) {
        if(listener != null)
            listener.cmdShowMenu(v, position);
    }

    public void recyclerViewListClicked(View v, int position){
        if(listener != null)
            listener.recyclerViewListClicked(v, position);
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView lbl_names, lbl_message, lblDate;
        private ImageButton btn_show_options;
        public ViewHolder(View v)
        {
            super(v);
            lbl_names =  v.findViewById(R.id.lbl_names);
            lbl_message =  v.findViewById(R.id.lbl_message);
            lblDate =  v.findViewById(R.id.lblDate);
            btn_show_options =  v.findViewById(R.id.btn_show_options);
        }
    }
}
