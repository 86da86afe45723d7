package net.bravivan.yilive.mqtt;

import com.google.gson.JsonObject;

/**
 * Builds the JSON messages the app publishes: to the server topic "yjjcs" (join, exit, alive,
 * likes to count) and to a room topic "yjjcs/room/{liveId}" (chat, likes, pause and resume), in
 * the shape {@link MQTTReceiver} reads: {"type", "meetingId", "content", "data": {...}}.
 */
public class MQTTManager {

    public static String join(String liveId, String userId) {
        return message("join", liveId, user(userId, null, null));
    }

    public static String exit(String liveId, String userId) {
        return message("exit", liveId, user(userId, null, null));
    }

    public static String liveAlive(String liveId) {
        return message("liveAlive", liveId, null);
    }

    public static String livePause(String liveId) {
        return message("livePause", liveId, null);
    }

    public static String liveResume(String liveId) {
        return message("liveResume", liveId, null);
    }

    /**
     * A burst of num likes, for the server's room total.
     */
    public static String dianzan(String liveId, String userId, String realName, String head, String num) {
        JsonObject data = user(userId, realName, head);
        data.addProperty("num", num);
        return message("dianzan", liveId, data);
    }

    /**
     * The same burst, for the other viewers' animation.
     */
    public static String userDianzan(String liveId, String userId, String realName, String head, String num) {
        JsonObject data = user(userId, realName, head);
        data.addProperty("num", num);
        return message("userDianzan", liveId, data);
    }

    public static String chatMessage(String liveId, String userId, String realName, String head, boolean fromZb,
                                     String text, String isFans, String payGoodCount) {
        JsonObject data = user(userId, realName, head);
        data.addProperty("userHeaderImageUrlString", head);
        data.addProperty("realNameString", realName);
        data.addProperty("messageTextString", text);
        data.addProperty("chatFromZb", fromZb);
        data.addProperty("isFans", isFans);
        data.addProperty("payGoodCount", payGoodCount);
        return message("mqttChatMessage", liveId, data);
    }

    private static JsonObject user(String userId, String realName, String head) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        if (realName != null) {
            data.addProperty("realName", realName);
        }
        if (head != null) {
            data.addProperty("head", head);
        }
        return data;
    }

    private static String message(String type, String liveId, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("meetingId", liveId);
        if (data != null) {
            message.add("data", data);
        }
        return message.toString();
    }
}
