/*
 * Exercises the SMS-code pages reached from the login screen: quick login, phone registration, and
 * password reset through the password page. Each get-code button opens a captcha dialog. askCode
 * fills in and confirms that dialog, and the tests then read the code request's parameters from
 * StandInServer. Success paths answer the login call with USER and expect result 40. Refusal paths
 * get HTTP 200 bodies that carry state 500 and an errcode, and expect a toast or a two-button
 * dialog while the user stays logged out.
 */
package net.bravivan.yilive.user;

import android.app.Dialog;
import android.widget.EditText;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.CodeCertifyDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

import static net.bravivan.yilive.user.LoginFragmentTest.openLogin;
import static net.bravivan.yilive.user.LoginFragmentTest.tapOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's SMS-code flows: SMS login, phone registration and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class SmsFlowsTest {
    /**
     * Login answer shared by the success paths; its phone matches the number typed in the tests.
     */
    private static final String USER = "{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"phone\":\"13800138000\"}";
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
     * setText fires the field's text watchers, so the page reacts, for example by enabling the
     * get-code button.
     */
    private static void type(ContainerActivity c, int id, String text) {
        ((EditText) c.findViewById(id)).setText(text);
    }

    /** Taps the get-code button, types the picture code in the captcha dialog and confirms. */
    private static void askCode(ContainerActivity c, int button, String picture) {
        c.findViewById(button).performClick();
        // 100 ms lets the captcha dialog appear; the later 500 ms lets the code request and its
        // callback finish.
        AppTest.run(100);
        Dialog d = AppTest.shown(c, CodeCertifyDialog.class).getDialog();
        ((EditText) d.findViewById(R.id.code_certify_input)).setText(picture);
        d.findViewById(R.id.code_certify_sure).performClick();
        AppTest.run(500);
    }

    @Test
    public void smsLoginSendsTheCodeThenLogsIn() {
        ContainerActivity c = tapOpen(openLogin(), R.id.login_message, new ShadowActivity.IntentForResult[1]);
        assertNotNull(AppTest.shown(c, QuickLoginFragment.class));
        type(c, R.id.phone_ql, "13800138000");
        askCode(c, R.id.get_code_ql, "ab12");
        // Quick login sends its code request to the forgot-password code path, with the phone and
        // the picture code.
        StandInServer.Request code = Until.request(server, "/user/forgotpasswordsendMsgCode");
        assertEquals("13800138000", code.param("phone"));
        assertEquals("ab12", code.param("code"));
        // After a successful send, the get-code button becomes disabled.
        Until.until(false, () -> c.findViewById(R.id.get_code_ql).isEnabled());

        server.answer("api.shop-app.example", "/user/loginSendMsg", USER);
        type(c, R.id.code_ql, "123456");
        c.findViewById(R.id.login_ql).performClick();
        AppTest.run(500);
        // The typed SMS code goes out as smscode.
        assertEquals("123456", Until.request(server, "/user/loginSendMsg").param("smscode"));
        assertEquals("登录成功", Until.toast("登录成功"));
        assertTrue(AppUser.isLogin());
        assertEquals(40, shadowOf(c).getResultCode());
    }

    @Test
    public void smsLoginChecksTheCodeAndOffersRegistrationForAnUnknownPhone() {
        ContainerActivity c = tapOpen(openLogin(), R.id.login_message, new ShadowActivity.IntentForResult[1]);
        // 7 digits leave the get-code button disabled; the full 11 digits enable it.
        type(c, R.id.phone_ql, "1380013");
        assertFalse(c.findViewById(R.id.get_code_ql).isEnabled());
        type(c, R.id.phone_ql, "13800138000");
        assertTrue(c.findViewById(R.id.get_code_ql).isEnabled());
        // Logging in without a code stops at the code toast before any request.
        c.findViewById(R.id.login_ql).performClick();
        assertEquals("请输入正确的验证码", Until.toast("请输入正确的验证码"));

        // An empty picture code is refused in the dialog itself.
        askCode(c, R.id.get_code_ql, "");
        assertEquals("输入图片验证码为空", Until.toast("输入图片验证码为空"));

        // Errcode 5001 for an unknown phone: a two-button dialog must appear and the get-code
        // button must be enabled again.
        server.answerRaw("api.shop-app.example", "/user/forgotpasswordsendMsgCode", 200,
                "{\"state\":500,\"errcode\":5001,\"message\":\"未注册\"}");
        askCode(c, R.id.get_code_ql, "ab12");
        Until.until(true, () -> AppTest.shown(c, TwoButtonDialog.class) != null);
        assertTrue(c.findViewById(R.id.get_code_ql).isEnabled());
    }

    @Test
    public void registerWithPhoneRegistersThenLogsIn() {
        ContainerActivity c = tapOpen(openLogin(), R.id.logon_phone, new ShadowActivity.IntentForResult[1]);
        assertNotNull(AppTest.shown(c, LogonFragment.class));
        type(c, R.id.phone_ul, "13800138000");
        askCode(c, R.id.get_code_ul, "ab12");
        // Registration requests its code from /user/sendMsgCode, not from the forgot-password
        // path.
        assertEquals("ab12", Until.request(server, "/user/sendMsgCode").param("code"));

        type(c, R.id.code_ul, "123456");
        type(c, R.id.password_ul, "abc");
        c.findViewById(R.id.logon_ul).performClick();
        // "abc" fails the 8 to 12 character letters-and-digits rule; "abc12345" has 8 characters
        // mixing both, so it passes.
        assertEquals("密码格式为8-12个字符，必须为数字和字母组合", Until.toast("密码格式为8-12个字符，必须为数字和字母组合"));

        server.answer("api.app.example", "/user/login", USER);
        type(c, R.id.password_ul, "abc12345");
        c.findViewById(R.id.logon_ul).performClick();
        AppTest.run(800);
        StandInServer.Request reg = Until.request(server, "/user/reg");
        assertEquals("123456", reg.param("smscode"));
        // After registering, the page logs in by itself with the same pwd value it sent to
        // /user/reg, so the two parameters must match.
        assertEquals(reg.param("pwd"), Until.request(server, "/user/login").param("password"));
        assertEquals("注册成功", Until.toast("注册成功"));
        assertEquals(40, shadowOf(c).getResultCode());
    }

    @Test
    public void registeringAKnownPhoneOffersToLogIn() {
        ContainerActivity c = tapOpen(openLogin(), R.id.logon_phone, new ShadowActivity.IntentForResult[1]);
        // Errcode 5000 for a phone already registered must end in a dialog and no login. No code
        // is requested first in this test.
        server.answerRaw("api.app.example", "/user/reg", 200, "{\"state\":500,\"errcode\":5000,\"message\":\"已注册\"}");
        type(c, R.id.phone_ul, "13800138000");
        type(c, R.id.code_ul, "123456");
        type(c, R.id.password_ul, "abc12345");
        c.findViewById(R.id.logon_ul).performClick();
        AppTest.run(500);
        Until.until(true, () -> AppTest.shown(c, TwoButtonDialog.class) != null);
        assertFalse(AppUser.isLogin());
    }

    @Test
    public void forgottenPasswordResetsItAndLogsIn() {
        // The reset page is two levels deep: from the login screen to the password page, then its
        // forget link.
        ContainerActivity pwd = tapOpen(openLogin(), R.id.login_password, new ShadowActivity.IntentForResult[1]);
        ContainerActivity c = tapOpen(pwd, R.id.forget_pl, new ShadowActivity.IntentForResult[1]);
        assertNotNull(AppTest.shown(c, FindLoginPwdFragment.class));
        type(c, R.id.phone_fp, "13800138000");
        askCode(c, R.id.get_code_fp, "ab12");
        assertEquals("13800138000", Until.request(server, "/user/forgotpasswordsendMsgCode").param("phone"));

        server.answer("api.service.example", "/user/login", USER);
        type(c, R.id.code_fp, "123456");
        type(c, R.id.new_pwd_fp, "abc12345");
        c.findViewById(R.id.confirm_fp).performClick();
        AppTest.run(800);
        StandInServer.Request reset = Until.request(server, "/user/forgotpassword");
        assertEquals("123456", reset.param("code"));
        // As with registration, the login after the reset reuses the pwd value sent to
        // /user/forgotpassword.
        assertEquals(reset.param("pwd"), Until.request(server, "/user/login").param("password"));
        assertEquals("找回密码成功", Until.toast("找回密码成功"));
        assertEquals(40, shadowOf(c).getResultCode());
    }

    @Test
    public void forgottenPasswordShowsTheServersRefusal() {
        ContainerActivity pwd = tapOpen(openLogin(), R.id.login_password, new ShadowActivity.IntentForResult[1]);
        ContainerActivity c = tapOpen(pwd, R.id.forget_pl, new ShadowActivity.IntentForResult[1]);
        // State 500 with errcode 0: only the message is shown as a toast.
        server.answerRaw("api.service.example", "/user/forgotpassword", 200, "{\"state\":500,\"errcode\":0,\"message\":\"验证码错误\"}");
        type(c, R.id.phone_fp, "13800138000");
        type(c, R.id.code_fp, "123456");
        type(c, R.id.new_pwd_fp, "abc12345");
        c.findViewById(R.id.confirm_fp).performClick();
        AppTest.run(500);
        assertEquals("验证码错误", Until.toast("验证码错误"));
        assertFalse(AppUser.isLogin());
    }
}
