/*
 * Drives SplashActivity under Robolectric against server answers for the boot page and the theme
 * version file. It checks the countdown, the skip button, login from a deep link, a refused deep
 * link and the no-network dialog. setUp clears process-wide state with AppTest.reset, starts the
 * server, sets the default answers and grants location permissions. tearDown closes the server and
 * resets again, so the deep-link login does not leak into later tests. AppTest.run advances the
 * looper clock in 100 ms steps, each after the io work has ended, so run(1000) moves the countdown
 * on by one second.
 */
package net.bravivan.yilive;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import net.bravivan.library.entity.AppUser;
import net.bravivan.yilive.dialog.TwoButtonDialog;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // The image URL in the boot-page answer points back at this same server, under
        // /splash.png.
        server.answer("api.live.example", "/bootpage/pull", "{\"resource\":\"" + server.address() + "/splash.png\"}");
        // NewYearTheme 1 is what later leads the launch test to expect the THEME preference to be
        // true.
        server.answerRaw("update.live.example", "/ios/phone/app/version.js", 200, "[{\"NewYearTheme\":1}]");
        // Both location permissions are granted before any launch, so the splash starts with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * setup() runs the activity through create, start and resume before the test looks at it.
     */
    private static Activity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Before the countdown the jump view reads the bare skip label, and during the countdown it
     * reads the label plus the seconds left, for example "跳过 3".
     */
    private static String timerText(Activity splash) {
        return ((TextView) splash.findViewById(R.id.splash_jump)).getText().toString();
    }

    @Test
    public void launchAsksForTheSplashAndThemeThenCountsDownToTheHomeTab() {
        Activity splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The splash image can't be shown (the stand-in answers JSON), so the countdown starts.
        Until.until(() -> !timerText(splash).equals("跳过"));

        assertTrue(Until.request(server, "/bootpage/pull") != null);
        assertTrue(Until.request(server, "/ios/phone/app/version.js") != null);
        // The countdown starts at 3. After one second of looper time it reads 2, and no activity
        // has been started yet.
        assertEquals("跳过 3", timerText(splash));
        AppTest.run(1000);
        assertEquals("跳过 2", timerText(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Four more seconds is more than the two left, so by now MainActivity has been started and
        // the splash is finishing.
        AppTest.run(4000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("bravivan", Context.MODE_PRIVATE);
        // The preference is written asynchronously, so the test polls for it before asserting. It
        // is the "bravivan" file's THEME key, set from NewYearTheme 1.
        Until.until(() -> preferences.getBoolean("THEME", false));
        assertTrue(preferences.getBoolean("THEME", false));
    }

    @Test
    public void aSplashAnswerWithAnErrorStateStillCountsDownToTheHomeTab() {
        // This replaces the default boot-page answer with a state-500 body and an explicit JSON
        // content type. The countdown must still begin at 3 and end in MainActivity within five
        // seconds.
        server.answerRaw("api.live.example", "/bootpage/pull", 200,
                "{\"state\":500,\"errcode\":1,\"message\":\"暂无启动页\"}", "Content-Type", "application/json");

        Activity splash = launch(new Intent(Intent.ACTION_MAIN));
        Until.until(() -> !timerText(splash).equals("跳过"));
        assertEquals("跳过 3", timerText(splash));
        AppTest.run(5000);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOpensTheHomeTabAtOnce() {
        Activity splash = launch(new Intent(Intent.ACTION_MAIN));
        Until.until(() -> !timerText(splash).equals("跳过"));

        // Tapping during the countdown starts MainActivity at once, with no further looper time
        // run.
        splash.findViewById(R.id.splash_jump).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinkLogsInWithThePartnerAppsData() {
        // This answer logs the app in as user 31, the id asserted after the deep link.
        server.answer("api.live.example", "/liveBooking/active_showcircle_addreg", "{\"id\":31,\"token\":\"tk-e\",\"sn\":\"sn-e\"}");

        // The data query value of the deep link is expected to be sent as the concent parameter,
        // with isApp set to true.
        Activity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("yilive://open?data=from-e-app")));
        Until.until(AppUser::isLogin);

        StandInServer.Request request = Until.request(server, "/liveBooking/active_showcircle_addreg");
        assertEquals("from-e-app", request.param("concent"));
        assertEquals("true", request.param("isApp"));
        assertTrue(AppUser.isLogin());
        assertEquals(31, AppUser.getUser().getId());
        assertTrue(BravivanApp.eAppLogin);
        // A deep-link login still fetches the boot page and leaves the splash open.
        assertTrue(Until.request(server, "/bootpage/pull") != null);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void refusedDeepLinkClosesTheSplash() {
        // The registration is refused with state 500, so the splash finishes and the user stays
        // logged out.
        server.answerRaw("api.live.example", "/liveBooking/active_showcircle_addreg", 200,
                "{\"state\":500,\"errcode\":1,\"message\":\"链接已失效\"}");

        Activity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("yilive://open?data=old")));
        Until.until(splash::isFinishing);

        assertFalse(AppUser.isLogin());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkTheDialogLeavesOrOpensSettings() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash shows the dialog before sending any request, which
        // the empty request list then confirms.
        shadowOf(manager).setActiveNetworkInfo(null);

        FragmentActivity splash = (FragmentActivity) launch(new Intent(Intent.ACTION_MAIN));
        Dialog dialog = AppTest.shown(splash, TwoButtonDialog.class).getDialog();
        assertEquals("网络不可用，请检查网络设置", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertTrue(server.requests().isEmpty());

        // The negative button opens the system settings screen.
        dialog.findViewById(R.id.dialog_negative_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // The network is still unavailable, so a second launch shows the dialog again, and its
        // positive button closes the splash.
        FragmentActivity again = (FragmentActivity) launch(new Intent(Intent.ACTION_MAIN));
        AppTest.shown(again, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(again.isFinishing());
    }
}
