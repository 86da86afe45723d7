/*
 * Draws one live-meeting customer row: the circular avatar, a name, online and signed-in icons,
 * and a delete button. Subclasses supply rows through getCustomer and handle deletion in
 * removeCustomer; the adapter keeps no data. Each bind tags the delete button with the customer's
 * id and makes the adapter its click listener. onClick passes that id to removeCustomer.
 * ManageClientFragment uses this adapter and turns the removal into a kick request.
 */
package net.bravivan.yilive.meeting.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.meeting.entity.Customer;

/**
 * 记录人的列表
 */
public abstract class LiveClientAdapter extends BaseAdapter<LiveClientAdapter.Item> {

    LiveClientAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Item holder, int position) {
        Customer customer = getCustomer(position);
        ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(customer.getHead()), holder.headImageView);
        // A null or empty realName falls back to realStringName, which is shown as is, even if
        // empty.
        if (!TextUtils.isEmpty(customer.getRealName())) {
            holder.nameTextView.setText(customer.getRealName());
        } else {
            holder.nameTextView.setText(customer.getRealStringName());
        }

        // Status 1 shows the online icon with no mask. Any other status shows the other icon and
        // the greyed mask over the avatar.
        if (customer.getStatus() == 1) {
            holder.headMaskView.setVisibility(View.GONE);
            holder.stateImageView.setImageResource(R.mipmap.icon_live_online);
        } else {
            holder.headMaskView.setVisibility(View.VISIBLE);
            holder.stateImageView.setImageResource(R.mipmap.icon_live_inline);
        }
        // true表示签到
        holder.signImageView.setImageResource(customer.isType() ? R.mipmap.icon_live_sign : R.mipmap.icon_live_unsign);

        // The tag and listener are re-applied on each bind, because recycled holders would
        // otherwise keep the previous customer's id.
        holder.deleteButton.setTag(customer.getId());
        holder.deleteButton.setOnClickListener(this);

    }

    @SuppressLint("InflateParams")
    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so its root layout params are not applied by the
        // list. The lint warning is suppressed for that.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_client, null));
    }

    @Override
    public void onClick(View v) {
        // The tag set in bindItem is read back as the customer's id. Other views are ignored.
        if (v.getId() == R.id.customer_delete) {
            removeCustomer((String) v.getTag());
        }
    }


    @Override
    public void onItemClick(int position) {

    }

    /**
     * 删除客户
     */
    public abstract void removeCustomer(String id);

    public abstract Customer getCustomer(int position);


    /**
     * Caches the six child views of one row when it is inflated.
     */
    public static class Item extends BaseAdapter.Item {

        private ImageView headImageView;
        private View headMaskView;
        private TextView nameTextView;
        private ImageView stateImageView;
        private ImageView signImageView;
        private TextView deleteButton;

        public Item(Context context, View view) {
            super(context, view);
            headImageView = (ImageView) view.findViewById(R.id.customer_head);
            headMaskView = view.findViewById(R.id.customer_head_mask);
            nameTextView = (TextView) view.findViewById(R.id.customer_name);
            stateImageView = (ImageView) view.findViewById(R.id.customer_state);
            signImageView = (ImageView) view.findViewById(R.id.customer_sign);
            deleteButton = (TextView) view.findViewById(R.id.customer_delete);
        }
    }
}
