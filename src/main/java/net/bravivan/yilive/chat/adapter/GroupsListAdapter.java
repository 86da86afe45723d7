/*
 * Shows a two-level expandable list in which each header row shows a GroupDescBean's title and
 * count, and each child row shows a GroupBean's round avatar and name. The RecyclerViewData list
 * goes to the base adapter. This subclass only inflates the two row layouts, wraps both in
 * GroupViewHolder, fills in their views, and swaps the header's open or closed icon when a group
 * expands or collapses.
 */
package net.bravivan.yilive.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.adapter.holder.GroupViewHolder;
import net.bravivan.yilive.chat.bean.GroupBean;
import net.bravivan.yilive.chat.bean.GroupDescBean;
import net.bravivan.yilive.chat.bean.base.RecyclerViewData;

public class GroupsListAdapter extends BaseRecyclerViewAdapter<GroupDescBean, GroupBean, GroupViewHolder> {

    private LayoutInflater mInflater;
    private Context ctx;

    public GroupsListAdapter(Context context, List<RecyclerViewData> list) {
        super(context, list);
        mInflater = LayoutInflater.from(context);
        ctx = context;
    }

    @Override
    public void onBindGroupHolder(GroupViewHolder holder, int groupPosition, int flatPosition, GroupDescBean bean) {
        holder.tvGroupTitle.setText(bean.getTitle());
        // Concatenating with an empty string turns the count into text. A bare int passed to
        // setText would instead be read as a string resource id.
        holder.tvGroupNum.setText("" + bean.getNum());
    }

    @Override
    protected void collapseGroup(GroupViewHolder holder) {
        // The base handling runs first. This override only adds the matching icon.
        super.collapseGroup(holder);
        holder.tvGroupExpand.setImageResource(R.drawable.icon_group_close);
    }

    @Override
    protected void expandGroup(GroupViewHolder holder) {
        super.expandGroup(holder);
        holder.tvGroupExpand.setImageResource(R.drawable.icon_group_open);
    }

    @Override
    public void onBindChildpHolder(GroupViewHolder holder, int groupPosition, int childPosition, int flatPosition,
                                   GroupBean bean) {
        ImageLoadUtils.loadCircleImage(ctx, bean.getGrouphead(), holder.tvChildIcon);
        holder.tvChildName.setText(bean.getGroupName());
    }

    @Override
    public View getGroupView(ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false lets the row take the parent's layout params,
        // while the RecyclerView still attaches it.
        return mInflater.inflate(R.layout.item_group_parent_layout, viewGroup, false);
    }

    @Override
    public View getChildView(ViewGroup viewGroup) {
        return mInflater.inflate(R.layout.item_group_child_layout, viewGroup, false);
    }

    @Override
    public GroupViewHolder createRealViewHolder(Context context, View view, int viewType) {
        // Header and child rows share one holder class, told apart by viewType.
        return new GroupViewHolder(context, view, viewType);
    }

    @Override
    public boolean canExpandAll() {
        return true;
    }
}
