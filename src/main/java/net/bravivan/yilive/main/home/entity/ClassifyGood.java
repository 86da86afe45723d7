package net.bravivan.yilive.main.home.entity;

import java.util.List;

import net.bravivan.yilive.goods.entity.ImageArrayList;

/**
 * Goods listed under a category: name, specification, price, where it ships from and how many
 * were sold. images holds the image addresses separated by commas.
 */
public class ClassifyGood {

    private String id;
    private String name;
    private String norm;
    private double price;
    private String images;
    private String areaFullName;
    private String areaother;
    private long payFalseCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNorm() {
        return norm;
    }

    public double getPrice() {
        return price;
    }

    public List<String> getImageList() {
        return new ImageArrayList(images).getImageList();
    }

    public String getAreaFullName() {
        return areaFullName;
    }

    public String getAreaother() {
        return areaother;
    }

    public long getPayFalseCount() {
        return payFalseCount;
    }
}
