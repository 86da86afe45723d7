/*
 * Long-running service that turns app-internal broadcasts into server calls and session changes.
 * The static helpers send broadcasts that the receiver registered in onCreate picks up and
 * forwards to the matching private method, and the receiver is unregistered in onDestroy. A
 * token-out broadcast clears the wallet session and push binding and then opens the login screen.
 * The isInLogin flag stops further token-outs from opening more login screens until a
 * login-success or login-exit broadcast clears it. A login success binds the push account to the
 * current user's id.
 */
package net.bravivan.yilive.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.bugly.crashreport.CrashReport;

import net.bravivan.library.base.BaseService;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.yilive.Manifest;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.user.LoginFragment;

public class CommonService extends BaseService implements HolderGetter<Context> {
    public static final String ACTION_MEETING_LEAVE = "net.bravivan.yilive.ACTION_LEAVE_MEETING";
    public static final String ACTION_MEETING_FINISH = "net.bravivan.yilive.ACTION_MEETING_FINISH";
    public static final String ACTION_STAR_CIRCLE_AFTER_PAY = "net.bravivan.yilive.ACTION_STAR_CIRCLE_AFTER_PAY";
    private BroadcastReceiver receiver;
    /**
     * True from the first token-out until login succeeds or is exited. It guards tokenOut so only
     * one login screen is started per expiry.
     */
    private boolean isInLogin = false;

    /**
     * Only broadcasts the request; the service's receiver performs the actual server call, so
     * nothing happens if the service is not running.
     */
    public static void leaveMeeting(Context context, String meetingId) {
        Intent intent = new Intent(ACTION_MEETING_LEAVE);
        intent.putExtra("meetingId", meetingId);
        context.sendBroadcast(intent);
    }

    /**
     * Asks the running service to follow the store circle of the given user number (after paying
     * at that store).
     */
    public static void startCircle(Context context, String circleUserNumber) {
        Intent intent = new Intent(ACTION_STAR_CIRCLE_AFTER_PAY);
        intent.putExtra("circleUserNumber", circleUserNumber);
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is created and registered only
        // there.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void registerBroadcastReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        switch (action) {
                            case ACTION_MEETING_LEAVE:
                                leaveMeeting(intent.getStringExtra("meetingId"));
                                break;
                            case ACTION_MEETING_FINISH:
                                finishMeeting(intent.getStringExtra("meetingId"));
                                break;
                            case ACTION_STAR_CIRCLE_AFTER_PAY:
                                startCircle(intent.getStringExtra("circleUserNumber"));
                                break;
                            // Sent when the user's token is no longer accepted; this starts the
                            // logout and re-login flow.
                            case "net.bravivan.net.action_token_out":
                                tokenOut();
                                break;
                            case "net.bravivan.yilive.action_login_success":
                                // The flag is cleared before binding, so a later token-out can
                                // open the login screen again.
                                isInLogin = false;
                                onUserLoginSuccess();
                                break;
                            case "net.bravivan.yilive.action_login_exit":
                                isInLogin = false;
                                break;
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_MEETING_LEAVE);
        filter.addAction(ACTION_MEETING_FINISH);
        filter.addAction(ACTION_STAR_CIRCLE_AFTER_PAY);
        filter.addAction("net.bravivan.net.action_token_out");
        filter.addAction("net.bravivan.yilive.action_login_success");
        filter.addAction("net.bravivan.yilive.action_login_exit");
        // On API 33 and later the receiver is registered as not exported, so only the app's own
        // broadcasts reach it. Older versions instead require senders to hold the app's broadcast
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.BROADCAST, null);
        }
    }

    /**
     * Runs its body only while no login is in progress. It clears session data before starting the
     * login screen, so the old user's push binding is dropped even if login is abandoned.
     */
    private synchronized void tokenOut() {
        if (!isInLogin) {
            isInLogin = true;
            clearUserData();
            Intent intent = new Intent(CommonService.this, ContainerActivity.class);
            intent.putExtra("className", LoginFragment.class.getName());
            intent.putExtra("title", "登录");
            intent.putExtra("fullScreen", false);
            // A new-task flag is required because the activity is started from a service rather
            // than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void clearUserData() {
        WalletUser.logout();
        unBindPushAccount();
    }

    private void onUserLoginSuccess() {
        bindPushAccount();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void bindPushAccount() {
        // The push account name is a fixed prefix plus the user's id, so the user must be set by
        // the time login success is broadcast. Failures are logged and reported to crash reporting
        // but not retried.
        PushServiceFactory.getCloudPushService().bindAccount("live_release_" + AppUser.getUser().getId(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.logInfo("push", "bindAccount onSuccess " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.logInfo("push", "bindAccount onFailed " + errorCode + " " + errorMessage);
                CrashReport.postCatchedException(new Exception("push bindAccount onFailed " + errorCode + " " + errorMessage));
            }
        });
    }

    private void unBindPushAccount() {
        // Unbinding is asynchronous, so the login screen may open before it completes; failures
        // are only logged and reported.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.logInfo("push", "unbindAccount onSuccess " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.logInfo("push", "unbindAccount onFailed " + errorCode + " " + errorMessage);
                CrashReport.postCatchedException(new Exception("push unbindAccount onFailed " + errorCode + " " + errorMessage));
            }
        });
    }

    /**
     * Fire-and-forget: every listener callback is empty, so the server result and any failure are
     * ignored.
     */
    private void leaveMeeting(String meetingId) {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/live/leave")
                .addParameter("meetingId", meetingId);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable error) {

            }

            @Override
            public void onSuccess(Response response) {

            }
        });
    }

    /**
     * Ends the meeting on the server under the "id" parameter. Like leaveMeeting, it ignores the
     * result.
     */
    private void finishMeeting(String meetingId) {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/meeting/end")
                .addParameter("id", meetingId);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable error) {

            }

            @Override
            public void onSuccess(Response response) {

            }
        });
    }

    /**
     * Follows the circle for the given user number after a payment. It uses GET and also ignores
     * the outcome.
     */
    private void startCircle(String circleUserNumber) {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.app.example/circle/payfocus")
                .addParameter("userNumber", circleUserNumber);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable error) {

            }

            @Override
            public void onSuccess(Response response) {

            }
        });
    }

    @Override
    public Context getHolder() {
        // Gives HolderGetter users the service itself as their Context.
        return this;
    }
}
