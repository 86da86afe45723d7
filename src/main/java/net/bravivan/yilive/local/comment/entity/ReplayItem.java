package net.bravivan.yilive.local.comment.entity;

/**
 * A reply under a comment: userName answers replyUserName (empty when it answers the comment
 * itself).
 */
public class ReplayItem {
    private String id;
    private String userId;
    private String userName;
    private String replyUserId;
    private String replyUserName;
    private String content;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getContent() {
        return content;
    }
}
