/*
 * Holds one collected goods entry as plain fields read through getters, and works out whether the
 * entry counts as disabled from its firing and valid flags and its invalidTime compared with the
 * current time from TimeUtil.
 */
package net.bravivan.yilive.product.model;

import android.content.Context;

import net.bravivan.library.utils.TimeUtil;

public class CollectedGoods {

    private String id;
    private String name;
    private String head;
    private String norm;
    private String unit;
    private String images;
    private double marketPrice;
    private String priceSection;
    private int stock;
    private String description;
    private int deleted;
    private String companyName;
    private String meetingId;
    private int sale;
    private int firing;
    private int valid;
    private int invalidState;
    /**
     * Compared directly with TimeUtil's current time in isDisable, so it must use the same time
     * unit and origin as that clock.
     */
    private long invalidTime;
    private String cid;

    public String getCid() {
        return cid;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getHead() {
        return head;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNorm() {
        return norm;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public int getStock() {
        return stock;
    }

    public String getUnit() {
        return unit;
    }

    public String getDescription() {
        return description;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getInvalidState() {
        return invalidState;
    }

    public String getImages() {
        return images;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPriceSection() {
        return priceSection;
    }

    public int getSale() {
        return sale;
    }

    public int getFiring() {
        return firing;
    }

    public int getValid() {
        return valid;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    /**
     * 是否上下架
     */
    public boolean isDisable(Context context) {
        // Both flags must equal exactly 1 for the time check to run; any other value of either,
        // such as firing 0 or valid 2, reports the entry as disabled at once.
        if (firing == 1 && valid == 1) {
            try {
                long currentTime = TimeUtil.getInstance().getCurrentTime(context);
                // Disabled once the current time has passed invalidTime: with invalidTime 1000, a
                // current time of 1500 gives true, while 1000 gives false because equality still
                // counts as enabled.
                if (currentTime > invalidTime) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

}
