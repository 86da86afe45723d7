// Stand-in for the Hyphenate chat SDK (its served AAR needs native libraries): a conversation's messages in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public int getAllMsgCount() {
        return messages.size();
    }

    /**
     * Null when the conversation holds no message.
     */
    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Only messages sent from this process are held, and those count as read.
     */
    public int getUnreadMsgCount() {
        return 0;
    }

    /**
     * The messages in the order they were added.
     */
    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public void clearAllMessages() {
        messages.clear();
    }

    void addMessage(EMMessage message) {
        messages.add(message);
    }
}
