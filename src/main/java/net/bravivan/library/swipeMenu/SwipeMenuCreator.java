/*
 * Callback that fills the left and right swipe menus for each item position.
 */
package net.bravivan.library.swipeMenu;

public interface SwipeMenuCreator {

	/**
	 * 在这里为Item添加菜单。
	 */
	void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position);

}
