package net.bravivan.library.swipeMenu.touch;

/**
 * <p>
 * 当交互行为发生时的监听。
 */
public interface OnItemMoveListener {

    /**
     * 当要移动一个Item的时候，会不停的回调这个方法。
     *
     * @param srcPosition    从哪里来，原Item的Position。
     * @param targetPosition 到哪里去，修改成这个Item的Position。
     * @return 是否处理完成。
     */
    boolean onItemMove(int srcPosition, int targetPosition);

    /**
     * 当一个Item滑动删除时调用此方法。
     *
     * @param position 要删除的Item的position。
     */
    void onItemDismiss(int position);

}
