/*
 * Holds unread and total counts, a title and a long time value, each readable only through a
 * getter, with nothing in the class setting them.
 */
package net.bravivan.yilive.message.model;

public class PayAssistantStatistics {
    private int noRead;
    private String title;
    private int totalCount;
    private long time;


    public int getNoRead() {
        return noRead;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getTime() {
        return time;
    }
}
