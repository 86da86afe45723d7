/*
 * Holds one meeting for a home listing: id, name, begin and end times as longs, a numeric status,
 * head and background images, room id, company name, and the remind and mine flags. The class has
 * only getters and never assigns its fields itself, so all values come from outside it.
 */
package net.bravivan.yilive.meeting.entity;

public class HomeMeeting {

    private String id;
    private String name;
    private long beginTime;
    private long endTime;
    private int status;
    private String head;
    private String background;
    private String roomId;
    private String companyName;
    private boolean remind;
    private boolean mine;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public String getBackground() {
        return background;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getHead() {
        return head;
    }

    public boolean isRemind() {
        return remind;
    }

    public boolean isMine() {
        return mine;
    }
}
