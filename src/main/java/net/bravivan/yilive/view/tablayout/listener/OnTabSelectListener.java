/*
 * Callback that receives a tab's position when it is selected, or tapped again while already
 * selected.
 */
package net.bravivan.yilive.view.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);

}
