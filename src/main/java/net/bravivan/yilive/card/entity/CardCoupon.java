/*
 * Read-only coupon record holding an id, a BigDecimal face amount, an spuId and a state; it has
 * getters but no setters or constructor.
 */
package net.bravivan.yilive.card.entity;

import java.math.BigDecimal;

/**
 * 优惠券
 */

public class CardCoupon {
    private String id;
    private BigDecimal faceAmount;
    private String spuId;
    private String state;

    public String getId() {
        return id;
    }

    public BigDecimal getFaceAmount() {
        return faceAmount;
    }

    public String getSpuId() {
        return spuId;
    }

    public String getState() {
        return state;
    }
}
