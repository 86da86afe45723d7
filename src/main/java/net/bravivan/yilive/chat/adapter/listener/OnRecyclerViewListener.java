/*
 * Callback contracts for clicks and long clicks on a grouped list. Group callbacks receive the
 * group's view type, its position and the view. Child callbacks also receive the child's position
 * inside its group.
 */
package net.bravivan.yilive.chat.adapter.listener;

import android.view.View;

public interface OnRecyclerViewListener {

    interface OnItemClickListener {
        void onGroupItemClick(int groupViewType, int groupPosition, View view);

        void onChildItemClick(int groupViewType, int groupPosition,
                              int childPosition, View view);
    }

    interface OnItemLongClickListener {
        void onGroupItemLongClick(int groupViewType, int groupPosition,
                                  View view);

        void onChildItemLongClick(int groupViewType, int groupPosition,
                                  int childPosition, View view);
    }
}
