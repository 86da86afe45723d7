/*
 * Adds a tab strip to the base chat view: it wraps the chat_tab view in a ChatTabView and
 * registers itself as the listener, leaving those callbacks to subclasses.
 */
package net.bravivan.yilive.live.chat;

import android.content.Context;
import android.view.View;

import net.bravivan.yilive.R;

public abstract class TabChatView extends BaseChatView implements ChatTabView.Listener {

    public ChatTabView tabView;

    public TabChatView(Context context, View view) {
        super(context, view);
        tabView = new ChatTabView(context, findView(R.id.chat_tab));
        tabView.setListener(this);
    }
}
