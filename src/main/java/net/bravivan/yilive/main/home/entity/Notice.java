/*
 * Data holder for an announcement's title, body, add time and eject value, all kept as strings
 * with getters only.
 */
package net.bravivan.yilive.main.home.entity;

/**
 * @Description 公告信息bean
 */
public class Notice {

    private String title;
    private String body;
    private String addTime;
    private String eject;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getEject() {
        return eject;
    }

}
