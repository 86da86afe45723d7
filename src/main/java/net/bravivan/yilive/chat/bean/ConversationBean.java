/*
 * Holds a Hyphenate EMConversation together with a User and a GroupInfoBean for showing it. The
 * fields are plain: any that are not set stay null, and the getters return the stored objects
 * themselves.
 */
package net.bravivan.yilive.chat.bean;

import com.hyphenate.chat.EMConversation;

import net.bravivan.library.entity.User;

public class ConversationBean {
    private User user;
    private GroupInfoBean infoBean;
    private EMConversation conversation;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public GroupInfoBean getInfoBean() {
        return infoBean;
    }

    public void setInfoBean(GroupInfoBean infoBean) {
        this.infoBean = infoBean;
    }


    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

}
