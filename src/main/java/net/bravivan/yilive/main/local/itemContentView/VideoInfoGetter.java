/*
 * Callback contract that looks up a VideoInfo by its video id string.
 */
package net.bravivan.yilive.main.local.itemContentView;

import net.bravivan.yilive.main.local.entity.VideoInfo;

public interface VideoInfoGetter {

    public VideoInfo getVideoInfo(String videoId);

}
