/*
 * Read-only holder for one play URL string.
 */
package net.bravivan.yilive.school.entity;

public class UploadVideoInfo {

    private String playURL;

    public String getPlayURL() {
        return playURL;
    }
}
