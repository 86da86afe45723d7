/*
 * An abstract adapter that lists message categories, one row per MessageType, with a category
 * name, icon, latest title, time and a new-message dot. Subclasses supply the rows through
 * getMessage and, through isDoOneKeyAllRead, whether every dot should be hidden. The category int
 * is mapped to a label and an icon by two private lookups, and the same label is used as the title
 * of the screen that a tap opens. Type 5 opens the pay assistant screen; every other type opens
 * the message list screen with the type in a bundle.
 */
package net.bravivan.yilive.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.message.MessageListFragment;
import net.bravivan.yilive.message.PayAssistantFragment;
import net.bravivan.yilive.message.model.MessageType;

public abstract class MessageTypeAdapter extends BaseAdapter<MessageTypeAdapter.Item> {

    protected MessageTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Item item, int position) {
        MessageType message = getMessage(position);
        item.mMessageContent.setText(message.getTitle());
        // Unlike the message list, this passes false as the second argument to DateUtils.getTimes.
        item.mMessageTime.setText(DateUtils.getTimes(message.getAddTime(), false));
        item.mMessageName.setText(getTypeName(message.getType()));
        item.mMessageIcon.setImageResource(getTypeIcon(message.getType()));
        // The one-key flag overrides each row's newmsg count, so every dot is hidden while it is
        // set.
        if (isDoOneKeyAllRead()) {
            item.mMessageNews.setVisibility(View.GONE);
        } else {
            // Only a count above zero shows the dot; zero or a negative count hides it.
            if (message.getNewmsg() > 0) {
                item.mMessageNews.setVisibility(View.VISIBLE);
            } else {
                item.mMessageNews.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // There is no null check here, so getMessage must return a row for every clickable
        // position.
        int type = getMessage(position).getType();
        if (type == 5) {
            // Type 5 opens PayAssistantFragment with a fixed title and no bundle.
            JumpUtil.jump(getContext(), PayAssistantFragment.class.getName(), "支付助手");
        } else {
            Bundle bundle = new Bundle();
            // The category is passed under the key "type", and the screen title comes from
            // getTypeName, so an unknown type gets the fallback label.
            bundle.putInt("type", type);
            JumpUtil.jump(getContext(), MessageListFragment.class.getName(), getTypeName(type), bundle);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is inflated from one layout with no parent.
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_message_type, null));
    }

    /**
     * Types 0 through 8 each have their own icon; any other value returns 0.
     */
    private static int getTypeIcon(int type) {
        switch (type) {
            case 0: return R.mipmap.icon_system;
            case 1: return R.mipmap.icon_agents;
            case 2: return R.mipmap.icon_consultant;
            case 3: return R.mipmap.icon_live;
            case 4: return R.mipmap.icon_order;
            case 5: return R.mipmap.icon_pay_assistant;
            case 6: return R.mipmap.icon_xx_kaquanguanli_v3;
            case 7: return R.mipmap.icon_xx_huodongtongzhi_v3;
            case 8: return R.mipmap.icon_xx_dianpuguanli_v3;
            default : return 0;
        }
    }

    /**
     * Any type outside 0 through 8 falls back to a generic label.
     */
    private static String getTypeName(int type) {
        switch (type) {
            case 0: return "系统消息";
            case 1: return "运营商消息";
            case 2: return "推广顾问消息";
            case 3: return "直播消息";
            case 4: return "订单消息";
            case 5: return "支付助手";
            case 6: return "卡券信息";
            case 7: return "活动通知";
            case 8: return "店铺管理";
            default: return "其它通知";
        }
    }

    public abstract MessageType getMessage(int position);

    /**
     * When true, bindItem hides every row's dot whatever its count.
     */
    public abstract boolean isDoOneKeyAllRead();

    public static class Item extends BaseAdapter.Item {

        private ImageView mMessageIcon;
        private ImageView mMessageNews;
        private TextView mMessageName;
        private TextView mMessageContent;
        private TextView mMessageTime;

        public Item(Context context, View itemView) {
            super(context, itemView);
            mMessageIcon = (ImageView) itemView.findViewById(R.id.iv_message_icon);
            mMessageNews = (ImageView) itemView.findViewById(R.id.iv_message_news);
            mMessageName = (TextView) itemView.findViewById(R.id.tv_message_name);
            mMessageContent = (TextView) itemView.findViewById(R.id.tv_message_content);
            mMessageTime = (TextView) itemView.findViewById(R.id.tv_message_time);
        }

    }
}
