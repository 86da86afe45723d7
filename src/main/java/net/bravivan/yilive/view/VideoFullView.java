/*
 * Wraps the fullscreen video overlay view, and it forwards taps on its chat, goods, switch and
 * Dianzan buttons to a VideoFullListener. The chat list and the Dianzan count view are public
 * fields that callers fill in. pop() plays the Dianzan animation while the overlay is visible.
 * Taps made before setListener is called are dropped.
 */
package net.bravivan.yilive.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.R;
import net.bravivan.yilive.live.chat.DianZanButton;
import net.bravivan.yilive.live.chat.DianZanPopContainer;

public class VideoFullView implements View.OnClickListener, DianZanButton.OnDianZanListener {

    private View rootView;
    private View goodsButton;
    public RecyclerView chatRecyclerView;
    public TextView dianzanCountTextView;
    private DianZanPopContainer dianZanPopContainer;

    private VideoFullListener listener;

    public VideoFullView(View view) {
        rootView = view;

        goodsButton = view.findViewById(R.id.full_goods);
        chatRecyclerView = (RecyclerView) view.findViewById(R.id.full_chat_list);
        // The chat list needs a layout manager before it can show any rows.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        dianzanCountTextView = (TextView) view.findViewById(R.id.full_dianzan_count);
        dianZanPopContainer = (DianZanPopContainer) view.findViewById(R.id.full_dianzan_animation);

        goodsButton.setOnClickListener(this);
        view.findViewById(R.id.full_chat).setOnClickListener(this);
        view.findViewById(R.id.full_switch).setOnClickListener(this);

        ((DianZanButton) view.findViewById(R.id.full_dianzan)).setOnDianZanListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.full_chat:
                if (listener != null) {
                    listener.onChat();
                }
                break;
            case R.id.full_goods:
                if (listener != null) {
                    listener.onShowGoods();
                }
                break;
            case R.id.full_switch:
                if (listener != null) {
                    // The switch button in the fullscreen overlay asks to leave fullscreen.
                    listener.onSetFullscreen(false);
                }
                break;
        }
    }

    public void setLiveType(int type) {
        // Type 1 hides the goods button; any other value leaves its visibility unchanged and does
        // not show it again.
        if (type == 1) {
            goodsButton.setVisibility(View.GONE);
        }
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void setListener(VideoFullListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDianZan() {
        if (listener != null) {
            listener.onDianzan();
        }
    }

    @Override
    public void onDianZanEnd(int requestTimes) {

    }

    /**
     * The animation plays only while the overlay is visible, so calls made while it is hidden have
     * no effect.
     */
    public synchronized void pop() {
        if (rootView.getVisibility() == View.VISIBLE) {
            dianZanPopContainer.pop();
        }
    }
}
