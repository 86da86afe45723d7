package net.bravivan.yilive.goods.entity;

import java.util.List;

/**
 * One looked-at commodity in a FootPrint day. id is the footprint record, commodityId the goods.
 */
public class ItemFootPrint {

    private int id;
    private int commodityId;
    private String name;
    private double minPrice;
    private List<String> imageList;
    private String time;

    public int getId() {
        return id;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public String getName() {
        return name;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getTime() {
        return time;
    }
}
