/*
 * Holds one live room's data: the auth key, stream name, room id and a list of recorded videos,
 * plus a small cursor for stepping through those videos. Push and play URLs are built by putting
 * the stream name and auth key into fixed RTMP templates. Callers filter the list with
 * initRecordVideos, call reset before a playback pass, then call getNextVideoUrl once per video.
 */
package net.bravivan.yilive.live;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class AuthKey implements Serializable {

    /**
     * 0 until getNextVideoUrl starts a pass; reset puts it back to 0 so the next call restarts at
     * the first video.
     */
    private int state;
    private int index;

    private long duration;
    private String auth_key;
    private long realStartTime;
    private String gustticket;

    private String roomId;
    private List<Video> videos;
    private String thumbnail;
    private String streamName;
    private boolean reopen;

    /**
     * Drops every video whose recordUrl does not end in .mp4, removing through the iterator so the
     * list can shrink during the loop; does nothing when the list is null.
     */
    public void initRecordVideos() {
        if (videos != null) {
            for (Iterator<Video> it = videos.iterator(); it.hasNext(); ) {
                Video video = it.next();
                if (!video.recordUrl.endsWith(".mp4")) {
                    it.remove();
                }
            }
        }
    }

    public String getAuth_key() {
        return auth_key;
    }

    public String getRoomId() {
        return roomId;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getStreamName() {
        return streamName;
    }

    public boolean isReopen() {
        return reopen;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getGustticket() {
        return gustticket;
    }

    public String getPushUrl() {
        return String.format("rtmp://pushlive.stream.example/app/%s?auth_key=%s", streamName, auth_key);
    }

    public String getPlayUrl() {
        return String.format("rtmp://live.stream.example/app/%s?auth_key=%s", streamName, auth_key);
    }

    public void reset() {
        state = 0;
    }

    /**
     * Example with two videos: after reset, calls return the first url, then the second url, then
     * an empty string on every later call. With a null or empty list each call returns noRecord,
     * though the index still moves.
     */
    public String getNextVideoUrl() {
        if (state == 0) {
            state = 1;
            index = 0;
        } else {
            index++;
        }
        if (videos == null || videos.isEmpty()) {
            return "noRecord";
        }
        String videoUrl;
        if (videos.size() > index) {
            videoUrl = videos.get(index).getRecordUrl();
        } else {
            videoUrl = "";
        }
        return videoUrl;
    }

    public static class Video implements Serializable {

        private String duration;
        private String height;
        private String recordUrl;
        private String width;

        public String getRecordUrl() {
            return recordUrl;
        }

        public String getDuration() {
            return duration;
        }

        public String getHeight() {
            return height;
        }

        public String getWidth() {
            return width;
        }
    }

}
