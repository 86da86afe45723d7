/*
 * Two-tab header that switches the chat between anchor messages and all messages. Each select
 * method colours the selected text #ff7200 and the other #555555, shows one indicator and hides
 * the other, then notifies the Listener. The selected state lives only in the anchor indicator's
 * visibility, which isZbSelected() reads.
 */
package net.bravivan.yilive.live.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.R;
import net.bravivan.yilive.live.BaseLiveTabView;

/**
 * 聊天tab
 */
public class ChatTabView extends BaseLiveTabView implements View.OnClickListener {

    public interface Listener {

        /**
         * Fired after every selectZb or selectAll call, also when that tab was already selected;
         * it carries no argument, so callers query isZbSelected().
         */
        void onTabChanged();
    }

    private Listener listener;
    private View zbTab;
    private TextView zbTabText;
    private View zbTabIndicator;
    private View allTab;
    private TextView allTabText;
    private View allTabIndicator;

    public ChatTabView(Context context, View parent) {
        super(context, parent);
        zbTab = findView(R.id.chat_tab_zb);
        zbTabText = (TextView) findView(R.id.chat_tab_zb_text);
        zbTabIndicator = findView(R.id.chat_tab_zb_indicator);
        allTab = findView(R.id.chat_tab_all);
        allTabText = (TextView) findView(R.id.chat_tab_all_text);
        allTabIndicator = findView(R.id.chat_tab_all_indicator);
        zbTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击主播tab
            case R.id.chat_tab_zb:
                // Clicks run the same select methods that callers can use, so the Listener fires
                // for both.
                selectZb();
                break;
            // 点击全部tab
            case R.id.chat_tab_all:
                selectAll();
                break;
        }
    }

    /**
     * 选中主播tab
     */
    public void selectZb() {
        zbTabText.setTextColor(Color.parseColor("#ff7200"));
        zbTabIndicator.setVisibility(View.VISIBLE);
        allTabText.setTextColor(Color.parseColor("#555555"));
        allTabIndicator.setVisibility(View.GONE);
        if (listener != null) {
            listener.onTabChanged();
        }
    }

    /**
     * 选中全部tab
     */
    public void selectAll() {
        zbTabText.setTextColor(Color.parseColor("#555555"));
        zbTabIndicator.setVisibility(View.GONE);
        allTabText.setTextColor(Color.parseColor("#ff7200"));
        allTabIndicator.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onTabChanged();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 是否选中主播tab
     */
    public boolean isZbSelected() {
        // Derived from the anchor indicator being VISIBLE, so before any select call it reflects
        // whatever the layout sets.
        return zbTabIndicator.getVisibility() == View.VISIBLE;
    }

}
