/*
 * Lists labels with a check mark each so several can be picked, for example for batch removal. The
 * check icon mirrors the label's checked flag from geClienteleLabel, and a row tap only forwards
 * the position to setSelect. The subclass has to flip the flag and refresh the list for the icon
 * to change.
 */
package net.bravivan.yilive.clientele.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.model.ClienteleLabel;

/**
 * Project: yilive
 * <p/>
 * 添加批量删除标签列表
 */
public abstract class LabelSelectAdapter extends BaseAdapter<LabelSelectAdapter.Item> {


    public LabelSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Item holder, int position) {
        ClienteleLabel item = geClienteleLabel(position);
        holder.mLabelName.setText(item.getLabelName());
        // Both states set an icon explicitly so a recycled row never keeps the previous label's
        // check state.
        if (item.isChecked()) {
            holder.checked.setImageResource(R.mipmap.icon_phone_check);
        } else {
            holder.checked.setImageResource(R.mipmap.icon_phone_unchecked);
        }

    }

    public abstract ClienteleLabel geClienteleLabel(int position);

    @Override
    public void onItemClick(int position) {
        // No redraw happens here; the row changes only after the subclass updates the label and
        // notifies the adapter.
        setSelect(position);
    }

    public abstract void setSelect(int position);

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every label row uses the same layout; viewType is not consulted.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_clientele_select_label, null));
    }

    public static class Item extends BaseAdapter.Item {
        private ImageView checked;
        private TextView mLabelName;

        public Item(Context context, View itemView) {
            super(context, itemView);
            mLabelName = (TextView) itemView.findViewById(R.id.tv_label_name);
            checked = (ImageView) itemView.findViewById(R.id.iv_user_item_check);
        }
    }
}
