/*
 * Shows a label's customers in a list whose first two slots are fixed "add customer" and "remove
 * customer" buttons, with customers from position 2 onward. getItemViewType sorts positions into
 * these three kinds, and both binding and clicks switch on it. A delete-mode flag, toggled by
 * tapping the remove button, shows a delete badge on every customer and turns a customer tap into
 * remove instead of showDetail. Customer indexes passed to the subclass are always the position
 * minus 2.
 */
package net.bravivan.yilive.clientele.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;

/**
 * Project: yilive
 * <p/>
 * 添加删除客户至标签列表适配器
 */
public abstract class LabelAddAdapter extends BaseAdapter<LabelAddAdapter.Item> {
    /**
     * View-type codes returned by getItemViewType: slot 0 is add, slot 1 is remove, everything
     * else is a customer.
     */
    private final static int LABLE_ADD = 1;
    private final static int LABLE_DEL = 2;
    private final static int LABLE_ICON = 3;

    /**
     * Delete mode; it stays on after a removal until the remove button is tapped again.
     */
    private boolean isDel = false;

    public LabelAddAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Item holder, int position) {
        switch (getItemViewType(position)) {
            case LABLE_ADD:
                holder.mIvIcon.setImageResource(R.mipmap.icon_label_adds);
                holder.mIvDel.setVisibility(View.GONE);
                holder.mTvName.setText("添加客户");
                break;
            case LABLE_DEL:
                holder.mIvIcon.setImageResource(R.mipmap.icon_label_del);
                holder.mIvDel.setVisibility(View.GONE);
                holder.mTvName.setText("移除客户");
                break;
            case LABLE_ICON:
                // Shifts past the two fixed slots, so list position 2 becomes customer index 0;
                // the shifted value is also what goes into the badge tag below.
                position -= 2;
                ClienteleCustomer clienteleCustomer = getClienteleCustomer(position);
                // Falls back to the shorter customer name when the nickname is empty, so the label
                // never shows a blank where another name exists.
                if (TextUtils.isEmpty(clienteleCustomer.getNickName())) {
                    holder.mTvName.setText(clienteleCustomer.getMiniCustomerName());
                } else {
                    holder.mTvName.setText(clienteleCustomer.getNickName());
                }
                if (isDel) {
                    holder.mIvDel.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvDel.setVisibility(View.GONE);
                }
                // Stores the customer index, not the list position, on the delete badge; no
                // listener is attached to it here.
                holder.mIvDel.setTag(position);
                ImageLoadUtils.loadImage(getContext(), clienteleCustomer.getHead(), holder.mIvIcon);
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        switch (getItemViewType(position)) {
            case LABLE_ADD:
                add();
                break;
            case LABLE_DEL:
                // Toggling the mode then refreshing every row makes all delete badges appear or
                // disappear together, since bindItem reads isDel for each customer row.
                isDel = !isDel;
                notifyDataSetChanged();
                break;
            case LABLE_ICON:
                if (isDel) {
                    // The same two-slot offset as in bindItem, so remove and showDetail receive
                    // customer indexes, for example tapping position 4 removes index 2.
                    remove(position - 2);
                } else {
                    showDetail(position - 2);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Passes every click straight to the base class; this adapter adds no handling of its own.
        super.onClick(v);
    }

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three row kinds share one layout; bindItem sets the icon, text and badge to tell
        // them apart.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_label_image_add, null));
    }

    /**
     * 添加客户
     */
    public abstract void add();

    /**
     * 客户详情
     */
    public abstract void showDetail(int position);


    /**
     * 删除客户
     */
    public abstract void remove(int index);


    /**
     * 获取客户对象
     */
    public abstract ClienteleCustomer getClienteleCustomer(int position);

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are reserved no matter how many customers there are, so even an empty
        // customer list shows the two buttons if the item count covers them.
        if (position == 0) {
            return LABLE_ADD;
        } else if (position == 1) {
            return LABLE_DEL;
        } else {
            return LABLE_ICON;
        }
    }

    public static class Item extends BaseAdapter.Item {
        private ImageView mIvIcon;
        private ImageView mIvDel;
        private TextView mTvName;

        public Item(Context context, View itemView) {
            super(context, itemView);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_label_image);
            mIvDel = (ImageView) itemView.findViewById(R.id.iv_label_del);
            mTvName = (TextView) itemView.findViewById(R.id.tv_label_text);
        }
    }
}
