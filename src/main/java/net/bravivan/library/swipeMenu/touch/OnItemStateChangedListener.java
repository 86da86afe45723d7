package net.bravivan.library.swipeMenu.touch;

import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * Item被拖拽是的状态发生改变。
 */
public interface OnItemStateChangedListener {

    /**
     * 不是{@link #ACTION_STATE_DRAG}或者{@link #ACTION_STATE_SWIPE}。
     */
    int ACTION_STATE_IDLE = 0;
    /**
     * 被选。
     */
    int ACTION_STATE_SWIPE = 1;
    /**
     * 拖拽中。
     */
    int ACTION_STATE_DRAG = 2;

    /**
     * SOURCE retention drops this annotation from the class file, so only tools check it. Nothing
     * stops other ints being passed at runtime.
     */
    @IntDef({ACTION_STATE_IDLE, ACTION_STATE_SWIPE, ACTION_STATE_DRAG})
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionStateMode {

    }

    /**
     * 被选中或正在拖动时被回调。
     *
     * @param viewHolder 被选中或者拖动的ViewHolder。可能是{@code null}，当{@code actionState}等于{@link #ACTION_STATE_IDLE}时。
     * @param actionState {@link #ACTION_STATE_IDLE}、{@link #ACTION_STATE_DRAG}和{@link #ACTION_STATE_SWIPE}其中一种。
     */
    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, @ActionStateMode int actionState);

}
