package net.bravivan.library.swipeMenu;

/**
 * The Closeable lets the handler close the item's menu after acting on the click.
 */
public interface OnSwipeMenuItemClickListener {

    /**
     * 在这里可以干任何需要干的事。
     * @param closeable Item Menu.
     * @param adapterPosition 这个Item对应到RecyclerView上的Position。
     * @param menuPosition 被点击的Menu在这个Item上的Position。
     * @param direction 被点击的Menu在这个Item上的方向。
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);

}
