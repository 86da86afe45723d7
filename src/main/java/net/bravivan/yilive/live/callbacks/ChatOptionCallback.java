/*
 * Callback for starting message input or replying to a ChatAdapter.Reply.
 */
package net.bravivan.yilive.live.callbacks;

import net.bravivan.yilive.live.chat.ChatAdapter;

public interface ChatOptionCallback {

    void inputMessage();

    void replyMessage(ChatAdapter.Reply repetInfo);

}
