package net.bravivan.yilive.chat.bean;

import net.bravivan.yilive.clientele.sidebar.model.BaseIndexPinyinBean;

/**
 * A person who can be added to a group chat (a fan or client of the store), indexed by the
 * pinyin of the real name.
 */
public class ChatMemberBean extends BaseIndexPinyinBean {

    private String userId;
    private String chatId;
    private String realName;
    private String phone;
    private String userhead;

    public String getUserId() {
        return userId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserhead() {
        return userhead;
    }

    @Override
    public String getTarget() {
        return realName == null ? "" : realName;
    }
}
