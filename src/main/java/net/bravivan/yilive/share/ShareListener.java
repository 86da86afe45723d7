/*
 * Callback for the outcome of a share on a given platform: result, error or cancel.
 */
package net.bravivan.yilive.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform,Throwable t);
    void onCancel(SHARE_MEDIA platform);
}
