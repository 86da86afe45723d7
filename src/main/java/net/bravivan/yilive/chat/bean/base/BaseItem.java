/*
 * Base type for list items; each subclass reports whether it is a parent row.
 */
package net.bravivan.yilive.chat.bean.base;

public abstract class BaseItem {
    public abstract boolean isParent();
}
