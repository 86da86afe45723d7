/*
 * Callback for a network connection with a type code, and for disconnection.
 */
package net.bravivan.yilive.live.callbacks;

public interface NetworkStatusChangedCallback {

    void onConnect(int type);

    void onDisconnect();

}
