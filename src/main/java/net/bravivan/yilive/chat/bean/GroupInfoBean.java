/*
 * Plain data holder for a group's profile: head image, group and circle names, advert text, user
 * name, message, a stick value kept as a String, the id, an isfound flag and the members as
 * GroupBean items. Every field is set and read only through its accessor, with no checks and no
 * defaults beyond Java's null and false.
 */
package net.bravivan.yilive.chat.bean;

import java.util.List;

public class GroupInfoBean {

    private String grouphead;
    private String groupName;
    private String circleName;
    private String groupAdvert;
    private String groupUserName;
    private String message;
    private String stick;
    private String groupid;

    /**
     * Stays false until setIsfound is called.
     */
    private boolean isfound;

    private List<GroupBean> groupUser;

    public String getGrouphead() {
        return grouphead;
    }

    public void setGrouphead(String grouphead) {
        this.grouphead = grouphead;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this bean.
     */
    public List<GroupBean> getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(List<GroupBean> groupUser) {
        this.groupUser = groupUser;
    }

    public String getGroupAdvert() {
        return groupAdvert;
    }

    public void setGroupAdvert(String groupAdvert) {
        this.groupAdvert = groupAdvert;
    }

    public String getGroupUserName() {
        return groupUserName;
    }

    public void setGroupUserName(String groupUserName) {
        this.groupUserName = groupUserName;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }


    public boolean isfound() {
        return isfound;
    }

    public void setIsfound(boolean isfound) {
        this.isfound = isfound;
    }
}
