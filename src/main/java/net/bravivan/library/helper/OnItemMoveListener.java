/*
 * Reports an item moving from one adapter position to another.
 */
package net.bravivan.library.helper;

public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
