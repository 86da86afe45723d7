package net.bravivan.yilive.meeting.subscribe;

/**
 * One row of a list that mixes row kinds: type 1 a date header (a String), type 2 a live (a
 * SubscribeLive).
 */
public class MultipleData {

    private int type;
    private Object data;

    public MultipleData(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
