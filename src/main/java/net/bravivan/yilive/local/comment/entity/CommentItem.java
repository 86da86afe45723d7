/*
 * Holds one comment's id, author id, name and head, its text, its add time and the list of replies
 * under it. It offers getters only and no setters.
 */
package net.bravivan.yilive.local.comment.entity;

import java.util.List;

/**
 * A comment on a local dynamic, with the replies made under it.
 */
public class CommentItem {
    private String id;
    private String userId;
    private String userName;
    private String userHead;
    private String content;
    private long addTime;
    /**
     * Stays null unless something fills it, because this class never creates the list.
     */
    private List<ReplayItem> replay;

    public String getId() {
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

    public String getContent() {
        return content;
    }

    public long getAddTime() {
        return addTime;
    }

    public List<ReplayItem> getReplay() {
        return replay;
    }
}
