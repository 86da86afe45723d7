/*
 * Holds a product's id, name, norm, market price, sale flag, price tiers and images, all exposed
 * through getters only. isDisable combines two status flags with an expiry timestamp to decide
 * whether the product is unavailable. Price pairs a minimum quantity with a unit price.
 */
package net.bravivan.yilive.product.model;

import android.content.Context;

import java.util.List;

import net.bravivan.library.utils.TimeUtil;

public class Goods {
    private String id;
    private int firing;
    private String name;
    private int valid;
    private String invalidTime;
    private String norm;
    private double marketPrice;
    private boolean sale;
    private List<Price> prices;
    private List<Image> images;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNorm() {
        return norm;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    /**
     * Returns true if firing or valid is anything other than 1, or if the current time from
     * TimeUtil is past invalidTime. With both flags at 1, invalidTime "1000" and a current time of
     * 1500, it returns true.
     */
    public boolean isDisable(Context context){
        if (firing != 1) return true;
        if (valid != 1) return true;
        try {
            // Long.parseLong throws on a null or non-numeric string; the catch only logs it, so
            // the expiry check is skipped and the result is false.
            long invalidTime = Long.parseLong(this.invalidTime);
            long currentTime = TimeUtil.getInstance().getCurrentTime(context);
            if(currentTime > invalidTime) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSale() {
        return sale;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Price> getPrices() {
        return prices;
    }

    /**
     * 最小购买数量 : min
     * 价格 : price
     */
    public static class Price {
        private int min;
        private double price;

        public Price() {
        }

        /**
         * Takes min before price, the reverse of the field assignments below.
         */
        public Price(int min, double price) {
            this.price = price;
            this.min = min;
        }

        public int getMin() {
            return min;
        }

        public double getPrice() {
            return price;
        }
    }

    /**
     * Wraps a single image path string.
     */
    public static class Image {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
