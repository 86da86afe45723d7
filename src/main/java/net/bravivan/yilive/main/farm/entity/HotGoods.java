package net.bravivan.yilive.main.farm.entity;

import java.util.List;

/**
 * A recommended commodity as the home page and the result pages list it. The server names its
 * lowest price minprice in some lists and minPrice in others; both are kept.
 */
public class HotGoods {
    private String id;
    private String name;
    private String cover;
    private String recommendImage;
    private List<String> imageList;
    private double minPrice;
    private Double minprice;
    private long payFalseCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getRecommendImage() {
        return recommendImage;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public Double getMinprice() {
        return minprice;
    }

    public long getPayFalseCount() {
        return payFalseCount;
    }
}
