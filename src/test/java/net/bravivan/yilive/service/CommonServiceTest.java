/*
 * Checks that an expired-token reply from the new-message count request logs the user out and
 * opens the login screen once, and that a later token-out broadcast opens nothing more. setUp and
 * tearDown clear shared app state through AppTest and own a StandInServer, whose queued answers
 * the app's requests receive. The test launches MainActivity, creates by hand the service it
 * started, then taps the Mine tab so the count request goes out and gets the expired reply.
 */
package net.bravivan.yilive.service;

import android.content.Intent;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.user.LoginFragment;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {
    /**
     * Started before each test and closed after it, so answers set by one test do not carry into
     * the next.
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

    @Test
    public void anExpiredTokenSendsTheUserBackToLoginOnce() {
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // The HTTP status is 200, but the body carries state 402, so the expiry has to be read
        // from the JSON rather than from the status code.
        server.answerRaw("api.livemall.example", "/message/countnew", 200, "{\"state\":402,\"errcode\":0,\"message\":\"token过期\"}");
        // Clearing first makes getNextStartedService below return the service MainActivity starts,
        // not one recorded when the app started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's start started TTSService
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(CommonService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a service start, so the service is created here to run as the
        // system would run it.
        Robolectric.buildService(CommonService.class, started).create();

        main.findViewById(R.id.main_mine).performClick();
        // The tap's request and its 402 reply are handled during this run.
        AppTest.run(800);

        // Waits until isLogin reports false, which happens only once the expired reply has been
        // handled.
        Until.until(false, AppUser::isLogin);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("className"));
        assertNotNull(Robolectric.buildActivity(ContainerActivity.class, login).setup().get());

        // Drops the login start already checked, so the null check below sees only what the second
        // broadcast starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.sendBroadcast(new Intent(AppUser.action_token_out));
        AppTest.run(100);
        // A token-out broadcast while already logged out must not open the login screen a second
        // time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
