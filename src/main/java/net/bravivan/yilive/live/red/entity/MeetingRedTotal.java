/*
 * Read-only pair of incoming and outgoing counts with matching totals, holding defaults unless
 * filled from outside its own methods.
 */
package net.bravivan.yilive.live.red.entity;

public class MeetingRedTotal {
    private int countIn;
    private int countOut;
    private double totalInAmount;
    private double totalOutAmount;

    public int getCountIn() {
        return countIn;
    }

    public int getCountOut() {
        return countOut;
    }

    public double getTotalInAmount() {
        return totalInAmount;
    }

    public double getTotalOutAmount() {
        return totalOutAmount;
    }
}
