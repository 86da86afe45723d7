/*
 * Registers itself with an Activity for the MQTT status and message broadcasts plus network
 * connectivity changes, and routes each received action to one abstract handler. Registration
 * happens in the constructor, so creating an instance is enough to start receiving. On Android 13
 * and later it is registered as not exported, so broadcasts sent by other apps don't reach it.
 * Subclasses implement the handlers.
 */
package win.smartown.mqtt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

public abstract class MQTTBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_DISCONNECT = "win.smartown.mqtt.ACTION_DISCONNECT";
    public static final String ACTION_CONNECT = "win.smartown.mqtt.ACTION_CONNECT";
    public static final String ACTION_RECEIVE = "win.smartown.mqtt.ACTION_RECEIVE";
    public static final String ACTION_DELIVERY = "win.smartown.mqtt.ACTION_DELIVERY";
    public static final String ACTION_LIVE_RECOMMEND = "win.smartown.mqtt.ACTION_LIVE_RECOMMEND";

    public MQTTBroadcastReceiver(Activity activity) {
        IntentFilter filter = new IntentFilter(ACTION_DISCONNECT);
        filter.addAction(ACTION_CONNECT);
        filter.addAction(ACTION_RECEIVE);
        filter.addAction(ACTION_DELIVERY);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ACTION_LIVE_RECOMMEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Actions not listed here are ignored.
            switch (intent.getAction()) {
                case ACTION_DISCONNECT:
                    onDisconnect();
                    break;
                case ACTION_CONNECT:
                    onConnect();
                    break;
                case ACTION_RECEIVE:
                    // MQTTClient puts the message payload under the "msg" extra.
                    onReceiveMessage(intent.getStringExtra("msg"));
                    break;
                case ACTION_DELIVERY:
                    onDeliveryMessage(intent.getStringExtra("msg"));
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    onNetWorkChange();
                    break;
                case ACTION_LIVE_RECOMMEND:
                    // This action carries its data under "commodity" rather than "msg".
                    onLiveRecommend(intent.getStringExtra("commodity"));
                    break;
            }
        }
    }

    protected abstract void onDisconnect();

    protected abstract void onConnect();

    /**
     * The argument is the message payload from the "msg" extra, whatever the parameter name says.
     */
    protected abstract void onReceiveMessage(String topic);

    protected abstract void onDeliveryMessage(String topic);

    public abstract void onNetWorkChange();

    public abstract void onLiveRecommend(String commodity);

}
