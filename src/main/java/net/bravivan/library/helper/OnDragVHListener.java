/*
 * Callbacks for a view holder entering and leaving drag selection.
 */
package net.bravivan.library.helper;

public interface OnDragVHListener {
    void onItemSelected();

    void onItemFinish();
}
