package net.bravivan.yilive.meeting.entity;

import java.io.Serializable;

/**
 * A file of a meeting live: its name and address.
 */
public class LiveEntity implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
