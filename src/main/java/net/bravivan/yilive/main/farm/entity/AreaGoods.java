/*
 * Holds one area-store commodity as eight private fields read only through getters; there is no
 * setter or constructor, so within this class every field keeps its default (null, or zero for
 * numbers) unless it is filled from outside.
 */
package net.bravivan.yilive.main.farm.entity;

import java.util.List;

/**
 * A commodity of an area store (地区馆), with where it comes from.
 */
public class AreaGoods {
    private String id;
    private String name;
    private String norm;
    /**
     * Null when unset, so callers must handle null as well as an empty list.
     */
    private List<String> imageList;
    /**
     * Primitive double, so an absent price reads as 0.0, never null, unlike the boxed minprice in
     * HotGoods.
     */
    private double minPrice;
    private long payFalseCount;
    private String areaFullName;
    private String areaother;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNorm() {
        return norm;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public long getPayFalseCount() {
        return payFalseCount;
    }

    public String getAreaFullName() {
        return areaFullName;
    }

    public String getAreaother() {
        return areaother;
    }
}
