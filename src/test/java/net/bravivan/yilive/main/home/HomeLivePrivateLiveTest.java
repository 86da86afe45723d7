/*
 * Tests that a free entry in the entered list asks for a six-digit password in LivePwdDialog
 * before opening. An empty entry is refused in the app with a toast, and a full one is sent with
 * the live's id to the join endpoint. A false answer shows a wrong-password toast and keeps the
 * dialog open. A true answer starts VideoActivity with that id, so the same commit button is
 * pressed three times.
 */
package net.bravivan.yilive.main.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.live.LivePwdDialog;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeLivePrivateLiveTest {
    private static final String API = "api.livehub.example";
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
     * Opens the live tab and returns its fragment once pending work has run.
     */
    private HomeLiveFragment openTab(MainActivity main) {
        main.findViewById(R.id.main_live).performClick();
        AppTest.run(800);
        return AppTest.shown(main, HomeLiveFragment.class);
    }

    private RecyclerView list(HomeLiveFragment fragment) {
        return AppTest.laidOut(fragment.getView().findViewById(R.id.recyclerView), 8000);
    }

    @Test
    public void aPrivateLiveAsksItsPasswordAndOpensOnlyWhenTheServerAcceptsIt() {
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // This entry is not charged, and tapping its card opens the password dialog rather than
        // the sign-up dialog.
        server.answer(API, "/meeting/meetingEnterList",
                "[{\"id\":\"32\",\"userId\":\"9\",\"name\":\"内部直播\",\"status\":1,\"chargeType\":0,\"isEnter\":false}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeLiveFragment fragment = openTab(main);
        Until.until(() -> list(fragment).getChildCount() > 0);
        list(fragment).getChildAt(0).findViewById(R.id.tv_train).performClick();
        Until.until(() -> list(fragment).getChildCount() > 1);
        assertNotNull(Until.request(server, "/meeting/meetingEnterList", "pageNo", "1"));

        list(fragment).getChildAt(1).performClick();
        AppTest.run(200);
        LivePwdDialog dialog = AppTest.shown(main, LivePwdDialog.class);
        View commit = dialog.getDialog().findViewById(R.id.agent_apply_commit);
        // With no digits typed the commit is refused in the app before any request, and a toast is
        // shown.
        commit.performClick();
        assertEquals("请输入完整的密码", Until.toast("请输入完整的密码"));

        View code = dialog.getDialog().findViewById(R.id.live_apply_pwd_code);
        // The digit key codes are consecutive, so KEYCODE_1 + i for i from 0 to 5 types 1 to 6.
        for (int i = 0; i < 6; i++) {
            code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1 + i));
        }
        // A false answer rejects the password, and the wrong-password toast follows.
        server.answer(API, "/live/joinroombypwd", "false");
        commit.performClick();
        AppTest.run(500);
        assertEquals("32", Until.request(server, "/live/joinroombypwd").param("meetingId"));
        assertEquals("密码错误", Until.toast("密码错误"));

        // Cleared so that the room start below is the only started activity looked at.
        shadowOf(main).clearNextStartedActivities();
        server.answer(API, "/live/joinroombypwd", "true");
        commit.performClick();
        AppTest.run(500);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("32", room.getBundleExtra("arguments").getString("liveId"));
        // Only the presence of roompwd is checked, not the form in which the typed digits are
        // sent.
        assertNotNull(Until.request(server, "/live/joinroombypwd").param("roompwd"));
    }
}
