package net.bravivan.yilive.chat.bean;

import net.bravivan.yilive.clientele.sidebar.model.BaseIndexPinyinBean;

/**
 * A group chat row, or a member row of a group: group lists fill the group fields, member lists
 * the user fields. Indexed by the pinyin of the member's real name, or of the group name.
 */
public class GroupBean extends BaseIndexPinyinBean {

    private String groupid;
    private String groupName;
    private String grouphead;
    private String userId;
    private String chatId;
    private String realName;
    private String phone;
    private String userhead;

    public String getGroupid() {
        return groupid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGrouphead() {
        return grouphead;
    }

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
        if (realName != null && !realName.isEmpty()) {
            return realName;
        }
        return groupName == null ? "" : groupName;
    }
}
