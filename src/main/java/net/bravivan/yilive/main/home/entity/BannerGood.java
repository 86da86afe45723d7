package net.bravivan.yilive.main.home.entity;

/**
 * A banner of the home page. resourceType says what it opens and resourceUrl (a JSON object, see
 * ResourceUrl) which one; only banners whose state is "生效中" open anything.
 */
public class BannerGood {

    private int id;
    private String bannerName;
    private String bannerImage;
    private int resourceType;
    private String resourceUrl;
    private String state;

    public int getId() {
        return id;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getState() {
        return state;
    }
}
