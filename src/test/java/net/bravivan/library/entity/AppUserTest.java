/*
 * Robolectric test of AppUser persistence. It logs a user in, drops the in-memory copy and checks
 * that id, token and sn still come back. It then checks that tokenOut clears them and broadcasts
 * the token-out action. setUp initialises AppUser with the test application and clears any stored
 * user, so each test starts logged out.
 */
package net.bravivan.library.entity;

import android.app.Application;

import net.bravivan.library.utils.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUserTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUser.init(app);
        AppUser.clear();
    }

    /** Forgets the in-memory copy, as a new process would. */
    private static void forgetCache() {
        // After this, only what AppUser keeps outside memory can answer the asserts that follow.
        AppUser.setUser(null);
        AppUser.setToken("");
    }

    @Test
    public void loginIsKeptInPreferencesAndTokenOutClearsIt() {
        assertFalse(AppUser.isLogin());

        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":42,\"token\":\"tk\",\"sn\":\"s1\",\"phone\":\"13800000000\"}", User.class));
        forgetCache();

        assertTrue(AppUser.isLogin());
        assertEquals(42, AppUser.getUser().getId());
        assertEquals("tk", AppUser.getToken());
        assertEquals("s1", AppUser.getSn());

        AppUser.tokenOut(app);
        forgetCache();

        assertFalse(AppUser.isLogin());
        // After token-out, getUser still returns an object with id 0 rather than null.
        assertEquals(0, AppUser.getUser().getId());
        // Robolectric records broadcasts sent through the application, so index 0 is the first one
        // sent during this test.
        assertEquals(AppUser.action_token_out, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
