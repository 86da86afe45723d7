/*
 * Outgoing description of one split sub-order: supplier, freight, receiver name, total, remarks,
 * circle id and its item lines, all set only through the constructor with no getters. Each Item
 * carries amount, quantity, image, product, sku, meeting and wholesale flag, and its coupon id and
 * amount are added later through setters.
 */
package net.bravivan.yilive.shopCart.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * <p>
 * Description：拆分的子订单信息
 * <p>
 */

public class SonOrder {
    private List<Item> item;
    private String supplyName;
    private double freight;
    private String realName;
    /**
     * Kept as text, whereas freight is a double, so callers supply an already formatted amount.
     */
    private String totalAmount;
    private String remarks;
    private String circleId;

    public SonOrder(String circleId, double freight, String realName, String supplyName,
                    String totalAmount, String remarks, List<Item> item) {
        this.circleId = circleId;
        this.supplyName = supplyName;
        this.freight = freight;
        this.realName = realName;
        this.totalAmount = totalAmount;
        this.remarks = remarks;
        // The caller's list is stored by reference, so later changes to that list show up here.
        this.item = item;
    }

    /**
     * One product line within the sub-order.
     */
    public static class Item {
        private String amount;// 应付金
        private String productQuantity;// 商品数量
        private String img;// 商品图片地址
        private String productNumber;
        private Long skuId;
        private String meetingId;
        /**
         * Filled from the constructor's lotPurchase parameter.
         */
        private boolean isWholesale;
        private String couponId;
        /**
         * Stays null until setCouponAmount is called; likewise couponId stays null until
         * setCouponId is called.
         */
        private BigDecimal couponAmount;

        public Item(String amount, String productQuantity, String img,
                    String productNumber, Long skuId, String meetingId, boolean lotPurchase) {
            this.amount = amount;
            this.productQuantity = productQuantity;
            this.img = img;
            this.productNumber = productNumber;
            this.skuId = skuId;
            this.meetingId = meetingId;
            this.isWholesale = lotPurchase;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setCouponAmount(BigDecimal couponAmount) {
            this.couponAmount = couponAmount;
        }
    }
}
