/*
 * Lists the attachments of a DieuHanh item, and each row shows the file's name and an icon picked
 * from its extension field. The adapter has no listener and no updateData, so rows change only
 * when the caller edits the list it passed in and then notifies.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.model.DieuHanh_Attachment;

public class TaiLieuDinhKemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<DieuHanh_Attachment> data;

    public TaiLieuDinhKemAdapter(Context context, List<DieuHanh_Attachment> data) {
        this.context = context;
        this.data = data;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated against the parent without being attached, so RecyclerView adds them
        // itself and the layout's params still apply.
        View view = mLayoutInflater.inflate(R.layout.item_file_dinhkem, parent, false);
        return new TaiLieuDinhKemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only called for positions below getItemCount, so a null list never reaches this line.
        DieuHanh_Attachment d = data.get(position);

        ((ViewHolder) holder).lbl_ten.setText(d.getFilename());

        // The extension field is compared as an exact, case-sensitive MIME type string. PDF gets
        // icon_pdf, while Word, Excel and PNG all use icon_doc. Any other value, or null, keeps
        // icon_doc, set first so a reused holder drops its earlier icon.
        ((ViewHolder) holder).img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
        if (d.getExtension() != null) {
            if (d.getExtension().equals("application/pdf")) {
                ((ViewHolder) holder).img.setImageDrawable(context.getDrawable(R.drawable.icon_pdf));
            }
            if (d.getExtension().equals("application/msword")) {
                ((ViewHolder) holder).img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
            if (d.getExtension().equals("application/vnd.ms-excel")) {
                ((ViewHolder) holder).img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
            if (d.getExtension().equals("image/png")) {
                ((ViewHolder) holder).img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }


    /**
     * Looks up the icon and name views once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView lbl_ten;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            lbl_ten = itemView.findViewById(R.id.lbl_ten);
        }
    }
}
