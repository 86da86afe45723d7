// Stand-in for the LiteAV short-video demo receiver (the video recorder is a device, not available here):
// listens for the ACTION broadcast and passes its path and cover path to onGetShortVideo.
package com.tencent.liteav.demo.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ShortVideoReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.tencent.liteav.demo.action.SHORT_VIDEO";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_COVER_PATH = "coverPath";

    public void register(Activity activity) {
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onGetShortVideo(intent.getStringExtra(EXTRA_PATH), intent.getStringExtra(EXTRA_COVER_PATH));
        }
    }

    public abstract void onGetShortVideo(String path, String coverPath);
}
