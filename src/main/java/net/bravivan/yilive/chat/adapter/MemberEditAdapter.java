/*
 * Binds a member editor in which each position is an add tile, a remove tile or a member avatar,
 * chosen by getItemViewType matching the LABLE_ constants. Tapping the remove tile flips the isDel
 * flag and rebinds every row, so member tiles show or hide their delete badge. While that mode is
 * on, tapping a member calls remove; otherwise it calls showDetail. Subclasses supply members
 * through getGroupBean and carry out the add, remove and detail actions, while this class only
 * binds views and routes clicks.
 */
package net.bravivan.yilive.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.bean.GroupBean;

public abstract class MemberEditAdapter extends BaseAdapter<MemberEditAdapter.Item> {

    /**
     * Delete mode is changed only by tapping the remove tile. While it is true, member tiles show
     * the badge and taps remove members instead of opening details.
     */
    private boolean isDel = false;
    /**
     * View types expected from getItemViewType. Any other type binds nothing and ignores clicks,
     * since neither switch has a default.
     */
    public static final int LABLE_ADD = 1;
    public static final int LABLE_DEL = 2;
    public static final int LABLE_ICON = 3;

    public MemberEditAdapter(Context context) {
        super(context);
    }

    /**
     * Caches the icon, delete badge and name views of the shared item layout.
     */
    public static class Item extends BaseAdapter.Item {
        private ImageView mIvIcon;
        private ImageView mIvDel;
        private TextView mTvName;

        public Item(Context context, View view) {
            super(context, view);
            mIvIcon = (ImageView) view.findViewById(R.id.iv_label_image);
            mIvDel = (ImageView) view.findViewById(R.id.iv_label_del);
            mTvName = (TextView) view.findViewById(R.id.tv_label_text);
        }
    }

    @Override
    public void bindItem(Item item, int position) {
        // Each case sets the badge visibility explicitly because recycled views may carry the
        // previous row's state.
        switch (getItemViewType(position)) {
            case LABLE_ADD:
                item.mIvIcon.setImageResource(R.mipmap.icon_label_adds);
                item.mIvDel.setVisibility(View.GONE);
                item.mTvName.setText("添加成员");
                break;
            case LABLE_DEL:
                item.mIvIcon.setImageResource(R.mipmap.icon_label_del);
                item.mIvDel.setVisibility(View.GONE);
                item.mTvName.setText("移除成员");
                break;
            case LABLE_ICON:
                // The raw adapter position is passed, so getGroupBean must map it to a member
                // itself.
                GroupBean groupBean = getGroupBean(position);
                item.mTvName.setText(groupBean.getRealName());
                if (isDel) {
                    item.mIvDel.setVisibility(View.VISIBLE);
                } else {
                    item.mIvDel.setVisibility(View.GONE);
                }
                item.mIvDel.setTag(position);
                ImageLoadUtils.loadImage(getContext(), groupBean.getUserhead(), item.mIvIcon);
                break;
        }
    }

    @Override
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all three view types, and bindItem makes them look different.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_label_image_add, null));
    }

    public abstract GroupBean getGroupBean(int position);

    @Override
    public void onItemClick(int position) {
        switch (getItemViewType(position)) {
            case LABLE_ADD:
                add();
                break;
            case LABLE_DEL:
                // Rebinding every row after the toggle makes all member badges follow the new mode
                // at once.
                isDel = !isDel;
                notifyDataSetChanged();
                break;
            case LABLE_ICON:
                // For example, a tap on a member at position 3 calls remove(3) in delete mode and
                // showDetail(3) otherwise.
                if (isDel) {
                    remove(position);
                } else {
                    showDetail(position);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Called from onItemClick with the tapped adapter position.
     */
    public abstract void remove(int position);

    public abstract void add();

    public abstract void showDetail(int position);
}
