/*
 * Callback reporting a changed star state, and a change in progress.
 */
package net.bravivan.yilive.live.callbacks;

public interface StarCallback {

    void onStarStateChanged(boolean star);

    void onStarStateChanging();

}
