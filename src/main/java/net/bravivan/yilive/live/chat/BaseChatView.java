/*
 * Abstract chat tab view that sets up the chat list with a vertical LinearLayoutManager and routes
 * taps on the edit field to the subclass's onEdit. Events from DianZanButton become a pop on
 * DianZanPopContainer, and showDzCount writes a count into the count label.
 */
package net.bravivan.yilive.live.chat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.R;
import net.bravivan.yilive.live.BaseLiveTabView;

public abstract class BaseChatView extends BaseLiveTabView implements View.OnClickListener, DianZanButton.OnDianZanListener {

    public RecyclerView chatRecyclerView;
    public DianZanPopContainer dianZanPopContainer;
    public TextView dzCountTextView;

    public BaseChatView(Context context, View itemView) {
        super(context, itemView);

        chatRecyclerView = (RecyclerView) findView(R.id.chat_list);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        dianZanPopContainer = (DianZanPopContainer) findView(R.id.chat_action_dz_pop);
        dzCountTextView = (TextView) findView(R.id.chat_action_dz_count);
        findView(R.id.chat_edit).setOnClickListener(this);
        ((DianZanButton) findView(R.id.chat_action_dz)).setOnDianZanListener(this);
    }

    /**
     * Counts above 9999 are divided by 10000 and shown to one decimal with the 万 suffix, so 12345
     * becomes 1.2万; 9999 and below print as they are.
     */
    public void showDzCount(long count) {
        if (count > 9999) {
            dzCountTextView.setText(String.format("%.1f", count / 10000d) + "万");
        } else {
            dzCountTextView.setText(count + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_edit:
                onEdit();
                break;
        }
    }

    public abstract void onEdit();

    @Override
    public void onDianZan() {
        dianZanPopContainer.pop();
    }

}
