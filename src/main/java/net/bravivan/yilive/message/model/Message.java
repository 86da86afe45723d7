package net.bravivan.yilive.message.model;

/**
 * A message of the message centre. type is its category, msgType the push type that tells where
 * it leads, and ext a JSON object (see Ext) with the target's name, image and description.
 */
public class Message {

    private String id;
    private int type;
    private String msgType;
    private String title;
    private String body;
    private String ext;
    private long addTime;
    private boolean read;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getExt() {
        return ext;
    }

    public long getAddTime() {
        return addTime;
    }

    public boolean isRead() {
        return read;
    }
}
