package net.bravivan.library.swipeMenu.touch;

import android.support.v7.widget.RecyclerView;

/**
 * <p>
 * Item交互策略。
 */
public interface OnItemMovementListener {

    /**
     * 没有任何行为。
     */
    int INVALID = 0;
    /**
     * 可以交互的：向上。
     */
    int UP = 1;
    /**
     * 可以交互的：向下。
     */
    int DOWN = 1 << 1;
    /**
     * 可以交互的：向左。
     */
    int LEFT = 1 << 2;
    /**
     * 可以交互的：向右。
     */
    int RIGHT = 1 << 3;

    /**
     * 拖动或滑动的方向。
     *
     * @param recyclerView recyclerView
     * @param viewHolder   被拖动或者滑动的Item的ViewHolder。
     * @return 允许操作的方向。
     */
    int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    /**
     * @param recyclerView recyclerView
     * @param viewHolder   被拖动或者滑动的Item的ViewHolder。
     * @return 允许操作的方向。
     */
    int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

}
