// Stand-in for the Hyphenate chat SDK (its served AAR needs native libraries): in-memory conversations.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    EMChatManager() {
    }

    /**
     * Message listeners hear only about received messages. This in-memory client never receives
     * any, so listeners are not kept.
     */
    public void addMessageListener(EMMessageListener listener) {
    }

    public void removeMessageListener(EMMessageListener listener) {
    }

    /**
     * Stores the message in the conversation named by its recipient, creating the conversation
     * with the message's chat type if needed.
     */
    public synchronized void sendMessage(EMMessage message) {
        EMConversation conversation = conversations.get(message.getTo());
        if (conversation == null) {
            // The two enums use the same constant names.
            EMConversation.EMConversationType type =
                    EMConversation.EMConversationType.valueOf(message.getChatType().name());
            conversation = new EMConversation(message.getTo(), type);
            conversations.put(message.getTo(), conversation);
        }
        conversation.addMessage(message);
    }

    /**
     * Returns null when there is no conversation with this id.
     */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return conversations.get(id);
    }

    /**
     * A copy, keyed by conversation id.
     */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(conversations);
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation conversation = conversations.remove(id);
        if (conversation != null && deleteMessages) {
            conversation.clearAllMessages();
        }
        return conversation != null;
    }

    synchronized void clear() {
        conversations.clear();
    }
}
