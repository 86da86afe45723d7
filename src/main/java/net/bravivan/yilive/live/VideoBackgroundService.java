/*
 * Owns the floating LiveFloatView shown while the video screen is in the background and reacts to
 * the screen's broadcasts. Background shows the view with a head image and stores the isRecord
 * flag, and foreground hides it. Exit or token-out hides the view, unregisters the receiver and
 * stops the service. As the view's ActionHandler it turns the view's actions into a relaunch of
 * VideoActivity or an exit broadcast. It is started but never bound.
 */
package net.bravivan.yilive.live;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class VideoBackgroundService extends Service implements LiveFloatView.ActionHandler {

    /**
     * Action strings shared with VideoActivity; both sides send and register for these exact
     * values.
     */
    public static final String action_video_background = "net.bravivan.yilive.live.VideoBackgroundService.action_video_background";
    public static final String action_video_foreground = "net.bravivan.yilive.live.VideoBackgroundService.action_video_foreground";
    public static final String action_video_exit = "net.bravivan.yilive.live.VideoBackgroundService.action_video_exit";
    private LiveFloatView liveFloatView;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Copied from the latest background broadcast; false until one arrives.
     */
    private boolean isRecord;

    @Override
    public void onCreate() {
        super.onCreate();
        liveFloatView = new LiveFloatView(this);
        liveFloatView.setActionHandler(this);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {
                        case action_video_background:
                            liveFloatView.show(intent.getStringExtra("head"));
                            isRecord = intent.getBooleanExtra("isRecord", false);
                            break;
                        case action_video_foreground:
                            liveFloatView.hide();
                            break;
                        case action_video_exit:
                        case "net.bravivan.net.action_token_out":
                            // Unregistered here, before stopSelf, so that the receiver registered
                            // once in onCreate is gone when the service stops.
                            unregisterReceiver(mBroadcastReceiver);
                            liveFloatView.hide();
                            stopSelf();
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(action_video_foreground);
        filter.addAction(action_video_background);
        filter.addAction(action_video_exit);
        filter.addAction("net.bravivan.net.action_token_out");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the filter is registered without an export flag or a sender
            // permission.
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    @Override
    public void returnToVideo() {
        goBackToVideoActivity(false);
    }

    @Override
    public void stopVideo() {
        // While recording, the activity is reopened with finish set so it can stop the live
        // session itself. Otherwise the exit broadcast closes both the activity and this service.
        if (isRecord) {
            goBackToVideoActivity(true);
        } else {
            sendBroadcast(new Intent(action_video_exit));
        }
    }

    private void goBackToVideoActivity(boolean finish) {
        Intent intent = new Intent(this, VideoActivity.class);
        // NEW_TASK is required when an activity is started from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("finish", finish);
        startActivity(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding returns no interface.
        return null;
    }
}
