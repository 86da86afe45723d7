/*
 * Plain holder for four money amounts, an order count and two flags shown by BindOffDialog; it has
 * getters only, and BindOffDialog carries it through its arguments as Gson JSON.
 */
package net.bravivan.yilive.main.mine.entity;

public class BindEntity {

    private double cash;
    private double live;
    private double blocked;
    private double packet;
    private int orderCount;
    private boolean operator;
    private boolean circle;

    public double getCash() {
        return cash;
    }

    public double getLive() {
        return live;
    }

    public double getBlocked() {
        return blocked;
    }

    public double getPacket() {
        return packet;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public boolean isOperator() {
        return operator;
    }

    public boolean isCircle() {
        return circle;
    }
}
