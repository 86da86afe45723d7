/*
 * Tests paid enrolment from the live tab's list of entered lives. A sign-up dialog checks name,
 * phone and amount, then the app fetches a pay sign key. Without WeChat a prompt is shown; with
 * it, the app requests an H5 prepay, loads the returned page in the fragment's WebView and hands
 * the payment link to WeChat. When WeChat returns, the pay state is checked by request number, and
 * a paid state opens the live room. Other tests cover the messages for a refused sign key or
 * prepay, and a not-started live whose preview page leads back into the same dialog.
 */
package net.bravivan.yilive.main.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.InputDialog;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.live.PreviewFragment;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeLiveEnrolTest {
    /**
     * The sign key comes from this host, while the pay login, prepay and pay state check go to
     * PAY.
     */
    private static final String API = "api.livehub.example";
    private static final String PAY = "pay.paydesk.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Called afresh on each use because the list's child views change whenever it reloads.
     */
    private static RecyclerView list(HomeLiveFragment fragment) {
        return AppTest.laidOut(fragment.getView().findViewById(R.id.recyclerView), 8000);
    }

    private static InputDialog tapCard(MainActivity main, HomeLiveFragment fragment) {
        // The card takes no second tap within a second of wall clock (NoDoubleClickListener): tap until it opens the dialog.
        Until.until(() -> {
            list(fragment).getChildAt(1).performClick();
            AppTest.run(100);
            // Success is judged by the dialog being shown, not by the click, since a click inside
            // the no-double-click window does nothing.
            return AppTest.shown(main, InputDialog.class) != null;
        });
        return AppTest.shown(main, InputDialog.class);
    }

    /**
     * Fills the three fields and submits. A non-null message must appear as a toast; with null the
     * caller checks the outcome itself.
     */
    private static void fill(InputDialog dialog, String name, String phone, String money, String message) {
        ((EditText) dialog.getDialog().findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.getDialog().findViewById(R.id.et_phone)).setText(phone);
        ((EditText) dialog.getDialog().findViewById(R.id.et_money)).setText(money);
        dialog.getDialog().findViewById(R.id.btn_sure).performClick();
        if (message != null) {
            assertEquals(message, Until.toast(message));
        }
    }

    @Test
    public void aPaidLiveTakesTheSignUpDetailsAndPaysThroughWeChatH5() {
        // The phone in this user record is the value later found prefilled in the dialog's phone
        // field.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"phone\":\"13900000000\"}", User.class));
        // This entry is charged 9.9, and that amount is prefilled into the dialog's money field.
        server.answer(API, "/meeting/meetingEnterList", "[{\"id\":\"m9\",\"userId\":\"9\",\"name\":\"付费课\",\"status\":1,"
                + "\"chargeType\":1,\"chargeAmount\":\"9.9\",\"isEnter\":false}]");
        server.answer(API, "/live/getPaySignKey", "\"sk1\"");
        server.answerRaw(PAY, "/api/user/login", 200, "{\"state\":\"success\",\"databody\":{}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_live).performClick();
        AppTest.run(800);
        HomeLiveFragment fragment = AppTest.shown(main, HomeLiveFragment.class);
        // Opening the live tab logs in to the pay host, and that request carries isStore 4.
        assertEquals("4", Until.request(server, "/api/user/login").param("isStore"));
        Until.until(() -> list(fragment).getChildCount() > 0);
        // tv_train in the first child, the list's header, switches to entered lives, after which
        // the live's card is child 1.
        list(fragment).getChildAt(0).findViewById(R.id.tv_train).performClick();
        Until.until(() -> list(fragment).getChildCount() > 1);

        InputDialog dialog = tapCard(main, fragment);
        assertEquals("13900000000", ((EditText) dialog.getDialog().findViewById(R.id.et_phone)).getText().toString());
        assertEquals("9.9", ((EditText) dialog.getDialog().findViewById(R.id.et_money)).getText().toString());
        // Each of these three submissions breaks one rule: an empty name, a phone of only ten
        // digits, then an empty amount. Each shows its own toast and leaves the same dialog open
        // for the next try.
        fill(dialog, "", "13900000000", "9.9", "真实姓名不能为空！");
        fill(dialog, "小王", "2390000000", "9.9", "请输入正确的手机号");
        fill(dialog, "小王", "13900000000", "", "预约金额不能为空！");
        // Without WeChat the sign key is fetched, then the user is told to install it.
        fill(dialog, "小王", "13900000000", "9.9", null);
        AppTest.run(500);
        assertNull(AppTest.shown(main, InputDialog.class));
        // The sign key request names the live by its id in meetingId.
        assertEquals("m9", Until.request(server, "/live/getPaySignKey").param("meetingId"));
        Until.until(() -> AppTest.shown(main, OneButtonDialog.class) != null);

        // A package named com.tencent.mm in the shadow package manager makes the app see WeChat as
        // installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The prepay answer carries the page to load, the app payment link and the request number
        // R9, which the later state checks send back.
        server.answerRaw(PAY, "/wechat/h5/addLivePrePay", 200, "{\"state\":\"success\",\"databody\":{\"h5Url\":\"http://h5.example/pay\","
                + "\"wxPayUrl\":\"weixin://wap/pay?x\",\"reqNumber\":\"R9\"}}");
        dialog = tapCard(main, fragment);
        // The details entered last time are offered again.
        assertEquals("小王", ((EditText) dialog.getDialog().findViewById(R.id.et_name)).getText().toString());
        // The phone typed here differs from the prefilled one, so the prepay below proves it sends
        // what was typed.
        fill(dialog, "小王", "13900000001", "9.9", null);
        StandInServer.Request prePay = Until.request(server, "/wechat/h5/addLivePrePay");
        assertEquals("m9", prePay.param("meetId"));
        assertEquals("付费课", prePay.param("meetName"));
        assertEquals("9.9", prePay.param("amount"));
        assertEquals("sk1", prePay.param("signKey"));
        assertEquals("小王", prePay.param("realName"));
        assertEquals("13900000001", prePay.param("phone"));
        // The loaded URL is h5Url with the app link appended as the wxPayUrl query parameter.
        Until.until("http://h5.example/pay?wxPayUrl=weixin://wap/pay?x", () -> shadowOf(fragment.webView).getLastLoadedUrl());

        // The H5 page hands over to the WeChat app (stand-in: the started intent); back from it, the state is checked.
        shadowOf(main).clearNextStartedActivities();
        // The WebView client does not load the weixin: link in the page; instead the fragment
        // starts an activity whose data is that link.
        shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, "weixin://wap/pay?x");
        Intent weChatPay = shadowOf(main).getNextStartedActivity();
        assertEquals("weixin://wap/pay?x", weChatPay.getDataString());
        server.answerRaw(PAY, "/api/H5/checkPayH5State", 200, "{\"state\":\"success\",\"databody\":{\"payState\":\"NOTPAY\",\"tradeState\":\"NOTPAY\"}}");
        // Returning from WeChat with RESULT_CANCELED makes the app check the state for R9, and the
        // NOTPAY answer gives the cancel toast.
        shadowOf(main).receiveResult(weChatPay, Activity.RESULT_CANCELED, null);
        assertEquals("R9", Until.request(server, "/api/H5/checkPayH5State").param("reqNumber"));
        assertEquals("取消支付", Until.toast("取消支付"));

        // A SUCCESS state is answered this time, so the same return now leads on to the live room.
        server.answerRaw(PAY, "/api/H5/checkPayH5State", 200, "{\"state\":\"success\",\"databody\":{\"payState\":\"SUCCESS\"}}");
        shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, "weixin://wap/pay?x");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The room starts only after the state check is answered, so this retries until the next
        // started activity is VideoActivity.
        Until.until(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent() != null && VideoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent room = shadowOf(main).getNextStartedActivity();
        assertNotNull(room);
        assertEquals("m9", room.getBundleExtra("arguments").getString("liveId"));
    }

    /**
     * Brings the list to the entered lives and returns once the live's card exists at child 1.
     */
    private HomeLiveFragment enteredList(MainActivity main) {
        main.findViewById(R.id.main_live).performClick();
        AppTest.run(800);
        HomeLiveFragment fragment = AppTest.shown(main, HomeLiveFragment.class);
        Until.until(() -> list(fragment).getChildCount() > 0);
        list(fragment).getChildAt(0).findViewById(R.id.tv_train).performClick();
        Until.until(() -> list(fragment).getChildCount() > 1);
        return fragment;
    }

    @Test
    public void aRefusedSignKeyOrPrePayStopsTheEnrolmentWithItsMessage() {
        // This user has no phone, so no phone is expected in the dialog.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        server.answer(API, "/meeting/meetingEnterList", "[{\"id\":\"m9\",\"userId\":\"9\",\"name\":\"付费课\",\"status\":1,"
                + "\"chargeType\":1,\"chargeAmount\":\"9.9\"}]");
        // The sign key is refused in a raw envelope with state 500, and its message text is shown
        // as a toast.
        server.answerRaw(API, "/live/getPaySignKey", 200, "{\"state\":500,\"message\":\"报名已截止\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeLiveFragment fragment = enteredList(main);
        fill(tapCard(main, fragment), "小王", "13900000000", "9.9", null);
        assertEquals("报名已截止", Until.toast("报名已截止"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The key now comes back in a raw envelope with state 200, and its data is the key.
        server.answerRaw(API, "/live/getPaySignKey", 200, "{\"state\":200,\"data\":\"sk1\"}");
        server.answerRaw(PAY, "/wechat/h5/addLivePrePay", 200, "{\"state\":\"fail\"}");
        fill(tapCard(main, fragment), "小王", "13900000000", "9.9", null);
        // The prepay was sent with the fetched key, so the failure toast comes from the prepay
        // answer with state fail.
        assertEquals("sk1", Until.request(server, "/wechat/h5/addLivePrePay").param("signKey"));
        assertEquals("预约报名失败", Until.toast("预约报名失败"));
    }

    @Test
    public void aNotStartedPrivateLiveOpensItsPreviewWhoseSignUpLeadsToTheEnrolment() {
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // This entry has status 0 and is charged 6.
        server.answer(API, "/meeting/meetingEnterList", "[{\"id\":\"m5\",\"userId\":\"9\",\"name\":\"新品课\",\"status\":0,"
                + "\"chargeType\":1,\"chargeAmount\":\"6\"}]");
        // The preview reads the live's details from a third host; this answer marks the live
        // private and charged 6.
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"m5\",\"userId\":\"9\",\"name\":\"新品课\",\"status\":0,"
                + "\"enable\":true,\"isPrivate\":1,\"chargeType\":1,\"chargeAmount\":\"6\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeLiveFragment fragment = enteredList(main);
        shadowOf(main).clearNextStartedActivities();
        list(fragment).getChildAt(1).performClick();
        // For this live a card tap opens PreviewFragment in a ContainerActivity instead of the
        // sign-up dialog.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewFragment.class.getName(), open.getStringExtra("className"));
        // The started intent is built into its own ContainerActivity so that the preview page can
        // be driven.
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, open).setup().get();
        android.widget.TextView enter = c.findViewById(R.id.preview_enter);
        // The enter button's text shows the charge of 6 once the live's details have loaded.
        Until.until("报名 ¥6", () -> enter.getText().toString());
        enter.performClick();
        // Tapping enter finishes the preview with result code 20.
        assertEquals(20, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());

        // Handing the preview's result to the main activity, as the answer to the launch, makes
        // the live tab open the sign-up dialog with 6 prefilled.
        shadowOf(main).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        AppTest.run(300);
        InputDialog dialog = AppTest.shown(main, InputDialog.class);
        assertEquals("6", ((EditText) dialog.getDialog().findViewById(R.id.et_money)).getText().toString());
    }
}
