package net.bravivan.yilive.main.farm.entity;

/**
 * An area store (地区馆): the shop window of one region's help-the-poor stores and goods.
 */
public class AreaStore {
    private String id;
    private String name;
    private String image;
    private String introduce;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIntroduce() {
        return introduce;
    }
}
