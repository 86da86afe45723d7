/*
 * Holds one booked live as read from the booking list response; MySubscribeFragment uses it to
 * build the date headers, the item rows, and the play and unsubscribe actions.
 */
package net.bravivan.yilive.meeting.subscribe;

public class SubscribeLive {
    private String id;
    private String name;
    private String companyName;
    private String background;
    private String beginTime;
    private String showDate;
    /**
     * 0 selects the sale icon in the list row, and other values select the meeting icon.
     */
    private int estate;
    private int type;//直播类型 1 公开会议，其他为私密会议
    private int status;//状态 0未开始 1直播中 其他已结束
    private String userId;//预约人id，未预约时为空

    public String getId() {
        return id;
    }

    /**
     * Drops the last two characters of beginTime, so "abcdefg" becomes "abcde". A null beginTime,
     * or one shorter than two characters, makes substring throw; the exception is caught and the
     * raw value is returned unchanged.
     */
    String getFormatBeginTime() {
        try {
            return beginTime.substring(0, beginTime.length() - 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beginTime;
    }

    /**
     * Groups rows: equal values share one date header in MySubscribeFragment.
     */
    String getShowDate() {
        return showDate;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getBackground() {
        return background;
    }

    public int getEstate() {
        return estate;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
