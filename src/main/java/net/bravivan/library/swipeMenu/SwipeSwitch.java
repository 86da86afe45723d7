package net.bravivan.library.swipeMenu;

/**
 * <p>
 * 一个QQ2013式的开关，怎么打开，怎么关闭。
 */
public interface SwipeSwitch extends Openable, Closeable {


}
