package net.bravivan.yilive.main.mine.entity;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.main.local.entity.Event;

/**
 * One entry of "related to me" in the personal dynamics: someone replied (type 3) or commented on
 * an article. articletype tells how the article is shown (text, images, goods, video).
 */
public class PersonalRelated {

    private int type;
    private int articletype;
    private String articleId;
    private String replyId;
    private String userName;
    private String userHead;
    private long replyTime;
    private String comments;
    private String replyTo;
    private String authorName;
    private String title;
    private String imageorvideo;
    /**
     * The article's content: a JSON array of {image, text} items, as in Event.
     */
    private String content;

    public int getType() {
        return type;
    }

    public int getArticletype() {
        return articletype;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHead() {
        return userHead;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public String getComments() {
        return comments;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getTitle() {
        return title;
    }

    public String getImageorvideo() {
        return imageorvideo;
    }

    /**
     * The content items, parsed anew on each call; empty when there is no content or it cannot be
     * parsed.
     */
    public List<Event.Content> getContent() {
        try {
            List<Event.Content> list = GsonUtil.newGson().fromJson(content, new TypeToken<List<Event.Content>>() {
            }.getType());
            if (list != null) {
                return list;
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
