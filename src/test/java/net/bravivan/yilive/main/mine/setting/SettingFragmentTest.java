/*
 * Covers the settings screen and also provides openSettings and tapOpen, which
 * SecurityCenterFragmentTest imports to reach its own screens. openSettings walks from
 * MainActivity through the mine tab and the settings icon. tapOpen turns a click that starts an
 * activity into the built, set-up ContainerActivity. The tests check the cache size and clearing,
 * the update check, the about page, and both outcomes of logging out against the wallet logout
 * answer registered in each test.
 */
package net.bravivan.yilive.main.mine.setting;

import android.content.Intent;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // Every test here starts logged in, which the logout tests rely on when they check whether
        // the login survives.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** Mine tab -> 设置. */
    public static ContainerActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        main.findViewById(R.id.iv_setting).performClick();
        // The settings screen exists only as a started intent, so it is built and set up by hand
        // from that intent.
        Intent i = shadowOf(main).getNextStartedActivity();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertNotNull(AppTest.shown(c, SettingFragment.class));
        AppTest.run(300);
        return c;
    }

    /**
     * Clicks the view, takes the next intent the activity started and builds a set-up
     * ContainerActivity from it.
     */
    public static ContainerActivity tapOpen(ContainerActivity c, int id) {
        c.findViewById(id).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
    }

    @Test
    public void settingsShowAndClearTheCacheCheckForUpdatesAndShowAbout() throws IOException {
        // A 2048-byte file in the cache directory makes the shown size non-zero, so it can end in
        // KB now and fall to 0K after clearing.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        ContainerActivity c = openSettings();
        TextView size = (TextView) c.findViewById(R.id.cache_size);
        // The label is polled rather than read once, because the size may not be shown yet when
        // the screen opens.
        Until.until(true, () -> size.getText().toString().endsWith("KB"));

        c.findViewById(R.id.setting_clear_cache).performClick();
        AppTest.run(500);
        Until.until("0K", () -> size.getText().toString());
        // Clearing must delete the file itself, not only reset the label.
        assertFalse(cached.exists());

        c.findViewById(R.id.setting_current_version).performClick();
        // The update check is observed only through its log entry under the Beta tag.
        assertTrue(ShadowLog.getLogsForTag("Beta").stream().anyMatch(l -> l.msg.contains("no new version")));

        ContainerActivity about = tapOpen(c, R.id.setting_about);
        assertNotNull(AppTest.shown(about, VersionInfoFragment.class));
        assertTrue(((TextView) about.findViewById(R.id.current_version)).getText().toString().startsWith("当前版本：V"));
    }

    @Test
    public void logOutEndsTheWalletSessionAndTheLogin() {
        // The logout answer is registered before settings opens, and its success state is what
        // lets the login end.
        server.answerRaw("wallet.example", "/api/auth/user/loginOut", 200, "{\"state\":\"success\",\"msg\":\"\"}");
        ContainerActivity c = openSettings();
        c.findViewById(R.id.setting_logout).performClick();
        AppTest.run(500);
        assertNotNull(Until.request(server, "/api/auth/user/loginOut"));
        // The login is polled until it is cleared, after which the settings screen must be
        // closing.
        Until.until(false, AppUser::isLogin);
        assertTrue(c.isFinishing());
    }

    @Test
    public void aRefusedLogOutShowsTheMessageAndStaysLoggedIn() {
        // A fail state with a message: the message is toasted, and neither the login nor the
        // screen is closed.
        server.answerRaw("wallet.example", "/api/auth/user/loginOut", 200, "{\"state\":\"fail\",\"msg\":\"会话已失效\"}");
        ContainerActivity c = openSettings();
        c.findViewById(R.id.setting_logout).performClick();
        AppTest.run(500);
        assertEquals("会话已失效", Until.toast("会话已失效"));
        assertTrue(AppUser.isLogin());
        assertFalse(c.isFinishing());
    }
}
