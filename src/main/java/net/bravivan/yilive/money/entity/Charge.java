/*
 * One recharge option that pairs the amount paid with the bonus amount granted, identified by id
 * and filled only by deserialization.
 */
package net.bravivan.yilive.money.entity;

public class Charge {

    private String id;
    /**
     * 赠送
     */
    private double discountAmount;
    /**
     * 充值
     */
    private double rechargeAmount;

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getRechargeAmount() {
        return rechargeAmount;
    }

    public String getId() {
        return id;
    }
}
