package net.bravivan.yilive.live;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.R;
import net.bravivan.yilive.live.chat.ChatTabView;
import net.bravivan.yilive.live.chat.DianZanButton;
import net.bravivan.yilive.live.chat.DianZanPopContainer;

public abstract class ChatView extends BaseLiveTabView implements View.OnClickListener, DianZanButton.OnDianZanListener, ChatTabView.Listener {

    public RecyclerView chatRecyclerView;

    private DianZanPopContainer dianZanPopContainer;
    public TextView dzCountTextView;

    public ChatTabView tabView;

    public ChatView(Context context, View rootView) {
        super(context, rootView);

        chatRecyclerView = findView(R.id.chat_list);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        findView(R.id.chat_edit).setOnClickListener(this);

        dianZanPopContainer = findView(R.id.chat_action_dz_pop);
        ((DianZanButton) findView(R.id.chat_action_dz)).setOnDianZanListener(this);
        dzCountTextView = findView(R.id.chat_action_dz_count);

        tabView = new ChatTabView(context, findView(R.id.chat_tab));
        tabView.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_edit:
                onChat();
                break;
        }
    }

    /**
     * Runs the like pop animation only while the panel is visible, so a hidden panel does not
     * animate; synchronized so concurrent callers run one at a time.
     */
    public synchronized void pop() {
        if (rootView.getVisibility() == View.VISIBLE) {
            dianZanPopContainer.pop();
        }
    }

    public abstract void onChat();

}
