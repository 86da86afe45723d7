// Stand-in for the Aliyun VOD upload video details (the VOD upload service isn't available here).
package com.alibaba.sdk.android.vod.upload.model;

/**
 * Nothing in this stub sets coverUrl or userData, so their getters always return null.
 */
public class VodInfo {
    private String title;
    private String desc;
    private Boolean isShowWaterMark;
    private String coverUrl;
    private String userData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIsShowWaterMark(boolean isShowWaterMark) {
        this.isShowWaterMark = isShowWaterMark;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUserData() {
        return userData;
    }
}
