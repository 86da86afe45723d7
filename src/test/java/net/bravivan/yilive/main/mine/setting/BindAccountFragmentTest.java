/*
 * Checks the account binding page and the phone pages it leads to; the page is reached from
 * settings, then the security center, then account binding. setUp serves the wallet login and
 * pay-password replies and logs in user 7. openBinding serves a user profile, navigates with
 * SettingFragmentTest's helpers and waits for the phone row's state. The WeChat row unbinds after
 * a confirm dialog, and does nothing visible when sign-in is cancelled. The phone row opens
 * BindPhoneFragment when no phone is bound and BoundPhoneFragment when one is. The latter needs a
 * login password before ChangeBindPhoneFragment opens, and the new phone travels back through
 * activity results until the binding page logs out and opens login with it.
 */
package net.bravivan.yilive.main.mine.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.CodeCertifyDialog;
import net.bravivan.yilive.dialog.TwoButtonWrapDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static net.bravivan.yilive.main.mine.setting.SettingFragmentTest.openSettings;
import static net.bravivan.yilive.main.mine.setting.SettingFragmentTest.tapOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置 -> 安全中心 -> 账号绑定: WeChat and phone binding. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // Both wallet replies are served for every test before the login, with state success; the
        // pay-password reply says isSet yes.
        server.answerRaw("wallet.example", "/api/user/login", 200, "{\"state\":\"success\",\"msg\":\"\",\"databody\":{}}");
        server.answerRaw("wallet.example", "/user/account/isAreadySetPayPwd", 200,
                "{\"state\":\"success\",\"msg\":\"\",\"databody\":{\"isSet\":\"yes\"}}");
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** Opens 账号绑定 with that user and waits for the phone row to show phoneState. */
    private ContainerActivity openBinding(String user, String phoneState) {
        server.answer("api.app.example", "/user/init", user);
        // Each tapOpen taps the given item and returns the page it starts: first the security
        // center, then account binding.
        ContainerActivity c = tapOpen(tapOpen(openSettings(), R.id.setting_security_center), R.id.setting_account_bind);
        assertNotNull(AppTest.shown(c, BindAccountFragment.class));
        // The phone row reads 已绑定 when the profile has a phone and 未绑定 when it has none.
        Until.until(phoneState, () -> state(c, "手机"));
        return c;
    }

    /**
     * Measures and lays out the list so its rows exist, then finds the row tagged with the given
     * name, 手机 or 微信.
     */
    private static View row(ContainerActivity c, String name) {
        RecyclerView list = (RecyclerView) c.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 800);
        return list.findViewWithTag(name);
    }

    private static String state(ContainerActivity c, String name) {
        return ((TextView) row(c, name).findViewById(R.id.bind_account_state)).getText().toString();
    }

    /**
     * Waits until a TwoButtonWrapDialog is shown, then returns its Dialog so that its buttons can
     * be tapped.
     */
    private static Dialog dialog(ContainerActivity c) {
        Until.until(true, () -> AppTest.shown(c, TwoButtonWrapDialog.class) != null);
        return AppTest.shown(c, TwoButtonWrapDialog.class).getDialog();
    }

    @Test
    public void unbindingWeChatAsksFirstThenMarksItUnbound() {
        // unionid u1 marks WeChat as bound.
        ContainerActivity c = openBinding("{\"id\":7,\"phone\":\"13800138000\",\"unionid\":\"u1\"}", "已绑定");
        assertEquals("已绑定", state(c, "手机"));
        assertEquals("已绑定", state(c, "微信"));
        row(c, "微信").performClick();
        // The unbind request goes out only after the dialog's positive button.
        dialog(c).findViewById(R.id.dialog_positive_button).performClick();
        AppTest.run(500);
        assertNotNull(Until.request(server, "/user/account/unbindwechat"));
        assertEquals("微信解除绑定成功!", Until.toast("微信解除绑定成功!"));
        // The row switches to 未绑定 after success, without the page being reopened.
        assertEquals("未绑定", state(c, "微信"));
    }

    @Test
    public void bindingWeChatEndsQuietlyWhenTheSignInIsCancelled() {
        ContainerActivity c = openBinding("{\"id\":7,\"phone\":\"13800138000\"}", "已绑定");
        assertEquals("未绑定", state(c, "微信"));
        // With no unionid, the tap starts a WeChat sign-in. When that ends cancelled, the test
        // expects no toast, no bind request and no state change.
        row(c, "微信").performClick();
        AppTest.run(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/user/account/bindwechat")));
        assertEquals("未绑定", state(c, "微信"));
    }

    @Test
    public void bindingAPhoneSendsTheCodeAndBinds() {
        // With no phone in the profile, the phone row opens BindPhoneFragment.
        ContainerActivity c = openBinding("{\"id\":7,\"unionid\":\"u1\"}", "未绑定");
        row(c, "手机").performClick();
        // That page is started for a result, so it is read with getNextStartedActivityForResult
        // and built by hand.
        ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
        ContainerActivity bind = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
        assertNotNull(AppTest.shown(bind, BindPhoneFragment.class));

        // Asking for a code with no phone entered is refused with a toast.
        bind.findViewById(R.id.change_phone_get_code).performClick();
        assertEquals("请输入手机号", Until.toast("请输入手机号"));
        ((EditText) bind.findViewById(R.id.change_phone_input)).setText("13800138000");
        bind.findViewById(R.id.change_phone_get_code).performClick();
        AppTest.run(100);
        // Once a phone is entered, the code button first shows CodeCertifyDialog. Its input, ab12,
        // is what /user/sendMsgCode carries as code.
        Dialog code = AppTest.shown(bind, CodeCertifyDialog.class).getDialog();
        ((EditText) code.findViewById(R.id.code_certify_input)).setText("ab12");
        code.findViewById(R.id.code_certify_sure).performClick();
        AppTest.run(500);
        assertEquals("ab12", Until.request(server, "/user/sendMsgCode").param("code"));

        // Committing with no SMS code is refused.
        bind.findViewById(R.id.change_phone_commit).performClick();
        assertEquals("请输入验证码", Until.toast("请输入验证码"));
        // The bindphone reply, which carries token t2, is served only after that refusal.
        server.answer("api.livestream.example", "/user/account/bindphone", "{\"id\":7,\"token\":\"t2\",\"sn\":\"s\",\"phone\":\"13800138000\"}");
        ((EditText) bind.findViewById(R.id.change_phone_code)).setText("123456");
        bind.findViewById(R.id.change_phone_commit).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/user/account/bindphone");
        assertEquals("13800138000", sent.param("phone"));
        assertEquals("APP", sent.param("tokenType"));
        assertEquals("123456", sent.param("smscode"));
        assertEquals("绑定成功，可以使用新绑定账号登录了", Until.toast("绑定成功，可以使用新绑定账号登录了"));
        // On success the page sets RESULTCODE as its result for the binding page.
        assertEquals(BindPhoneFragment.RESULTCODE, shadowOf(bind).getResultCode());
    }

    @Test
    public void aPhoneOfAnEmptyAccountIsLoggedOffThenBound() {
        ContainerActivity c = openBinding("{\"id\":7,\"unionid\":\"u1\"}", "未绑定");
        row(c, "手机").performClick();
        ContainerActivity bind = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(c).getNextStartedActivityForResult().intent).setup().get();
        // HTTP 200 with state 500 and errcode 5000 in the body. The page answers that error with a
        // dialog, not a toast.
        server.answerRaw("api.livestream.example", "/user/account/bindphone", 200, "{\"state\":500,\"errcode\":5000,\"message\":\"已注册\"}");
        server.answer("api.livestream.example", "/user/account/amounts", "{}");
        ((EditText) bind.findViewById(R.id.change_phone_input)).setText("13800138000");
        ((EditText) bind.findViewById(R.id.change_phone_code)).setText("123456");
        bind.findViewById(R.id.change_phone_commit).performClick();
        AppTest.run(500);
        // Confirming the first dialog sends the amounts request for the phone.
        dialog(bind).findViewById(R.id.dialog_positive_button).performClick();
        AppTest.run(500);
        assertEquals("13800138000", Until.request(server, "/user/account/amounts").param("phone"));
        // Confirming the second dialog logs the phone's account off, and the log-off request
        // carries the SMS code typed earlier, 123456.
        dialog(bind).findViewById(R.id.dialog_positive_button).performClick();
        AppTest.run(500);
        assertEquals("123456", Until.request(server, "/user/account/logoffphone").param("code"));
    }

    @Test
    public void changingTheBoundPhoneVerifiesThePasswordFirst() {
        // existpassword true lets the password check go ahead; without it, the last test shows the
        // refusal toast.
        ContainerActivity c = openBinding("{\"id\":7,\"phone\":\"13800138000\",\"existpassword\":true}", "已绑定");
        row(c, "手机").performClick();
        ShadowActivity.IntentForResult toBound = shadowOf(c).getNextStartedActivityForResult();
        ContainerActivity bound = Robolectric.buildActivity(ContainerActivity.class, toBound.intent).setup().get();
        // BoundPhoneFragment shows the phone that is currently bound.
        assertEquals("13800138000", ((TextView) bound.findViewById(R.id.change_phone_current)).getText().toString());
        bound.findViewById(R.id.change_phone_commit).performClick();
        AppTest.run(100);
        // Commit opens VerifyPasswordDialog, not the change page.
        Dialog verify = AppTest.shown(bound, BoundPhoneFragment.VerifyPasswordDialog.class).getDialog();
        verify.findViewById(R.id.verify_password_confirm).performClick();
        assertEquals("请输入登录密码", Until.toast("请输入登录密码"));
        ((EditText) verify.findViewById(R.id.verify_password_input)).setText("abc12345");
        verify.findViewById(R.id.verify_password_confirm).performClick();
        AppTest.run(500);
        StandInServer.Request check = Until.request(server, "/user/validatePhone");
        assertEquals("13800138000", check.param("oldPhone"));
        // The password is sent as MD5.GetMD5Code of the typed text, under oldpwd, together with
        // the old phone.
        assertEquals(MD5.GetMD5Code("abc12345"), check.param("oldpwd"));
        // The dialog goes away once the check returns, and only then is the change page started.
        Until.until(true, () -> AppTest.shown(bound, BoundPhoneFragment.VerifyPasswordDialog.class) == null);

        ShadowActivity.IntentForResult toChange = shadowOf(bound).getNextStartedActivityForResult();
        ContainerActivity change = Robolectric.buildActivity(ContainerActivity.class, toChange.intent).setup().get();
        assertNotNull(AppTest.shown(change, ChangeBindPhoneFragment.class));
        ((EditText) change.findViewById(R.id.change_phone_input)).setText("13900139000");
        change.findViewById(R.id.change_phone_get_code).performClick();
        AppTest.run(500);
        // Here the code request goes straight to /user/sendMsg, with no CodeCertifyDialog to
        // answer, unlike the binding flow.
        assertEquals("13900139000", Until.request(server, "/user/sendMsg").param("phone"));
        ((EditText) change.findViewById(R.id.change_phone_code)).setText("654321");
        change.findViewById(R.id.change_phone_commit).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/user/changePhone");
        assertEquals("13900139000", sent.param("newPhone"));
        assertEquals("654321", sent.param("smscode"));
        assertEquals("手机号码修改成功", Until.toast("手机号码修改成功"));
        // A successful change finishes the change page.
        assertTrue(change.isFinishing());

        // The new phone travels back up: 登录手机号码 passes it on, and 账号绑定 signs in again with it.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("13900139000", shadowOf(change).getResultIntent().getStringExtra("PHONE"));
        // Robolectric does not pass results between activities built by hand, so each result is
        // handed up with receiveResult.
        shadowOf(bound).receiveResult(toChange.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(bound).getResultCode());
        // BoundPhoneFragment passes RESULT_OK and the phone on to its own result, then finishes.
        assertTrue(bound.isFinishing());
        shadowOf(c).receiveResult(toBound.intent, shadowOf(bound).getResultCode(), shadowOf(bound).getResultIntent());
        // On that result the binding page starts login with the new phone, logs the user out and
        // finishes.
        Intent login = shadowOf(c).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("className"));
        assertEquals("13900139000", login.getBundleExtra("bundle").getString("phone"));
        assertTrue(!AppUser.isLogin());
        assertTrue(c.isFinishing());
    }

    @Test
    public void changingThePhoneNeedsALoginPassword() {
        // No existpassword in the profile, so the password check cannot run and the change is
        // refused with a toast.
        ContainerActivity c = openBinding("{\"id\":7,\"phone\":\"13800138000\"}", "已绑定");
        row(c, "手机").performClick();
        ContainerActivity bound = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(c).getNextStartedActivityForResult().intent).setup().get();
        bound.findViewById(R.id.change_phone_commit).performClick();
        assertEquals("需要验证登录密码，你暂未设置", Until.toast("需要验证登录密码，你暂未设置"));
    }
}
