/*
 * Read-only profile summary: userHead, userName and userStr, whether a circle exists with its id
 * and circleHead list, and a list of commodity entries with a separate commoditycount. Getters
 * return the stored lists directly, and a list is null until it is assigned. The count is a field
 * of its own, so it need not equal the list size.
 */
package net.bravivan.yilive.main.mine.entity;

import java.util.List;

public class PersonalDynamicsInfo {
    private String userHead;
    private String userName;
    private String userStr;
    private boolean iscircle;
    private String circleId;
    private List<String> circleHead;
    private List<Commodity> commodityimages;
    private int commoditycount;

    public String getUserHead() {
        return userHead;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserStr() {
        return userStr;
    }

    public boolean isIscircle() {
        return iscircle;
    }

    public String getCircleId() {
        return circleId;
    }

    public List<String> getCircleHead() {
        return circleHead;
    }

    public List<Commodity> getCommodityimages() {
        return commodityimages;
    }

    public int getCommoditycount() {
        return commoditycount;
    }

    /**
     * One commodity entry that pairs an id with its image string.
     */
    public static class Commodity {
        private String commodityId;
        private String commodityimage;

        public String getCommodityId() {
            return commodityId;
        }

        public String getCommodityimage() {
            return commodityimage;
        }
    }
}
