/*
 * Shows chat messages in a list, with a tab view that switches between two message lists held by
 * ChatClient. The adapter does not keep its own copy of the messages. Each time it binds or
 * counts, it asks getMessages, which returns ChatClient.getZbMessages while the tab's Zb option is
 * selected and ChatClient.getMessages otherwise. Outside code pushes updates through
 * messageReceived and messageDelivered, which refresh the list and scroll to the last item.
 * Tapping the input and replying are both passed on to the ChatOptionCallback.
 */
package net.bravivan.yilive.live.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hyphenate.chat.EMMessage;

import java.util.List;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.callbacks.ChatOptionCallback;
import net.bravivan.yilive.live.chat.ChatAdapter;
import net.bravivan.yilive.live.chat.ChatClient;
import net.bravivan.yilive.live.chat.ChatTabView;

public class ChatFragment extends BaseFragment implements View.OnClickListener, ChatTabView.Listener {

    public static ChatFragment newInstance() {
        Bundle args = new Bundle();
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView chatRecyclerView;
    private ChatAdapter chatAdapter;
    private ChatTabView tabView;
    /**
     * Stays false until onCreate has built every view. While it is false, getMessages returns null
     * and the two message entry points do nothing.
     */
    private boolean created = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setAdapter, because setAdapter needs the chatAdapter that init creates.
        init();
        setContentView(R.layout.fragment_chat);
        chatRecyclerView = (RecyclerView) findView(R.id.chat_list);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatRecyclerView.setAdapter(chatAdapter);
        findView(R.id.chat_edit).setOnClickListener(this);
        tabView = new ChatTabView(getActivity(), findView(R.id.chat_tab));
        tabView.setListener(this);
        // Runs while created is still false, so any adapter query during setup sees a null list
        // and reports zero items.
        tabView.selectAll();
        created = true;
    }

    private void init() {
        // getMessage and getItemCount re-read the currently selected list on every call. A tab
        // switch therefore only needs notifyDataSetChanged, with no list swap. getItemCount turns
        // a null list into 0.
        chatAdapter =new ChatAdapter(getActivity()){
            @Override
            public EMMessage getMessage(int position) {
                return getMessages().get(position);
            }

            @Override
            public void reply(Reply data) {
                // Requires setChatOptionCallback to have been called before any reply is made.
                chatOptionCallback.replyMessage(data);
            }

            @Override
            public int getItemCount() {
                return getMessages()==null?0:getMessages().size();
            }
        };
    }

    /**
     * Returns null before creation because tabView does not exist until onCreate finishes.
     */
    private List<EMMessage> getMessages(){
        if(!created){
            return null;
        }
        if(tabView.isZbSelected()){
            return ChatClient.getZbMessages();
        }
        return ChatClient.getMessages();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_edit) {
            chatOptionCallback.inputMessage();
        }
    }

    /**
     * Set from outside. Both a chat_edit tap and an adapter reply dereference it.
     */
    private ChatOptionCallback chatOptionCallback;

    public void setChatOptionCallback(ChatOptionCallback chatOptionCallback) {
        this.chatOptionCallback = chatOptionCallback;
    }

    @Override
    public void onTabChanged() {
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void messageReceived() {
        if(!created){
            return;
        }
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * isZb tells whether the delivered message belongs to the Zb list.
     */
    public void messageDelivered(boolean isZb){
        if(!created){
            return;
        }
        if(!isZb && tabView.isZbSelected()){
            //非主播消息，且已选中主播消息，切换全部消息，并不刷新
            tabView.selectAll();
        }else{
            // A Zb message, or any message while the all tab is shown, refreshes the list in
            // place.
            messageReceived();
        }
    }


    /**
     * For example, with 5 items it scrolls to position 4; with 0 items, or before creation, it
     * does nothing.
     */
    private void scrollToBottom() {
        int count = chatAdapter.getItemCount();
        if (count > 0) {
            chatRecyclerView.scrollToPosition(count - 1);
        }
    }

}
