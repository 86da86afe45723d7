package net.bravivan.library.swipeMenu;

/**
 * <p>
 * 可以主动关闭。
 */
public interface Closeable {

    /**
     * 关闭菜单
     */
    void smoothCloseMenu();

    /**
     * 关闭菜单
     */
    void smoothCloseMenu(int duration);

    /**
     * 关闭左侧菜单
     */
    void smoothCloseLeftMenu();

    /**
     * 关闭右侧菜单
     */
    void smoothCloseRightMenu();

}
