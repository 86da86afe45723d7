/*
 * Bridges one chat room of the EMClient SDK to the live screen. login() silences message sound,
 * vibration and notifications and, if ChatManager already has a session, registers this object as
 * connection and message listener and joins the room. Sent and received messages go into two
 * shared static lists, all messages and the fromZb anchor subset, which the UI reads through
 * getMessages() and getZbMessages(). Each UI-facing call, meaning the abstract hooks, the toast
 * and the red-packet, join and kick operator methods, is reached by posting to the internal
 * Handler. logout() reverses each step of login() and clears both lists.
 */
package net.bravivan.yilive.live.chat;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.yilive.chat.ChatManager;
import net.bravivan.yilive.live.red.Red;
import net.bravivan.yilive.live.red.controller.GuanzongJoinOperator;
import net.bravivan.yilive.live.red.controller.GuanzongRedOperator;
import net.bravivan.yilive.live.red.controller.ZhuboRedOperator;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 聊天
 */
public abstract class ChatClient implements EMConnectionListener, EMMessageListener, GuanzongRedOperator, ZhuboRedOperator, GuanzongJoinOperator {

    /**
     * Handler message codes; each value selects one case in handleMessage, so they must stay
     * distinct.
     */
    private static final int MSG_RECEIVED = 1;
    private static final int MSG_SENT = 2;
    private static final int MSG_RECEIVED_RED = 3;
    private static final int MSG_ERROR = 4;
    private static final int MSG_SEND_RED_FROM_ZHUBO = 5;
    private static final int MSG_USER_GET_RED = 6;//观众抢红包
    private static final int MSG_DISMISS_NOTICE = 7;
    private static final int MSG_ACTIONS = 8;
    private static final int MSG_JOIN_CHATROOM = 9;
    private static final int MSG_KICK_USER = 10;

    /**
     * Static, so shared by all instances: every constructor call replaces both lists, and the
     * getters return those of the most recently built client. Both are synchronized wrappers, but
     * iterating them still needs a lock on the list, as hasMessage takes.
     */
    private static List<EMMessage> messages;
    private static List<EMMessage> zbMessages;

    public static List<EMMessage> getMessages() {
        return messages;
    }

    public static List<EMMessage> getZbMessages() {
        return zbMessages;
    }

    /**
     * Starts true and turns false only in the join success callback, so it also reads true while
     * the join is still pending or after it failed.
     */
    private boolean loginFailed = true;

    private String roomId;

    public ChatClient(String roomId) {
        this.roomId = roomId;
        messages = Collections.synchronizedList(new ArrayList<EMMessage>());
        zbMessages = Collections.synchronizedList(new ArrayList<EMMessage>());
    }

    /**
     * Sound, vibration and notification are switched off before the session check, and logout
     * turns them back on. Without a logged-in ChatManager session only chatNotLogin runs: no
     * listener is registered and no room is joined.
     */
    public void login() {
        ChatManager.getInstance().getModel().setSettingMsgSound(false);
        ChatManager.getInstance().getModel().setSettingMsgVibrate(false);
        ChatManager.getInstance().getModel().setSettingMsgNotification(false);
        if (ChatManager.getInstance().isLoggedIn()) {
            loginSuccess();
        } else {
            chatNotLogin();
        }
    }

    /**
     * Registers for connection and message events before asking to join; logout removes both
     * registrations.
     */
    private void loginSuccess() {
        EMClient.getInstance().addConnectionListener(this);
        EMClient.getInstance().chatManager().addMessageListener(this);
        joinChatRoom();
    }

    public void logout() {
        ChatManager.getInstance().getModel().setSettingMsgSound(true);
        ChatManager.getInstance().getModel().setSettingMsgVibrate(true);
        ChatManager.getInstance().getModel().setSettingMsgNotification(true);
        // Pending Handler work is dropped first, including a delayed MSG_DISMISS_NOTICE, so
        // nothing reaches the UI after the lists are cleared.
        handler.removeCallbacksAndMessages(null);
        messages.clear();
        zbMessages.clear();
        EMClient.getInstance().chatroomManager().leaveChatRoom(roomId);
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EMClient.getInstance().removeConnectionListener(this);
    }

    private void joinChatRoom() {
        EMClient.getInstance().chatroomManager().joinChatRoom(roomId, new EMValueCallBack<EMChatRoom>() {

            @Override
            public void onSuccess(EMChatRoom emChatRoom) {
                LogUtil.logInfo("Msg", "joinChatRoom onSuccess");
                loginFailed = false;
				// 加入后先显示一条官方提示，3秒后移除
				List<EMMessage> emMessages = new ArrayList<>();
				EMMessage emMessage = EMMessage.createTxtSendMessage("如直播间出现违法违规、色情低俗、黄赌毒等行为，请及时举报。管理员24小时在线巡查并接受举报。感谢你与示例直播一起努力，守护我们共同的圈子！", roomId);
				emMessage.setChatType(EMMessage.ChatType.ChatRoom);
				emMessage.setFrom("admin");
				emMessage.setAttribute("realName", "示例直播官方:");
				emMessages.add(emMessage);
				// The notice goes through the normal single-message path: it has no msgType, so it
				// dispatches MSG_ACTIONS with an empty action, is appended to messages only (it
				// lacks fromZb) and posts MSG_RECEIVED.
				onMessageReceived(emMessages);
				// After 3000 ms the handler removes the first entry of messages, which is this
				// notice as long as nothing was placed before it.
				handler.sendEmptyMessageDelayed(MSG_DISMISS_NOTICE, 3000);
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.logInfo("Msg", "joinChatRoom onError " + i + " " + s);
                // Reported to the crash reporter as a caught exception, then shown to the user as
                // a toast through MSG_ERROR.
                CrashReport.postCatchedException(new Exception("chat joinChatRoom onError " + i + " " + s));
                onChatError("聊天室登录失败");
            }
        });
    }

    /**
     * 回复消息
     */
    public void replyTo(boolean isZbTab, ChatAdapter.Reply reply, String text) {
        EMMessage emMessage = EMMessage.createTxtSendMessage(text, roomId);
        emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        // The reply target is stored as its JSON text in the replyTo attribute; otherwise the
        // message takes the same send path as plain text.
        emMessage.setAttribute("replyTo", GsonUtil.newGson().toJson(reply));
        sendMessage(isZbTab, emMessage);
    }

    /**
     * 发文本消息
     */
    public void sendMessage(boolean isZbTab, String text, String userId) {
        EMMessage emMessage = EMMessage.createTxtSendMessage(text, roomId);
        emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        emMessage.setAttribute("userId", userId);//userId
        sendMessage(isZbTab, emMessage);
    }
    /**
     * 发文本消息
     */
    public void sendMessage(boolean isZbTab, String text, String userId,String isFans,String payGoodCount) {
        // Same as the three-argument overload plus two string attributes, payGoodCount and the
        // lower-case isfans key, passed through unchanged.
        EMMessage emMessage = EMMessage.createTxtSendMessage(text, roomId);
        emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        emMessage.setAttribute("userId", userId);//userId
        emMessage.setAttribute("payGoodCount", payGoodCount);
        emMessage.setAttribute("isfans", isFans);
        sendMessage(isZbTab, emMessage);
    }

    /**
     * Common send path. fromZb is written only for anchor-tab sends, so false is represented by
     * its absence, which matches the false default read by getBooleanAttribute on receipt. head
     * and realName are taken from AppUser at send time.
     */
    private void sendMessage(boolean isZbTab, EMMessage emMessage) {
        if (isZbTab)
            emMessage.setAttribute("fromZb", true);
        emMessage.setAttribute("head", AppUser.getUser().getHead());
        emMessage.setAttribute("realName", AppUser.getUser().getRealName());
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        // The message is appended locally right after it is handed to the SDK, whatever the
        // delivery outcome; MSG_SENT then triggers onMessageDelivered() for a refresh.
        messages.add(emMessage);
        if (isZbTab)
            zbMessages.add(emMessage);
        Message message = new Message();
        message.what = MSG_SENT;
        message.obj = isZbTab;
        handler.sendMessage(message);
    }

    /**
     * Built by the no-argument Handler constructor during field initialisation, so it runs on the
     * Looper of the thread that constructs the ChatClient; every UI-facing call is funnelled
     * through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECEIVED:
                    onMessageReceived();
                    break;
                case MSG_SENT:
                    onMessageDelivered();
                    break;
                case MSG_RECEIVED_RED:
                    主播收到观众打赏的红包((EMMessage) msg.obj);
                    break;
                case MSG_ERROR:
                    ToastUtil.show((String) msg.obj);
                    break;
                case MSG_SEND_RED_FROM_ZHUBO:
                    主播发红包((Red) msg.obj);
                    break;
                case MSG_USER_GET_RED:
                    观众抢红包((Red) msg.obj);
                    break;
                case MSG_DISMISS_NOTICE:
                    // Guards against an empty list; otherwise drops the first entry and posts
                    // MSG_RECEIVED so the view redraws without it.
                    if (messages.size() > 0) {
                        messages.remove(0);
                        handler.sendEmptyMessage(MSG_RECEIVED);
                    }
                    break;
                case MSG_ACTIONS:
                    String action = (String) msg.obj;
                    onReceiveAction(action);
                    break;
                case MSG_JOIN_CHATROOM:
                    观众加入((EMMessage) msg.obj);
                    break;
                case MSG_KICK_USER:
                    kickUser((EMMessage) msg.obj);
                    break;
            }
        }

    };

    public boolean isLoginFailed() {
        return loginFailed;
    }

    @Override
    public void onConnected() {
        LogUtil.logInfo("Msg", "onConnected");
    }

    @Override
    public void onDisconnected(int i) {
        LogUtil.logInfo("Msg", "onDisconnected " + i);
    }

    /**
     * 聊天室消息推送
     * 带有 fromZb 属性的消息同时加入主播消息列表
     */
    @Override
    public void onMessageReceived(List<EMMessage> list) {
        LogUtil.logInfo("Msg", "onMessageReceived " + list.toString());
        // An empty list returns without posting MSG_RECEIVED.
        if (list.isEmpty()) return;
        // Batches of two or more are only stored: non-chat-room messages and ids already in
        // messages are skipped, and no msgType dispatch happens.
        if (list.size() > 1) {
            for (EMMessage message : list) {
                if (message.getChatType() != EMMessage.ChatType.ChatRoom || hasMessage(message)) {
                    continue;
                }
                boolean isZbTab = message.getBooleanAttribute("fromZb", false);
                messages.add(message);
                if (isZbTab)
                    zbMessages.add(message);
            }
        } else {
            // A single message is dispatched by msgType and, unlike batch entries, is not checked
            // for a duplicate id.
            EMMessage message = list.get(0);
            // Non-chat-room messages return here, before any refresh is posted.
            if (message.getChatType() != EMMessage.ChatType.ChatRoom) return;
            boolean isZbTab = message.getBooleanAttribute("fromZb", false);
            // A missing msgType reads as an empty string and so takes the default branch.
            String msgType = message.getStringAttribute("msgType", "");
            LogUtil.logError("errors", msgType+".......................?????????????????");
            switch (msgType) {
			/*
              普通消息及其他类型走default，交给onReceiveAction
			  USER_GIFT    收到打赏
			  updatekick   踢人
			  getRedPacket 抢红包
			  setRedPacket 发红包
			  isJoin       加入聊天室
			 */
                case "getRedPacket":
                    //观众抢红包
                    Message fromZhuBO = new Message();
                    fromZhuBO.what = MSG_USER_GET_RED;
                    handler.sendMessage(fromZhuBO);
                    break;
                case "setRedPacket":
                    //主播发了红包
                    Message toShowRed = new Message();
                    toShowRed.what = MSG_SEND_RED_FROM_ZHUBO;
                    handler.sendMessage(toShowRed);
                    break;
                case "USER_GIFT":
                    Message gift = new Message();
                    gift.what = MSG_RECEIVED_RED;
                    gift.obj = message;
                    handler.sendMessage(gift);
                    break;
                case "updatekick":
                    Message kickUser = new Message();
                    kickUser.what = MSG_KICK_USER;
                    kickUser.obj = message;
                    handler.sendMessage(kickUser);
                    break;
                case "isJoin":
                    // 通知参会人数的变更，人数小于6时不加入消息列表
                    Message chatroom = new Message();
                    chatroom.what = MSG_JOIN_CHATROOM;
                    chatroom.obj = message;
                    handler.sendMessage(chatroom);
                    break;
                default:
                    Message action = new Message();
                    action.what = MSG_ACTIONS;
                    // Any other msgType, including the empty one of ordinary chat text, is handed
                    // to onReceiveAction as a string.
                    action.obj = msgType;
                    handler.sendMessage(action);
                    break;
            }
            // These control types are dispatched above but never stored, and they return before
            // MSG_RECEIVED.
            if ("publish".equals(msgType)||"publish_done".equals(msgType)||"updatekick".equals(msgType)||
            	"updatesign".equals(msgType)|| "updatemeetingdeletegag".equals(msgType)) {
                return;
            } else if("isJoin".equals(msgType)){
            	// isJoin is stored only when num is 6 or more, and a missing num defaults to 6 and
            	// is stored. For example num 4 still posts MSG_JOIN_CHATROOM but returns here.
            	if(message.getIntAttribute("num", 6)<6){
            		return;
            	}
            }
            messages.add(message);
            if (isZbTab)
                zbMessages.add(message);
        }
        // One refresh per call, for a batch or a single message alike.
        handler.sendEmptyMessage(MSG_RECEIVED);
    }

    /**
     * Null counts as already present, so the batch loop skips it. Messages are matched by id with
     * a linear scan over the whole list.
     */
    private boolean hasMessage(EMMessage newMessage) {
        if (newMessage == null)
            return true;
        // Locks the list itself, as iterating a Collections.synchronizedList requires, so adds
        // made through the wrapper wait until the scan ends.
        synchronized (messages) {
            for (EMMessage message : messages) {
                if (message.getMsgId().equals(newMessage.getMsgId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Command messages are only logged; they are neither stored nor dispatched.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        LogUtil.logInfo("Msg", "onCmdMessageReceived " + list.toString());
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
        LogUtil.logInfo("Msg", "onMessageChanged " + emMessage.toString() + " " + o);
    }

    /**
     * 聊天错误
     */
    private void onChatError(String error) {
        // Errors go through MSG_ERROR so that the toast is shown on the Handler's thread.
        Message message = new Message();
        message.what = MSG_ERROR;
        message.obj = error;
        handler.sendMessage(message);
    }

    /**
     * 接收动作消息
     */
    public abstract void onReceiveAction(String action);

    /**
     * 接收消息
     */
    public abstract void onMessageReceived();

    /**
     * 发送消息
     */
    public abstract void onMessageDelivered();

    /**
     * ease未登录
     */
    public abstract void chatNotLogin();

}
