// Stand-in for the Xiaomi push message (the push service isn't available here): title, content and extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;

public class MiPushMessage implements Serializable {
    private String title;
    private String content;
    private HashMap<String, String> extra;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
    }
}
