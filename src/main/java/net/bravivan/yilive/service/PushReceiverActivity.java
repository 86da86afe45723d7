/*
 * Turns a tapped push notification's extras into in-app navigation. A tap arrives either through
 * the "notificationExtra" intent string, which onCreate parses as flat JSON, or through the push
 * SDK's onMiPushSysNoticeOpened callback with a ready map. Both paths go through
 * clickNotification, which forwards only when a user is logged in. The static clickSystemMessage
 * overloads can also be called directly: the six-argument one builds the same map shape from
 * separate fields, and the map version dispatches on "msgtype" to a single screen. onCreate always
 * ends by finishing the activity.
 */
package net.bravivan.yilive.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MiPushSystemNotificationActivity;
import com.taobao.agoo.BaseNotifyClickActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.yilive.card.CardBagMineFragment;
import net.bravivan.yilive.card.CardUsedFragment;
import net.bravivan.yilive.goods.CommodityManageFragment;
import net.bravivan.yilive.live.PreviewFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.home.NoticeFragment;
import net.bravivan.yilive.message.JoinCircleFragment;
import net.bravivan.yilive.message.PayAssistantDetailFragment;
import net.bravivan.yilive.money.AccountFragment;
import net.bravivan.yilive.order.OrderMangeFragment;
import net.bravivan.yilive.order.SaleServiceDetailFragment;
import net.bravivan.yilive.user.CertificationFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiverActivity extends MiPushSystemNotificationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds a fresh listener each time the activity is created, before the base class's
        // onCreate runs.
        BaseNotifyClickActivity.addNotifyListener(new XiaoMiNotifyListener());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the "notificationExtra" path is handled here; without that extra nothing is
        // dispatched from onCreate and the activity just finishes.
        if(intent.hasExtra("notificationExtra")){
            String extra = intent.getStringExtra("notificationExtra");
            try {
                Map<String, String> map = new HashMap<>();
                JSONObject ext = new JSONObject(extra);
                Iterator<String> keys = ext.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // Every value is read with getString, so numbers and nested values become
                    // their string form; for example {"msgtype":6} yields the entry msgtype ->
                    // "6", which matches case "6" below.
                    map.put(k, ext.getString(k));
                }
                clickNotification(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not parsing worked, so the activity never stays on screen.
        finish();
    }

    @Override
    protected void onMiPushSysNoticeOpened(String title, String content, Map<String, String> extra) {
        LogUtil.logInfo("push", "OnMiPushSysNoticeOpened|" + title + "|" + content + "|" + extra);
        // Extras from this callback pass the same login check as the onCreate path.
        clickNotification(extra);
    }

    /**
     * A tap made while no user is logged in is dropped silently; nothing is kept for later.
     */
    private void clickNotification(Map<String, String> extra) {
        if (AppUser.isLogin()) {
            clickSystemMessage(this, extra);
        }
    }

    /**
     * Gives the push SDK the message body for notifications whose source is "xiaomi".
     */
    private static class XiaoMiNotifyListener implements BaseNotifyClickActivity.INotifyListener {

        @Override
        public String parseMsgFromIntent(Intent intent) {
            MiPushMessage message = null;
            String extras = null;
            // A missing "key_message" extra or one of another type throws inside the try; the
            // exception is logged and null is returned instead of content.
            try {
                message = (MiPushMessage) intent.getSerializableExtra("key_message");
                extras = message.getContent();
            } catch (Exception e) {
                LogUtil.logInfo("PushReceiverActivity", e.toString());
            }
            return extras;
        }

        @Override
        public String toString() {
            return "INotifyListener:" + getMsgSource();
        }

        @Override
        public String getMsgSource() {
            return "xiaomi";
        }
    }


    /**
     * Builds the same flat map the dispatcher expects from separate fields. targetId is parsed as
     * a JSON object whose keys are merged in after the four fixed entries, so a "msgtype" key
     * inside it overrides the parameter. Example: msgtype "31" with targetId {"meetingId":"12"}
     * adds meetingId -> "12" and leads to video playback.
     */
    public static void clickSystemMessage(Context context, String msgtype, String targetId, String noticeTitle, String noticeDate, String noticeContent) {
        Map<String, String> map = new HashMap<>();
        map.put("msgtype", msgtype);
        map.put("noticeTitleStr", noticeTitle);
        map.put("noticeTimeStr", noticeDate);
        map.put("noticeContentStr", noticeContent);
        // A null or empty targetId skips parsing; invalid JSON is printed and the four fixed
        // entries are still dispatched.
        if (!TextUtils.isEmpty(targetId)) {
            try {
                JSONObject object = new JSONObject(targetId);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        clickSystemMessage(context, map);
    }

    /**
     * Routes on "msgtype". A null map, a missing key or an empty value returns without navigating,
     * and an unlisted type matches no case and does nothing. Cases that need an id read it from
     * their own key ("targetId", "meetingId", "circleId" or "messageId").
     */
    public static void clickSystemMessage(Context context, Map<String, String> extras) {
        String msgType = null;
        if (extras != null && extras.containsKey("msgtype")) {
            msgType = extras.get("msgtype");
        }
        if (TextUtils.isEmpty(msgType)) {
            return;
        }
        switch (msgType) {
            case "1":
                MainActivity.goMain(context, "home");
                break;
            case "2":
                MainActivity.goMain(context, "mine");
                break;
            case "7":
                CertificationFragment.showCompanyValidateInfo(context);
                break;
            case "8":
                CertificationFragment.showPersonalValidateInfo(context);
                break;
            case "9":
                MainActivity.goMain(context, "mine");
                break;
            case "71":
                CommodityManageFragment.Companion.open(context, 0);
                break;
            case "81":
                MainActivity.goMain(context, "mine");
                break;
            case "82":
                MainActivity.goMain(context, "mine");
                break;
            case "61":
            case "62":
            case "63":
            case "64":
                // Types 61 to 64 share one detail screen and open it only when "targetId" is
                // present and non-empty.
                if (extras.containsKey("targetId")) {
                    String targetId = extras.get("targetId");
                    if (!TextUtils.isEmpty(targetId)) {
                        SaleServiceDetailFragment.openView(context, targetId);
                    }
                }
                break;
            case "91":
            case "92":
                if (extras.containsKey("targetId")) {
                    String targetId = extras.get("targetId");
                    if (!TextUtils.isEmpty(targetId)) {
                        CardUsedFragment.show(context, targetId);
                    }
                }
                break;
            case "93":
                JumpUtil.jump(context, CardBagMineFragment.class.getName(), "");
                break;
            case "32":
            case "33":
                MainActivity.goMain(context, "mine");
                break;
            case "12":
            case "13":
            case "22":
                AccountFragment.open(context, "结算账户", "现金账户", true);
                break;
            case "31":
            case "36":
            case "38":
                // Types 31, 36 and 38 play the meeting video with an empty first argument, and
                // skip playback when meetingId is absent or empty.
                if (extras.containsKey("meetingId")) {
                    String meetingId = extras.get("meetingId");
                    if (!TextUtils.isEmpty(meetingId)) {
                        VideoFragment.play(context, "", meetingId);
                    }
                }
                break;
            case "41":
                OrderMangeFragment.open(context, OrderMangeFragment.ORDER_SALE);
                break;
            case "42":
                OrderMangeFragment.open(context, OrderMangeFragment.ORDER_PURCHASE);
                break;
            case "4":
                // This case, 37 and the text type only check that the key exists, so an empty or
                // null value is still passed on.
                if (extras.containsKey("circleId")) {
                    JoinCircleFragment.join(context, extras.get("circleId"));
                }
                break;
            case "37":
                if (extras.containsKey("meetingId")) {
                    PreviewFragment.Companion.open(context, extras.get("meetingId"));
                }
                break;
            // This type is literal text rather than a number, so the sender's msgtype must match
            // it exactly.
            case "支付助手":
                if (extras.containsKey("messageId")) {
                    PayAssistantDetailFragment.showDetail(context, extras.get("messageId"));
                }
                break;
            case "6":
                // Type 6 needs all three notice keys and returns if any is missing. The
                // six-argument overload always puts all three, so notices built there pass these
                // checks even when a value is null.
                if(!extras.containsKey("noticeTitleStr")){
                    return;
                }
                if(!extras.containsKey("noticeTimeStr")){
                    return;
                }
                if(!extras.containsKey("noticeContentStr")){
                    return;
                }
                String noticeTitleStr =  extras.get("noticeTitleStr");
                String noticeTimeStr =  extras.get("noticeTimeStr");
                String noticeContentStr =  extras.get("noticeContentStr");
                // The three fields are copied under the same keys into a Bundle handed to the
                // notice screen.
                Bundle bundle = new Bundle();
                bundle.putString("noticeTitleStr",noticeTitleStr);
                bundle.putString("noticeTimeStr",noticeTimeStr);
                bundle.putString("noticeContentStr",noticeContentStr);
                JumpUtil.jump(context, NoticeFragment.class.getName(), "平台公告", bundle);
                break;
        }
    }
}
