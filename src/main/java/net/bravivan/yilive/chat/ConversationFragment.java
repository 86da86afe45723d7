/*
 * Lists the chat conversations stored by the Hyphenate chat client, newest first, with each row's
 * name and picture fetched from the server. refresh() clears the list, reads all local
 * conversations, sorts them by last message time and sets the unread badge through the holder
 * getter. It then requests user or group info for every conversation in one batch and builds rows
 * from the replies. A swipe, onResume and a new-message broadcast all call refresh(); the
 * isRefreshing flag drops these calls while a load is running. A long-press stores a conversation,
 * and confirming deletes it locally and refreshes.
 */
package net.bravivan.yilive.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.ResponseData;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.chat.adapter.ConversationAdapter;
import net.bravivan.yilive.chat.bean.ConversationBean;
import net.bravivan.yilive.chat.bean.GroupInfoBean;
import net.bravivan.yilive.chat.db.InviteMessgeDao;
import net.bravivan.yilive.chat.utils.Utils;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.message.MessageFragment;

import rx.Subscriber;

/**
 * 首页显示对话的fragment
 */
public class ConversationFragment extends BaseNotifyFragment {
    private BroadcastReceiver mChatReceiver;
    /**
     * Backs the adapter. Rows are added only when server info comes back, so the list can hold
     * fewer entries than there are conversations.
     */
    protected List<ConversationBean> conversationBeans = new ArrayList<>();
    private ConversationAdapter adapter;
    private HolderGetter<MessageFragment> holderGetter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by startLoading() and cleared by finishLoading(); while it is true, refresh() does
     * nothing.
     */
    private boolean isRefreshing = false;
    /**
     * Index of the last long-pressed row.
     */
    public int positions = 0;
    /**
     * Written on each long-press and read by deleteConversation(); it stays null until the first
     * long-press.
     */
    private EMConversation conversationToDelete;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        setContentView(R.layout.fragment_conversation);
        findViews();
        registerReceiver();
    }

    private void init() {
        // The adapter keeps no data of its own; it reads the item count and each row directly from
        // conversationBeans.
        adapter = new ConversationAdapter(getActivity()) {
            @Override
            public ConversationBean getConversation(int position) {
                return conversationBeans.get(position);
            }

            @Override
            public void onItemClick(int position) {
                EMConversation conversation = conversationBeans.get(position).getConversation();
                String chatId = conversation.conversationId();
                // Group rows open a group chat using the name and head from the group info. Other
                // rows open a single chat using the user's real name and head.
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {

                    ChatFragment.intialGroupChat(getActivity(), chatId, conversationBeans.get(position).getInfoBean().isfound() ? 1 : 2,
                            conversationBeans.get(position).getInfoBean().getGroupName(), conversationBeans.get(position).getInfoBean().getGrouphead());

                } else {//个人
                    // A conversation whose id equals the logged-in user's id shows a toast and
                    // does not open.
                    if (chatId.equals(EMClient.getInstance().getCurrentUser())) {
                        Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ChatFragment.intialChat(getActivity(), chatId, conversationBeans.get(position).getUser().getRealName(),
                            conversationBeans.get(position).getUser().getHead());
                }
            }

            @Override
            public void onLongClickPosition(int position) {
                positions = position;
                conversationToDelete = conversationBeans.get(position).getConversation();
                TwoButtonDialog confirmDialog = TwoButtonDialog.newInstance("删除该聊天", "取消", "确定");
                // Only the negative-button callback deletes the conversation; the positive
                // callback does nothing.
                confirmDialog.setOperator(new TwoButtonDialog.Operator() {
                                              @Override
                                              public void clickNegativeButton() {
                                                  deleteConversation();
                                              }

                                              @Override
                                              public void clickPositiveButton() {

                                              }
                                          }
                );
                confirmDialog.show(getFragmentManager(), null);
            }

            @Override
            public int getItemCount() {
                return conversationBeans.size();
            }
        };
    }

    @Override
    protected void findViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.conversation_refresh);
        // Three colours that the refresh spinner cycles through.
        refreshLayout.setColorSchemeColors(Color.rgb(255, 102, 0),
                Color.rgb(112, 219, 255), Color.rgb(148, 255, 112));
        RecyclerView recyclerView = (RecyclerView) findView(R.id.conversation_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL,
                R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 0), false));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * 注册接收聊天信息的广播
     */
    private void registerReceiver() {
        mChatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the new-message action reloads the list; any other action matches no case.
                if (intent != null) {
                    String action = intent.getAction();
                    switch (action) {
                        case "net.bravivan.yilive.service.ChatMessageListener.ACTION_RECEIVE_NEW_MSG":
                            refresh();
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("net.bravivan.yilive.service.ChatMessageListener.ACTION_RECEIVE_NEW_MSG");
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mChatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mChatReceiver, filter);
        }
    }

    /**
     * Sums the unread counts of all conversations and passes the total to the holder. For example,
     * conversations with 2 and 3 unread messages give 5.
     */
    private void updateNum(List<EMConversation> conversations) {
        int count = 0;
        for (int i = 0; i < conversations.size(); i++) {
            count += conversations.get(i).getUnreadMsgCount();
        }

        // Any exception, including one from a holderGetter that was never set, is printed, and the
        // badge is not updated.
        try {
            holderGetter.getHolder().setUnReadChatCount(count);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Being synchronized and checking the flag keeps overlapping triggers from starting a second
     * load. The list is cleared and redrawn empty before the load, so old rows do not remain on
     * screen.
     */
    private synchronized void refresh() {
        if (!isRefreshing) {
            startLoading();
            conversationBeans.clear();
            adapter.notifyDataSetChanged();
            loadConversationList();
        }
    }

    private void startLoading() {
        isRefreshing = true;
        refreshLayout.setRefreshing(true);
        resetLoading();
    }

    private void finishLoading() {
        refreshLayout.setRefreshing(false);
        isRefreshing = false;
    }


    /**
     * load conversation list
     */
    private void loadConversationList() {
        // get all conversations
        Map<String, EMConversation> ems = EMClient.getInstance().chatManager().getAllConversations();
        // A null or empty map shows the empty-state text and stops the spinner at once; otherwise
        // the spinner stops when the batch request ends.
        if (ems != null && ems.size() > 0) {
            List<Map.Entry<String, EMConversation>> list = new ArrayList<>(ems.entrySet());
            // Newest last message first; a conversation with no message sorts as the oldest.
            Collections.sort(list, new Comparator<Map.Entry<String, EMConversation>>() {
                @Override
                public int compare(Map.Entry<String, EMConversation> con1, Map.Entry<String, EMConversation> con2) {
                    // Comparing instead of subtracting avoids overflow with Long.MIN_VALUE. For
                    // example, t1 = 2000 and t2 = 1000 returns -1, so con1 is placed first.
                    long t1 = con1.getValue().getLastMessage() != null ? con1.getValue().getLastMessage().getMsgTime() : Long.MIN_VALUE;
                    long t2 = con2.getValue().getLastMessage() != null ? con2.getValue().getLastMessage().getMsgTime() : Long.MIN_VALUE;
                    //按照最后一条消息的时间排序
                    return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
                }
            });
            // Copying the sorted values makes index i here match index i of the request batch
            // built from this list.
            List<EMConversation> conversationList = new ArrayList<>();
            for (Map.Entry<String, EMConversation> item : list) {
                conversationList.add(item.getValue());
            }
            if(!conversationList.isEmpty()) {
                loadConversation(conversationList);
                updateNum(conversationList);
            }
        } else {
            loadingEmpty("暂时没有新消息");
            finishLoading();
        }
    }

    /**
     * 调用接口去获取首页显示的相应的信息
     */
    private void loadConversation(final List<EMConversation> conversationList) {

        // Builds one request per conversation, in list order: group conversations ask for group
        // info by group id, and the others ask for user info by the derived user id.
        List<RequestBuilder> builders = new ArrayList<>();

        for (EMConversation emConversation : conversationList) {
            if (emConversation.getType() == EMConversation.EMConversationType.GroupChat) {
                builders.add(RequestBuilder.get().url("https://api.chatapp.example/usergroup/findGroupById")
                        .addParameter("groupid", emConversation.conversationId()));
            } else {
                String userId = Utils.getUserId(emConversation.conversationId());
                builders.add(RequestBuilder.get().url("https://api.chatapp.example/user/userinfo").addParameter("userId", userId));
            }
        }

        // Both onError and onNext stop the spinner, which clears isRefreshing so that later
        // refreshes can run.
        getBaseActivity().requestTimes(builders, new Subscriber<List<ResponseData>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                finishLoading();
            }

            @Override
            public void onNext(List<ResponseData> responses) {
                finishLoading();
                // Response i is read as the reply for conversationList entry i, so the batch
                // results must keep the request order.
                for (int i = 0; i < responses.size(); i++) {
                    String s = responses.get(i).getContent();
                    JsonParser parser = new JsonParser();
                    // Each response body must be a JSON object with a "state" field, otherwise
                    // that response is skipped.
                    JsonObject jsonObject;
                    try {
                        jsonObject = parser.parse(s).getAsJsonObject();
                    } catch (RuntimeException e) {
                        continue;
                    }
                    // Only replies whose state is the string "200" produce a row. Any other reply
                    // is skipped, and that conversation does not appear in the list.
                    if (jsonObject.has("state") && jsonObject.get("state").getAsString().equals("200")) {
                        ConversationBean conversationBean = new ConversationBean();
                        if (conversationList.get(i).getType() == EMConversation.EMConversationType.GroupChat) {
                            conversationBean.setInfoBean(GsonUtil.newGson().fromJson(jsonObject.getAsJsonObject("data"), GroupInfoBean.class));
                        } else {
                            conversationBean.setUser(GsonUtil.newGson().fromJson(jsonObject.getAsJsonObject("data"), User.class));
                        }
                        // The user is parsed from data for every row, group rows included. Clicks
                        // on group rows read the group info instead.
                        conversationBean.setUser(GsonUtil.newGson().fromJson(jsonObject.getAsJsonObject("data"), User.class));
                        // The row keeps its conversation so that clicks and deletion can reach it.
                        conversationBean.setConversation(conversationList.get(i));
                        ConversationFragment.this.conversationBeans.add(conversationBean);
                    }
                }

                // A single notify after all replies are handled redraws the whole list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, which also covers its first display.
        refresh();
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters before calling super. A failure here, such as a receiver that was never
            // registered, is sent to Bugly as a caught exception.
            getActivity().unregisterReceiver(mChatReceiver);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        super.onDestroy();
    }

    private void deleteConversation() {
        // Passing true deletes the stored messages together with the conversation.
        boolean deleteMessage = true;
        // The conversation was taken at the last long-press on the list.
        EMConversation tobeDeleteCons = conversationToDelete;
        if (tobeDeleteCons == null) {
            return;
        }
        // For groups, the record of the user being mentioned in that group is removed first.
        if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
            EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.conversationId());
        }
        try {
            // delete conversation
            EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.conversationId(), deleteMessage);
            // Local invite messages stored under the same conversation id are deleted too. Any
            // exception here is printed, and the refresh still runs.
            InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
            inviteMessgeDao.deleteMessage(tobeDeleteCons.conversationId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reloads from the chat client so the deleted row disappears; if a load is already
        // running, this call is ignored.
        refresh();

    }


    /**
     * Supplies the holder whose unread chat count is updated on each load. Without it, the count
     * update throws and the exception is printed.
     */
    public void setHolderGetter(HolderGetter<MessageFragment> getter) {
        this.holderGetter = getter;
    }

}
