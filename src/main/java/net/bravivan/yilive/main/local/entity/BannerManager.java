/*
 * Holds the data for a banner carousel: a list of Banner slides plus a NewMsgInfo, and BannerInfo
 * records whose src text getBannerSource turns into a BannerSource. getNewMsgInfo cannot return
 * null, because the field starts with an instance and the setter ignores null. The banner list has
 * no such guard.
 */
package net.bravivan.yilive.main.local.entity;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner轮播图类
 */

public class BannerManager {
    private List<Banner> banners = new ArrayList<>();
    private NewMsgInfo newMsgInfo = new NewMsgInfo();

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public NewMsgInfo getNewMsgInfo() {
        return newMsgInfo;
    }

    public void setNewMsgInfo(NewMsgInfo newMsgInfo) {
        if (newMsgInfo!=null){
            this.newMsgInfo=newMsgInfo;
        }

    }

    //轮播图单页
    public static class Banner {
        /**
         * Slides are fixed at construction and have no setters.
         */
        public Banner(String bannerImage, String bannerName, String id) {
            this.bannerImage = bannerImage;
            this.bannerName = bannerName;
            this.id = id;
        }

        private String bannerImage;
        private String bannerName;
        private String id;

        public String getBannerImage() {
            return bannerImage;
        }

        public String getBannerName() {
            return bannerName;
        }

        public String getId() {
            return id;
        }
    }

    public static class BannerInfo {

        private String id;
        private String name;
        private String imgs;
        private String src;
        private BannerSource bannerSource;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImgs() {
            return imgs;
        }

        public String getSrc() {
            return src;
        }

        // src holds the banner target as JSON; parsed lazily, empty source on bad JSON
        public BannerSource getBannerSource() {
            if (bannerSource==null){
                try {
                    // org.json checks that src is a JSON object before Gson maps its text. A JSON
                    // array such as "[1]" throws JSONException and takes the fallback. The result
                    // is stored in bannerSource, so later calls return it without parsing again.
                    JSONObject jsonObject=new JSONObject(src);
                    bannerSource= GsonUtil.newGson().fromJson(jsonObject.toString(),BannerSource.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    bannerSource=new BannerSource();
                }
            }
            return bannerSource;
        }

        public static class BannerSource {

            /**
             * Starts as an empty string, so the fallback source built in the catch branch returns
             * "" rather than null.
             */
            private String srcId="";

            public String getSrcId() {
                return srcId;
            }

        }
    }
}
