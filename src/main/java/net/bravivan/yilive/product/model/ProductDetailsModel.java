/*
 * Holds the details of one product as fields read through getters, and builds a text summary of
 * its tiered prices from the prices list.
 */
package net.bravivan.yilive.product.model;

import android.text.TextUtils;

import java.util.List;

public class ProductDetailsModel {

    private int id;
    private String name;
    private String norm;
    private String unit;
    private double marketPrice;
    private int stock;
    private long invalidTime;
    private String description;
    private int meetingId;
    private boolean sale;
    private boolean deleted;
    private boolean favorite;
    /**
     * Declared as Object, so a caller must check the runtime type before using it; getPriceSection
     * reads the prices list instead.
     */
    private Object price;
    private List<Goods.Image> images;
    /**
     * Each entry supplies a minimum and a price, which getPriceSection joins into the price range
     * text.
     */
    private List<Goods.Price> prices;
    private int status;
    private int userId;
    private String companyName;
    private String head;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNorm() {
        return norm;
    }

    public String getUnit() {
        return unit;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public int getStock() {
        return stock;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public String getDescription() {
        return description;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public boolean isSale() {
        return sale;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public Object getPrice() {
        return price;
    }

    public List<Goods.Image> getImages() {
        return images;
    }

    public List<Goods.Price> getPrices() {
        return prices;
    }

    public int getStatus() {
        return status;
    }

    public int getUserId() {
        return userId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getHead() {
        return head;
    }

    /**
     * 取到价格区间
     */
    public String getPriceSection(){
        String priceSection = "";
        // Entries are written in list order as min-price pairs: entries (m1, p1) and (m2, p2) give
        // "m1-p1,m2-p2", and an empty list gives the empty string.
        for (Goods.Price price : prices) {
            // A comma is put in front of every entry except the first, found by the text still
            // being empty, so no trailing separator appears.
            if(!TextUtils.isEmpty(priceSection)){
                priceSection+=",";
            }
            priceSection+=price.getMin()+"-"+price.getPrice();
        }
        return priceSection;
    }
}
