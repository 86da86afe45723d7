// Stand-in for the Aliyun push SDK message receiver (the push service isn't available here): a
// notification arrives as a broadcast with action com.alibaba.sdk.android.push.RECEIVE; its string
// extras "title" and "summary" are the notice, and all of its string extras are the extra map.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extraMap = new HashMap<>();
        for (String key : intent.getExtras().keySet()) {
            extraMap.put(key, intent.getStringExtra(key));
        }
        onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);
}
