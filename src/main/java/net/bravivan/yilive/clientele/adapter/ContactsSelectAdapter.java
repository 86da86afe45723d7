/*
 * Shows contacts for picking, each with name, phone, avatar and a check mark, using the subclass's
 * geClientele for data. A contact marked selected always shows the check mark and the "added"
 * text, whatever its checked flag; otherwise the check mark follows the checked flag and the text
 * is hidden. Tapping a row only forwards the position to setSelect, so the subclass must change
 * the model and refresh the list itself.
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
 * 通讯录列表
 */
public abstract class ContactsSelectAdapter extends BaseAdapter<ContactsSelectAdapter.Item> {

    public ContactsSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Item h, int position) {
        ClienteleCustomer item = geClientele(position);
        h.tvTitle.setText(item.getNickName());
        h.tvPhone.setText(item.getCustomerPhone());
        // The placeholder is set first so a recycled row whose contact has no avatar does not keep
        // the previous contact's image.
        h.icon.setImageResource(R.drawable.shape_rec_f2f2f2_corner);
        // Selected wins over checked: a selected contact shows the check icon even if isChecked is
        // false, and it cannot be shown unchecked.
        if (item.isSelected()) {
            h.checked.setImageResource(R.mipmap.icon_phone_check);
            h.tvAdd.setVisibility(View.VISIBLE);
        } else {
            h.tvAdd.setVisibility(View.GONE);
            if (item.isChecked()) {
                h.checked.setImageResource(R.mipmap.icon_phone_check);
            } else {
                h.checked.setImageResource(R.mipmap.icon_phone_unchecked);
            }
        }
        // The image is only loaded when a head value exists; with an empty one the placeholder
        // from above stays.
        if (!TextUtils.isEmpty(item.getHead()))
            ImageLoadUtils.loadImage(getContext(),item.getHead(),h.icon);
    }

    public abstract ClienteleCustomer geClientele(int position);

    public abstract void setSelect(int position);

    @Override
    public void onItemClick(int position) {
        // Nothing here redraws the row, so the check icon changes only once the subclass updates
        // the contact and notifies the adapter.
        setSelect(position);
    }

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_contacts_select, null));
    }

    public static class Item extends BaseAdapter.Item {

        TextView tvTitle, tvPhone, tvAdd;
        ImageView checked, icon;

        public Item(Context context, View itemView) {
            super(context, itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_user_item_name);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_user_item_phone);
            tvAdd = (TextView) itemView.findViewById(R.id.tv_added);
            checked = (ImageView) itemView.findViewById(R.id.iv_user_item_check);
            icon = (ImageView) itemView.findViewById(R.id.iv_user_item_icon);
        }
    }
}
