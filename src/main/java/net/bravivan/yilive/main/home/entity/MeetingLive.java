/*
 * Data for a meeting live room, with its commodities nested as CommoditiesBean. Values are read
 * through getters, and commodities is the only field with a setter. Gson's SerializedName maps the
 * JSON key "private" onto isBooleanPrivate, because private is a Java keyword and cannot be used
 * as a field name.
 */
package net.bravivan.yilive.main.home.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 会议直播实体
 */
public class MeetingLive {

    private String id;
    private String userId;
    private String name;
    private int status;
    private String background;
    private int usercount;
    private int chargeType;
    @SerializedName("private")
    private boolean isBooleanPrivate;
    private String chargeAmount;
    private int highPerson;
    private boolean isEnter;
    private List<CommoditiesBean> commodities;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getBackground() {
        return background;
    }

    public int getUsercount() {
        return usercount;
    }

    public int getHighPerson() {
        return highPerson;
    }

    public List<CommoditiesBean> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<CommoditiesBean> commodities) {
        this.commodities = commodities;
    }

    /**
     * 判断是否进入过直播间
     */
    public boolean isEnter() {
        return isEnter;
    }

    /**
     * 付费类型
     */
    public int getChargeType() {
        return chargeType;
    }

    /**
     * 收费金额
     */
    public String getChargeAmount() {
        return chargeAmount;
    }

    /**
     * 是否私有，true-私有，false-公有
     */
    public boolean isBooleanPrivate() {
        return isBooleanPrivate;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing MeetingLive.
     */
    public class CommoditiesBean {

        private String images;
        private double minPrice;
        private ArrayList<String> imageList;

        public ArrayList<String> getImageList() {
            // Splits images on commas on the first call and caches the result, so later changes to
            // images are not reflected. For example, "a.jpg,b.jpg" gives two entries, and a null
            // or empty value gives an empty list.
            if (imageList == null) {
                imageList = new ArrayList<>();
                if (!TextUtils.isEmpty(getImages())) {
                    imageList.addAll(Arrays.asList(getImages().split(",")));
                }
            }
            return imageList;
        }

        public String getImages() {
            return images;
        }

        public double getMinPrice() {
            return minPrice;
        }
    }
}
