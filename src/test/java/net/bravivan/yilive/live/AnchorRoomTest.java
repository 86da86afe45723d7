/*
 * Robolectric tests of an anchor opening their own live room: a StandInServer answers the room's
 * requests and a Broker records what the room publishes. Each test logs in through
 * VideoActivityTest, grants camera and microphone permission, registers answers for the room info,
 * the phone model list and the begin request, and opens room 35. Both then run begin, which taps
 * start, accepts the network-check dialog and waits out the countdown until /meeting/begin is
 * sent; the first test goes on to end the live and read the settlement screen.
 */
package net.bravivan.yilive.live;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.fragments.RecorderFragment;
import net.bravivan.yilive.Until;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnchorRoomTest {
    private StandInServer server;
    private Broker broker;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        broker = Broker.start();
        // A duration scale of 0 makes every ValueAnimator jump straight to its end value, so
        // animations add no time to the looper runs.
        ValueAnimator.setDurationScale(0f);
    }

    @After
    public void tearDown() {
        broker.close();
        server.close();
        AppTest.reset();
    }

    @Test
    public void theAnchorBeginsTheLiveAfterTheCountdownAndSeesTheSettlementAtTheEnd() {
        VideoActivityTest.login();
        // Permissions are granted before the room opens, since the recorder screen needs both
        // camera and audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"35\",\"userId\":\"7\",\"name\":\"开播\",\"enable\":true,\"status\":0}");
        // An empty phone model list; the second test lists this device instead.
        server.answerRaw("up.liveapp.example", "/phoneModel.json", 200, "[]");
        server.answer("api.streamshop.example", "/meeting/begin", "{\"pushUrl\":\"rtmp://push.example/35\"}");
        VideoActivity activity = VideoActivityTest.open("35", 1);
        assertNotNull(AppTest.shown(activity, RecorderFragment.class));
        TabLayout tabs = activity.findViewById(R.id.video_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("客户信息", tabs.getTabAt(1).getText().toString());
        // By now the room has published a message containing "type":"join" over the broker.
        assertNotNull(broker.heard("\"type\":\"join\""));

        begin(activity);

        // Ending it asks first, then shows the settlement.
        server.answer("api.streamshop.example", "/meeting/end", "{\"upperLimit\":80,\"minutes\":\"30\",\"thumUp\":5}");
        // Closing asks first through a TwoButtonDialog, so the end request is awaited only after
        // its positive button is tapped.
        activity.findViewById(R.id.recorder_close).performClick();
        AppTest.run(1000);
        AppTest.answer(activity, "是否确认结束直播", R.id.dialog_positive_button);
        AppTest.run(500);
        assertEquals("35", Until.request(server, "/meeting/end").param("id"));
        // The settlement opens in a ContainerActivity built here from the started Intent;
        // upperLimit 80 and minutes "30" from the /meeting/end answer must appear as 80人 and 30分钟.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecorderFinishFragment.class.getName(), next.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        RecorderFinishFragment settlement = AppTest.shown(c, RecorderFinishFragment.class);
        assertEquals("80人", ((TextView) settlement.getView().findViewById(R.id.fee_member)).getText().toString());
        assertEquals("30分钟", ((TextView) settlement.getView().findViewById(R.id.fee_time)).getText().toString());
    }

    @Test
    public void aPhoneListedWithAcType0StillGoesOnToTheNetworkCheckAndBegins() {
        VideoActivityTest.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"35\",\"userId\":\"7\",\"name\":\"开播\",\"enable\":true,\"status\":0}");
        server.answerRaw("up.liveapp.example", "/phoneModel.json", 200,
                "[{\"phoneModel\":\"" + android.os.Build.MODEL + "\",\"acType\":0}]");
        server.answer("api.streamshop.example", "/meeting/begin", "{\"pushUrl\":\"rtmp://push.example/35\"}");
        VideoActivity activity = VideoActivityTest.open("35", 1);
        assertNotNull(AppTest.shown(activity, RecorderFragment.class));

        begin(activity);
    }

    /** Taps 开始直播, goes on at the network check and waits out the countdown to /meeting/begin. */
    private void begin(VideoActivity activity) {
        activity.findViewById(R.id.recorder_begin).performClick();
        AppTest.run(1000);
        // The phone model list must have been fetched after the start tap and before the
        // network-check dialog is answered.
        assertNotNull(Until.request(server, "/phoneModel.json"));
        AppTest.answer(activity, "继续开播", R.id.dialog_positive_button);
        // 12 s of looper time covers the countdown, after which the begin request carrying the
        // room id must have been sent.
        AppTest.run(12000);
        assertEquals("35", Until.request(server, "/meeting/begin").param("id"));
    }
}
