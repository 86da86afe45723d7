package net.bravivan.yilive.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseDateUtil;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.EaseImageView;

import java.util.Date;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.bean.ConversationBean;

/**
 * Conversation list. Subclasses supply each row's data through getConversation and handle long
 * presses through onLongClickPosition.
 */
public abstract class ConversationAdapter extends BaseAdapter<ConversationAdapter.Item> {

    public ConversationAdapter(Context context) {
        super(context);
    }

    public static class Item extends BaseAdapter.Item {
        private EaseImageView mEaseImageView;
        private TextView mName;
        private TextView mTime;
        private TextView mMessage;
        private TextView mUnReadMessage;

        public Item(Context context, View view) {
            super(context, view);

            mEaseImageView = (EaseImageView) view.findViewById(R.id.avatar);
            mName = (TextView) view.findViewById(R.id.name);
            mTime = (TextView) view.findViewById(R.id.time);
            mMessage = (TextView) view.findViewById(R.id.message);
            mUnReadMessage = (TextView) view.findViewById(R.id.unread_msg_number);
        }
    }

    @Override
    public void bindItem(Item item, int position) {
        ConversationBean conversation = getConversation(position);

        // Group chats take their avatar and title from the info bean; all other conversation types
        // use the user's head image and real name.
        if (conversation.getConversation().getType() == EMConversation.EMConversationType.GroupChat) {
            ImageLoadUtils.loadCircleImage(getContext(), conversation.getInfoBean().getGrouphead(), item.mEaseImageView);
            item.mName.setText(conversation.getInfoBean().getGroupName());
        } else {
            ImageLoadUtils.loadCircleImage(getContext(), conversation.getUser().getHead(), item.mEaseImageView);
            item.mName.setText(conversation.getUser().getRealName());
        }

        // getLastMessage is read only when the conversation holds at least one message, so preview
        // and time are set only then.
        if (conversation.getConversation().getAllMsgCount() != 0) {
            EMMessage lastMessage = conversation.getConversation().getLastMessage();

            item.mMessage.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(lastMessage, getContext())),
                    TextView.BufferType.SPANNABLE);
            item.mTime.setText(EaseDateUtil.getTimeStamp(new Date(lastMessage.getMsgTime())));
        }
        if (conversation.getConversation().getUnreadMsgCount() > 0) {
            // Counts above 99 are capped, e.g. 150 shows "99+" while 99 shows "99".
            if (conversation.getConversation().getUnreadMsgCount() > 99) {
                item.mUnReadMessage.setText("99+");
            } else {
                item.mUnReadMessage.setText("" + conversation.getConversation().getUnreadMsgCount());
            }
            item.mUnReadMessage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout stays the same
            // with or without unread messages.
            item.mUnReadMessage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(ConversationAdapter.Item holder, int position) {
        // The tag is read when the press happens and is rewritten on every bind, so a recycled
        // view reports its current position.
        holder.itemView.setTag(position);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickPosition((Integer) v.getTag());
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click.
                return true;
            }
        });
        super.onBindViewHolder(holder, position);
    }

    public abstract void onLongClickPosition(int position);

    @Override
    public ConversationAdapter.Item onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_conversation_chat, null));
    }

    public abstract ConversationBean getConversation(int position);
}
