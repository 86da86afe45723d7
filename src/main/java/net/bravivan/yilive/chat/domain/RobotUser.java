/*
 * Chat user whose username is lower-cased before the base class receives it.
 */
package net.bravivan.yilive.chat.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
