/*
 * Wraps a Paho MqttClient that is configured through chained setters before connect() is called.
 * connect() builds the client id from the group and client ids, signs the group id with the secret
 * key to get the password, connects and subscribes every topic at QoS 0. It reports connect and
 * failure as broadcasts scoped to this app, which MQTTBroadcastReceiver picks up. A Handler drives
 * retries: message 2 rebuilds the client after a failed first connect, and message 1 retries a
 * lost connection. Incoming messages are rebroadcast as ACTION_RECEIVE with the payload as text.
 */
package win.smartown.mqtt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTClient {

    private String server;
    private String accessKey;
    private String secretKey;
    private String groupId;
    private String clientId;
    private String[] topics;

    /**
     * Instances come only from newClient.
     */
    private MQTTClient(Context context) {
        this.context = context;
    }

    public static MQTTClient newClient(Context context) {
        return new MQTTClient(context);
    }

    public MQTTClient setServer(String server) {
        this.server = server;
        return this;
    }

    public MQTTClient setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public MQTTClient setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    /**
     * Keeps the varargs array as passed; connect() and every later connectComplete subscribe to
     * all of these.
     */
    public MQTTClient setTopic(String... topic) {
        this.topics = topic;
        return this;
    }

    public MQTTClient setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public MQTTClient setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Acts only while a client exists, is disconnected and automatic reconnect is off.
                // Each pass reschedules itself after 2000 ms until one of those conditions fails.
                if (client != null && !client.isConnected() && !mOptions.isAutomaticReconnect()) {
                    try {
                        client.connect(mOptions);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(msg.what, 2000);
                }
            } else if (msg.what == 2) {
                // The old client is torn down first, because connect() always creates a fresh
                // MqttClient.
                disConnect();
                connect();
            }
        }
    };
    private MqttConnectOptions mOptions;
    private MqttClient client;
    private Context context;

    public void connect() {
        try {
            // For example, group "G" and client id "c1" give "G@@@c1".
            String clientId = groupId + "@@@" + this.clientId;
            client = new MqttClient(server, clientId, new MemoryPersistence());
            client.setCallback(mqttCallback);
            mOptions = new MqttConnectOptions();
            // The signature becomes the password, paired with the access key as user name.
            String signature = MacSignature.macSignature(groupId, secretKey);
            mOptions.setUserName(accessKey);
            mOptions.setServerURIs(new String[]{server});
            mOptions.setPassword(signature.toCharArray());
            // With a clean session the broker drops subscriptions on disconnect, so
            // connectComplete subscribes again.
            mOptions.setCleanSession(true);
            mOptions.setKeepAliveInterval(100);
            mOptions.setAutomaticReconnect(true);
            try {
                client.connect(mOptions);
                // A null topics array throws here; the outer catch only prints it, with no
                // broadcast and no retry.
                int size = topics.length;
                int[] qos = new int[size];
                for (int i = 0; i < size; i++) {
                    qos[i] = 0;
                }
                client.subscribe(topics, qos);
                // The "msg" extra is empty; receivers act on the action alone.
                sendBroadCast(MQTTBroadcastReceiver.ACTION_CONNECT, "");
            } catch (MqttException e) {
                e.printStackTrace();
                // Paho reconnects by itself only after a first connection, so the first one is
                // retried here.
                sendBroadCast(MQTTBroadcastReceiver.ACTION_DISCONNECT, "");
                // Message 2 runs disConnect and then connect, so each failed attempt schedules the
                // next one 2000 ms later.
                handler.sendEmptyMessageDelayed(2, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disConnect() {
        // Cancelling queued retries first stops a pending message from reconnecting right after
        // this teardown.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (client != null) {
            try {
                // disconnect is tried only on a live connection, while close below runs in every
                // case.
                if (client.isConnected()) {
                    client.disconnect();
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
            try {
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMessage(String topic, String msg) {
        // Messages are dropped silently when there is no connection, including before the first
        // connect().
        if (client == null || !client.isConnected()) {
            return;
        }
        try {
            // Encoded with the platform default charset, the same one messageArrived uses to
            // decode.
            MqttMessage mqttMessage = new MqttMessage(msg.getBytes());
            mqttMessage.setQos(0);
            client.publish(topic, mqttMessage);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void sendBroadCast(String action, String msg) {
        Intent intent = new Intent(action);
        // Naming this app's package keeps the broadcast inside the app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    private MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // Paho calls this after the first connect and after every automatic reconnect, so
            // subscriptions are renewed each time.
            int size = topics.length;
            int[] qos = new int[size];
            for (int i = 0; i < size; i++) {
                qos[i] = 0;
            }
            try {
                client.subscribe(topics, qos);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Starts the message-1 loop, which retries only when automatic reconnect is off.
            handler.sendEmptyMessageDelayed(1, 2000);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // Payload bytes are decoded with the platform default charset.
            sendBroadCast(MQTTBroadcastReceiver.ACTION_RECEIVE, new String(message.getPayload()));
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            //用不到
        }
    };

}
