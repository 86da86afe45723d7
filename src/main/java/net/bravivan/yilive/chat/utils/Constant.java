/*
 * Extends EaseConstant with string keys for account-state events (removed, conflict, forbidden,
 * kicked), broadcast actions for contact and group changes, and identifiers for list items such as
 * robots, chat rooms, groups and new friends. Because it inherits, the base constants can also be
 * reached through this class.
 */
package net.bravivan.yilive.chat.utils;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
    public static final String ACCOUNT_KICKED_BY_CHANGE_PASSWORD = "kicked_by_change_password";
    public static final String ACCOUNT_KICKED_BY_OTHER_DEVICE = "kicked_by_another_device";
    public static final String CHAT_ROBOT = "item_robots";
    public static final java.lang.String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final java.lang.String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    /**
     * Attribute name under which a message carries its robot message type.
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
