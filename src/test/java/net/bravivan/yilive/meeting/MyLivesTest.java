/*
 * Exercises the seller's own list of lives, the LiveFragment shown in a ContainerActivity, against
 * three lives that setUp registers: one booked for later, one already started and one ended. Each
 * test opens the list, waits for the three rows, then clicks a row or one of its buttons and
 * follows the started intent. That intent leads to the recorder room, the preview, the end-of-live
 * summary or the release form. Room launches are checked by nextRoom, which waits for a start and
 * reads the live id from its arguments bundle. Each request the app made is read back from
 * StandInServer.
 */
package net.bravivan.yilive.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.circle.CircleNewManageFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.live.PreviewFragment;
import net.bravivan.yilive.live.RecorderFinishFragment;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.local.release.ReleaseLiveFragment;
import net.bravivan.yilive.main.LiveFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.meeting.create.CreateSaleLiveFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static net.bravivan.yilive.AppTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.answer;
import static net.bravivan.yilive.AppTest.open;
import static net.bravivan.yilive.AppTest.text;

/** 卖家中心 → 我的直播 (main.LiveFragment): my lives, started, entered, deleted, ended with their recording, shared nearby. */
@RunWith(RobolectricTestRunner.class)
public class MyLivesTest {
    /**
     * Host that answers the list, the unfinished-live check and deletion.
     */
    private static final String HUB = "api.streamhub.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // A logged-in user and the current circle 9, with isAuthLive true, are set before any
        // screen opens.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"realName\":\"张三\",\"phone\":\"13900000000\"}", User.class));
        CircleInfo.setCircleInfo(GsonUtil.newGson().fromJson("{\"id\":9,\"name\":\"我的店\",\"isAuthLive\":true}", Circle.class));
        // Begin times are an hour on either side of now, so the first live is always still ahead
        // and the other two are already past.
        long later = System.currentTimeMillis() + 3600000L;
        long before = System.currentTimeMillis() - 3600000L;
        // The three lives come in this order, which every row position in the tests follows. Live
        // 35 is private with room password 1234 and two goods, status 0. Live 36 has status 1.
        // Live 37 has status 2 and a peak of 12 viewers.
        server.answer(HUB, "/meeting/mymeetingall", "{\"circleName\":\"我的店\",\"circleHead\":\"\",\"meetingCount\":3,\"meetingtotal\":["
                + "{\"id\":\"35\",\"name\":\"周末特卖\",\"beginTime\":\"" + later + "\",\"status\":0,\"enable\":true,\"private\":true,\"roompwd\":\"1234\",\"commoditycount\":2},"
                + "{\"id\":\"36\",\"name\":\"正在播\",\"beginTime\":\"" + before + "\",\"status\":1,\"enable\":true},"
                + "{\"id\":\"37\",\"name\":\"上周回放\",\"beginTime\":\"" + before + "\",\"status\":2,\"enable\":true,\"numberOfPeak\":\"12\",\"background\":\"http://img.example/b.jpg\"}]}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Opens the list directly and returns only once the adapter holds all three lives from setUp.
     */
    private static ContainerActivity myLives() {
        ContainerActivity c = open(LiveFragment.class, "我的直播", new Bundle());
        Until.until(3, () -> ((RecyclerView) c.findViewById(R.id.meeting_recycler)).getAdapter().getItemCount());
        return c;
    }

    private static View liveRow(ContainerActivity c, int position) {
        return row(c.findViewById(R.id.meeting_recycler), position);
    }

    private static String rowText(ContainerActivity c, int position, int id) {
        return ((TextView) liveRow(c, position).findViewById(id)).getText().toString();
    }

    /**
     * Waits for any activity start, then requires it to be the video room for the given live. The
     * intent is consumed, so a later call sees the next start.
     */
    private static Intent nextRoom(ContainerActivity c, String liveId) {
        Until.until(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent room = shadowOf(c).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(liveId, room.getBundleExtra("arguments").getString("liveId"));
        return room;
    }

    @Test
    public void mySellerLivesAreListedStartedEnteredAndDeleted() {
        // The shop centre is answered with the same circle as setUp before it is opened.
        server.answer("api.circle-app.example", "/circle/index", "{\"myring\":{\"id\":9,\"name\":\"我的店\",\"isAuthLive\":true}}");
        ContainerActivity centre = open(CircleNewManageFragment.class, "店铺管理", new Bundle());
        View entry = centre.findViewById(R.id.fragment_circle_va_endStart);
        // The entry's second child holds its label.
        assertEquals("我的直播", ((TextView) ((ViewGroup) entry).getChildAt(1)).getText().toString());
        entry.performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(LiveFragment.class.getName(), next.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        Until.until(3, () -> ((RecyclerView) c.findViewById(R.id.meeting_recycler)).getAdapter().getItemCount());
        // The count and the shop name come from meetingCount and circleName of the list answer.
        assertEquals("我的直播(3)", text(c, R.id.meeting_num));
        assertEquals("我的店", text(c, R.id.shop_name));
        // Live 35 is private, so its tag joins a label with its room password, and its goods count
        // comes from commoditycount 2.
        assertEquals("预约1234", rowText(c, 0, R.id.meeting_private));
        assertEquals("商品2", rowText(c, 0, R.id.meeting_goods));
        assertEquals(View.VISIBLE, liveRow(c, 0).findViewById(R.id.meeting_modify).getVisibility());
        // Only live 36, already begun, offers to enter the room. The ended live 37 hides its start
        // button altogether.
        assertEquals("进入直播间", rowText(c, 1, R.id.meeting_start));
        assertEquals(View.GONE, liveRow(c, 2).findViewById(R.id.meeting_start).getVisibility());
        c.findViewById(R.id.meeting_create).performClick();
        assertEquals(CreateSaleLiveFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));

        // A live not started yet opens its preview.
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"35\",\"name\":\"周末特卖\",\"status\":0,\"enable\":true}");
        liveRow(c, 0).performClick();
        Intent preview = shadowOf(c).getNextStartedActivity();
        assertEquals(PreviewFragment.class.getName(), preview.getStringExtra("className"));
        ContainerActivity p = Robolectric.buildActivity(ContainerActivity.class, preview).setup().get();
        // The preview asks for the live by the row's id before it shows the name.
        assertEquals("35", Until.request(server, "/meeting/info").param("id"));
        Until.until("周末特卖", () -> text(p, R.id.preview_name));

        // A live booked for later asks first, then opens the recorder.
        server.answer(HUB, "/live/check", "{}");
        // The empty check answer means no earlier live is pending, so the prompt here comes from
        // the begin time alone. The positive button goes ahead with liveType 1.
        liveRow(c, 0).findViewById(R.id.meeting_start).performClick();
        Until.request(server, "/live/check");
        AppTest.run(300);
        answer(c, "还未到直播时间", R.id.dialog_positive_button);
        assertEquals(1, nextRoom(c, "35").getBundleExtra("arguments").getInt("liveType"));
        // Live 36 has begun, so its start button goes to room 36 with no dialog in between.
        liveRow(c, 1).findViewById(R.id.meeting_start).performClick();
        nextRoom(c, "36");

        // Deleting is confirmed with the dialog's negative button, and the id sent is the row's
        // live id.
        liveRow(c, 0).findViewById(R.id.meeting_del).performClick();
        AppTest.run(100);
        answer(c, "是否删除直播？", R.id.dialog_negative_button);
        assertEquals("35", Until.request(server, "/meeting/deletemy").param("meetingId"));
        assertEquals("删除成功", Until.toast("删除成功"));
        // After a successful delete the list is asked for again, which shows as a second list call
        // on the server.
        Until.until(() -> server.requests().stream().filter(r -> r.path.equals("/meeting/mymeetingall")).count() >= 2);
    }

    @Test
    public void anUnfinishedLiveIsResumedOrEndedAndItsRecordingKept() {
        // The check names an unfinished live 30, so starting any row first offers to resume it or
        // end it.
        server.answer(HUB, "/live/check", "{\"meetingId\":\"30\",\"meetingName\":\"昨晚\",\"ispc\":false}");
        server.answer("api.streamshop.example", "/meeting/end", "{\"upperLimit\":80,\"minutes\":\"30\",\"thumUp\":5}");
        ContainerActivity c = myLives();
        liveRow(c, 0).findViewById(R.id.meeting_start).performClick();
        Until.request(server, "/live/check");
        AppTest.run(300);
        // Resuming goes to live 30's room, not to the row's own live.
        answer(c, "你上次的“昨晚”直播未结束", R.id.dialog_positive_button);
        nextRoom(c, "30");

        // The second start declines resuming, so live 30 is ended and its recording is then
        // reported to /live/save with save false.
        liveRow(c, 0).findViewById(R.id.meeting_start).performClick();
        AppTest.run(500);
        answer(c, "你上次的“昨晚”直播未结束", R.id.dialog_negative_button);
        assertEquals("30", Until.request(server, "/meeting/end").param("id"));
        assertEquals("直播已成功结束！", Until.toast("直播已成功结束！"));
        StandInServer.Request save = Until.request(server, "/live/save");
        assertEquals("30", save.param("meetingId"));
        assertEquals("false", save.param("save"));
        // The summary opens after the save, and its member count is built from upperLimit 80.
        Until.until(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent finish = shadowOf(c).getNextStartedActivity();
        assertEquals(RecorderFinishFragment.class.getName(), finish.getStringExtra("className"));
        ContainerActivity summary = Robolectric.buildActivity(ContainerActivity.class, finish).setup().get();
        assertEquals("80人", text(summary, R.id.fee_member));
    }

    @Test
    public void failedAnswersShowTheirMessages() {
        // A 500 with an empty body yields the generic error toast. A 200 whose body carries state
        // 400 has its own message toasted instead.
        server.answerRaw(HUB, "/live/check", 500, "");
        server.answerRaw(HUB, "/meeting/deletemy", 200, "{\"state\":400,\"errcode\":1,\"message\":\"直播不存在\",\"data\":null}");
        ContainerActivity c = myLives();
        liveRow(c, 0).findViewById(R.id.meeting_start).performClick();
        assertEquals("发生未知错误，请重试！", Until.toast("发生未知错误，请重试！"));
        liveRow(c, 0).findViewById(R.id.meeting_del).performClick();
        AppTest.run(100);
        answer(c, "是否删除直播？", R.id.dialog_negative_button);
        assertEquals("直播不存在", Until.toast("直播不存在"));
    }

    @Test
    public void aLiveIsSharedToTheNearbyFeed() {
        // The stored location supplies the latitude later sent with the article.
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "location", "{\"latitude\":28.6,\"longitude\":115.9}");
        server.answer("api.app-service.example", "/article/addarticle", "{}");
        ContainerActivity c = myLives();
        // Row 2 is the ended live 37, whose share button opens the release form.
        liveRow(c, 2).findViewById(R.id.meeting_share).performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(ReleaseLiveFragment.class.getName(), next.getStringExtra("className"));
        ContainerActivity release = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        AppTest.run(300);
        // The watch count comes from live 37's numberOfPeak, 12.
        assertEquals("12人观看", text(release, R.id.live_watch_count));

        ((EditText) release.findViewById(R.id.fragment_local_title)).setText("回放");
        // The first action button publishes. A two-character title is refused, and the
        // six-character one below is accepted.
        release.getActionLayout().getChildAt(0).performClick();
        assertEquals("标题太短了", Until.toast("标题太短了"));
        ((EditText) release.findViewById(R.id.fragment_local_title)).setText("上周特卖回放");
        release.getActionLayout().getChildAt(0).performClick();
        StandInServer.Request sent = Until.request(server, "/article/addarticle");
        assertEquals("上周特卖回放", sent.param("title"));
        // userId 7 comes from the login and lat 28.6 from the stored location. meetingGoodBase
        // carries the live as JSON holding id 37.
        assertEquals("2", sent.param("type"));
        assertEquals("7", sent.param("userId"));
        assertEquals("28.6", sent.param("lat"));
        assertTrue(sent.param("meetingGoodBase").contains("\"37\""));
        assertEquals("发布成功", Until.toast("发布成功"));
        // Publishing returns to MainActivity with the local tab selected.
        Intent main = shadowOf(release).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("local", main.getStringExtra("tab"));
    }
}
