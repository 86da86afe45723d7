/*
 * Describes a live or replay room as it arrives in JSON, with Gson annotations mapping two keys
 * that are Java keywords. It is Serializable so a whole room, with its nested Commodity list, can
 * be handed between screens. Most members are plain getters. A few setters let the client change
 * counts, flags and meeting data after loading. Derived helpers turn the status code into a label,
 * the start and end times into a duration string, and the comma-separated replay field into a list
 * of playable entries. Commodity parses its image string lazily and caches the result.
 */
package net.bravivan.yilive.live.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravivan.yilive.goods.entity.Price;
import net.bravivan.yilive.meeting.entity.LiveEntity;

public class Live implements Serializable {

    private String id;

    private String userId;

    private String name;

    private String description;

    /**
     * 主播昵称
     */
    private String realName;

    /**
     * 主播手机号
     */
    private String phone;

    private String background;

    /**
     * Both times are treated as milliseconds by getDistance, which subtracts beginTime from
     * realEndTime.
     */
    private long beginTime;
    private long realEndTime;

    private String roomId;

    private boolean enable;

    private String head;

    /**
     * 直播间点赞总数
     */
    private int thumUp;

    /**
     * 在线人数
     */
    private int usercount;

    /**
     * 0：端屏  1：全屏
     */
    private int estate;

    /**
     * 0未开始  1进行中  2结束  3取消  4回放
     */
    private int status;

    /**
     * 回放文件
     */
    private String file;

    private int clarity;
    private int screen;

    /**
     * 最高在线人数
     */
    private int highPerson;

    /**
     * 是否为预约待开始
     */
    private boolean bespoke;

    /**
     * 是否关注
     */
    private boolean follow;

    /**
     * 是否进入过当前直播间
     */
    private boolean isEnter;

    private boolean isPC;

    private String industryName;

    /**
     * This count is stored apart from the commodities list and has its own setter, so it can
     * differ from that list's size.
     */
    private int commoditiescount;

    /**
     * 时间戳 用以判断预约直播和精彩回放是否过期，小于该时间过期
     */
    private long gmtTime;

    /**
     * This int is read from a key named isPrivate, which is separate from the boolean mapped from
     * the JSON key "private" below.
     */
    private int isPrivate;

    /**
     * 参加连麦的人数
     */
    private String meetUserNumber;

    /**
     * 圈子id
     */
    private String circleId;

    private String circlename;

    /**
     * 是否为连麦
     */
    private boolean meeting;

    /**
     * 是否违规  true：删除
     */
    private boolean deleted;

    /**
     * 判断录播是否回放评价中
     */
    private boolean repalyable;

    /**
     * The annotations are needed because private and public are Java keywords and cannot be field
     * names.
     */
    @SerializedName("private")
    private boolean isBooleanPrivate;

    @SerializedName("public")
    private boolean isPublic;

    private String province;
    private String city;

    private int chargeType;

    private String chargeAmount;

    private String descriptionBig;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getBackground() {
        return background;
    }

    public String getUserId() {
        return userId;
    }

    public long getGmtTime() {
        return gmtTime;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getHead() {
        return head;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCirclename() {
        return circlename;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getThumUp() {
        return thumUp;
    }

    public int getUsercount() {
        return usercount;
    }

    public int getEstate() {
        return estate;
    }

    public String getFile() {
        return file;
    }

    public int getHighPerson() {
        return highPerson;
    }

    public boolean isBespoke() {
        return bespoke;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isRepalyable() {
        return repalyable;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public boolean isMeeting() {
        return meeting;
    }

    public boolean isBooleanPrivate() {
        return isBooleanPrivate;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public int getClarity() {
        return clarity;
    }

    public int getScreen() {
        return screen;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getMeetUserNumber() {
        return meetUserNumber;
    }

    public void setMeetUserNumber(String meetUserNumber) {
        this.meetUserNumber = meetUserNumber;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getChargeType() {
        return chargeType;
    }

    public String getChargeAmount() {
        return chargeAmount;
    }

    public boolean isEnter() {
        return isEnter;
    }

    public String getDescriptionBig() {
        return descriptionBig;
    }

    /**
     * Gson leaves this null when the key is absent, so callers must check it before iterating.
     */
    private List<Commodity> commodities;

    public List<Commodity> getCommodities() {
        return commodities;
    }

    public boolean isPC() {
        return isPC;
    }

    public void setPC(boolean PC) {
        isPC = PC;
    }

    public int getCommoditiescount() {
        return commoditiescount;
    }

    public void setCommoditiescount(int commoditiescount) {
        this.commoditiescount = commoditiescount;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    /**
     * Only status 0, 2 and 3 get a label; 1 (live), 4 (replay) and any other code give an empty
     * string.
     */
    public String getStatusString() {
        String string = "";
        switch (status) {
            case 0:
                string = "直播未开始";
                break;
            case 2:
                string = "直播已结束";
                break;
            case 3:
                string = "直播已取消";
                break;
        }
        return string;
    }

    /**
     * Splits the elapsed milliseconds into hours, minutes and seconds by subtracting each whole
     * part in turn. For example, 3,725,000 ms gives 1 hour, leaving 125,000 ms, which gives 2
     * minutes and 5 seconds, so the result is 1小时2分 with the seconds dropped. 125,000 ms alone
     * gives 2分5秒, and under a minute gives just seconds. If realEndTime is before beginTime, every
     * part is negative and only seconds come back, e.g. -3,725,000 ms gives -5秒.
     */
    public String getDistance() {
        long distance = realEndTime - beginTime;
        long hour = distance / (60 * 60 * 1000);
        distance = distance - hour * 60 * 60 * 1000;
        long minute = distance / (60 * 1000);
        distance = distance - minute * 60 * 1000;
        long second = distance / 1000;
        if (hour > 0) {
            return hour + "小时" + minute + "分";
        } else if (minute > 0) {
            return minute + "分" + second + "秒";
        }
        return second + "秒";
    }

    /**
     * The file field holds comma-separated replay URLs. Each URL becomes one entry titled with the
     * text after its last slash, so "a/b/x.mp4,y.mp4" yields the titles x.mp4 and y.mp4; with no
     * slash the whole URL is the title. A null or empty field yields an empty list, and each call
     * builds a new list.
     */
    public List<LiveEntity> getFileList() {
        List<LiveEntity> fileList = new ArrayList<>();
        if (!TextUtils.isEmpty(file)) {
            String[] files = file.split(",");
            for (String f : files) {
                LiveEntity liveEntity = new LiveEntity();
                liveEntity.setTitle(f.substring(f.lastIndexOf("/") + 1));
                liveEntity.setUrl(f);
                fileList.add(liveEntity);
            }
        }
        return fileList;
    }

    /**
     * A product shown in the room. It is Serializable so it travels with its Live, and it carries
     * price range, tier prices and flash-sale fields as they were loaded.
     */
    public static class Commodity implements Serializable {

        private String id;

        private String name;

        private String description;

        /**
         * 规格
         */
        private String norm;

        /**
         * 本店价
         */
        private double marketPrice;

        /**
         * 货容量
         */
        private int stock;

        /**
         * 计价单位
         */
        private String unit;

        private String addTime;

        private String circleOwnerId;

        private String circleId;

        private boolean isShelf;

        private boolean isPrivate;

        private String classifyIds;

        private String classifyName;

        private String stick;

        private boolean isOnlineLive;

        /**
         * This is a cache built from images on first access, unless the JSON already supplied an
         * imageList, in which case that list is used as is.
         */
        private List<String> imageList;

        private boolean deleted;

        private boolean enable;

        private String images;

        private int seckill;

        private int groom;

        private double maxPrice;

        private double minPrice;

        private List<Price> prices;

        private int seckillcount;

        private int seckillminute;

        private double seckillmoney;

        private boolean isseckill;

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

        public String getDescription() {
            return description;
        }

        public String getUnit() {
            return unit;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getCircleOwnerId() {
            return circleOwnerId;
        }

        public String getCircleId() {
            return circleId;
        }

        public boolean isShelf() {
            return isShelf;
        }

        public boolean isPrivate() {
            return isPrivate;
        }

        public String getClassifyIds() {
            return classifyIds;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public String getStick() {
            return stick;
        }

        public boolean isOnlineLive() {
            return isOnlineLive;
        }

        public boolean isEnable() {
            return enable;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public String getImages() {
            return images;
        }


        public double getMaxPrice() {
            return maxPrice;
        }

        public double getMinPrice() {
            return minPrice;
        }

        public List<Price> getPrices() {
            return prices;
        }


        /**
         * The split happens once, so a later change to images is not reflected. The same mutable
         * list is returned each time, so a caller's edits stick.
         */
        public List<String> getImageList() {
            if (imageList == null) {
                imageList = new ArrayList<>();
                if (!TextUtils.isEmpty(images)) {
                    Collections.addAll(imageList, images.split(","));
                }
            }
            return imageList;
        }

        /**
         * An index at or past the end returns an empty string instead of throwing; with images
         * "a,b", getImage(2) is "".
         */
        public String getImage(int position) {
            return getImageList().size() > position ? getImageList().get(position) : "";
        }

        public int getSeckill() {
            return seckill;
        }

        /**
         * This zeroes only the local seckill value. isseckill, the count, the minutes and the
         * money are left unchanged.
         */
        public void cancelSeckill() {
            this.seckill = 0;
        }

        public int getGroom() {
            return groom;
        }

        public void setGroom(int groom) {
            this.groom = groom;
        }

        public int getSeckillminute() {
            return seckillminute;
        }

        public void setSeckillminute(int seckillminute) {
            this.seckillminute = seckillminute;
        }

        public double getSeckillmoney() {
            return seckillmoney;
        }

        public int getSeckillcount() {
            return seckillcount;
        }

        public boolean isIsseckill() {
            return isseckill;
        }
    }
}
