/*
 * Runs a WeChat login through the Umeng social SDK and passes the resulting user info to a
 * Callback. If WeChat was already authorized when the instance was built, WeChatLogin first
 * deletes that authorization, and the listener then requests the platform info. Otherwise it
 * requests the info directly. Errors and cancellation both reach onError, with cancellation
 * passing null.
 */
package net.bravivan.yilive.utils;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import net.bravivan.yilive.user.entity.ModelWeiChat;

/**
 * 微信登陆
 *
 * <p>
 **/

public class WeChatLogUtil {
    private boolean isAuth;
    private Activity activity;

    public static WeChatLogUtil getInstance(Activity activity) {
        return new WeChatLogUtil(activity);
    }

    private WeChatLogUtil(Activity activity) {
        this.activity = activity;
        // Read once at construction, this decides whether the first completion is a deletion or
        // the login result.
        isAuth = UMShareAPI.get(activity).isAuthorize(activity, SHARE_MEDIA.WEIXIN);
    }

    private Callback callback;

    public void WeChatLogin(final Callback callback) {
        this.callback = callback;
        if (activity == null) {
            throw new NullPointerException("Activity can not be null");
        }
        if (isAuth) {
            UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, authListener);
        } else {
            UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener);
        }
    }
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // A completion while isAuth is true means the old authorization was deleted. Flipping
            // the flag makes the next completion be handled as the login result.
            if (isAuth) {
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener);
                isAuth = false;
            } else {
                ModelWeiChat info = ModelWeiChat.getInstance(map);
                if (info != null) {
                    // A null ModelWeiChat is not reported, so the caller then gets neither
                    // onComplete nor onError.
                    callback.onComplete(info);
                }
                isAuth = true;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            callback.onError(throwable);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            callback.onError(null);
        }
    };

    public interface Callback {
        void onComplete(ModelWeiChat info);

        void onError(Throwable throwable);
    }

}
