/*
 * Plain data holder filled field by field from JSON, with getters only and no setters or logic.
 * Codes such as status, estate and apply stay in the raw form the server sends, so callers compare
 * them against the values listed on each field.
 */
package net.bravivan.yilive.meeting.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.bravivan.yilive.goods.entity.Commodity;

/**
 * A live as its anchor manages it (my lives, create/edit), read by Gson.
 */
public class Meeting {

    private String id;
    private String name;
    private String description;
    private String background;
    /**
     * 主播头像
     */
    private String head;
    private String phone;
    private String companyName;
    private String circleId;
    /**
     * Milliseconds, as a string.
     */
    private String beginTime;
    /**
     * Unlike beginTime, this is a number, so comparing the two needs beginTime parsed first.
     */
    private long endTime;
    /**
     * 0未开始 1进行中 2结束 3取消 4回放
     */
    private int status;
    /**
     * 0特卖直播 1会议直播
     */
    private int estate;
    /**
     * 首页推荐申请：0未申请 1审核中 2审核未通过 3审核已通过
     */
    private String apply;
    private boolean enable;
    /**
     * "private" is a Java keyword, so the JSON key is mapped to this field.
     */
    @SerializedName("private")
    private boolean isPrivate;
    private String roompwd;
    /**
     * Matched to the JSON key "isPC" by its own name, while isPrivate takes "private" through the
     * annotation.
     */
    private boolean isPC;
    /**
     * 是否已过期
     */
    private boolean invalid;
    /**
     * 是否可回放
     */
    private boolean repalyable;
    /**
     * 会议资料，逗号分隔的地址
     */
    private String file;
    /**
     * 最高观看人数
     */
    private String numberOfPeak;
    /**
     * Holds the goods objects themselves.
     */
    private List<Commodity> commodities;
    /**
     * commoditiescount and commoditycount are read from separate keys, one as an int and one as a
     * long, so they need not agree with each other or with the size of commodities.
     */
    private int commoditiescount;
    private long commoditycount;
    /**
     * 私密直播邀请的店铺客户
     */
    private String[] userMiniCustomerIds;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBackground() {
        return background;
    }

    public String getHead() {
        return head;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public int getEstate() {
        return estate;
    }

    /**
     * A string, so compare it with "0" to "3" as text, not as numbers.
     */
    public String getApply() {
        return apply;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getRoompwd() {
        return roompwd;
    }

    public boolean isPC() {
        return isPC;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public boolean isRepalyable() {
        return repalyable;
    }

    public String getFile() {
        return file;
    }

    public String getNumberOfPeak() {
        return numberOfPeak;
    }

    public List<Commodity> getCommodities() {
        return commodities;
    }

    public int getCommoditiescount() {
        return commoditiescount;
    }

    public long getCommoditycount() {
        return commoditycount;
    }

    /**
     * Returns the array itself, so changes a caller makes show in this object.
     */
    public String[] getUserMiniCustomerIds() {
        return userMiniCustomerIds;
    }
}
