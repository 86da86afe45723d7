/*
 * Data holder for a link target. It has a url plus optional ids for an activity, area shop,
 * meeting, commodity or circle, and an area shop name. All values are strings with getters and no
 * setters.
 */
package net.bravivan.yilive.main.home.entity;

public class ResourceUrl {

    private String url;
    private String activityId;
    private String areaShopId;
    private String areaShopName;
    private String meetingId;
    private String commodityId;
    private String circleId;

    public String getMeetingId() {
        return meetingId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getUrl() {
        return url;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getAreaShopId() {
        return areaShopId;
    }

    public String getAreaShopName() {
        return areaShopName;
    }
}
