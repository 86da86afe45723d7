/*
 * Drives the live room (VideoActivity) end to end under Robolectric. A StandInServer answers the
 * app's HTTP calls and a local MQTT Broker plays the live server. Each test logs a user in,
 * scripts the meeting info and other answers, and opens the room the way the app does. It then
 * confirms the not-on-wifi prompt, acts through views, and checks both the requests the server saw
 * and the messages the broker heard. Room events such as chat, kicks and the end of the live are
 * injected by publishing on the room's topic. ViewerJobsTest reuses the open, login and API
 * helpers.
 */
package net.bravivan.yilive.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.chat.ChatEditDialog;
import net.bravivan.yilive.live.fragments.PlayerFragment;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.answer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    static final String API = "api.livesite.example";
    private StandInServer server;
    private Broker broker;

    @Before
    public void setUp() {
        // Reset runs before the server and broker start, so nothing from an earlier test leaks in,
        // and again in tearDown after both are closed.
        AppTest.reset();
        server = StandInServer.start();
        // Broker.start sets the yilive.mqtt property the app connects with, so it must come before
        // any room is opened.
        broker = Broker.start();
        // The room pops a like every second; without this its 2 s animations swamp the looper.
        android.animation.ValueAnimator.setDurationScale(0f);
    }

    @After
    public void tearDown() {
        // Closing the broker also clears yilive.mqtt, so no later test is pointed at this stopped
        // broker.
        broker.close();
        server.close();
        AppTest.reset();
    }

    /** The room as VideoFragment.play opens it (the tap on a live card is covered by HomeLiveFragmentTest). */
    static VideoActivity open(String liveId, int liveType) {
        // The liveId and liveType travel in an "arguments" bundle inside the intent; most callers
        // pass liveType 2 for a viewer of a live.
        Intent intent = new Intent();
        Bundle arguments = new Bundle();
        arguments.putString("liveId", liveId);
        arguments.putInt("liveType", liveType);
        intent.putExtra("arguments", arguments);
        // setup() takes the activity through create, start and resume; the 1500 ms run that
        // follows lets the room fetch the meeting info before the caller inspects it.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        AppTest.run(1500);
        return activity;
    }

    /**
     * Logs in user 7 named 小王; the assertions later expect that id on likes and that name as the
     * realNameString of sent chat.
     */
    static void login() {
        AppUser.login(GsonUtil.newGson().fromJson(
                "{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"realName\":\"小王\",\"head\":\"h.png\"}", User.class));
    }

    /**
     * Joins the message, name and content texts of each row now attached to the list, each
     * followed by '|'; a row lacking one of the ids adds nothing for it. Laying the list out first
     * is what creates the rows, and some callers discard the result and call it only for that.
     */
    private static String text(RecyclerView list) {
        AppTest.laidOut(list, 2000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.chat_message, R.id.chat_name, R.id.chat_content_message}) {
                TextView tv = row.findViewById(id);
                if (tv != null) {
                    sb.append(tv.getText()).append('|');
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void aViewerWatchesJoinsOverMqttAndChatsInTheRoom() {
        login();
        // The meeting's circleId 4 is what the later findbyroom and follow requests are expected
        // to carry.
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"31\",\"userId\":\"9\",\"name\":\"春茶直播\",\"enable\":true,"
                + "\"status\":1,\"circleId\":\"4\",\"head\":\"a.png\"}");
        server.answer("api.live-platform.example", "/live/joinroom", "{\"playUrl\":\"rtmp://play.example/31\"}");
        server.answer(API, "/meeting/findbyroom", "{\"gag\":false,\"isfans\":true,\"payGoodCount\":2}");
        VideoActivity activity = open("31", 2);
        assertEquals("31", Until.request(server, "/meeting/info").param("id"));
        PlayerFragment player = AppTest.shown(activity, PlayerFragment.class);
        assertNotNull(player);
        // Confirms the prompt about not being on wifi; each test answers it before checking the
        // join or playback.
        answer(activity, "当前未连接wifi", R.id.dialog_positive_button);
        assertEquals("31", Until.request(server, "/live/joinroom").param("meetingId"));
        // With a user logged in, the join is expected to carry gust=false.
        assertEquals("false", Until.request(server, "/live/joinroom").param("gust"));
        // Joining is also announced on MQTT, which the broker hears through its yjjcs
        // subscription.
        assertNotNull(broker.heard("\"type\":\"join\""));

        // A chat from another viewer, user 8, arrives on the room topic yjjcs/room/31 and must
        // show in the chat list.
        broker.publish("yjjcs/room/31", "{\"type\":\"mqttChatMessage\",\"meetingId\":\"31\",\"data\":{\"userId\":\"8\","
                + "\"realNameString\":\"老李\",\"messageTextString\":\"茶不错\",\"isFans\":\"0\",\"payGoodCount\":\"0\"}}");
        AppTest.run(800);
        RecyclerView chat = activity.findViewById(R.id.player_chat_list);
        assertTrue(text(chat), text(chat).contains("茶不错"));

        activity.findViewById(R.id.player_action_chat).performClick();
        AppTest.run(300);
        ChatEditDialog edit = AppTest.shown(activity, ChatEditDialog.class);
        // Sending with the field empty only toasts 请输入 ("please enter"); the text is filled in and
        // sent on the second click.
        edit.getDialog().findViewById(R.id.chat_send).performClick();
        assertEquals("请输入", Until.toast("请输入"));
        ((EditText) edit.getDialog().findViewById(R.id.chat_edit)).setText("多少钱");
        edit.getDialog().findViewById(R.id.chat_send).performClick();
        AppTest.run(1000);
        // The circleId 4 from the meeting info is passed on to findbyroom.
        assertEquals("4", Until.request(server, "/meeting/findbyroom").param("circleId"));
        String sent = broker.heard("多少钱");
        assertNotNull(sent);
        // The outgoing chat carries the logged-in user's name from login().
        assertTrue(sent.contains("\"realNameString\":\"小王\""));
        assertTrue(text(chat), text(chat).contains("多少钱"));

        // The anchor ends the live: the viewer gets the summary and follows the store from it.
        server.answer("api.live-platform.example", "/meeting/endusershow", "{\"authname\":\"茶农\",\"circleId\":\"4\","
                + "\"hignPerson\":120,\"thumUp\":300,\"minutes\":\"45\",\"isfans\":false}");
        // A liveEnd message for this meeting makes the room fetch the end summary for id 31 and
        // start a ContainerActivity hosting PlayerFinishFragment.
        broker.publish("yjjcs/room/31", "{\"type\":\"liveEnd\",\"meetingId\":\"31\"}");
        AppTest.run(800);
        assertEquals("31", Until.request(server, "/meeting/endusershow").param("id"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerFinishFragment.class.getName(), next.getStringExtra("className"));
        // Robolectric only records the started intent, so the test builds the container from it
        // itself.
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        PlayerFinishFragment finish = AppTest.shown(c, PlayerFinishFragment.class);
        // hignPerson 120 is shown as "120人" and minutes "45" as "45分钟".
        assertEquals("120人", ((TextView) finish.getView().findViewById(R.id.fee_member)).getText().toString());
        assertEquals("45分钟", ((TextView) finish.getView().findViewById(R.id.fee_time)).getText().toString());
        TextView follow = finish.getView().findViewById(R.id.fee_stared);
        follow.performClick();
        AppTest.run(500);
        // Following from the summary uses circleId 4 from endusershow and turns the label to 已关注
        // ("followed").
        assertEquals("4", Until.request(server, "/circle/focus").param("circleid"));
        assertEquals("已关注", follow.getText().toString());
    }

    @Test
    public void aViewerLikesReportsTheLiveAndIsKickedOverMqtt() {
        login();
        // thumUp 9 is the like count the room starts from.
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"33\",\"userId\":\"9\",\"enable\":true,"
                + "\"status\":1,\"thumUp\":9}");
        VideoActivity activity = open("33", 2);
        answer(activity, "当前未连接wifi", R.id.dialog_positive_button);
        TextView likes = activity.findViewById(R.id.video_dianzan_count);
        // One tap on the count and one on the continuous-like view: after 3 s the count reads 11
        // (9 + 2), and the first dianzan message heard reports num 2 for user 7.
        likes.performClick();
        activity.findViewById(R.id.video_dianzan_continuty_count).performClick();
        AppTest.run(3000);
        assertEquals("11", likes.getText().toString());
        String like = broker.heard("\"type\":\"dianzan\"");
        assertNotNull(like);
        assertTrue(like, like.contains("\"userId\":\"7\"") && like.contains("\"num\":\"2\""));
        assertNotNull(broker.heard("\"type\":\"userDianzan\""));

        activity.findViewById(R.id.player_action_more).performClick();
        // The more button opens a popup window, so the report entry is found through Robolectric's
        // latest popup rather than the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.player_action_more_jubao).performClick();
        AppTest.run(300);
        ReportDialog report = AppTest.shown(activity, ReportDialog.class);
        // Confirming without a reason only toasts; a reason row has to be picked first.
        report.getDialog().findViewById(R.id.report_confirm).performClick();
        assertEquals("请选择举报原因", Until.toast("请选择举报原因"));
        RecyclerView reasons = report.getDialog().findViewById(R.id.report_type);
        // Called only to lay out the reason list so its first row exists to be clicked.
        text(reasons);
        reasons.getChildAt(0).findViewById(R.id.report_item).performClick();
        report.getDialog().findViewById(R.id.report_confirm).performClick();
        AppTest.run(500);
        assertEquals("33", Until.request(server, "/meeting/addreport").param("meetingId"));
        assertNotNull(Until.request(server, "/meeting/addreport").param("status"));
        assertEquals("举报成功！感谢您的参与，我们将尽快核实！", Until.toast("举报成功！感谢您的参与，我们将尽快核实！"));

        // updatekick names user 7, the logged-in viewer, so this viewer gets the toast that
        // viewing of this live is restricted.
        broker.publish("yjjcs/room/33", "{\"type\":\"updatekick\",\"meetingId\":\"33\",\"data\":{\"userId\":\"7\"}}");
        AppTest.run(800);
        assertEquals("已被限制观看本场直播", Until.toast("已被限制观看本场直播"));
    }

    @Test
    public void aViewerTipsTheAnchorOnlyWithinTheWalletBalance() {
        login();
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"34\",\"userId\":\"9\",\"enable\":true,\"status\":1}");
        String wallet = "pay.wallet-platform.example";
        // The wallet host is answered with a raw status and body; its login returns payaccount p7,
        // which the balance query must carry, and the balance is 5.
        server.answerRaw(wallet, "/api/user/login", 200, "{\"state\":\"success\",\"databody\":{\"payaccount\":\"p7\",\"seckey\":\"k7\"}}");
        server.answerRaw(wallet, "/user/bank/search/accountbalance", 200, "{\"state\":\"success\",\"databody\":{\"amount\":5}}");
        net.bravivan.yilive.money.Wallet.acceptPassword(server);
        VideoActivity activity = open("34", 2);
        answer(activity, "当前未连接wifi", R.id.dialog_positive_button);
        activity.findViewById(R.id.player_action_red).performClick();
        AppTest.run(1500);
        assertEquals("p7", Until.request(server, "/user/bank/search/accountbalance").param("payaccount"));
        net.bravivan.yilive.live.red.RedDialog red = AppTest.shown(activity, net.bravivan.yilive.live.red.RedDialog.class);
        assertTrue(((TextView) red.getDialog().findViewById(R.id.red_amount)).getText().toString().contains("5"));
        RecyclerView reds = red.getDialog().findViewById(R.id.red_list);
        text(reds);
        // The seventh row brings up RedNoticeDialog, while the second row goes on to the
        // PasswordDialog; with a balance of 5, this is the split the test name describes.
        reds.getChildAt(6).findViewById(R.id.red_image).performClick();
        AppTest.run(300);
        assertNotNull(AppTest.shown(activity, net.bravivan.yilive.live.red.RedNoticeDialog.class));
        reds.getChildAt(1).findViewById(R.id.red_image).performClick();
        AppTest.run(300);
        assertNotNull(AppTest.shown(activity, net.bravivan.yilive.pay.PasswordDialog.class));
    }
}
