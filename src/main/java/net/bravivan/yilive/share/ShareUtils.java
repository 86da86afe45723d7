/*
 * Shares content out of the app in two ways: plain text with a link through the system chooser,
 * and web links to a chosen social platform through the share library's ShareAction. The SMS path
 * asks for the SEND_SMS runtime permission first and builds the intent only once the permission is
 * granted. Each platform path first checks that the target app is installed, and if it is not, it
 * shows a toast naming the missing app and shares nothing. The static helpers build a fixed WeChat
 * link card or hand off to ShareDialog, and the only shared state is the lazily created instance.
 */
package net.bravivan.yilive.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

import rx.functions.Action1;

public class ShareUtils {

    /**
     * Instance created on the first getInstance call and returned on every call after that.
     */
    private static ShareUtils shareUtils;

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check, made
     * under the class lock, keeps two threads that both saw null from each building an instance.
     */
    public static ShareUtils getInstance() {
        if (shareUtils == null) {
            synchronized (ShareUtils.class) {
                if (shareUtils == null) {
                    shareUtils = new ShareUtils();
                }
            }
        }
        return shareUtils;
    }

    /**
     * If the permission is denied, nothing happens and no message is shown. The body joins text
     * and url with a newline, so text "Hi" and url "u" become "Hi\nu", and the title serves as
     * both the subject and the chooser heading.
     */
    public void shareSMS(final Activity activity, final String url, final String title, final String text) {
        new RxPermissions(activity)
                .request(android.Manifest.permission.SEND_SMS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                            intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(Intent.createChooser(intent, title));
                        }
                    }
                });
    }

    public void sharePlatform(Activity activity, SHARE_MEDIA platform, UMWeb web) {
        // QZONE skips the install check and always goes on to share. A platform that is not
        // installed and is not QQ, WeChat or SINA returns silently with no toast.
        if (platform != SHARE_MEDIA.QZONE && !UMShareAPI.get(activity).isInstall(activity, platform)) {
            switch (platform) {
                case QQ:
                    ToastUtil.show("未安装QQ");
                    break;
                case WEIXIN_CIRCLE:
                case WEIXIN:
                    ToastUtil.show("未安装微信");
                    break;
                case SINA:
                    ToastUtil.show("未安装新浪微博");
                    break;
                default:
                    break;
            }
            return;
        }
        // No callback is set, so the caller learns nothing about the outcome.
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .share();
    }

    /**
     * Same install check and toasts as the overload without a listener, but the share result is
     * reported to shareListener.
     */
    public void sharePlatform(Activity activity, SHARE_MEDIA platform, UMWeb web, UMShareListener shareListener) {
        if (platform != SHARE_MEDIA.QZONE && !UMShareAPI.get(activity).isInstall(activity, platform)) {
            switch (platform) {
                case QQ:
                    ToastUtil.show("未安装QQ");
                    break;
                case WEIXIN_CIRCLE:
                case WEIXIN:
                    ToastUtil.show("未安装微信");
                    break;
                case SINA:
                    ToastUtil.show("未安装新浪微博");
                    break;
                default:
                    break;
            }
            return;
        }
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Builds a link card for url with the launcher icon as its thumbnail and a fixed title and
     * description, then sends it to WeChat through the shared instance. If WeChat is not
     * installed, the user sees the toast and nothing is shared.
     */
    public static void 找人代付(Activity activity, String url){
        UMWeb web = new UMWeb(url);
        web.setThumb(new UMImage(activity, R.mipmap.ic_launcher));
        web.setTitle("代付申请：来自示例商城APP的代付申请。");
        web.setDescription("你的一小笔开支，是我们关系的一大步。");
        ShareUtils.getInstance().sharePlatform(activity, SHARE_MEDIA.WEIXIN, web);
    }

    public static void shareForRed(FragmentManager fragmentManager, String curUserName,
                                   String curStarAvatar, String companyId, String sign) {
        // Passes every argument unchanged to ShareDialog.shareForRed.
        ShareDialog.shareForRed(fragmentManager, curUserName, curStarAvatar, companyId, sign);
    }

}
