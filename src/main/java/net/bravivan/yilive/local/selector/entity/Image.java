package net.bravivan.yilive.local.selector.entity;

/**
 * A picture or video on the device, as the selector lists it. cover is a video's cover picture
 * (a recorded video brings one; library rows have none).
 */
public class Image {
    public String path;
    public String name;
    public String cover;
    public long time;
    /**
     * Seconds; 0 for pictures.
     */
    public long duration;

    /**
     * A recorded video and its cover picture.
     */
    public Image(String path, String cover) {
        this.path = path;
        this.cover = cover;
    }

    public Image(String path, String name, long time, long duration) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }
}
