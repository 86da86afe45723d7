/*
 * Holds a circle's name and head value, a meeting count and a list of Meeting entries, all exposed
 * through getters only.
 */
package net.bravivan.yilive.meeting.entity;

import java.util.List;

public class MeetMainEntity {

    private String circleName;
    private String circleHead;
    private int meetingCount;
    private List<Meeting> meetingtotal;

    public String getCircleName() {
        return circleName;
    }


    public String getCircleHead() {
        return circleHead;
    }


    public int getMeetingCount() {
        return meetingCount;
    }


    public List<Meeting> getMeetingtotal() {
        return meetingtotal;
    }


}
