/*
 * Holds one search response split into two lists, matching videos and matching problems, each
 * built from a non-static inner class. beofuse, flog and, on videos, dinazhanState are the only
 * fields with setters, so callers can change just these per-item flags after the result is built.
 * Every other field is read-only.
 */
package net.bravivan.yilive.school.entity;

import java.util.List;

public class SearchResult {

    /**
     * Each list getter hands back the field itself, not a copy.
     */
    private List<SearchVideo> searchVideo;
    private List<SearchProblem> searchProblem;

    public List<SearchVideo> getSearchVideo() {
        return searchVideo;
    }

    public List<SearchProblem> getSearchProblem() {
        return searchProblem;
    }

    /**
     * A problem hit: id, name and sketch, plus the two settable int flags beofuse and flog.
     */
    public class SearchProblem {

        private int id;
        private int beofuse;
        private int flog;
        private String name;
        private String sketch;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSketch() {
            return sketch;
        }

        public int getBeofuse() {
            return beofuse;
        }

        public void setBeofuse(int beofuse) {
            this.beofuse = beofuse;
        }

        public int getFlog() {
            return flog;
        }

        public void setFlog(int flog) {
            this.flog = flog;
        }
    }


    /**
     * A video hit that carries play data (recordUrl, videoId, playCount) alongside display text
     * and the same settable flags.
     */
    public class SearchVideo {

        private int beofuse;
        private String coverImg;
        private String description;
        private int dinazhanState;
        private int flog;
        private int id;
        private String name;
        private int playCount;
        private String recordUrl;
        private String sketch;
        /**
         * Boxed Long, so getUpdateTime returns null when no value was set; unboxing that null into
         * a long throws NullPointerException.
         */
        private Long updateTime;
        private String videoId;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPlayCount() {
            return playCount;
        }

        public Long getUpdateTime() {
            return updateTime;
        }

        public int getBeofuse() {
            return beofuse;
        }

        public void setBeofuse(int beofuse) {
            this.beofuse = beofuse;
        }

        public int getDinazhanState() {
            return dinazhanState;
        }

        public void setDinazhanState(int dinazhanState) {
            this.dinazhanState = dinazhanState;
        }

        public int getFlog() {
            return flog;
        }

        public String getDescription() {
            return description;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public String getRecordUrl() {
            return recordUrl;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getSketch() {
            return sketch;
        }
    }
}
