/*
 * Draws one customer row: the circular avatar, the name, an online or offline label followed by
 * the phone number, and a delete button. The adapter holds no list itself. Subclasses supply rows
 * through getCustomer and handle deletion in removeCustomer. The delete button carries the
 * customer's id as its tag, with the adapter as its click listener. onClick reads the tag back and
 * passes it to removeCustomer.
 */
package net.bravivan.yilive.meeting.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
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
public abstract class CustomerAdapter extends BaseAdapter<CustomerAdapter.Item> {

    CustomerAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Item holder, int position) {
        Customer customer = getCustomer(position);
        ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(customer.getHead()), holder.headImageView);
        holder.nameTextView.setText(customer.getRealName());
        // Only status 1 counts as online: the avatar mask is hidden and the label is orange. Any
        // other value shows the mask and a grey offline label. The phone is appended by string
        // concatenation, so a null phone prints as "null".
        if (customer.getStatus() == 1) {
            holder.headMaskView.setVisibility(View.GONE);
            holder.stateTextView.setText(Html.fromHtml("<font color = \"#ff7200\">[当前在线]</font>"+customer.getPhone()));
        } else {
            holder.headMaskView.setVisibility(View.VISIBLE);
            holder.stateTextView.setText(Html.fromHtml("<font color = \"#cccccc\">[当前离线]</font>"+customer.getPhone()));
        }
        // The tag and listener are reset on every bind, because holders are reused across
        // positions. The tag must be a String for the cast in onClick.
        holder.deleteButton.setTag(customer.getId());
        holder.deleteButton.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the XML root's layout params are not resolved
        // against the list. The lint suppression covers that.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_customer, null));
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is acted on. Clicks from any other view with this listener are
        // ignored.
        if (v.getId() == R.id.customer_delete) {
            removeCustomer((String) v.getTag());
        }
    }


    /**
     * Tapping the row itself does nothing.
     */
    @Override
    public void onItemClick(int position) {

    }

    /**
     * 删除客户
     */
    public abstract void removeCustomer(String id);

    public abstract Customer getCustomer(int position);


    /**
     * Looks up the row's child views once per inflated row, so binding does not search the
     * hierarchy again.
     */
    public static class Item extends BaseAdapter.Item {

        private ImageView headImageView;
        private View headMaskView;
        private TextView nameTextView;
        private TextView stateTextView;
        private TextView deleteButton;

        public Item(Context context, View view) {
            super(context, view);
            headImageView = (ImageView) view.findViewById(R.id.customer_head);
            headMaskView = view.findViewById(R.id.customer_head_mask);
            nameTextView = (TextView) view.findViewById(R.id.customer_name);
            stateTextView = (TextView) view.findViewById(R.id.customer_state);
            deleteButton = (TextView) view.findViewById(R.id.customer_delete);
        }
    }
}
