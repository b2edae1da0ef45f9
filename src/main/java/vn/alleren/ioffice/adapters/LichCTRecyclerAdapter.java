/*
 * Renders work-schedule entries (LichCongTac) as cards showing the start time, the content, a
 * location and a participant list, the last two taken from the entry's key/value "other" pairs.
 * Participant lists of three or more are collapsed behind a toggle that flips the entry's bExpand
 * flag and rebinds only that row. The update and delete buttons show only when the entry's creator
 * id matches the current user id, which is read once in the constructor, and their clicks pass the
 * entry id to the Listener.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.LichCongTac;
import vn.alleren.ioffice.model.LichCongTac_Other;
import vn.alleren.ioffice.util.DateUtils;

public class LichCTRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<LichCongTac> data;
    /**
     * Fixed at construction from the app-wide current user, so a later change of user is not seen
     * by this adapter.
     */
    private String creator = "";

    public interface Listener {
        void cmdDelete(String id);
        void cmdUpdate(String id);
    }

    private Listener listener;

    public LichCTRecyclerAdapter(Context context, List<LichCongTac> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;
        // App.getInstance().dataManager.curUser must already be set when the adapter is created.
        this.creator = App.getInstance().dataManager.curUser.getId();
    }

    public void updateData(List<LichCongTac> data) {
        // Replaces the list reference and rebinds all rows. Expand state is stored on the model
        // objects, so new objects start collapsed unless bExpand is already set on them.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lichcongtac, parent, false);
        return new LichCTRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Every label and every button's visibility is set on each bind, because the holder may
        // still show another entry's values.
        LichCongTac model = data.get(position);

        // Set Thời gian
        ((ViewHolder) holder).lbl_time.setText(DateUtils.convertDateServer3(model.getTime().getFrom()));

        // Set nội dung
        ((ViewHolder) holder).lbl_noidung.setText(model.getContent());

        // Cleared first: a recycled row would keep the location and participants it showed before.
        ((ViewHolder) holder).lbl_diadiem.setText("");
        ((ViewHolder) holder).lbl_thanhphan.setText("");
        ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.GONE);
        ((ViewHolder) holder).btn_more_user.setVisibility(View.GONE);

        // Set địa điểm
        if (model.other.size() > 0) {
            // Each "dia-diem" pair overwrites the label, so when there are several the last one
            // wins. When there are none, the label stays empty from the reset above.
            for (LichCongTac_Other other : model.other) {
                // Keys are matched exactly, case included.
                if (other.getKey().equals("dia-diem")) {
                    ((ViewHolder) holder).lbl_diadiem.setText(other.getValue());
                }
            }
        }

        // Set thành phần
        if (model.other.size() > 0) {
            // Holds the values of all "thanh-phan" pairs, in list order.
            List<String> arr_thanhphan = new ArrayList<>();
            for (LichCongTac_Other other : model.other) {
                if (other.getKey().equals("thanh-phan")) {
                    arr_thanhphan.add(other.getValue());
                }
            }
            if (!arr_thanhphan.isEmpty()) {
                // Participants are joined with HTML line breaks and rendered through
                // Html.fromHtml, so each one shows on its own line.
                String data = arr_thanhphan.get(0);

                // With one or two participants everything is shown and no toggle appears; for
                // example, ["A","B"] gives "A<br/>B".
                if (arr_thanhphan.size() < 3) {
                    ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.GONE);
                    ((ViewHolder) holder).btn_more_user.setVisibility(View.GONE);
                    for (int i = 1; i < arr_thanhphan.size(); i++)
                        data += "<br/>" + arr_thanhphan.get(i);
                }
                else {
                    ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).btn_more_user.setVisibility(View.VISIBLE);
                    // Example with five participants: when collapsed, the card shows the first two
                    // names and a "+3" badge; when expanded, it shows all five names and the up
                    // icon, and the badge is hidden.
                    if (model.bExpand) {
                        ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.GONE);
                        ((ViewHolder) holder).btn_more_user.setImageDrawable(context.getDrawable(R.drawable.icon_tam_giac_up));
                        for (int i = 1; i < arr_thanhphan.size(); i++)
                            data += "<br/>" + arr_thanhphan.get(i);
                    } else {
                        ((ViewHolder) holder).lbl_n_more_user.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).lbl_n_more_user.setText("+" + String.valueOf(arr_thanhphan.size() - 2));
                        ((ViewHolder) holder).btn_more_user.setImageDrawable(context.getDrawable(R.drawable.icon_more_user));
                        // The collapsed view shows exactly the first two entries, which matches
                        // the size - 2 count in the badge.
                        data += "<br/>" + arr_thanhphan.get(1);
                    }
                }
                ((ViewHolder) holder).lbl_thanhphan.setText(Html.fromHtml(data));
            }
        }

        // Click More Member
        ((ViewHolder) holder).btn_more_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state lives on the model, so it survives recycling, and notifyItemChanged
                // rebinds only this row so the new text and icon appear.
                model.bExpand = !model.bExpand;
                notifyItemChanged(position);
            }
        });

        ((ViewHolder) holder).btn_xoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is only reported to the listener; the adapter itself does not remove
                // it from data.
                cmdDelete(model.getId());
            }
        });

        ((ViewHolder) holder).btn_cap_nhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdUpdate(model.getId());
            }
        });

        // Hiện/ẩn button Edit & Delete theo người tạo
        if (model.getCreator().getId().equals(creator)){
            ((ViewHolder) holder).btn_cap_nhat.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).btn_xoa.setVisibility(View.VISIBLE);
        }
        else {
            ((ViewHolder) holder).btn_cap_nhat.setVisibility(View.GONE);
            ((ViewHolder) holder).btn_xoa.setVisibility(View.GONE);
        }
    }

    /**
     * Both helpers ignore the click when no listener was given.
     */
    private void cmdDelete(String idLichCongTac) {
        if (listener != null) listener.cmdDelete(idLichCongTac);
    }

    private void cmdUpdate(String idLichCongTac) {
        if (listener != null) listener.cmdUpdate(idLichCongTac);
    }

    @Override
    public int getItemCount() {
        // data must be non-null, since its size is read directly.
        return data.size();
    }

    /**
     * Holds the row's views, looked up once per inflated layout, so binding makes no findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lbl_time;
        TextView lbl_noidung;
        TextView lbl_thanhphan;
        TextView lbl_n_more_user;
        ImageButton btn_more_user;
        TextView lbl_diadiem;
        ImageButton btn_cap_nhat;
        ImageButton btn_xoa;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lbl_time = itemView.findViewById(R.id.lbl_time);
            lbl_noidung = itemView.findViewById(R.id.lbl_noidung);
            lbl_thanhphan = itemView.findViewById(R.id.lbl_thanhphan);
            lbl_n_more_user = itemView.findViewById(R.id.lbl_n_more_user);
            btn_more_user = itemView.findViewById(R.id.btn_more_user);
            lbl_diadiem = itemView.findViewById(R.id.lbl_diadiem);
            btn_cap_nhat = itemView.findViewById(R.id.btn_cap_nhat);
            btn_xoa = itemView.findViewById(R.id.btn_xoa);
        }
    }
}
