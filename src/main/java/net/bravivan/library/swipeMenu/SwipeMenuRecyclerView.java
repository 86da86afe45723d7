/*
 * Attaches an ItemTouchHelper with its own callback in the constructor; that callback reads the
 * listener fields and the drag flag on each gesture, so the setters may be called at any time. A
 * long press starts a drag only when enabled. Each step of a drag asks the OnItemMoveListener,
 * whose answer decides whether the item moves, and selection changes are forwarded to the
 * OnItemStateChangedListener. Without a movement listener, the allowed directions follow the
 * layout manager.
 */
package net.bravivan.library.swipeMenu;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import net.bravivan.library.swipeMenu.touch.OnItemMoveListener;
import net.bravivan.library.swipeMenu.touch.OnItemMovementListener;
import net.bravivan.library.swipeMenu.touch.OnItemStateChangedListener;

/**
 * RecyclerView whose items can be reordered by a long-press drag. Moves are reported to the
 * {@link OnItemMoveListener}, which changes the data; the {@link OnItemMovementListener} may limit
 * the directions each item moves in.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /**
     * Off by default, so nothing is dragged until setLongPressDragEnabled(true) is called.
     */
    private boolean mLongPressDragEnabled;
    private OnItemMoveListener mOnItemMoveListener;
    private OnItemMovementListener mOnItemMovementListener;
    private OnItemStateChangedListener mOnItemStateChangedListener;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the touch helper is attached exactly once
     * whichever constructor is used.
     */
    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new ItemTouchHelper(new TouchCallback()).attachToRecyclerView(this);
    }

    public void setLongPressDragEnabled(boolean enabled) {
        mLongPressDragEnabled = enabled;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        mOnItemMoveListener = listener;
    }

    public void setOnItemMovementListener(OnItemMovementListener listener) {
        mOnItemMovementListener = listener;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        mOnItemStateChangedListener = listener;
    }

    private class TouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            if (mOnItemMovementListener != null) {
                // A movement listener replaces the defaults entirely, including any swipe flags it
                // returns.
                return makeMovementFlags(mOnItemMovementListener.onDragFlags(recyclerView, viewHolder),
                        mOnItemMovementListener.onSwipeFlags(recyclerView, viewHolder));
            }
            LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Grid is checked before linear because GridLayoutManager extends LinearLayoutManager
            // and would otherwise be limited to one axis.
            if (layoutManager instanceof GridLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }
            if (layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }
            // Vertical lists, other layout managers and a missing layout manager all drag up and
            // down only.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return mLongPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Items are only dragged; a swipe would slide the item out with nothing to remove it.
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            // Without a listener the answer is false and the dragged item stays in place; a
            // listener returning true must already have moved its data and notified the adapter.
            // Either position may be NO_POSITION while an adapter update is pending.
            return mOnItemMoveListener != null
                    && mOnItemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            if (mOnItemMoveListener != null) {
                mOnItemMoveListener.onItemDismiss(viewHolder.getAdapterPosition());
            }
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            // When a drag is released this is called with a null holder and ACTION_STATE_IDLE,
            // which the listener receives as is.
            super.onSelectedChanged(viewHolder, actionState);
            if (mOnItemStateChangedListener != null) {
                mOnItemStateChangedListener.onSelectedChanged(viewHolder, actionState);
            }
        }
    }
}
