package net.bravivan.yilive.main.circle.entity;

/**
 * An industry shown on the store tab, with its icon.
 */
public class BestIndustry {
    private String id;
    private String name;
    private String img;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
