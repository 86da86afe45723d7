/*
 * Renders each customer as a row with avatar, nickname, phone, a label icon and a "more" button,
 * pulling the customer for each position from the subclass through getCustomer. A single flag
 * passed at construction picks the same label icon for every row. Taps on the "more" button come
 * back to this adapter as the click listener, which reads the row position stored on the button
 * and hands it to clickMore; other clicks go to the base class.
 */
package net.bravivan.yilive.clientele.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.view.RoundImageView;

/**
 * Project: yilive
 * <p/>
 * 通讯录项适配器
 */
public abstract class ClienteleCustomerAdapter extends BaseAdapter<ClienteleCustomerAdapter.Item> {
    /**
     * Fixed for the adapter's lifetime; true selects the active label icon for all rows, false the
     * inactive one.
     */
    private boolean isActive;

    public ClienteleCustomerAdapter(Context context, boolean isActive) {
        super(context);
        this.isActive = isActive;
    }

    @Override
    public void bindItem(Item holder, int position) {
        // The subclass owns the customer list; this adapter only reads from it per position.
        ClienteleCustomer item = getCustomer(position);
        holder.mTvUsername.setText(item.getNickName());
        holder.mTvUserPhone.setText(item.getCustomerPhone());
        if (isActive) {
            holder.mIvLable.setImageResource(R.mipmap.icon_lable_active);
        } else {
            holder.mIvLable.setImageResource(R.mipmap.icon_label_unactive);
        }
        ImageLoadUtils.loadImage(getContext(), item.getHead(), holder.mRoundImage);
        // The position is stored on the button so the shared click handler can tell which row was
        // tapped; it is rewritten on every bind because recycled rows change position.
        holder.mIvMore.setTag(position);
        // The adapter itself is the listener, so all "more" buttons route through onClick below.
        holder.mIvMore.setOnClickListener(this);
    }

    public abstract ClienteleCustomer getCustomer(int position);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_client_more:
                // The tag was set from an int in bindItem, so the cast unboxes it back to the row
                // position, for example 3 for the fourth row.
                clickMore((int) v.getTag());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    public abstract void clickMore(int position);

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout regardless of view type or the active flag; only the
        // label image differs.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_contacts_unactive, null));
    }

    public static class Item extends BaseAdapter.Item {
        private RoundImageView mRoundImage;
        private TextView mTvUsername;
        private TextView mTvUserPhone;
        private ImageView mIvLable;
        private ImageView mIvMore;

        public Item(Context context, View itemView) {
            super(context, itemView);
            mRoundImage = (RoundImageView) itemView.findViewById(R.id.iv_user_item_icon);
            mTvUsername = (TextView) itemView.findViewById(R.id.tv_user_item_name);
            mTvUserPhone = (TextView) itemView.findViewById(R.id.tv_user_item_phone);
            mIvLable = (ImageView) itemView.findViewById(R.id.iv_client_label);
            mIvMore = (ImageView) itemView.findViewById(R.id.iv_client_more);
        }
    }
}
