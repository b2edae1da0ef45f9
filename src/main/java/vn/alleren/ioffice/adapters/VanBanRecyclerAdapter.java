/*
 * Shows VanBanModel documents as rows with organisation name, subject, number, promulgation date,
 * priority, due date, a selection image, a favourite star and a horizontal strip of attached
 * files. onBindViewHolder sets each row's four handlers again on every bind. Long press, tap,
 * options button and star go through private wrappers to the Listener, and the wrappers ignore
 * events when it is null. Selection and favourite state are read from the model at bind time, so
 * whoever changes them must update the model and notify the adapter before the row changes.
 * updateData replaces the list and redraws all rows.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.DoKhan;
import vn.alleren.ioffice.model.VanBanModel;
import vn.alleren.ioffice.util.DateUtils;

public class VanBanRecyclerAdapter extends RecyclerView.Adapter<VanBanRecyclerAdapter.ViewHolder>  {

    private LayoutInflater mLayoutInflater;
    private List<VanBanModel> data;
    private Context context;
    private Listener listener;

    /**
     * Every callback takes the row's layout position first and the view that received the event
     * second.
     */
    public interface Listener{
        void cmdShowMenu(int postion, View v);
        void cmdLongCLick(int postion,View v);
        void cmdUpdateFav(int postion,View v);
        void cmdClickItem(int postion,View v);
    }

    public VanBanRecyclerAdapter(Context context, List<VanBanModel> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void updateData(List<VanBanModel> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_vanban,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each bind sets new listeners that replace the ones from the row's previous binding. They
        // read holder.getLayoutPosition when fired rather than using the bound position, which can
        // be stale after rows move.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                cmdLongCLick(holder.getLayoutPosition(),view);
                // Returning true consumes the long press, so the click listener does not also
                // fire when the finger lifts.
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdClickItem(holder.getLayoutPosition(),view);
            }
        });

        holder.btn_show_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdShowMenu(holder.getLayoutPosition(),view);
            }
        });
        holder.btn_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdUpdateFav(holder.getLayoutPosition(),view);
            }
        });

        // position is the adapter index RecyclerView is binding and always lies within data. A
        // null list gives zero rows, so this line is never reached with null.
        VanBanModel model = data.get(position);

        // Unselected rows get the layout's image back, so a recycled row loses the selected one.
        if(model.bSelected){
            holder.img.setImageDrawable(context.getDrawable(R.drawable.icn_item_selected));
        }else{
            holder.img.setImageDrawable(context.getDrawable(android.R.color.darker_gray));
        }

        // getMark returns a Boolean that may be null, and both null and false show the unchecked
        // star.
        if(model.getMark() != null && model.getMark()){
            holder.btn_fav.setImageDrawable(context.getDrawable(R.drawable.icon_start_checked));
        }else{
            holder.btn_fav.setImageDrawable(context.getDrawable(R.drawable.icon_start_uncheck));
        }

        //tài liệu đình kèm
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // A new attachment adapter and a new horizontal layout manager are made on every bind, so
        // a recycled row never keeps the previous document's files.
        TaiLieuDinhKemAdapter adapter = new TaiLieuDinhKemAdapter(context,data.get(position).getArrFile());
        holder.recyclerView.setAdapter(adapter);
        holder.recyclerView.setLayoutManager(layoutManager);

        // The organisation may be null. The title is then cleared, not left from a recycled row.
        if(model.getDocument().getOrganization() != null)
            holder.lbl_title.setText(model.getDocument().getOrganization().getName());
        else
            holder.lbl_title.setText("");

        // The document, its promulgation info and its priority are read without null checks, so
        // each model must carry them. Dates go through DateUtils.convertDateServer and the
        // priority number through DoKhan.converString.
        holder.lbl_detail.setText(model.getDocument().getSubject());
        holder.lbl_sohieu_1.setText(model.getDocument().getSid());
        holder.lbl_ngaybanhanh_1.setText( DateUtils.convertDateServer(model.getDocument().getPromulgationInfo().getDate()));
        holder.lbl_dokhan_1.setText( DoKhan.converString(model.getDocument().getPriority().intValue()));
        // The last field shows the model's own due date rather than a date from the document.
        holder.txt_ngaytao.setText(DateUtils.convertDateServer(model.getDueDate()));

    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * The four wrappers are private, so events reach the Listener only through the handlers set in
     * onBindViewHolder.
     */
    private void cmdShowMenu(int postion, View v) {
        if(listener != null)
            listener.cmdShowMenu(postion, v);
    }

    private void cmdLongCLick(int postion,View v){
        if(listener != null)
            listener.cmdLongCLick(postion,v);
    }

    private void cmdUpdateFav(int postion,View v){
        if(listener != null)
            listener.cmdUpdateFav(postion,v);
    }

    private void cmdClickItem(int postion,View v){
        if(listener != null)
            listener.cmdClickItem(postion,v);
    }


    /**
     * Looks up each row view by id once per holder, so binding a recycled row does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView img;
        ImageButton btn_show_options, btn_fav;
        RecyclerView recyclerView;


        // mô tả văn bản
        TextView lbl_title,lbl_detail, lbl_sohieu_1, lbl_ngaybanhanh_1, lbl_dokhan_1, txt_ngaytao;

        public ViewHolder(View view) {
            super(view);
            this.btn_show_options = view.findViewById(R.id.btn_show_options);
            this.recyclerView = view.findViewById(R.id.list_tailieu);
            this.img = view.findViewById(R.id.img);
            this.btn_fav = view.findViewById(R.id.btn_fav);

            this.lbl_title = view.findViewById(R.id.lbl_title);
            this.lbl_detail = view.findViewById(R.id.lbl_detail);
            this.lbl_sohieu_1 = view.findViewById(R.id.lbl_sohieu_1);
            this.lbl_ngaybanhanh_1 = view.findViewById(R.id.lbl_ngaybanhanh_1);
            this.lbl_dokhan_1 = view.findViewById(R.id.lbl_dokhan_1);
            this.txt_ngaytao = view.findViewById(R.id.txt_ngaytao);

        }
    }
}
