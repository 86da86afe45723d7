package net.bravivan.library.swipeMenu;

/**
 * <p>
 * 可以主动打开。
 */
public interface Openable {

    /**
     * 打开左侧菜单
     */
    void smoothOpenLeftMenu();

    /**
     * 打开左侧菜单
     */
    void smoothOpenLeftMenu(int duration);

    /**
     * 打开右侧菜单
     */
    void smoothOpenRightMenu();

    /**
     * 打开右侧菜单
     */
    void smoothOpenRightMenu(int duration);

}
