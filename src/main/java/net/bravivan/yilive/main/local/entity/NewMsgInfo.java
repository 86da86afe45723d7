/*
 * Read-only holder for a new-message summary: a count that starts at zero, a second counter
 * newendcont, a timestamp and a user head value.
 */
package net.bravivan.yilive.main.local.entity;

public class NewMsgInfo {
    private int newcount = 0;
    private int newendcont;
    private long newTime;
    private String newuserHead;

    public int getNewcount() {
        return newcount;
    }

    public int getNewendcont() {
        return newendcont;
    }

    public long getNewTime() {
        return newTime;
    }

    public String getNewuserHead() {
        return newuserHead;
    }
}
