/*
 * Read-only holder for one video's id, status text, integer duration and cover image URL, exposed
 * only through getters.
 */
package net.bravivan.yilive.main.local.entity;

public class VideoInfo {
    private String videoId;
    private String status;
    private int duration;
    private String coverURL;

    public String getVideoId() {
        return videoId;
    }

    public String getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public String getCoverURL() {
        return coverURL;
    }
}
