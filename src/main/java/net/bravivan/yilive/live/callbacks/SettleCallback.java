/*
 * Callback receiving the visitor id passed to onSettle.
 */
package net.bravivan.yilive.live.callbacks;

public interface SettleCallback {

    public void onSettle(String visitorId);

}
