/*
 * Lists customer labels, each with its name and the number of customers under it, taking the label
 * for each position from the subclass through geClienteleLabel.
 */
package net.bravivan.yilive.clientele.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.model.ClienteleLabel;

/**
 * Project: yilive
 * <p/>
 * 客户标签列表
 */
public abstract class LabelAdapter extends BaseAdapter<LabelAdapter.Item> {


    public LabelAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Item holder, int position) {
        ClienteleLabel item = geClienteleLabel(position);
        holder.mLabelName.setText(item.getLabelName());
        // The count is wrapped in parentheses, so a label with 5 customers shows "(5)".
        holder.mLabelNum.setText("(" + item.getCustomerCount() + ")");
    }

    public abstract ClienteleLabel geClienteleLabel(int position);

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout is used for all rows; viewType is not consulted.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_clientele_label, null));
    }

    public static class Item extends BaseAdapter.Item {

        private TextView mLabelName;
        private TextView mLabelNum;

        public Item(Context context, View itemView) {
            super(context, itemView);
            mLabelName = (TextView) itemView.findViewById(R.id.tv_label_name);
            mLabelNum = (TextView) itemView.findViewById(R.id.tv_label_num);
        }
    }
}
