/*
 * Holds the signed-in user, token and sn in static fields, backed by shared preferences under the
 * keys userInfo, token and sn. The getters read preferences lazily on first use. login and
 * setUserInfo write both memory and preferences, while clear and tokenOut wipe both. init must run
 * first, since every preference call uses the stored context.
 */
package net.bravivan.library.entity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;

public class AppUser {
    public static final String action_token_out = "net.bravivan.net.action_token_out";

    private static Context context;

    private static User user;
    private static String token;
    private static String sn;

    public static void init(Context context){
        AppUser.context = context;
    }

    public static User getUser() {
        // The user is cached after the first read; when nothing is stored, it builds an empty User
        // from "{}" instead of returning null.
        if(user == null){
            String json = SharedPreferenceUtil.getStringContent(context, "userInfo", "");
            if(!TextUtils.isEmpty(json)) {
                user = GsonUtil.newGson().fromJson(json, User.class);
            }else{
                user = GsonUtil.newGson().fromJson("{}", User.class);
            }
        }
        return user;
    }

    /**
     * Changes memory only; setUserInfo also persists the user.
     */
    public static void setUser(User user) {
        AppUser.user = user;
    }

    public static String getToken() {
        // An empty cached token triggers a reread, so after clear it reads the removed key and
        // gets the "" default.
        if(TextUtils.isEmpty(token)) {
            token = SharedPreferenceUtil.getStringContent(context, "token", "");
        }
        return token;
    }

    public static void setToken(String token) {
        AppUser.token = token;
    }

    public static String getSn(){
        if(TextUtils.isEmpty(sn)) {
            sn = SharedPreferenceUtil.getStringContent(context, "sn", "");
        }
        return sn;
    }

    public static boolean isLogin() {
        return getUser() != null && !TextUtils.isEmpty(getToken());
    }

    public static void login(User user){
        token = user.getToken();
        sn = user.getSn();

        SharedPreferenceUtil.saveStringContent(context, "token", token);
        SharedPreferenceUtil.saveStringContent(context, "sn", sn);

        setUserInfo(user);
    }

    public static void setUserInfo(User user){
        setUser(user);
        SharedPreferenceUtil.saveStringContent(context, "userInfo", GsonUtil.newGson().toJson(user));
    }

    /**
     * Wipes the session, then broadcasts action_token_out through the passed context, not the
     * stored one.
     */
    public static synchronized void tokenOut(Context context){
        LogUtil.logInfo("Req", "token out");
        clear();
        context.sendBroadcast(new Intent(action_token_out));
    }

    public static void clear(){
        user = null;
        token = "";
        sn = "";
        SharedPreferenceUtil.removeContent(context, "userInfo");
        SharedPreferenceUtil.removeContent(context, "token");
        SharedPreferenceUtil.removeContent(context, "sn");
    }
}
