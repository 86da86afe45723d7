/*
 * View holder for a grouped list row that can be a group header or a child. The constructor looks
 * up both sets of views in the same item view. The two overrides give the base class the ids of
 * the group and child containers.
 */
package net.bravivan.yilive.chat.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.yilive.R;

public class GroupViewHolder extends BaseViewHolder {

    public TextView tvGroupTitle;
    public ImageView tvGroupExpand;
    public TextView tvGroupNum;


    public TextView tvChildName;
    public ImageView tvChildIcon;

    /**
     * findViewById returns null for any id that the inflated layout lacks, so the fields for the
     * half a row does not use stay null.
     */
    public GroupViewHolder(Context context, View itemView, int adapterType) {
        super(context, itemView, adapterType);
        tvGroupTitle = (TextView) itemView.findViewById(R.id.item_group_tv_title);
        tvGroupNum = (TextView) itemView.findViewById(R.id.item_group_tv_num);
        tvGroupExpand = (ImageView) itemView.findViewById(R.id.item_group_iv_expand);


        tvChildName = (TextView) itemView.findViewById(R.id.item_group_ci_name);
        tvChildIcon = (ImageView) itemView.findViewById(R.id.item_group_ci_icon);

    }

    @Override
    public int getGroupViewResId() {
        return R.id.lin_group;
    }

    @Override
    public int getChildViewResId() {
        return R.id.lin_child;
    }

}
