package net.bravivan.yilive.main.local.entity;

/**
 * Play address and frame size of an uploaded video.
 */
public class VodInfo {
    private String playURL;
    private int width;
    private int height;

    public String getPlayURL() {
        return playURL;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
