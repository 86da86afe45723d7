/*
 * Holds the recommended commodity's id, name, image, price and seckill flag behind getters;
 * nothing in this class assigns the fields.
 */
package net.bravivan.yilive.live.entity;

/**
 * The commodity the anchor recommends in the live room right now.
 */
public class LiveRecomCommodity {

    private String commodityId;
    private String commodityName;
    private String commodityImage;
    /**
     * A double, so the price is a binary floating value and may not hold exact cents.
     */
    private double commodityPrice;
    private boolean seckill;

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityImage() {
        return commodityImage;
    }

    public double getCommodityPrice() {
        return commodityPrice;
    }

    public boolean isSeckill() {
        return seckill;
    }
}
