// Stand-in for the Hyphenate chat SDK (its served AAR needs native libraries): chat room join/leave in memory.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

public class EMChatRoomManager {

    /**
     * The SDK's error code for calls made before login.
     */
    private static final int USER_NOT_LOGIN = 201;

    private final EMChatManager chatManager;

    EMChatRoomManager(EMChatManager chatManager) {
        this.chatManager = chatManager;
    }

    /**
     * Succeeds when a user is logged in. The callback runs on the main thread.
     */
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        boolean loggedIn = EMClient.getInstance().isLoggedInBefore();
        EMClient.runOnMain(() -> {
            if (loggedIn) {
                callback.onSuccess(new EMChatRoom());
            } else {
                callback.onError(USER_NOT_LOGIN, "User is not logged in");
            }
        });
    }

    /**
     * Like the SDK's default, leaving also deletes the room's conversation and messages.
     */
    public void leaveChatRoom(String roomId) {
        chatManager.deleteConversation(roomId, true);
    }
}
