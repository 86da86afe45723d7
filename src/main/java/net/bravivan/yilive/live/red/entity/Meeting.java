/*
 * Read-only record of two meeting ids and names with incoming and outgoing counts and amounts. It
 * has no setters or constructor, so each field keeps its Java default (0, 0.0 or null) unless
 * something outside this class's own methods fills it in.
 */
package net.bravivan.yilive.live.red.entity;

public class Meeting {
    private int countIn;
    private int countOut;
    private Long meetId;
    private Long meetId2;
    private String meetName;
    private String meetName2;
    private double totalInAmount;
    private double totalOutAmount;

    public int getCountIn() {
        return countIn;
    }

    public int getCountOut() {
        return countOut;
    }

    public Long getMeetId() {
        return meetId;
    }

    public Long getMeetId2() {
        return meetId2;
    }

    public String getMeetName() {
        return meetName;
    }

    public String getMeetName2() {
        return meetName2;
    }

    public double getTotalInAmount() {
        return totalInAmount;
    }

    public double getTotalOutAmount() {
        return totalOutAmount;
    }
}
