package net.bravivan.yilive.chat.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of an expandable list row. A row is either a group (header) row or a child row; the
 * subclass names the view of each kind that takes the clicks.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE_PARENT = 1;
    public static final int VIEW_TYPE_CHILD = 2;

    public final Context context;
    public final int viewType;
    /**
     * The clickable view of a group row, or null in a child row.
     */
    public final View groupView;
    /**
     * The clickable view of a child row, or null in a group row.
     */
    public final View childView;

    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.context = context;
        this.viewType = viewType;
        groupView = itemView.findViewById(getGroupViewResId());
        childView = itemView.findViewById(getChildViewResId());
    }

    public abstract int getGroupViewResId();

    public abstract int getChildViewResId();
}
