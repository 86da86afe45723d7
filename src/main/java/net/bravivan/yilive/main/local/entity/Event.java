/*
 * Holds one local post as data, with nested Content, Commodity and Favorite types. Most members
 * are plain getters. The content field holds raw JSON array text that getContent parses on each
 * call, and getContentString picks the first non-empty text from it. setIsthumbsup keeps the like
 * count in step with the liked flag, and getAddress joins the region fields into one string.
 */
package net.bravivan.yilive.main.local.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    private int id;
    private String title;
    private int type;
    /**
     * Raw JSON array text that is only turned into Content objects when getContent is called.
     */
    private String content;
    private long comment;
    /**
     * Like count, changed locally by one on each setIsthumbsup call.
     */
    private long thumbsup;
    private String street;
    private String meetingGoodId;
    private String meetingGoodName;
    private String province;
    private String city;
    private String area;
    private boolean isthumbsup;
    private boolean ismyself;
    private String imageorvideo;
    private List<Commodity> meetingGoodBase;
    private List<Favorite> favoriteSimple;
    private String userId;
    private String userName;
    private String userHead;
    private long addTime;
    private boolean admindeleted;
    private boolean userdeleted;

    private int meetingType;

    private int meetingestate;
    private int numberOfPeak;

    private long time;

    public String getId() {
        // Decimal form of the int id; for example, 42 becomes "42".
        return "" + id;
    }

    public int getIntId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHead() {
        return userHead;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAdmindeleted() {
        return admindeleted;
    }

    public void setAdmindeleted(boolean admindeleted) {
        this.admindeleted = admindeleted;
    }

    public boolean isUserdeleted() {
        return userdeleted;
    }

    public void setUserdeleted(boolean userdeleted) {
        this.userdeleted = userdeleted;
    }

    public List<Content> getContent() {
        // Parses the string again on every call and returns a new list each time. A JSONException
        // makes it return an empty list instead of throwing.
        try {
            List<Content> contentList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                // Each element is turned back into a string and mapped to Content through Gson.
                contentList.add(GsonUtil.newGson().fromJson(json.toString(), Content.class));
            }
            return contentList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public String getContentString() {
        // Returns the text of the first element whose text is non-empty, or "" when there is none.
        // For example, [{image}, {text:"hi"}] gives "hi".
        for (Content content : getContent()) {
            if (!TextUtils.isEmpty(content.getText())) {
                return content.getText();
            }
        }
        return "";
    }

    public int getType() {
        return type;
    }

    public long getComment() {
        return comment;
    }

    public long getThumbsup() {
        return thumbsup;
    }

    public String getStreet() {
        return street;
    }

    public String getMeetingGoodId() {
        return meetingGoodId;
    }

    public String getMeetingGoodName() {
        return meetingGoodName;
    }

    public List<Commodity> getMeetingGoodBase() {
        return meetingGoodBase;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public boolean isIsthumbsup() {
        return isthumbsup;
    }

    public void setIsthumbsup(boolean isthumbsup) {
        this.isthumbsup = isthumbsup;
        // Moves the count by one without comparing against the old flag, so callers should call it
        // only when the state actually flips. For example, 5 likes set to true gives 6, and set
        // back to false gives 5.
        if (isthumbsup) {
            this.thumbsup++;
        } else {
            this.thumbsup--;
        }
    }

    public boolean isIsmyself() {
        return ismyself;
    }

    public String getImageorvideo() {
        return imageorvideo;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public int getMeetingestate() {
        return meetingestate;
    }

    public int getNumberOfPeak() {
        return numberOfPeak;
    }

    public long getTime() {
        return time;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Coordinates, left at 0.0 when never assigned.
     */
    private double lng;
    private double lat;

    public String getAddress() {
        // Joins the parts with no separator. A null part appears as the text "null" through Java
        // string concatenation.
        return province + city + area + street;
    }

    public List<Favorite> getFavoriteSimple() {
        return favoriteSimple;
    }

    /**
     * One element of the content array, carrying an image value, a text value, or both.
     */
    public static class Content {

        /**
         * The "" initialisers mean a Content built through its no-arg constructor reports empty
         * text rather than null for a missing value.
         */
        private String image = "";
        private String text = "";

        public String getImage() {
            return image;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * One goods entry in meetingGoodBase. Price and count are kept as strings, not numbers.
     */
    public static class Commodity {

        private String articleId;
        private String meetingGoodId;
        private String meetingGoodName;
        private String type;
        private String minprice;
        private String commoditycount;
        private String describe;
        private String imageorvideo;

        private int meetingType;

        private int numberOfPeak;

        private long time;

        public String getArticleId() {
            return articleId;
        }

        public String getMeetingGoodId() {
            return meetingGoodId;
        }

        public String getMeetingGoodName() {
            return meetingGoodName;
        }

        public String getType() {
            return type;
        }

        public String getMinprice() {
            return minprice;
        }

        public String getCommoditycount() {
            return commoditycount;
        }

        public String getDescribe() {
            return describe;
        }

        public String getImageorvideo() {
            return imageorvideo;
        }

        public int getMeetingType() {
            return meetingType;
        }

        public void setMeetingType(int meetingType) {
            this.meetingType = meetingType;
        }

        public int getNumberOfPeak() {
            return numberOfPeak;
        }

        public void setNumberOfPeak(int numberOfPeak) {
            this.numberOfPeak = numberOfPeak;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * A short user summary, as listed in favoriteSimple.
     */
    public static class Favorite {
        private String id;
        private String userId;
        private String userName;
        private String userHead;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserHead() {
            return userHead;
        }

        public void setUserHead(String userHead) {
            this.userHead = userHead;
        }
    }
}
