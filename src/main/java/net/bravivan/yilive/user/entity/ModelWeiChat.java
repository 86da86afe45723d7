package net.bravivan.yilive.user.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * The WeChat profile the share SDK returns after authorisation: the ids used to log in or bind,
 * and the nickname and head image offered for a new account.
 */
public class ModelWeiChat implements Serializable {

    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;

    /**
     * Built from the SDK's profile map, which carries WeChat's own keys (openid, unionid,
     * nickname, headimgurl) or the SDK's common ones (uid, name, iconurl). Null without a map.
     */
    public static ModelWeiChat getInstance(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        ModelWeiChat model = new ModelWeiChat();
        model.openid = map.get("openid");
        model.unionid = either(map.get("unionid"), map.get("uid"));
        model.nickname = either(map.get("nickname"), map.get("name"));
        model.headimgurl = either(map.get("headimgurl"), map.get("iconurl"));
        return model;
    }

    private static String either(String value, String fallback) {
        return TextUtils.isEmpty(value) ? (fallback == null ? "" : fallback) : value;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
