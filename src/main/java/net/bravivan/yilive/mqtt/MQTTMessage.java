package net.bravivan.yilive.mqtt;

/**
 * One line of the live room's chat list. Type "chat" is a user's message (head, name, text, fans
 * flag "1"/"0", order count); type "txt" is a notice line of a name and a text.
 */
public class MQTTMessage {

    private String userId;
    private String head;
    private String name;
    private boolean fromZb;
    private String msg;
    private String isFans;
    private String orderNum;
    private String num;
    private String type;

    public MQTTMessage(String name, String msg, String type) {
        this.name = name;
        this.msg = msg;
        this.type = type;
    }

    /**
     * A notice about a user with a count, e.g. the user's visits when joining.
     */
    public MQTTMessage(String name, String num, String msg, String type) {
        this(name, msg, type);
        this.num = num;
    }

    public MQTTMessage(String userId, String head, String name, boolean fromZb, String msg, String isFans, String orderNum, String type) {
        this(name, msg, type);
        this.userId = userId;
        this.head = head;
        this.fromZb = fromZb;
        this.isFans = isFans;
        this.orderNum = orderNum;
    }

    public String getUserId() {
        return userId;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * "1" for a fan of the anchor's store; "0" (never null) otherwise.
     */
    public String getIsFans() {
        return isFans == null ? "0" : isFans;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getType() {
        return type;
    }
}
