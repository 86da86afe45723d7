// Stand-in for the Hyphenate chat SDK (its served AAR needs native libraries): connection state listener.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
