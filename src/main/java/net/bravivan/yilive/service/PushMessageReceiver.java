package net.bravivan.yilive.service;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;

import java.util.Map;

import net.bravivan.yilive.utils.Constants;

/**
 * The push SDK's notifications: a payment-assistant notice (msgtype "支付助手", as
 * PushReceiverActivity routes it) is handed to TTSService to be spoken.
 */
public class PushMessageReceiver extends MessageReceiver {

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        if ("支付助手".equals(extraMap.get("msgtype"))) {
            context.sendBroadcast(new Intent(Constants.action_skm_received).putExtra("title", title).putExtra("msg", summary));
        }
    }
}
