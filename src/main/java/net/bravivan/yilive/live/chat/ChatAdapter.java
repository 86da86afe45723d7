/*
 * Abstract chat list adapter over EMMessage items that subclasses supply through getMessage. Each
 * row picks a plain or reply layout by whether its message carries a replyTo attribute. It then
 * binds the head image, a relative time, the sender name and the text, showing messages from admin
 * with a fixed label and coloured HTML. A Reply snapshot of the row is stored as its reply
 * button's tag, and a tap hands it to the subclass's reply. Quoted replies are read back from the
 * replyTo JSON into Reply.
 */
package net.bravivan.yilive.live.chat;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public abstract class ChatAdapter extends EasyAdapter implements View.OnClickListener {

    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 2 marks a message with a non-empty replyTo attribute and 1 marks one without;
        // getItemLayout maps them to layouts.
        if (TextUtils.isEmpty(getReply(position))) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(EasyViewHolder holder, int position) {
        EMMessage emMessage = getMessage(position);
        String userName = emMessage.getFrom();

        // Missing head or realName attributes fall back to empty strings.
        String head = emMessage.getStringAttribute("head", "");
        String realName = emMessage.getStringAttribute("realName", "");
        ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(head), holder.getImageView(R.id.chat_list_head));
        holder.getTextView(R.id.chat_list_time).setText(calcTime(emMessage.getMsgTime()));

        // Only TXT messages set the name and content; CMD and other types leave those views
        // untouched here.
        switch (emMessage.getType()) {
            case CMD:
                break;
            case TXT:
                String content = ((EMTextMessageBody) emMessage.getBody()).getMessage();
                // Messages from the admin sender show a fixed label as the name, and realName and
                // the content in two HTML font colours.
                if ("admin".equals(userName)) {
                    String text = "<font color='#ff8400'>" + realName + "</font> <font color='#05a31f'>" + content + "</font>";
                    holder.getTextView(R.id.chat_list_name).setText("系统消息");
                    holder.getTextView(R.id.chat_list_content).setText(Html.fromHtml(text));
                } else {
                    holder.getTextView(R.id.chat_list_name).setText(realName);
                    holder.getTextView(R.id.chat_list_content).setText(content);
                }
                break;
        }
        // The snapshot is read back from the bound views, so an admin row yields the fixed label
        // as name and the rendered text, without its colours, as content.
        holder.getView(R.id.chat_list_reply).setTag(new Reply(holder.getTextView(R.id.chat_list_name).getText().toString(),
                emMessage.getMsgTime(),
                holder.getTextView(R.id.chat_list_content).getText().toString()));
        holder.getView(R.id.chat_list_reply).setOnClickListener(this);
        if (getItemViewType(position) == 2) {
            // Gson maps the replyTo JSON onto Reply by the field names name, time and content;
            // renaming those fields would stop them being filled.
            Reply reply = GsonUtil.newGson().fromJson(getReply(position), Reply.class);
            holder.getTextView(R.id.chat_list_reply_name).setText(reply.getName());
            holder.getTextView(R.id.chat_list_reply_time).setText(calcTime(reply.getTime()));
            holder.getTextView(R.id.chat_list_reply_content).setText(reply.getContent());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_list_reply:
                reply((Reply) view.getTag());
                break;
        }
    }

    /**
     * Formats the age of a timestamp. Under a minute, including future times, it gives a fixed
     * text; under an hour it gives whole minutes; otherwise whole hours with no upper limit. For
     * example, 150000 ms gives 2 followed by the minutes suffix.
     */
    private String calcTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000) {
            return (diff / (60 * 1000)) + "分钟前";
        }
        return (diff / (60 * 60 * 1000)) + "小时前";
    }

    public abstract EMMessage getMessage(int position);

    private String getReply(int position) {
        // Returns an empty string when the message has no replyTo attribute.
        return getMessage(position).getStringAttribute("replyTo", "");
    }

    @Override
    public int getItemLayout(int viewType) {
        if (viewType == 2) {
            return R.layout.item_chat_reply;
        }
        return R.layout.item_chat;
    }

    public abstract void reply(Reply repetInfo);

    /**
     * Value holder used both as the reply button's tag and as the Gson target for the replyTo
     * JSON.
     */
    public static class Reply {

        private String name;
        private long time;
        private String content;

        public Reply(String name, long time, String content) {
            this.name = name;
            this.time = time;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public long getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

    }

}
