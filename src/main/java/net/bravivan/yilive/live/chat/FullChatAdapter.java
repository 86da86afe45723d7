/*
 * Binds live chat rows from MQTT messages into one shared row layout, choosing how a row looks
 * from the message type. Subclasses supply the message for each index and receive row taps with
 * the sender's user id. A "chat" row fills the chat_content block with avatar, name, text, fan
 * badge and order count, and hides chat_message. A "txt" row shows one coloured HTML line in
 * chat_message and hides chat_content. A row with any other type, an empty type or no message is
 * left as it was last bound, since recycled views are not reset.
 */
package net.bravivan.yilive.live.chat;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.hyphenate.chat.EMMessage;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.mqtt.MQTTMessage;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public abstract class FullChatAdapter extends EasyAdapter {

    protected FullChatAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(EasyViewHolder holder, final int index) {
        // Returning early leaves a recycled row showing whatever it held before, so the subclass
        // should not return null for a visible index.
        MQTTMessage mqttMessage = getMQTTMessage(index);
        if (mqttMessage == null) {
            return;
        }
        String type = mqttMessage.getType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if ("chat".equals(type)) {
            holder.getTextView(R.id.chat_message).setVisibility(View.GONE);
            holder.getView(R.id.chat_content).setVisibility(View.VISIBLE);
            String head = mqttMessage.getHead();
            ImageLoadUtils.loadCircleImage(getContext(), head, holder.getImageView(R.id.chat_head));
            String name = mqttMessage.getName();
            holder.getTextView(R.id.chat_name).setText(name);
            String msg = mqttMessage.getMsg();
            holder.getTextView(R.id.chat_content_message).setText(msg);
            String isFans = mqttMessage.getIsFans();
            holder.getImageView(R.id.chat_fans).setVisibility(isFans.equals("1") ? View.VISIBLE : View.GONE);
            String orderNum = mqttMessage.getOrderNum();
            // The order label appears only for a count of 1 or more, e.g. "3" becomes 已下单x3; "0"
            // or an empty value hides it.
            if (!TextUtils.isEmpty(orderNum) && Integer.valueOf(orderNum) >= 1) {
                String order = "已下单x" + orderNum;
                holder.getTextView(R.id.chat_order).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.chat_order).setText(order);
            } else {
                holder.getTextView(R.id.chat_order).setVisibility(View.GONE);
            }
            final String userId = mqttMessage.getUserId();
            // Rows without a userId have their click listener cleared here.
            if (!TextUtils.isEmpty(userId)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickListener(index, userId);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(null);
            }
        } else if ("txt".equals(type)) {
            // Name and message are escaped before being wrapped in font tags, so text holding < or
            // & shows literally instead of becoming markup; the name is pink and the message
            // beige, separated by a space.
            String msg = "<font color='#f25a81'>" + htmlEncode(mqttMessage.getName()) + "</font>" + " " + "<font color='#dcd5ce'>" + htmlEncode(mqttMessage.getMsg()) + "</font>";
            holder.getTextView(R.id.chat_message).setText(Html.fromHtml(msg));
            holder.getTextView(R.id.chat_message).setVisibility(View.VISIBLE);
            holder.getView(R.id.chat_content).setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row that was once a "chat" row from opening
            // the old sender's profile.
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * A null field becomes the text "null" rather than throwing, so a missing name or message
     * still renders a line.
     */
    private static String htmlEncode(String text) {
        return text == null ? String.valueOf((Object) null) : TextUtils.htmlEncode(text);
    }

    @Override
    public int getItemLayout(int position) {
        // Every position uses the same layout, which is why both row kinds work by toggling the
        // visibility of their blocks.
        return R.layout.item_chat_full;
    }

    public abstract EMMessage getMessage(int index);

    public abstract MQTTMessage getMQTTMessage(int index);

    public abstract void onClickListener(int index, String userId);
}
