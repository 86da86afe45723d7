/*
 * Drives a circle-invitation push from start to finish under Robolectric. A local server answers
 * the circle endpoints and a user with id 7 is logged in. PushReceiverActivity.clickSystemMessage
 * is then fed msgtype "4" and circleId "19", and the intent it starts is opened in a
 * ContainerActivity. The test checks the info request and the shown name, then taps join and
 * checks the join request, the toast, the started CircleInfoFragment page and that the invitation
 * page finishes.
 */
package net.bravivan.yilive.message;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.service.PushReceiverActivity;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push of msgtype 4 invites the user into a circle; joining opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class JoinCircleFragmentTest {
    /**
     * Started fresh in setUp and closed in tearDown, so no answers or recorded requests carry over
     * between tests.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // The app sends its requests as a logged-in user, so one is parsed with the library's Gson
        // and logged in before any page is built.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void theInvitationShowsTheCircleAndJoiningOpensIt() {
        // An empty array for the joined list, so the user starts in no circle.
        server.answer("api.app-service.example", "/circle/joined", "[]");
        server.answer("api.app-service.example", "/circle/info", "{\"id\":19,\"name\":\"果园小店\",\"nickName\":\"张三\"}");
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> extras = new HashMap<>();
        extras.put("msgtype", "4");
        extras.put("circleId", "19");
        PushReceiverActivity.clickSystemMessage(app, extras);
        // clickSystemMessage only starts an activity, so its intent is taken from the
        // application's started-activity queue and built into a real page here.
        Intent i = shadowOf(app).getNextStartedActivity();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        // The circleId extra "19" must reach the info request as its id parameter.
        assertEquals("19", Until.request(server, "/circle/info").param("id"));
        AppTest.run(1000);
        assertEquals("果园小店", ((TextView) c.findViewById(R.id.circle_name)).getText().toString());

        c.findViewById(R.id.circle_join).performClick();
        assertEquals("19", Until.request(server, "/circle/join").param("id"));
        AppTest.run(1000);
        assertEquals("加入圈子成功", Until.toast("加入圈子成功"));
        // The joined circle opens as a ContainerActivity whose className extra names
        // CircleInfoFragment.
        assertEquals(CircleInfoFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
        assertTrue(c.isFinishing());
    }
}
