/*
 * Tests the login screen and its password page in Robolectric against StandInServer. openLogin
 * reaches the login screen from the main activity's mine tab while nobody is logged in.
 * SmsFlowsTest reuses the package-level openLogin and tapOpen helpers. The password test follows
 * the chain of results: the password page finishes with code 40, the login screen receives that
 * result, requests chat-user init and finishes with code 19.
 */
package net.bravivan.yilive.user;

import android.content.Intent;
import android.widget.EditText;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * Fake backend, started in setUp and closed in tearDown for each test.
     */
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

    /** Mine tab -> avatar while logged out -> the login screen. */
    static ContainerActivity openLogin() {
        // No user is logged in here, so the avatar row leads to the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        main.findViewById(R.id.login_layout).performClick();
        // The login screen is started as a plain activity and identified by its className extra.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, login).setup().get();
        assertNotNull(AppTest.shown(c, LoginFragment.class));
        return c;
    }

    /** Taps a button of the screen and opens the page it starts for a result. */
    static ContainerActivity tapOpen(ContainerActivity c, int id, ShadowActivity.IntentForResult[] started) {
        c.findViewById(id).performClick();
        // Takes the next intent started for a result as the one this click started. If the click
        // starts none, started[0] is null and the next line throws NullPointerException.
        started[0] = shadowOf(c).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ContainerActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void weChatLoginEndsQuietlyWhenTheSignInIsCancelled() {
        ContainerActivity c = openLogin();
        // No WeChat answer is registered; the test expects no toast, no request to any /wxuser
        // path, and the screen to stay open.
        c.findViewById(R.id.login_wx).performClick();
        AppTest.run(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().noneMatch(r -> r.path.startsWith("/wxuser")));
        assertTrue(!c.isFinishing());
    }

    @Test
    public void passwordLoginLogsInAndClosesTheLoginScreen() {
        ContainerActivity login = openLogin();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ContainerActivity c = tapOpen(login, R.id.login_password, started);
        assertNotNull(AppTest.shown(c, PasswordLoginFragment.class));
        // The login answer is registered after the page opens and before the submit.
        server.answer("api.app.example", "/user/login", "{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"phone\":\"13800138000\"}");

        ((EditText) c.findViewById(R.id.phone_pl)).setText("13800138000");
        ((EditText) c.findViewById(R.id.password_pl)).setText("abc");
        c.findViewById(R.id.login_pl).performClick();
        AppTest.run(500);

        StandInServer.Request sent = Until.request(server, "/user/login");
        assertEquals("13800138000", sent.param("username"));
        // The password parameter is compared with a fixed 32-character hex string rather than the
        // typed text, so the page must transform the password before sending it.
        assertEquals("9098b617171e5464c43a69093fed6963", sent.param("password"));
        assertEquals("登录成功", Until.toast("登录成功"));
        assertTrue(AppUser.isLogin());
        assertEquals(40, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());

        // Hands the code 40 result back to the login screen, which must then request chat-user
        // init and finish with code 19.
        shadowOf(login).receiveResult(started[0].intent, 40, null);
        assertNotNull(Until.request(server, "/user/initchatuser"));
        assertEquals(19, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginChecksItsInputAndShowsTheServersRefusal() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ContainerActivity c = tapOpen(openLogin(), R.id.login_password, started);
        // The empty phone is rejected first and then the empty password, each before any request
        // is made.
        c.findViewById(R.id.login_pl).performClick();
        assertEquals("请输入正确的手机号", Until.toast("请输入正确的手机号"));
        ((EditText) c.findViewById(R.id.phone_pl)).setText("13800138000");
        c.findViewById(R.id.login_pl).performClick();
        assertEquals("请输入密码", Until.toast("请输入密码"));

        // HTTP 200 with state 500 and a message: the page must show the message as a toast, and
        // the user stays logged out.
        server.answerRaw("api.app.example", "/user/login", 200, "{\"state\":500,\"errcode\":0,\"message\":\"密码错误\"}");
        ((EditText) c.findViewById(R.id.password_pl)).setText("x");
        c.findViewById(R.id.login_pl).performClick();
        AppTest.run(500);
        assertEquals("密码错误", Until.toast("密码错误"));
        assertTrue(!AppUser.isLogin());
    }
}
