package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ListView adapter of the search history. It keeps the caller's list, so entries added to it show
 * after notifyDataSetChanged. Tapping a row hands its text to the listener.
 */
public class VanBanSearchAdapter extends BaseAdapter {
    private List<String> data;
    private LayoutInflater layoutInflater;
    private Listener listener;

    public interface Listener {
        void chooseItem(String name);
    }

    public VanBanSearchAdapter(Context context, List<String> data, Listener listener) {
        this.data = data;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        String name = data.get(i);
        ((TextView) view.findViewById(android.R.id.text1)).setText(name);
        // Rebound on every call so a reused row reports the text it now shows.
        view.setOnClickListener(v -> {
            if (listener != null) listener.chooseItem(name);
        });
        return view;
    }
}
