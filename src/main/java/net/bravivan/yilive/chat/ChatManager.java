package net.bravivan.yilive.chat;

import com.hyphenate.chat.EMClient;

/**
 * Entry point to the app's chat (Easemob) state: the login check and the notification settings
 * used while chat messages arrive.
 */
public class ChatManager {

    private static ChatManager instance;

    private final ChatModel model = new ChatModel();

    private ChatManager() {
    }

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public ChatModel getModel() {
        return model;
    }

    /**
     * True once the chat account has logged in during this or an earlier session.
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }
}
