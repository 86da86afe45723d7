package net.bravivan.yilive.mqtt;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.bravivan.library.utils.GsonUtil;

import win.smartown.mqtt.MQTTBroadcastReceiver;
import win.smartown.mqtt.MQTTClient;

/**
 * Receives a live room's MQTT messages (see {@link MQTTManager} for their shape) and hands each to
 * the hook of its type. Types without a hook of their own (chat lines, joins, red packets, goods
 * changes, ...) go to {@link #onReceiveAction}.
 */
public abstract class MQTTReceiver extends MQTTBroadcastReceiver {

    /**
     * The broker. The system property "yilive.mqtt" (e.g. tcp://127.0.0.1:1883) replaces it.
     */
    public static final String SERVER = "tcp://mqtt.livesite.example:1883";
    /**
     * The server's topic; each live room has the sub-topic "yjjcs/room/{liveId}".
     */
    public static final String TOPIC = "yjjcs";
    private static final String GROUP_ID = "GID_yjjcs";
    private static final String ACCESS_KEY = "yjjcs-live-app";
    private static final String SECRET_KEY = "yjjcs-live-app-secret";

    public MQTTReceiver(Activity activity) {
        super(activity);
    }

    /**
     * A client for the room of liveId, subscribed to its room topic. Call connect() to start it.
     */
    public static MQTTClient newClient(Context context, String liveId, String clientId) {
        return MQTTClient.newClient(context)
                .setServer(System.getProperty("yilive.mqtt", SERVER))
                .setAccessKey(ACCESS_KEY)
                .setSecretKey(SECRET_KEY)
                .setGroupId(GROUP_ID)
                .setClientId(clientId)
                .setTopic(TOPIC + "/room/" + liveId);
    }

    @Override
    protected void onDisconnect() {
    }

    @Override
    protected void onDeliveryMessage(String msg) {
    }

    /**
     * Messages that are not JSON objects are dropped.
     */
    @Override
    protected void onReceiveMessage(String msg) {
        JsonObject json;
        try {
            json = new JsonParser().parse(msg).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        MQTTContent content = GsonUtil.newGson().fromJson(json, MQTTContent.class);
        String type = content.getType() == null ? "" : content.getType();
        String meetingId = content.getMeetingId();
        MQTTContent.Data data = content.getData() == null ? new MQTTContent.Data() : content.getData();
        switch (type) {
            case "liveStart":
                onLiveStart(meetingId);
                break;
            case "liveEnd":
                onLiveEnd(meetingId);
                break;
            case "liveDisabled":
                onLiveDisabled(meetingId);
                break;
            case "livePause":
                onLivePause(meetingId);
                break;
            case "liveResume":
                onLiveResume(meetingId);
                break;
            case "memberJoin":
                onMemberJoin(data.getUserId(), data.getNumber(), data.getTotalNumber());
                break;
            case "memberExit":
                onMemberExit(data.getUserId(), data.getNumber(), data.getTotalNumber());
                break;
            case "memberNum":
                onMemberNum(meetingId, data.getNumber());
                break;
            case "commodityStateChanged":
                onCommodityStateChanged();
                break;
            case "dianzan":
                onDianzan(data.getCount(), data.getUserId(), data.getRealName(), data.getNum());
                break;
            case "userDianzan":
                onUserDianzan(data.getUserId(), data.getRealName(), data.getHead(), data.getNum());
                break;
            case "removeUser":
                onRemoveUser(data.getUserId());
                break;
            case "noEnoughMoney":
                onNoEnoughMoney(data.getCount());
                break;
            case "noMoney":
                onNoMoney();
                break;
            case "liveRecommend":
                JsonElement commodity = json.get("data");
                onLiveRecommend(commodity == null ? null : commodity.toString());
                break;
            default:
                onReceiveAction(type, content.getContent(), data);
                break;
        }
    }

    public abstract void onMemberJoin(String memberSn, int number, int totalNumber);

    public abstract void onMemberExit(String memberSn, int number, int totalNumber);

    public abstract void onLiveStart(String meetingId);

    public abstract void onLiveEnd(String meetingId);

    public abstract void onLiveDisabled(String meetingId);

    public abstract void onLivePause(String meetingId);

    public abstract void onLiveResume(String meetingId);

    public abstract void onCommodityStateChanged();

    public abstract void onMemberNum(String meetingId, int number);

    /**
     * count: the room's like total; num: the size of the sender's burst.
     */
    public abstract void onDianzan(int count, String member, String memberName, String num);

    public abstract void onUserDianzan(String member, String memberName, String head, String num);

    public abstract void onRemoveUser(String userId);

    /**
     * left: minutes of live balance left.
     */
    public abstract void onNoEnoughMoney(int left);

    public abstract void onNoMoney();

    /**
     * type: the message type; content: the line to show in the chat.
     */
    public abstract void onReceiveAction(String type, String content, MQTTContent.Data data);
}
