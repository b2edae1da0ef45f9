/*
 * Binds a list of attachment records to list rows, showing each file's name, formatted size and a
 * type icon. getView inflates a row once, stores its views in a ViewHolder kept as the view's tag,
 * and refills those views each time the row is reused. Each row's delete button passes the row's
 * attachment id and the clicked view to the Listener through cmdChooseItem. updateData swaps the
 * whole list and asks the list view to redraw.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.DieuHanh_Attachment;
import vn.alleren.ioffice.util.Utility;

public class DH_TaiLieuDinhKemAdapter extends BaseAdapter {
    private Context context;
    private List<DieuHanh_Attachment> data;
    private LayoutInflater layoutInflater;
    private Listener listener;

    public DH_TaiLieuDinhKemAdapter(Context context, List<DieuHanh_Attachment> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * The list reference is kept as given rather than copied, so later changes to that list appear
     * on the next redraw.
     */
    public void updateData(List<DieuHanh_Attachment> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no rows and getView is not
        // reached.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id names a position, not an attachment, and
        // can point elsewhere after updateData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle; otherwise the tag set below already holds
        // that row's ViewHolder, so findViewById runs only once per inflated row.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_dh_tailieu, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DieuHanh_Attachment temp = data.get(i);

        holder.lbl_title.setText(temp.getFilename());
        // The size is narrowed with intValue before Utility.getStringSize formats it for display.
        holder.lbl_size.setText(Utility.getStringSize(temp.getSize().intValue()));

        // Icons are chosen by exact, case-sensitive match on the full MIME type. A null or other
        // extension keeps icon_doc, set first so a reused row drops its earlier icon.
        holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
        if (temp.getExtension() != null) {
            if (temp.getExtension().equals("application/pdf")) holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_pdf));
            if (temp.getExtension().equals("application/msword")) holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            if (temp.getExtension().equals("application/vnd.ms-excel")) holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            if (temp.getExtension().equals("image/png")) holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
        }

        // The click handler is set again on every bind, so a recycled row reports the id of the
        // attachment it now shows, not the one it showed before.
        holder.btn_delete.setOnClickListener(p -> cmdChooseItem(p, temp.getId()));

        return view;
    }

    private void cmdChooseItem(View view, String id) {
        // With no listener set, delete taps do nothing.
        if (listener != null) {
            listener.ChooseItem(view, id);
        }
    }

    class ViewHolder {
        TextView lbl_title;
        ImageView img;
        TextView lbl_size;
        ImageButton btn_delete;

        public ViewHolder(View view) {
            lbl_title = view.findViewById(R.id.lbl_title);
            img = view.findViewById(R.id.img);
            lbl_size = view.findViewById(R.id.lbl_size);
            btn_delete = view.findViewById(R.id.btn_delete);
        }
    }

    public interface Listener {
        void ChooseItem(View view, String id);
    }
}
