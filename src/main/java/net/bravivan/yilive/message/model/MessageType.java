package net.bravivan.yilive.message.model;

/**
 * One message category of the message centre with its latest message: the category (type),
 * that message's title and time, and how many messages of it are unread.
 */
public class MessageType {

    private int type;
    private String title;
    private long addTime;
    private int newmsg;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getNewmsg() {
        return newmsg;
    }
}
