package net.bravivan.yilive.main.farm.entity;

/**
 * An area store (地区馆) recommended on the home page.
 */
public class AreaStoreRec {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
