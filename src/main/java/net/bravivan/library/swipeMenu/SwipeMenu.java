package net.bravivan.library.swipeMenu;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one side of an item: the views a {@link SwipeMenuCreator} adds, in the order they are
 * shown.
 */
public class SwipeMenu {

    private final List<View> mMenuItems = new ArrayList<>();

    public void addMenuItem(View item) {
        mMenuItems.add(item);
    }

    public List<View> getMenuItems() {
        return mMenuItems;
    }

    public boolean hasMenuItems() {
        return !mMenuItems.isEmpty();
    }
}
