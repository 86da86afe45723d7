/*
 * Drives the security centre through Robolectric, reached from settings, while StandInServer
 * answers the app's HTTP calls, and checks what each row shows and where it leads. Every test goes
 * through openSecurity. It logs a user in from JSON, makes the init call answer with that same
 * JSON and opens the screen with the shared helpers of SettingFragmentTest, so the row states
 * follow the user's flags. The password tests then fill the child form, submit it and read back
 * the request StandInServer recorded. They compare the password fields with MD5 hashes of the
 * typed text.
 */
package net.bravivan.yilive.main.mine.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.user.CertificationFragment;
import net.bravivan.yilive.user.info.ChangeLoginPwdFragment;
import net.bravivan.yilive.user.info.SetLoginPwdFragment;
import net.bravivan.yilive.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

import static net.bravivan.yilive.main.mine.setting.SettingFragmentTest.openSettings;
import static net.bravivan.yilive.main.mine.setting.SettingFragmentTest.tapOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityCenterFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // App state is cleared both before and after each test, so a login or a stored answer from
        // one test does not carry into the next.
        AppTest.reset();
        server = StandInServer.start();
        // The login and pay-password answers are registered before any screen is built. The calls
        // made while the security centre opens can then find them, and isSet "no" is the
        // pay-password state every test starts from.
        server.answerRaw("wallet.example", "/api/user/login", 200, "{\"state\":\"success\",\"msg\":\"\",\"databody\":{}}");
        server.answerRaw("wallet.example", "/user/account/isAreadySetPayPwd", 200,
                "{\"state\":\"success\",\"msg\":\"\",\"databody\":{\"isSet\":\"no\"}}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Logs the user in, makes the init call answer with the same JSON, then goes from settings to
     * the security centre. The final run gives the screen's start-up requests time to be answered
     * before the caller reads the row states.
     */
    private ContainerActivity openSecurity(String user) {
        AppUser.login(GsonUtil.newGson().fromJson(user, User.class));
        // The answer must be in place before the tap, because the security centre is built inside
        // tapOpen.
        server.answer("api.app.example", "/user/init", user);
        ContainerActivity c = tapOpen(openSettings(), R.id.setting_security_center);
        assertNotNull(AppTest.shown(c, SecurityCenterFragment.class));
        AppTest.run(500);
        return c;
    }

    private static String text(ContainerActivity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    @Test
    public void securityCentreShowsTheStatesAndRoutesEachRow() {
        // certified and existpassword are both true, so the states below are the certified label
        // and the change label.
        ContainerActivity c = openSecurity("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"certified\":true,\"existpassword\":true}");
        // The sn sent with the login call is the one in the logged-in user's JSON, "s".
        assertEquals("s", Until.request(server, "/api/user/login").param("sn"));
        assertEquals("已认证", text(c, R.id.qualification_state));
        assertEquals("修改", text(c, R.id.login_pwd_state));
        // With the isSet "no" answer from setUp, the pay-password state is still shown.
        assertEquals(View.VISIBLE, c.findViewById(R.id.pay_pwd_state).getVisibility());

        c.findViewById(R.id.setting_certification).performClick();
        assertEquals(CertificationFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
        c.findViewById(R.id.setting_account_bind).performClick();
        assertEquals(BindAccountFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
        // Unlike the two rows above, this row starts its screen for a result, so its intent is
        // read from the for-result queue.
        c.findViewById(R.id.setting_pay_pwd).performClick();
        assertEquals(SetPayPwdFragment.class.getName(), shadowOf(c).getNextStartedActivityForResult().intent.getStringExtra("className"));
    }

    @Test
    public void changeLoginPasswordSendsBothPasswordsAndLogsOut() {
        // existpassword true sends this row to the change form, which tapOpen builds from the
        // plain started intent.
        ContainerActivity security = openSecurity("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"existpassword\":true}");
        ContainerActivity c = tapOpen(security, R.id.setting_change_pwd);
        assertNotNull(AppTest.shown(c, ChangeLoginPwdFragment.class));
        ((FormEditsView) c.findViewById(R.id.change_pwd_old)).setValue("abc12345");
        ((FormEditsView) c.findViewById(R.id.change_pwd_new)).setValue("xyz12345");
        ((FormEditsView) c.findViewById(R.id.change_pwd_new_confirm)).setValue("xyz12346");
        // The confirmation differs from the new password only in its last digit, so submitting
        // stops at the mismatch toast and sends nothing.
        c.findViewById(R.id.change_pwd_submit).performClick();
        assertEquals("两次输入的密码不相同", Until.toast("两次输入的密码不相同"));

        ((FormEditsView) c.findViewById(R.id.change_pwd_new_confirm)).setValue("xyz12345");
        // With both new entries equal the form submits, and the run gives the request time to
        // reach the server before it is read.
        c.findViewById(R.id.change_pwd_submit).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/user/resetpwd");
        // Neither password is sent as typed: each field carries the MD5 of the entered text.
        assertEquals(MD5.GetMD5Code("abc12345"), sent.param("oldpwd"));
        assertEquals(MD5.GetMD5Code("xyz12345"), sent.param("newpwd"));
        assertEquals("修改密码成功", Until.toast("修改密码成功"));
        // A successful change ends the login and closes the form.
        assertFalse(AppUser.isLogin());
        assertTrue(c.isFinishing());
    }

    @Test
    public void settingALoginPasswordChecksItAndMarksItSet() {
        // Without existpassword the state reads as not set, and the row starts the set-password
        // form for a result instead of a plain start.
        ContainerActivity security = openSecurity("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}");
        assertEquals("未设置", text(security, R.id.login_pwd_state));
        security.findViewById(R.id.setting_change_pwd).performClick();
        // The started intent is kept so the form's result can later be delivered back to the
        // security centre against it.
        ShadowActivity.IntentForResult started = shadowOf(security).getNextStartedActivityForResult();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
        assertNotNull(AppTest.shown(c, SetLoginPwdFragment.class));

        // Submitting empty, and then eight letters with no digit, are both refused before any
        // request, each with its own toast.
        c.findViewById(R.id.set_pwd_submit).performClick();
        assertEquals("请输入密码", Until.toast("请输入密码"));
        ((EditText) c.findViewById(R.id.set_login_pwd)).setText("abcdefgh");
        c.findViewById(R.id.set_pwd_submit).performClick();
        assertEquals("登录密码8-12个字符，必须是数字和字母的组合", Until.toast("登录密码8-12个字符，必须是数字和字母的组合"));

        ((EditText) c.findViewById(R.id.set_login_pwd)).setText("abc12345");
        c.findViewById(R.id.set_pwd_submit).performClick();
        AppTest.run(500);
        // abc12345 has eight characters mixing letters and digits, so it passes and is sent hashed
        // as password.
        assertEquals(MD5.GetMD5Code("abc12345"), Until.request(server, "/user/savepassword").param("password"));
        assertEquals("设置密码成功", Until.toast("设置密码成功"));
        // The code the form finishes with is handed back unchanged to the security centre, which
        // then shows the password as one that can be changed.
        assertEquals(41, shadowOf(c).getResultCode());
        shadowOf(security).receiveResult(started.intent, 41, null);
        assertEquals("修改", text(security, R.id.login_pwd_state));
    }
}
