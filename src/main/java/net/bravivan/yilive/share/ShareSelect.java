/*
 * Builds web share payloads for a live session, a circle and the client invite, then hands them to
 * ShareUtils. Each uses the app launcher icon as thumbnail and puts a timestamp in the link query.
 * shareLive and shareCircle pick the WEIXIN or WEIXIN_CIRCLE target by comparing resultPath with
 * two fixed labels, and share nothing when it matches neither; shareClient always targets WEIXIN.
 */
package net.bravivan.yilive.share;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.yilive.R;

public class ShareSelect {


    /**
     * The friend target gets the account as title, while the moments target gets the whole
     * description sentence as title. liveType 1 selects the meeting wording and any other value
     * the sale wording; the listener is passed through to receive the outcome.
     */
    public static void shareLive(Activity activityContext, String resultPath, String account,
                                 String channelId, String liveId, String describe, int liveType, UMShareListener listener) {

        UMWeb umWeb = new UMWeb(String.format("http://m.share-site.example/circleShare.html?timeStamp=%s&type=1&circleId=%s&liveId=%s", DateUtils.getTimeMills(), channelId, liveId));
        //缩略图
        UMImage thumbUmImage = new UMImage(activityContext, R.mipmap.ic_launcher);
        umWeb.setThumb(thumbUmImage);
        umWeb.setTitle(account);
        umWeb.setDescription(account + "发起了一场" + (liveType == 1 ? "会议" : "特卖")
                + "直播，期待您一起来体验！");
        if ("微信好友".equals(resultPath)) {
            umWeb.setTitle(account);
            ShareUtils.getInstance().sharePlatform(activityContext, SHARE_MEDIA.WEIXIN, umWeb, listener);
        } else if ("微信朋友圈".equals(resultPath)) {
            umWeb.setTitle(account + "发起了一场" + (liveType == 1 ? "会议" : "特卖")
                    + "直播，期待您一起来体验！");
            ShareUtils.getInstance().sharePlatform(activityContext, SHARE_MEDIA.WEIXIN_CIRCLE, umWeb, listener);
        }
    }

    /**
     * Same label matching as shareLive but with no listener; the moments title joins the name and
     * the description text with a full-width comma.
     */
    public static void shareCircle(String resultPath, Activity activityContext, String userInfoName, String id) {
        String shareUrl = String.format("http://m.share-site.example/circleShare.html?timeStamp=%s&type=3&circleId=%s",
                DateUtils.getTimeMills(), id);
        UMWeb umWeb = new UMWeb(shareUrl);
        //缩略图
        UMImage thumbUmImage = new UMImage(activityContext, R.mipmap.ic_launcher);
        umWeb.setThumb(thumbUmImage);
        //简介
        umWeb.setDescription(userInfoName + ",易田e家特色商品，物美价廉，更有直播购物体验！");
        if ("微信好友".equals(resultPath)) {
            umWeb.setTitle(userInfoName);
            ShareUtils.getInstance().sharePlatform(activityContext, SHARE_MEDIA.WEIXIN, umWeb);
        } else if ("微信朋友圈".equals(resultPath)) {
            umWeb.setTitle(userInfoName + "，" + "易田e家特色商品，物美价廉，更有直播购物体验！");
            ShareUtils.getInstance().sharePlatform(activityContext, SHARE_MEDIA.WEIXIN_CIRCLE, umWeb);
        }

    }

    /**
     * 客户端分享
     */
    public static void shareClient(Activity activityContext) {
        // The invite link carries only the timestamp, and title and description are fixed text.
        String shareUrl =  String.format("http://m.share-site.example/shareActive/main.html?timeStamp=%s",DateUtils.getTimeMills());
        UMWeb mUMWeb = new UMWeb(shareUrl);
        //缩略图
        UMImage thumbUmImage = new UMImage(activityContext, R.mipmap.ic_launcher);
        mUMWeb.setThumb(thumbUmImage);

        mUMWeb.setDescription("完善易田e家手机号码,邀您体验直播特价购物、全员互动聊天，尊享批发渠道价。快来看看激活攻略吧!");
        mUMWeb.setTitle("激活易田e家采购通道");


        ShareUtils.getInstance().sharePlatform(activityContext, SHARE_MEDIA.WEIXIN, mUMWeb);
    }
}
