/*
 * Robolectric tests of the anchor's own live room: pushed-from-PC lives, the goods panel with
 * recommend and seckill, muting and kicking viewers from chat, and the customer and sign-in lists.
 * Each test first scripts HTTP answers by host and path on the local server, because the app asks
 * for them as screens open or views are tapped. It then drives views, advances the main looper
 * with AppTest.run, and checks the recorded request parameters, labels and toasts. Room chat
 * reaches the app through the MQTT broker that setUp starts fresh for each test together with the
 * server.
 */
package net.bravivan.yilive.live;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.live.fragments.RecorderPlayFragment;
import net.bravivan.yilive.live.product.AnchorPortGoodsLayout;
import net.bravivan.yilive.live.product.fragments.SetSeckillDialog;
import net.bravivan.yilive.meeting.manage.ManageClientFragment;
import net.bravivan.yilive.meeting.manage.ManageCustomerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.row;
import static net.bravivan.yilive.AppTest.text;

/** The anchor's tools in the room: PC-pushed lives, the goods panel, viewers, sign-ins and customers. */
@RunWith(RobolectricTestRunner.class)
public class AnchorToolsTest {
    /**
     * Host for meeting info, begin, end and the goods list; other endpoints are answered on their
     * own hosts inside each test.
     */
    private static final String SHOP = "api.streamshop.example";
    private StandInServer server;
    private Broker broker;

    @Before
    public void setUp() {
        // Resetting both here and in tearDown keeps login or other state from one test out of the
        // next.
        AppTest.reset();
        server = StandInServer.start();
        // Broker.start sets the yilive.mqtt property that points the app at this broker, so it has
        // to run before any activity is opened.
        broker = Broker.start();
        // A scale of 0 makes animators end at once, so panels and dialogs reach their final state
        // within a short AppTest.run.
        ValueAnimator.setDurationScale(0f);
    }

    @After
    public void tearDown() {
        // Closing the broker also clears yilive.mqtt; the server goes next, then the shared state
        // is reset.
        broker.close();
        server.close();
        AppTest.reset();
    }

    /** The anchor's own live, not started, on the phone; isPrivate 0 or 1. */
    private VideoActivity anchorRoom(String id, int isPrivate) {
        VideoActivityTest.login();
        // Status 0 keeps the live unstarted; the privacy flag is sent both as a number and as a
        // boolean, e.g. isPrivate 1 gives "private":true.
        server.answer(SHOP, "/meeting/info", "{\"id\":\"" + id + "\",\"userId\":\"7\",\"name\":\"茶会\",\"enable\":true,\"status\":0,"
                + "\"isPrivate\":" + isPrivate + ",\"private\":" + (isPrivate == 1) + "}");
        // Both permissions are granted before the room opens, so no permission request stands
        // between opening and the recorder controls.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        VideoActivity activity = VideoActivityTest.open(id, 1);
        // The room counts as ready only once the recorder's red action button has been inflated.
        Until.until(() -> activity.findViewById(R.id.recorder_action_red) != null);
        return activity;
    }

    /** A page of the room's tabs (fragments of VideoFragment). */
    private static <T extends android.support.v4.app.Fragment> T child(VideoActivity activity, Class<T> type) {
        // Only direct children of the shown VideoFragment are searched, and the first instance of
        // the type wins; a missing tab fails with its simple name rather than returning null.
        for (android.support.v4.app.Fragment f : AppTest.shown(activity, VideoFragment.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theAnchorMonitorsAPcPushedLiveStartsItOnThePhoneAndEndsIt() {
        VideoActivityTest.login();
        // Status 1 with isPC true describes a live already being pushed from a PC, which makes the
        // room open RecorderPlayFragment.
        server.answer(SHOP, "/meeting/info", "{\"id\":\"36\",\"userId\":\"7\",\"name\":\"电脑直播\",\"enable\":true,\"status\":1,\"isPC\":true}");
        server.answer("api.streamhub.example", "/live/joinroom", "{\"playUrl\":\"rtmp://play.example/36\"}");
        server.answer(SHOP, "/meeting/begin", "{\"realStartTime\":0}");
        VideoActivity activity = VideoActivityTest.open("36", 2);
        Until.until(() -> AppTest.shown(activity, RecorderPlayFragment.class) != null);
        AppTest.run(500);
        // The room asks whether to go on streaming, and only the positive answer leads to the
        // joinroom request.
        AppTest.answer(activity, "继续开播", R.id.dialog_positive_button);
        StandInServer.Request join = Until.request(server, "/live/joinroom");
        assertEquals("36", join.param("meetingId"));
        // The join must carry gust=false alongside the meeting id.
        assertEquals("false", join.param("gust"));
        // The begin request is only checked after 12 seconds of looper time, so it is expected
        // some time after the join rather than with it.
        AppTest.run(12000);
        assertEquals("36", Until.request(server, "/meeting/begin").param("id"));

        // Answered before the close tap; upperLimit 40 is what the finish page later shows as
        // "40人".
        server.answer(SHOP, "/meeting/end", "{\"upperLimit\":40,\"minutes\":\"20\",\"thumUp\":3}");
        activity.findViewById(R.id.recorder_close).performClick();
        AppTest.run(500);
        AppTest.answer(activity, "是否确认结束直播", R.id.dialog_positive_button);
        assertEquals("36", Until.request(server, "/meeting/end").param("id"));
        AppTest.run(500);
        // The finish page is started as a ContainerActivity whose "className" extra names the
        // fragment; building one from that same intent lets its views be checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecorderFinishFragment.class.getName(), next.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        assertEquals("40人", text(AppTest.shown(c, RecorderFinishFragment.class).getView(), R.id.fee_member));
    }

    @Test
    public void theAnchorRecommendsHidesAndSetsSeckillOnGoodsDuringTheLive() {
        // g1 is not recommended (groom 0), has stock 5 and minPrice 10; g2 is recommended (groom
        // 1) and already in a seckill.
        server.answer(SHOP, "/meeting/commodityList", "{\"all\":["
                + "{\"id\":\"g1\",\"name\":\"绿茶\",\"minPrice\":10,\"stock\":5,\"isShelf\":true,\"enable\":true,\"groom\":0},"
                + "{\"id\":\"g2\",\"name\":\"红茶\",\"minPrice\":20,\"stock\":9,\"isShelf\":true,\"enable\":true,\"groom\":1,"
                + "\"isseckill\":true,\"seckill\":1}]}");
        VideoActivity activity = anchorRoom("35", 0);
        activity.findViewById(R.id.recorder_action_goods).performClick();
        AppTest.run(500);
        AnchorPortGoodsLayout goods = activity.findViewById(R.id.anchors_prot_layout);
        assertEquals(View.VISIBLE, goods.getVisibility());
        RecyclerView list = ((RefreshableRecyclerView) goods.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        View tea = row(list, 0);
        assertEquals("绿茶", text(tea, R.id.goods_name));
        // The label follows groom: 0 shows 推荐显示 and its tap sends recommendedgroom, 1 shows 取消推荐
        // and its tap sends notdisplaygroom.
        assertEquals("推荐显示", text(tea, R.id.goods_recommend_switch));
        tea.findViewById(R.id.goods_recommend_switch).performClick();
        assertEquals("g1", Until.request(server, "/commodityseckill/recommendedgroom").param("commodityId"));
        assertEquals("35", Until.request(server, "/commodityseckill/recommendedgroom").param("meetingId"));
        View black = row(list, 1);
        assertEquals("取消推荐", text(black, R.id.goods_recommend_switch));
        black.findViewById(R.id.goods_recommend_switch).performClick();
        assertEquals("g2", Until.request(server, "/commodityseckill/notdisplaygroom").param("commodityId"));

        // 开启秒杀: the dialog checks price and count before sending them with the picked minutes.
        row(list, 0).findViewById(R.id.goods_seckill_switch).performClick();
        AppTest.run(300);
        SetSeckillDialog seckill = AppTest.shown(activity, SetSeckillDialog.class);
        View d = seckill.getDialog().getWindow().getDecorView();
        d.findViewById(R.id.seckill_set).performClick();
        // With an empty price the dialog refuses; the range tops out at g1's minPrice 10 written
        // with two decimals.
        assertEquals("请输入0~10.00的秒杀价格！", Until.toast("请输入0~10.00的秒杀价格！"));
        ((EditText) d.findViewById(R.id.seckill_price_edit)).setText("8");
        d.findViewById(R.id.seckill_set).performClick();
        // Once the price is set, the count is checked against 1 up to g1's stock of 5.
        assertEquals("请输入1~5的秒杀数量！", Until.toast("请输入1~5的秒杀数量！"));
        ((EditText) d.findViewById(R.id.seckill_count_edit)).setText("6");
        // Clearing toasts makes sure the same message is read from this click, not left over from
        // the one before.
        org.robolectric.shadows.ShadowToast.reset();
        d.findViewById(R.id.seckill_set).performClick();
        assertEquals("请输入1~5的秒杀数量！", Until.toast("请输入1~5的秒杀数量！"));
        ((EditText) d.findViewById(R.id.seckill_count_edit)).setText("3");
        d.findViewById(R.id.seckill_time).performClick();
        // Picks the 3 option, which must come back as seckillminute 3.
        d.findViewById(R.id.seckill_time_selector_3).performClick();
        String seckillHost = "api.live-shop.example";
        // A body with state 500 on an HTTP 200 is treated as a refusal: its message is toasted and
        // the dialog stays open.
        server.answerRaw(seckillHost, "/commodityseckill/addseckill", 200, "{\"state\":500,\"message\":\"已有秒杀\"}");
        d.findViewById(R.id.seckill_set).performClick();
        assertEquals("已有秒杀", Until.toast("已有秒杀"));
        assertNotNull(AppTest.shown(activity, SetSeckillDialog.class));
        server.answerRaw(seckillHost, "/commodityseckill/addseckill", 200, "{\"state\":200,\"message\":\"ok\"}");
        d.findViewById(R.id.seckill_set).performClick();
        StandInServer.Request add = Until.request(server, "/commodityseckill/addseckill");
        assertEquals("g1", add.param("commodityId"));
        // The typed price 8 is sent formatted as 8.00.
        assertEquals("8.00", add.param("seckillmoney"));
        assertEquals("3", add.param("seckillcount"));
        assertEquals("3", add.param("seckillminute"));
        AppTest.run(500);
        OneButtonDialog notice = AppTest.shown(activity, OneButtonDialog.class);
        // The notice after success names the picked minutes.
        assertTrue(text(notice.getDialog().getWindow().getDecorView(), R.id.dialog_content).contains("3分钟"));

        // 结束秒杀 asks first.
        row(list, 1).findViewById(R.id.goods_seckill_switch).performClick();
        AppTest.run(300);
        // Ending a seckill asks first, and here the negative button is the one that goes on to
        // send cancelseckill.
        AppTest.answer(activity, "结束秒杀后", R.id.dialog_negative_button);
        assertEquals("g2", Until.request(server, "/commodityseckill/cancelseckill").param("commodityId"));
    }

    @Test
    public void aSeckillPriceOfOnlyADecimalPointIsRefusedWithTheRangeMessage() {
        server.answer(SHOP, "/meeting/commodityList", "{\"all\":["
                + "{\"id\":\"g1\",\"name\":\"绿茶\",\"minPrice\":10,\"stock\":5,\"isShelf\":true,\"enable\":true,\"groom\":0}]}");
        VideoActivity activity = anchorRoom("35", 0);
        activity.findViewById(R.id.recorder_action_goods).performClick();
        AppTest.run(500);
        AnchorPortGoodsLayout goods = activity.findViewById(R.id.anchors_prot_layout);
        RecyclerView list = ((RefreshableRecyclerView) goods.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // The goods rows load asynchronously, so the test waits for the first one before tapping
        // it.
        Until.until(() -> row(list, 0) != null);
        row(list, 0).findViewById(R.id.goods_seckill_switch).performClick();
        AppTest.run(300);
        View d = AppTest.shown(activity, SetSeckillDialog.class).getDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.seckill_price_edit)).setText(".");
        ((EditText) d.findViewById(R.id.seckill_count_edit)).setText("3");
        d.findViewById(R.id.seckill_set).performClick();
        // A lone decimal point gets the same range message as an empty price.
        assertEquals("请输入0~10.00的秒杀价格！", Until.toast("请输入0~10.00的秒杀价格！"));
        assertNotNull(AppTest.shown(activity, SetSeckillDialog.class));
        // No addseckill request may have been sent at all, not just none answered.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/commodityseckill/addseckill")));
    }

    @Test
    public void theAnchorMutesAndUnmutesAViewerFromTheChatAndSeesTheCustomers() {
        // gag false makes the viewer card offer 禁言.
        server.answer("api.livesite.example", "/meeting/findbyroomdetails", "{\"userId\":\"8\",\"userName\":\"老李\",\"gag\":false}");
        // A public room loads its customers from costumerList.
        server.answer("api.live-service.example", "/meeting/costumerList", "{\"data\":[{\"id\":\"c1\",\"realName\":\"王五\",\"status\":1,\"phone\":\"139\"}]}");
        VideoActivity activity = anchorRoom("35", 0);
        // A chat message from user 8 published on the room's topic appears as the first chat row,
        // and tapping that row opens the card.
        broker.publish("yjjcs/room/35", "{\"type\":\"mqttChatMessage\",\"meetingId\":\"35\",\"data\":{\"userId\":\"8\","
                + "\"realNameString\":\"老李\",\"messageTextString\":\"来了\",\"isFans\":\"0\",\"payGoodCount\":\"0\"}}");
        // Gives the broker time to deliver before the chat list is read.
        AppTest.run(800);
        row(activity.findViewById(R.id.recorder_chat_list), 0).performClick();
        assertEquals("8", Until.request(server, "/meeting/findbyroomdetails").param("userId"));
        AppTest.run(500);
        PlayerDetailDialog card = AppTest.shown(activity, PlayerDetailDialog.class);
        TextView gag = card.getDialog().findViewById(R.id.live_recorder_gag);
        assertEquals("禁言", gag.getText().toString());
        gag.performClick();
        assertEquals("8", Until.request(server, "/meeting/meetinggag").param("userId"));
        assertEquals("35", Until.request(server, "/meeting/meetinggag").param("meetingId"));
        // The label flips only after the server answers, so the test polls for it.
        Until.until("已禁言", () -> gag.getText().toString());
        gag.performClick();
        assertEquals("8", Until.request(server, "/meeting/meetingdeletegag").param("userId"));
        // The second tap sends meetingdeletegag and brings the label back.
        Until.until("禁言", () -> gag.getText().toString());

        // The room's 客户信息 tab lists a public live's customers; one is removed.
        assertEquals("35", Until.request(server, "/meeting/costumerList").param("meetingId"));
        // A public room never asks for userMinList; private rooms do.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/meeting/userMinList")));
        ManageCustomerFragment customers = child(activity, ManageCustomerFragment.class);
        RecyclerView list = ((RefreshableRecyclerView) customers.getView().findViewById(R.id.manage_customer_recycler_view)).getRecyclerView();
        View first = row(list, 0);
        assertEquals("王五", text(first, R.id.customer_name));
        first.findViewById(R.id.customer_delete).performClick();
        // The removed customer's id travels in the costumer parameter.
        assertEquals("c1", Until.request(server, "/meeting/removeCostumer").param("costumer"));
        assertEquals("删除成功", Until.toast("删除成功"));
    }

    @Test
    public void inAPrivateLiveTheAnchorKicksAViewerAndManagesTheInvitedCustomers() {
        server.answer("api.livesite.example", "/meeting/findbyroomdetails", "{\"userId\":\"8\",\"userName\":\"老李\",\"kick\":false}");
        server.answer("api.live-service.example", "/meeting/userMinList", "{\"data\":[]}");
        VideoActivity activity = anchorRoom("37", 1);
        // In a private room userMinList is requested as soon as the room opens.
        assertEquals("37", Until.request(server, "/meeting/userMinList").param("meetingId"));
        broker.publish("yjjcs/room/37", "{\"type\":\"mqttChatMessage\",\"meetingId\":\"37\",\"data\":{\"userId\":\"8\","
                + "\"realNameString\":\"老李\",\"messageTextString\":\"在\",\"isFans\":\"0\",\"payGoodCount\":\"0\"}}");
        AppTest.run(800);
        row(activity.findViewById(R.id.recorder_chat_list), 0).performClick();
        Until.request(server, "/meeting/findbyroomdetails");
        AppTest.run(500);
        // The same live_recorder_gag view reads 踢除 in a private room, and kicking hides it instead
        // of relabelling it.
        TextView kick = AppTest.shown(activity, PlayerDetailDialog.class).getDialog().findViewById(R.id.live_recorder_gag);
        assertEquals("踢除", kick.getText().toString());
        kick.performClick();
        assertEquals("8", Until.request(server, "/meeting/meetingkickuser").param("userId"));
        Until.until(View.GONE, kick::getVisibility);

        // The sign-in bar opens who signed in; a member is removed, the search needs a keyword.
        server.answer("api.streamhub.example", "/meeting/findbyroomusers", "{\"userMined\":3,\"userMins\":10,\"roompwd\":\"8888\","
                + "\"userMin\":[{\"id\":\"u1\",\"realName\":\"张三\",\"status\":1,\"type\":true}]}");
        activity.findViewById(R.id.recorder_sign_content).performClick();
        // The sign-in list opens as a new activity, so the test waits until one has been started.
        Until.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageClientFragment.class.getName(), next.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        ManageClientFragment signed = AppTest.shown(c, ManageClientFragment.class);
        assertEquals("37", Until.request(server, "/meeting/findbyroomusers").param("meetingId"));
        View root = signed.getView();
        Until.until("观看密码:8888", () -> text(root, R.id.meet_pass));
        assertEquals("客户签到:3/10", text(root, R.id.meet_sign));
        RecyclerView list = ((RefreshableRecyclerView) root.findViewById(R.id.manage_customer_recycler_view)).getRecyclerView();
        View member = row(list, 0);
        assertEquals("张三", text(member, R.id.customer_name));
        member.findViewById(R.id.customer_delete).performClick();
        // The userId filter selects the kick of u1 over the earlier kick of user 8 on the same
        // path.
        assertEquals("37", Until.request(server, "/meeting/meetingkickuser", "userId", "u1").param("meetingId"));
        assertEquals("删除成功", Until.toast("删除成功"));
        root.findViewById(R.id.manage_customer_search_submit).performClick();
        // An empty search is refused with a toast.
        assertEquals("请输入客户的姓名或手机号", Until.toast("请输入客户的姓名或手机号"));
        ((EditText) root.findViewById(R.id.manage_customer_search_text)).setText("张");
        root.findViewById(R.id.manage_customer_search_submit).performClick();
        // The keyword filter skips the first findbyroomusers request, which had none.
        assertEquals("张", Until.request(server, "/meeting/findbyroomusers", "keyword", "张").param("keyword"));
    }
}
