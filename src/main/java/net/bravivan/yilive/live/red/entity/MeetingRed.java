/*
 * Read-only record of one red-packet transaction: order number, both head images, type, time,
 * amount, return amount, description and a flow flag. No setter or constructor is present, so the
 * fields stay at their defaults (null, 0.0, false) unless filled from outside these methods.
 */
package net.bravivan.yilive.live.red.entity;

public class MeetingRed {
    private String addTime;
    private double amount;
    /**
     * Exposed through isAmountFlow rather than a get prefix because it is a boolean.
     */
    private boolean amountFlow;
    private String description;
    private String headImg;
    private String orderNumber;
    private double returnAmount;
    private String toHeadImg;
    private String tranType;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getToHeadImg() {
        return toHeadImg;
    }

    public String getTranType() {
        return tranType;
    }

    public String getAddTime() {
        return addTime;
    }

    public double getAmount() {
        return amount;
    }

    public double getReturnAmount() {
        return returnAmount;
    }

    public boolean isAmountFlow() {
        return amountFlow;
    }

    public String getDescription() {
        return description;
    }
}
