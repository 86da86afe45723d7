// Stand-in for the Aliyun push SDK Xiaomi notification-click screen (the push service isn't available
// here): hands a MiPushMessage found in the "key_message" extra to onMiPushSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushSystemNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Serializable extra = intent == null ? null : intent.getSerializableExtra("key_message");
        if (extra instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) extra;
            Map<String, String> map = message.getExtra() != null ? message.getExtra() : new HashMap<>();
            onMiPushSysNoticeOpened(message.getTitle(), message.getContent(), map);
        }
    }

    protected void onMiPushSysNoticeOpened(String title, String content, Map<String, String> extras) {
    }
}
