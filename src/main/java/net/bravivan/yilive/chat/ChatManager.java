package net.bravivan.yilive.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.yilive.Manifest;
import net.bravivan.yilive.utils.Constants;

/**
 * Entry point to the app's chat (Easemob) state: the sign-in, the login check and the notification
 * settings used while chat messages arrive.
 */
public class ChatManager {

    private static ChatManager instance;

    private final ChatModel model = new ChatModel();

    private ChatManager() {
    }

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public ChatModel getModel() {
        return model;
    }

    /**
     * True once the chat account has logged in during this or an earlier session.
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * Signs the chat account in now for a logged-in user and on each login, and out when the user
     * is logged out.
     */
    public void init(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppUser.action_token_out.equals(intent.getAction())) {
                    EMClient.getInstance().logout(true);
                } else {
                    login(context);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Constants.action_login_success);
        filter.addAction(AppUser.action_token_out);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, Manifest.permission.BROADCAST, null);
        }
        if (AppUser.isLogin()) {
            login(context);
        }
    }

    /**
     * The chat account is the one the server makes at /user/initchatuser: the push tag and the user
     * id (Utils.getUserId reads the id back), with the user's sn as password.
     */
    private void login(final Context context) {
        EMClient.getInstance().login(Constants.PUSH_TAG + AppUser.getUser().getId(), AppUser.getSn(), new EMCallBack() {
            @Override
            public void onSuccess() {
                context.sendBroadcast(new Intent(Constants.action_login_hx_success));
            }

            @Override
            public void onError(int code, String error) {
                LogUtil.logInfo("chat", "login onError " + code + " " + error);
            }
        });
    }
}
