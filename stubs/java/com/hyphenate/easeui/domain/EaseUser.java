// Stand-in for EaseUI's EaseUser (the served ease-im-kit is AndroidX): a chat user named by id.
package com.hyphenate.easeui.domain;

public class EaseUser {

    protected final String username;

    public EaseUser(String username) {
        this.username = username;
    }
}
