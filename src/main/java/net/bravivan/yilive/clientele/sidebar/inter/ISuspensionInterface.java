/*
 * Declares two queries an item answers: whether its suspension shows, and its tag string.
 */
package net.bravivan.yilive.clientele.sidebar.inter;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
