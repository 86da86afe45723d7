/*
 * A chat screen backed by the Easemob chat manager. The static openers check the chat id and pass
 * the chat type, id, head and role in a Bundle to JumpUtil, and onCreate reads them back. onCreate
 * also loads the stored conversation into the messages list and registers the fragment as a
 * message listener until onDestroy. send builds a text message, attaches the user's head and real
 * name, sends it and appends it locally. Incoming messages are filtered to this chat and appended
 * on the UI thread, and the inner adapter renders the same list directly.
 */
package net.bravivan.yilive.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseDateUtil;
import com.hyphenate.easeui.utils.EaseSmileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.group.GroupAdChatInfoFragment;
import net.bravivan.yilive.chat.group.GroupUserChatInfoFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * Chat with one person (a store, a customer), with a group, or with the app's customer service
 * assistant. Shows the conversation's messages and sends text messages.
 */
public class ChatFragment extends BaseNotifyFragment implements EMMessageListener {

    /**
     * TYPE_SERVICE uses the same conversation and message type as TYPE_SINGLE; it differs only in
     * having no details button.
     */
    private static final int TYPE_SINGLE = 1;
    private static final int TYPE_GROUP = 2;
    private static final int TYPE_SERVICE = 3;
    /**
     * A time line is shown above a message sent more than this long after the one before it.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    /**
     * These defaults apply when the fragment is created without arguments.
     */
    private int chatType = TYPE_SINGLE;
    private String chatId = "";
    private String head = "";
    /**
     * For groups: 1 when the user created the group, 2 when the user joined it.
     */
    private int roleType = 2;

    /**
     * Shared with MessageAdapter, which reads it directly; it is changed only on the UI thread
     * (onCreate, the send click and the runOnUiThread block).
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private EditText input;

    /**
     * Opens a chat with one person by chat account.
     */
    public static void intialChat(Context context, String chatId, String name, String head) {
        // roleType 0 is passed because the role is read only for groups, in showDetail.
        open(context, TYPE_SINGLE, chatId, name, head, 0);
    }

    /**
     * Opens a group chat; roleType 1 for the group's creator, 2 for a member.
     */
    public static void intialGroupChat(Context context, String groupId, int roleType, String groupName, String groupHead) {
        open(context, TYPE_GROUP, groupId, groupName, groupHead, roleType);
    }

    /**
     * Opens the chat with the customer service assistant.
     */
    public static void intialYiTianChat(Context context, String chatId, String name, String head) {
        open(context, TYPE_SERVICE, chatId, name, head, 0);
    }

    private static void open(Context context, int chatType, String chatId, String name, String head, int roleType) {
        if (context == null) {
            // A null context opens nothing and shows no message.
            return;
        }
        if (TextUtils.isEmpty(chatId)) {
            // An empty id shows a toast and opens no screen.
            ToastUtil.show("暂时无法发起聊天");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", chatType);
        bundle.putString("chatId", chatId);
        bundle.putString("head", head);
        bundle.putInt("roleType", roleType);
        // The title falls back to "聊天" when no name is given.
        JumpUtil.jump(context, ChatFragment.class.getName(), TextUtils.isEmpty(name) ? "聊天" : name, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The fallbacks here match the field initialisers.
            chatType = bundle.getInt("chatType", TYPE_SINGLE);
            chatId = bundle.getString("chatId", "");
            head = bundle.getString("head", "");
            roleType = bundle.getInt("roleType", 2);
        }
        setContentView(R.layout.fragment_chat_room);
        findViews();
        // loadMessages needs the adapter that findViews creates, so this order is required; the
        // listener is added after the initial load.
        loadMessages();
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The service chat gets no details button.
        if (chatType == TYPE_SERVICE || getContainerActivity() == null) {
            return;
        }
        getContainerActivity().addImageButton(R.mipmap.icon_more_control, "详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with addMessageListener in onCreate, so no callbacks reach the fragment after it
        // is destroyed.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) findView(R.id.chat_room_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps the list anchored at the bottom, so a short conversation
        // sits next to the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(getContext());
        recyclerView.setAdapter(adapter);
        input = (EditText) findView(R.id.chat_room_input);
        findView(R.id.chat_room_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private EMConversation.EMConversationType conversationType() {
        // Only groups map to GroupChat; single and service chats share Chat.
        return chatType == TYPE_GROUP ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
    }

    private void loadMessages() {
        messages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId, conversationType());
        // When no conversation is returned, the list stays empty.
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
        }
        // A full refresh is used because the whole list was replaced.
        adapter.notifyDataSetChanged();
        scrollToLast();
    }

    private void scrollToLast() {
        // The guard avoids scrolling to position -1 on an empty list.
        if (!messages.isEmpty()) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    private void send() {
        // Text that is empty or only whitespace does nothing.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // When chat is not logged in, a toast is shown and the typed text stays in the input.
        if (!ChatManager.getInstance().isLoggedIn()) {
            ToastUtil.show("聊天服务未连接，请稍后再试");
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, chatId);
        // A service chat is sent with the Chat type.
        message.setChatType(chatType == TYPE_GROUP ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        // These attributes are what bindItem on the receiving side reads for the avatar and the
        // sender name; they are attached only while the app user is logged in.
        if (AppUser.isLogin()) {
            message.setAttribute("head", AppUser.getUser().getHead());
            message.setAttribute("realName", AppUser.getUser().getRealName());
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // The message is appended right after sendMessage, without waiting for a delivery result.
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        scrollToLast();
        input.setText("");
    }

    private void showDetail() {
        Bundle bundle = new Bundle();
        if (chatType == TYPE_GROUP) {
            bundle.putString("groupId", chatId);
            // roleType 1 opens the creator's group info; any other value, including the default 2,
            // opens the member's view.
            String fragment = roleType == 1 ? GroupAdChatInfoFragment.class.getName() : GroupUserChatInfoFragment.class.getName();
            JumpUtil.jump(getContext(), fragment, "群信息", bundle);
        } else {
            bundle.putString("chatId", chatId);
            JumpUtil.jump(getContext(), ChatDetailFragment.class.getName(), "详细资料", bundle);
        }
    }

    /**
     * Whether a received message belongs to this chat: a group message is sent to the group, a
     * personal one comes from the other person.
     */
    private boolean isOfThisChat(EMMessage message) {
        if (chatType == TYPE_GROUP) {
            // A group message matches by its recipient, the group id. Your own messages from
            // another chat never match here.
            return message.getChatType() == EMMessage.ChatType.GroupChat && chatId.equals(message.getTo());
        }
        // A personal or service message matches only if it comes from chatId, so messages from
        // other people are ignored.
        return message.getChatType() == EMMessage.ChatType.Chat && chatId.equals(message.getFrom());
    }

    @Override
    public void onMessageReceived(final List<EMMessage> received) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The callback thread is not assumed to be the UI thread, so the list and the adapter are
        // touched only inside this Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean added = false;
                for (EMMessage message : received) {
                    if (isOfThisChat(message)) {
                        messages.add(message);
                        added = true;
                    }
                }
                // The adapter is refreshed only when at least one message belonged to this chat.
                if (added) {
                    adapter.notifyDataSetChanged();
                    scrollToLast();
                }
            }
        });
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }

    private class MessageAdapter extends BaseAdapter<MessageAdapter.Item> {

        MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public Item onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
            return new Item(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.item_chat_room_message, parent, false));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public void bindItem(Item item, int position) {
            EMMessage message = messages.get(position);
            // The gap is measured from the previous message, not from the last time line shown.
            // For example, 10:00, 10:04 and 10:08 show a line only above the first message, while
            // 10:00 then 10:06 (6 min > 5 min) shows a line above both.
            long previousTime = position > 0 ? messages.get(position - 1).getMsgTime() : 0;
            // For the first message previousTime is 0, so its time line shows for any real
            // timestamp.
            if (message.getMsgTime() - previousTime > TIME_GAP) {
                item.time.setText(EaseDateUtil.getTimeStamp(new Date(message.getMsgTime())));
                item.time.setVisibility(View.VISIBLE);
            } else {
                item.time.setVisibility(View.GONE);
            }
            // The message digest is shown with emoji codes turned into smiley images.
            CharSequence text = EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(message, getContext()));
            String from = message.getFrom();
            // A message is "mine" when its sender equals the current Easemob user; a null sender
            // counts as the other side.
            boolean mine = from != null && from.equals(EMClient.getInstance().getCurrentUser());
            item.mine.setVisibility(mine ? View.VISIBLE : View.GONE);
            item.other.setVisibility(mine ? View.GONE : View.VISIBLE);
            if (mine) {
                item.mineText.setText(text);
                // Your own avatar comes from AppUser, and is empty when the user is not logged in.
                ImageLoadUtils.loadCircleImage(getContext(), AppUser.isLogin() ? AppUser.getUser().getHead() : "", item.mineHead);
            } else {
                item.otherText.setText(text);
                // Without a "head" attribute, a single chat uses the head passed to open; a group
                // uses "" because senders differ.
                String otherHead = message.getStringAttribute("head", chatType == TYPE_GROUP ? "" : head);
                ImageLoadUtils.loadCircleImage(getContext(), otherHead, item.otherHead);
                String name = message.getStringAttribute("realName", "");
                item.otherName.setText(name);
                // The sender name is shown only in groups, and only when the message carried one.
                item.otherName.setVisibility(chatType == TYPE_GROUP && !TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Each row holds both bubbles, and bindItem shows one and hides the other.
         */
        class Item extends BaseAdapter.Item {
            final TextView time;
            final View other;
            final ImageView otherHead;
            final TextView otherName;
            final TextView otherText;
            final View mine;
            final ImageView mineHead;
            final TextView mineText;

            Item(Context context, View itemView) {
                super(context, itemView);
                time = (TextView) itemView.findViewById(R.id.chat_room_time);
                other = itemView.findViewById(R.id.chat_room_other);
                otherHead = (ImageView) itemView.findViewById(R.id.chat_room_other_head);
                otherName = (TextView) itemView.findViewById(R.id.chat_room_other_name);
                otherText = (TextView) itemView.findViewById(R.id.chat_room_other_text);
                mine = itemView.findViewById(R.id.chat_room_mine);
                mineHead = (ImageView) itemView.findViewById(R.id.chat_room_mine_head);
                mineText = (TextView) itemView.findViewById(R.id.chat_room_mine_text);
            }
        }
    }
}
