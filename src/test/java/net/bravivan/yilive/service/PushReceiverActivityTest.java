/*
 * Checks how PushReceiverActivity turns a tapped notification into the next screen. The tap helper
 * builds the activity with a JSON payload, requires it to finish at once, and returns the activity
 * it started, or null. msgtype 31 with a meetingId leads to VideoActivity, and msgtype 6 leads to
 * a notice page rebuilt from the returned intent. A Xiaomi MiPushMessage of the payment-assistant
 * type leads to a detail page keyed by its messageId. A payload without a target, or any payload
 * while logged out, starts nothing.
 */
package net.bravivan.yilive.service;

import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.MiPushMessage;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.main.home.NoticeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverActivityTest {

    @Before
    public void setUp() {
        AppTest.reset();
    }

    @After
    public void tearDown() {
        AppTest.reset();
    }

    /**
     * Only create() runs, so routing must be done in onCreate. The return is null when nothing was
     * started, which the second test relies on.
     */
    private static Intent tap(String extraJson) {
        ActivityController<PushReceiverActivity> c = Robolectric.buildActivity(PushReceiverActivity.class,
                new Intent().putExtra("notificationExtra", extraJson)).create();
        // The activity must finish itself on creation whether or not it opens a screen.
        assertTrue(c.get().isFinishing());
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void aLiveNotificationOpensItsRoomAndANoticeOpensItsPage() {
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        Intent live = tap("{\"msgtype\":\"31\",\"meetingId\":\"m9\"}");
        assertEquals(VideoActivity.class.getName(), live.getComponent().getClassName());
        // The room id travels inside the "arguments" bundle under liveId, not as a top-level
        // extra.
        assertEquals("m9", live.getBundleExtra("arguments").getString("liveId"));

        Intent notice = tap("{\"msgtype\":\"6\",\"noticeTitleStr\":\"停机公告\",\"noticeTimeStr\":\"今天\",\"noticeContentStr\":\"维护两小时\"}");
        // The page title is fixed by the app; the payload's noticeTitleStr is shown inside the
        // page instead.
        assertEquals("平台公告", notice.getStringExtra("title"));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, notice).setup().get();
        // Building ContainerActivity from the returned intent proves that the intent alone carries
        // the notice's fields to NoticeFragment.
        NoticeFragment fragment = AppTest.shown(page, NoticeFragment.class);
        assertEquals("停机公告", ((TextView) fragment.getView().findViewById(R.id.notice_title)).getText().toString());
        assertEquals("维护两小时", ((TextView) fragment.getView().findViewById(R.id.notice_content)).getText().toString());
    }

    @Test
    public void aXiaomiNotificationRoutesTooButNothingOpensLoggedOutOrWithoutATarget() {
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        MiPushMessage message = new MiPushMessage();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("msgtype", "支付助手");
        extra.put("messageId", "p3");
        // A Xiaomi push carries its fields in the message's extra map rather than as a JSON
        // string.
        message.setExtra(extra);
        PushReceiverActivity xiaomi = Robolectric.buildActivity(PushReceiverActivity.class,
                new Intent().putExtra("key_message", message)).create().get();
        Intent detail = shadowOf(xiaomi).getNextStartedActivity();
        // The messageId arrives as "id" inside the "bundle" extra.
        assertEquals("p3", detail.getBundleExtra("bundle").getString("id"));

        // A live type without a meetingId opens nothing.
        assertNull(tap("{\"msgtype\":\"31\"}"));
        AppUser.clear();
        // After logout, even a complete live payload opens nothing.
        assertNull(tap("{\"msgtype\":\"31\",\"meetingId\":\"m9\"}"));
    }
}
