/*
 * Data for one notice entry, read by NewsFragment from both the list and the detail responses.
 */
package net.bravivan.yilive.main.home.entity;

/**
 * 首页新闻bean
 */
public class HomeNews {

    private String id;
    private String headline;
    private boolean hotPintsed;
    private long addTime;
    private long hits;
    private String noticeImage;
    /**
     * Filled from the detail response and used as the web page URL.
     */
    private String content;

    public String getId() {
        return id;
    }

    public String getHeadline() {
        return headline;
    }

    public boolean isHotPintsed() {
        return hotPintsed;
    }

    public long getAddTime() {
        return addTime;
    }

    /**
     * The only setter, used to raise the view count locally after a detail opens.
     */
    public void setHits(long hits) {
        this.hits = hits;
    }

    public long getHits() {
        return hits;
    }

    public String getNoticeImage() {
        return noticeImage;
    }

    public String getContent() {
        return content;
    }

}
