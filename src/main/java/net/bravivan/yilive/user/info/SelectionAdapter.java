/*
 * Shows a fixed array of strings as a list and highlights the entries that a subclass reports
 * through isSelected; subclasses also handle clicks.
 */
package net.bravivan.yilive.user.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.yilive.R;

/**
 * 选择列表
 */

public abstract class SelectionAdapter extends BaseAdapter<SelectionAdapter.Item> {

    /**
     * Must be non-null, since getItemCount reads its length; SelectionFragment puts an empty array
     * in place of a missing one.
     */
    private String[] data;

    protected SelectionAdapter(Context context, String[] data) {
        super(context);
        this.data = data;
    }

    public abstract boolean isSelected(String selection);

    @Override
    public void bindItem(Item item, int position) {
        String s = data[position];
        item.textView.setText(s);
        // Selected entries are drawn in "#ff7200" and all others in "#555555"; isSelected is asked
        // again on every bind.
        item.textView.setTextColor(Color.parseColor(isSelected(s) ? "#ff7200" : "#555555"));
    }

    @SuppressLint("InflateParams")
    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params on the item's root are not applied; that is
        // the lint warning suppressed above.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_selection, null));
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    /**
     * Holds the item's text view, looked up once when the holder is created.
     */
    public static class Item extends BaseAdapter.Item {
        private TextView textView;

        public Item(Context context, View itemView) {
            super(context, itemView);
            textView = (TextView) itemView.findViewById(R.id.selection_text);
        }
    }

}
