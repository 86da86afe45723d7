// Stand-in for the Hyphenate chat SDK (its served AAR needs native libraries): a joined chat room.
// Only handed to the join callback; the app reads nothing from it.
package com.hyphenate.chat;

public class EMChatRoom {

    EMChatRoom() {
    }
}
