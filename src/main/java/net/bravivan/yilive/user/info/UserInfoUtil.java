/*
 * Sends one fixed POST request, issued either by an activity or by a notify fragment; the caller's
 * listener receives the outcome.
 */
package net.bravivan.yilive.user.info;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;

public class UserInfoUtil {

    public static void getUserInfo(BaseActivity activity, RequestListener listener) {
        activity.request(RequestBuilder.post().url("https://api.app.example/user/init"), listener);
    }

    /**
     * Same request as the activity overload, issued through the fragment's own request method.
     */
    public static void getUserInfo(BaseNotifyFragment fragment, RequestListener listener) {
        fragment.request(RequestBuilder.post().url("https://api.app.example/user/init"), listener);
    }
}
