// Stand-in for the Umeng share SDK platform enum (the share/sign-in service isn't available here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
