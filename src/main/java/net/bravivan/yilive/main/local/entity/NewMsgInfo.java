package net.bravivan.yilive.main.local.entity;

/**
 * Holds the number of new messages. It stays 0 when no value is set.
 */
public class NewMsgInfo {
    private int newcount = 0;

    public int getNewcount() {
        return newcount;
    }
}
