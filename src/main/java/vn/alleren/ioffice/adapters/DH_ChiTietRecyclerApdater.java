/*
 * Feeds a RecyclerView with one DieuHanh and its ancestors' messages, using a single item layout
 * for every row. Position 0 reads the DieuHanh's own creator, receivers, dates, content and
 * attachments. Position n reads ancestor n-1's message. Each bind builds a fresh horizontal
 * attachment list. updateData swaps in a newly loaded model and redraws all rows, and getItemCount
 * hides everything until that model has an id.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.DieuHanh;
import vn.alleren.ioffice.model.DieuHanh_Attachment;
import vn.alleren.ioffice.model.DieuHanh_Message;
import vn.alleren.ioffice.model.DieuHanh_Receiver;
import vn.alleren.ioffice.model.DieuHanh_ReceiverUser;
import vn.alleren.ioffice.util.DateUtils;

/**
 * Detail thread of one DieuHanh: row 0 is the record itself, rows 1.. are its ancestors'
 * messages in list order. Each row shows sender, receivers, date, HTML content and attachments.
 * Only row 0 has the menu button. A model without an id (not loaded yet) shows no rows.
 */
public class DH_ChiTietRecyclerApdater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Replaced by updateData. Every bind reads it directly, so changes show only after a notify.
     */
    private DieuHanh model;
    private Listener listener;

    public interface Listener {
        void cmdShowMenu(View anchorView);
    }

    public DH_ChiTietRecyclerApdater(Context context, DieuHanh model, Listener listener) {
        this.context = context;
        this.model = model;
        this.listener = listener;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * A full notifyDataSetChanged is used because the row count can change with the ancestor list.
     */
    public void updateData(DieuHanh model) {
        this.model = model;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_dieu_hanh, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // sender stays null when no creator is present, and is shown as an empty string below.
        String sender = null, date, content;
        List<String> names = new ArrayList<>();
        List<DieuHanh_Attachment> files;

        if (position == 0) {
            // Row 0 reads DieuHanh_Receiver entries. Ancestor rows read DieuHanh_ReceiverUser
            // instead, because the two model shapes differ.
            if (model.getCreator() != null) sender = model.getCreator().getFullname();
            if (model.getReceiver() != null) {
                for (DieuHanh_Receiver r : model.getReceiver())
                    if (r.getUser() != null) names.add(r.getUser().getFullname());
            }
            // A record that has not been sent yet falls back to its creation date.
            date = model.getSentDate() != null ? model.getSentDate() : model.getCreatedDate();
            content = model.getContent();
            files = model.getAttachment();
            holder.btn_show_options.setVisibility(View.VISIBLE);
            // The button itself is passed as the anchor, so the menu opens next to it.
            holder.btn_show_options.setOnClickListener(v -> {
                if (listener != null) listener.cmdShowMenu(v);
            });
        } else {
            // The offset skips the row-0 record: position 3 reads ancestors index 2.
            DieuHanh_Message message = model.getAncestors().get(position - 1).getMessage();
            // An empty message lets the code below run with every field null, instead of needing a
            // separate branch.
            if (message == null) message = new DieuHanh_Message();
            if (message.getCreator() != null) sender = message.getCreator().getFullname();
            if (message.getReceiver() != null) {
                for (DieuHanh_ReceiverUser r : message.getReceiver())
                    if (r.getUser() != null) names.add(r.getUser().getFullname());
            }
            date = message.getSentDate();
            content = message.getContent();
            files = message.getAttachment();
            // Both visibility and listener are reset because a holder recycled from row 0 would
            // otherwise keep that row's menu button.
            holder.btn_show_options.setVisibility(View.GONE);
            holder.btn_show_options.setOnClickListener(null);
        }

        holder.lbl_title.setText(sender != null ? sender : "");
        // With two receivers the line reads "Đến: A, B". With none it is blank rather than a bare
        // prefix.
        holder.lbl_name.setText(names.isEmpty() ? "" : "Đến: " + TextUtils.join(", ", names));
        holder.txt_date.setText(DateUtils.convertDateServer2(date));
        holder.lbl_detail.setText(Html.fromHtml(content != null ? content : ""));

        // A new attachment adapter is created on every bind, so a recycled row never shows another
        // row's files.
        holder.recyclerView.setAdapter(new TaiLieuDinhKemAdapter(context, files));
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public int getItemCount() {
        // No id means the model is still loading. Returning 0 keeps onBindViewHolder from reading
        // it.
        if (model == null || model.getId() == null) return 0;
        // With 2 ancestors the count is 1 + 2 = 3. A null ancestor list yields only the record's
        // own row.
        return 1 + (model.getAncestors() != null ? model.getAncestors().size() : 0);
    }

    /**
     * Views are looked up once per inflated row and reused on each bind.
     */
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
}
