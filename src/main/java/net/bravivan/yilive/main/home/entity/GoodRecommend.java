/*
 * Read-only holder of a recommended commodity's id and cover image, with no setters.
 */
package net.bravivan.yilive.main.home.entity;

public class GoodRecommend {

    private long commodityId;
    private String indexCoverImage;

    public String getIndexCoverImage() {
        return indexCoverImage;
    }

    public long getCommodityId() {
        return commodityId;
    }
}
