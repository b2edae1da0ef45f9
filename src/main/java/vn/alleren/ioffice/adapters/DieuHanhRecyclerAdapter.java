/*
 * Lists DieuHanh records in a RecyclerView. Each row shows the joined receiver names, the title,
 * the HTML-rendered content, the formatted creation date and a nested horizontal list of
 * attachments. onBindViewHolder rewires the row and options-button clicks for the item now shown,
 * and these pass the item's id and the clicked view to the Listener through cmdClickItem and
 * cmdShowMenu. updateData swaps the list and rebinds all rows.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.DieuHanh;
import vn.alleren.ioffice.util.DateUtils;

public class DieuHanhRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<DieuHanh> data;
    private Listener listener;

    public DieuHanhRecyclerAdapter(Context context, List<DieuHanh> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void updateData(List<DieuHanh> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.item_dieu_hanh, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DieuHanh temp = data.get(i);
        ViewHolder holder = (ViewHolder) viewHolder;

        // Both click handlers are replaced on every bind, so a recycled holder reports the id of
        // the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdClickItem(temp.getId(), view);
            }
        });

        holder.btn_show_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdShowMenu(temp.getId(), view);
            }
        });

        // A fresh attachment adapter and horizontal layout manager are built on every bind, so the
        // nested list always shows this item's attachments and never those of the item the holder
        // showed before.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        TaiLieuDinhKemAdapter taiLieuDinhKemAdapter = new TaiLieuDinhKemAdapter(context, temp.getAttachment());
        holder.recyclerView.setAdapter(taiLieuDinhKemAdapter);
        holder.recyclerView.setLayoutManager(linearLayoutManager);

        String name = "";

        // Receiver names are joined with ", " in list order. Receivers A, B and C give "A, B, C",
        // a single receiver gives just its name, and a null or empty list leaves the empty string.
        if (temp.getReceiver() != null && !temp.getReceiver().isEmpty()) {
            name = temp.getReceiver().get(0).getUser().getFullname();
            for (int j = 1; j < temp.getReceiver().size(); j++)
                name = name + ", " + temp.getReceiver().get(j).getUser().getFullname();
        }

        holder.lbl_name.setText(name);
        holder.lbl_title.setText(temp.getTitle());
        // Html.fromHtml parses the content's markup, so tags render as styling instead of showing
        // as literal text.
        holder.lbl_detail.setText(Html.fromHtml(temp.getContent()));
        holder.txt_date.setText(DateUtils.convertDateServer2(temp.getCreatedDate()));
    }

    @Override
    public int getItemCount() {
        // Positions map directly onto list indices, since this adapter has no header row.
        return data.size();
    }

    private void cmdShowMenu(String maVanBan, View view) {
        // Without a listener, taps on the options button are ignored.
        if (listener != null) {
            listener.cmdShowMenu(maVanBan, view);
        }
    }

    private void cmdClickItem(String taoNhuBanDauId, View view) {
        // Without a listener, taps on the row itself are ignored.
        if (listener != null) {
            listener.cmdClickItem(taoNhuBanDauId, view);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton btn_show_options;
        TextView lbl_name, lbl_title, lbl_detail, txt_date;
        RecyclerView recyclerView;

        public ViewHolder(View view) {
            super(view);
            btn_show_options = view.findViewById(R.id.btn_show_options);
            recyclerView = view.findViewById(R.id.list_tailieu);
            lbl_name = view.findViewById(R.id.lbl_name);
            lbl_title = view.findViewById(R.id.lbl_title);
            lbl_detail = view.findViewById(R.id.lbl_detail);
            txt_date = view.findViewById(R.id.txt_date);
        }
    }

    public interface Listener {
        void cmdShowMenu(String id, View view);
        void cmdClickItem(String id, View view);
    }
}
