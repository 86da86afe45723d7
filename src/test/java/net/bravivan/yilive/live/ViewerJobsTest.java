/*
 * Covers further viewer flows around the live room, using the same StandInServer, Broker and
 * VideoActivityTest helpers. The flows are: booking a trailed live from its preview; the goods
 * panel, a recommended item and a seckill item bought at its seckill price; and a viewer's card
 * leading to their page and store. They also include joining once a late broker comes up, the
 * floating window VideoBackgroundService keeps while the room is paused, and the replay or end
 * dialog for ended lives. Each test scripts server answers first, opens the screen and drives it
 * through views. Where results arrive asynchronously it waits with Until.until, then checks
 * recorded requests, toasts and started intents.
 */
package net.bravivan.yilive.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.live.fragments.PlayerFragment;
import net.bravivan.yilive.live.fragments.ReplayFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.home.HomeLiveFragment;
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment;
import net.bravivan.yilive.shopCart.CarBuyFragment;
import net.bravivan.yilive.user.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.text;
import static net.bravivan.yilive.AppTest.next;

@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {
    private static final String INFO = "api.streamshop.example";
    private StandInServer server;
    private Broker broker;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        broker = Broker.start();
        // Animations run with zero duration so the room's repeating like animations do not hold up
        // the looper.
        android.animation.ValueAnimator.setDurationScale(0f);
    }

    @After
    public void tearDown() {
        // Undoes the overlay right granted in the floating-window test so the other tests run
        // without it.
        ShadowSettings.setCanDrawOverlays(false);
        broker.close();
        server.close();
        AppTest.reset();
    }

    @Test
    public void aTrailerOpensThePreviewWhereTheViewerBooksAndUnbooksTheLive() {
        server.answer("api.livehub.example", "/liveBooking/homelive", "{\"homeLive\":[{\"id\":21,\"name\":\"明日茶会\"}]}");
        // beginTime is an hour ahead (now plus 3,600,000 ms) with status 0, so the preview shows
        // the countdown; bespoke false makes the button start as 开播预约 (book).
        server.answer(INFO, "/meeting/info", "{\"id\":\"21\",\"userId\":\"9\",\"name\":\"明日茶会\",\"status\":0,\"enable\":true,"
                + "\"beginTime\":" + (System.currentTimeMillis() + 3600000L) + ",\"bespoke\":false}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_live).performClick();
        AppTest.run(800);
        HomeLiveFragment tab = AppTest.shown(main, HomeLiveFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // The trailer row and its flipper appear only after the list loads and is laid out, so the
        // test polls until the flipper has a child.
        Until.until(() -> {
            AppTest.laidOut(list, 8000);
            ViewFlipper flipper = list.findViewById(R.id.trailer_live_name);
            return flipper != null && flipper.getChildCount() > 0;
        });
        ViewFlipper flipper = list.findViewById(R.id.trailer_live_name);
        assertEquals("明日茶会", text(flipper.getChildAt(0), R.id.live_name));
        flipper.getChildAt(0).performClick();
        // The trailer click starts a ContainerActivity hosting PreviewFragment, which loads
        // meeting 21's info.
        ContainerActivity c = next(main, PreviewFragment.class);
        PreviewFragment preview = AppTest.shown(c, PreviewFragment.class);
        assertEquals("21", Until.request(server, "/meeting/info").param("id"));
        Until.until("明日茶会", () -> text(c.findViewById(android.R.id.content), R.id.preview_name));
        View content = c.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, content.findViewById(R.id.preview_countdown_layout).getVisibility());
        TextView book = content.findViewById(R.id.preview_subscribe);
        assertEquals("开播预约", book.getText().toString());

        // While logged out, booking starts the login screen instead of sending a request.
        book.performClick();
        assertEquals(LoginFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
        VideoActivityTest.login();
        book.performClick();
        // Once logged in, booking sends meeting 21 and user id 7, toasts success, flips the label
        // to 已预约 and sets result code 25 on the container.
        StandInServer.Request add = Until.request(server, "/liveBooking/add");
        assertEquals("21", add.param("meetingId"));
        assertEquals("7", add.param("id"));
        assertEquals("预约成功", Until.toast("预约成功"));
        assertEquals("已预约", book.getText().toString());
        assertEquals(25, shadowOf(c).getResultCode());

        // A second click cancels the booking through liveBooking/delete and restores the label.
        book.performClick();
        assertEquals("21", Until.request(server, "/liveBooking/delete").param("meeting"));
        assertEquals("取消成功", Until.toast("取消成功"));
        assertEquals("开播预约", book.getText().toString());
        assertNotNull(preview);
    }

    @Test
    public void theViewerOpensTheGoodsPanelAndTheRecommendedGoodsAndBuysASeckill() {
        VideoActivityTest.login();
        server.answer(INFO, "/meeting/info", "{\"id\":\"41\",\"userId\":\"9\",\"enable\":true,\"status\":1,\"circleId\":\"4\",\"commoditiescount\":1}");
        // Two goods: c1 is enabled and on shelf at minPrice 30, and c0 is disabled, so the panel
        // shows it as expired and without actions.
        server.answer("api.live-service.example", "/meeting/commodityList", "{\"all\":[{\"id\":\"c1\",\"name\":\"普洱茶饼\",\"minPrice\":30,"
                + "\"enable\":true,\"isShelf\":true,\"images\":\"a.jpg\"},{\"id\":\"c0\",\"name\":\"下架茶\",\"enable\":false}]}");
        // This answer drives the recommended pop-up: c2 at 19.9 is shown as "¥19.90", and seckill
        // true makes the badge visible.
        server.answer(VideoActivityTest.API, "/commodityseckill/meetingdisplay", "{\"commodityId\":\"c2\",\"commodityPrice\":19.9,\"seckill\":true}");
        VideoActivity activity = VideoActivityTest.open("41", 2);
        AppTest.answer(activity, "当前未连接wifi", R.id.dialog_positive_button);
        assertEquals("41", Until.request(server, "/meeting/commodityList").param("meetingId"));
        View recommended = activity.findViewById(R.id.live_commodities);
        // The pop-up appears only after the seckill display request returns, so the test waits for
        // it.
        Until.until(() -> recommended.getVisibility() == View.VISIBLE);
        assertEquals("¥19.90", text(recommended, R.id.live_commodity_price));
        assertEquals(View.VISIBLE, recommended.findViewById(R.id.live_commodity_skill).getVisibility());

        // 商品: the panel pages the live's goods; a page opens the goods in this live.
        activity.findViewById(R.id.player_action_goods).performClick();
        View panel = activity.findViewById(R.id.anchors_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewPager pages = panel.findViewById(R.id.anchor_views);
        // Laying out the pager creates the pages for both goods, c1 then c0 in list order.
        AppTest.laidOut(pages, 8000);
        assertEquals("普洱茶饼", text(pages.getChildAt(0), R.id.goods_name));
        assertEquals("¥30.00", text(pages.getChildAt(0), R.id.goods_single_price_value));
        assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById(R.id.goods_buy).getVisibility());
        assertEquals("已失效", text(pages.getChildAt(1), R.id.goods_state));
        assertEquals(View.GONE, pages.getChildAt(1).findViewById(R.id.goods_actions).getVisibility());
        // Clicking a page opens GoodsDetailFragment with this live's id 41 and the goods id in the
        // "bundle" extra.
        pages.getChildAt(0).performClick();
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailFragment.class.getName(), goods.getStringExtra("className"));
        assertEquals("41", goods.getBundleExtra("bundle").getString("liveId"));
        assertEquals("c1", goods.getBundleExtra("bundle").getString("goodsId"));

        // The anchor recommends other goods over MQTT: the pop-up follows and opens them.
        broker.publish("yjjcs/room/41", "{\"type\":\"liveRecommend\",\"meetingId\":\"41\",\"data\":{\"commodityId\":\"c3\","
                + "\"commodityPrice\":5,\"seckill\":false}}");
        // The liveRecommend message switches the pop-up to c3 at 5, shown as "¥5.00", and seckill
        // false hides the badge.
        Until.until("¥5.00", () -> text(recommended, R.id.live_commodity_price));
        assertEquals(View.GONE, recommended.findViewById(R.id.live_commodity_skill).getVisibility());
        // Clicking the pop-up now opens c3 instead of c2.
        recommended.performClick();
        goods = shadowOf(activity).getNextStartedActivity();
        assertEquals("c3", goods.getBundleExtra("bundle").getString("goodsId"));
        // updatenotdisplaygroom withdraws the recommendation and hides the pop-up.
        broker.publish("yjjcs/room/41", "{\"type\":\"updatenotdisplaygroom\",\"meetingId\":\"41\",\"content\":\"取消推荐\"}");
        Until.until(() -> recommended.getVisibility() == View.GONE);

        // A seckill item is bought at once at its seckill price (order mode 3).
        String shop = "api.shop.example";
        // c3 is a seckill item: 9 normally, 5 in the seckill, with a single sku.
        server.answer(shop, "/commodity/findCommodityInfoForUserById", "{\"id\":\"c3\",\"name\":\"秒杀茶\",\"circleId\":\"4\",\"images\":\"a.jpg\","
                + "\"stock\":8,\"enable\":true,\"isShelf\":true,\"minPrice\":9,\"maxPrice\":9,\"seckill\":true,\"seckillmoney\":5,\"seckillcount\":3,"
                + "\"prices\":[{\"price\":9}],\"skus\":[{\"id\":301,\"spuId\":55,\"specification\":\"一饼\",\"stock\":8,\"price\":9}]}");
        server.answer(shop, "/circle/get", "{\"id\":4,\"name\":\"茶园\",\"phone\":\"\"}");
        // The detail screen is built from the recorded goods intent, and its info request carries
        // meetingId 41 taken from that intent.
        ContainerActivity detail = Robolectric.buildActivity(ContainerActivity.class, goods).setup().get();
        assertEquals("41", Until.request(server, "/commodity/findCommodityInfoForUserById").param("meetingId"));
        // The circle name comes from circle/get; waiting for it ensures the detail has loaded
        // before buying.
        Until.until("茶园", () -> text(detail.findViewById(android.R.id.content), R.id.goods_detail_circle_name));
        // Buying this seckill item goes straight to CarBuyFragment in mode 3, and the sub-order
        // string holds 1-5.00: the seckill price 5 with two decimals, not the regular 9.
        detail.findViewById(R.id.goods_detail_buy).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(CarBuyFragment.class.getName(), order.getStringExtra("className"));
        assertEquals("3", order.getBundleExtra("bundle").getString("mode"));
        assertTrue(order.getBundleExtra("bundle").getString("sonOrder").contains("1-5.00"));
    }

    @Test
    public void aViewersCardLeadsToTheirPersonalPageAndStore() {
        VideoActivityTest.login();
        server.answer(INFO, "/meeting/info", "{\"id\":\"42\",\"userId\":\"9\",\"enable\":true,\"status\":1,\"circleId\":\"4\"}");
        // The viewer's details carry circleId 6, distinct from the room's circle 4, so the
        // assertions can tell which circle each request uses.
        server.answer(VideoActivityTest.API, "/meeting/findbyroomdetails", "{\"userId\":\"8\",\"userName\":\"老李\",\"province\":\"云南\","
                + "\"city\":\"普洱\",\"circleId\":\"6\",\"sex\":\"男\"}");
        VideoActivity activity = VideoActivityTest.open("42", 2);
        AppTest.answer(activity, "当前未连接wifi", R.id.dialog_positive_button);
        broker.publish("yjjcs/room/42", "{\"type\":\"mqttChatMessage\",\"meetingId\":\"42\",\"data\":{\"userId\":\"8\","
                + "\"realNameString\":\"老李\",\"messageTextString\":\"好茶\",\"isFans\":\"0\",\"payGoodCount\":\"0\"}}");
        RecyclerView chat = activity.findViewById(R.id.player_chat_list);
        // The row for the published chat appears asynchronously, so the test waits until the list
        // has one.
        Until.until(() -> {
            AppTest.laidOut(chat, 8000);
            return chat.getChildCount() > 0;
        });
        // Clicking the newest row requests the viewer's details with their userId 8, this meeting
        // 42 and the room's circleId 4.
        chat.getChildAt(chat.getChildCount() - 1).performClick();
        StandInServer.Request detail = Until.request(server, "/meeting/findbyroomdetails");
        assertEquals("8", detail.param("userId"));
        assertEquals("42", detail.param("meetingId"));
        assertEquals("4", detail.param("circleId"));
        Until.until(() -> AppTest.shown(activity, PlayerDetailDialog.class) != null);
        android.app.Dialog card = AppTest.shown(activity, PlayerDetailDialog.class).getDialog();
        assertEquals("老李", text(card.getWindow().getDecorView(), R.id.live_audience_name));
        // The location is the province and the city joined by a space.
        assertEquals("云南 普洱", text(card.getWindow().getDecorView(), R.id.live_audience_locate));
        assertEquals("关注", text(card.getWindow().getDecorView(), R.id.live_player_star));
        // Following from the card uses the viewer's own circleId 6.
        card.findViewById(R.id.live_player_star).performClick();
        assertEquals("6", Until.request(server, "/circle/focus").param("circleid"));
        // The store button closes the card and opens CircleInfoFragment for circle 6.
        card.findViewById(R.id.live_audience_store).performClick();
        AppTest.run(300);
        assertNull(AppTest.shown(activity, PlayerDetailDialog.class));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleInfoFragment.class.getName(), store.getStringExtra("className"));
        assertEquals("6", store.getBundleExtra("bundle").getString("circleId"));

        // The card is reopened from the same row to test the second path.
        chat.getChildAt(chat.getChildCount() - 1).performClick();
        Until.until(() -> AppTest.shown(activity, PlayerDetailDialog.class) != null);
        // The head image closes the card and opens PersonalDynamicsFragment, which requests
        // liveBooking/indexmyself for user 8.
        AppTest.shown(activity, PlayerDetailDialog.class).getDialog().findViewById(R.id.live_audience_img).performClick();
        AppTest.run(300);
        assertNull(AppTest.shown(activity, PlayerDetailDialog.class));
        ContainerActivity page = next(activity, PersonalDynamicsFragment.class);
        assertNotNull(AppTest.shown(page, PersonalDynamicsFragment.class));
        assertEquals("8", Until.request(server, "/liveBooking/indexmyself").param("userId"));
    }

    @Test
    public void aRoomOpenedWhileTheBrokerIsDownJoinsOnceItComesUp() {
        VideoActivityTest.login();
        server.answer(INFO, "/meeting/info", "{\"id\":\"47\",\"userId\":\"9\",\"enable\":true,\"status\":1}");
        // Nothing listens on this port. Pointing the property at it overrides the address set by
        // setUp's broker, so the room's first connection fails.
        int port = Broker.freePort();
        System.setProperty("yilive.mqtt", "tcp://127.0.0.1:" + port);
        VideoActivity activity = VideoActivityTest.open("47", 2);
        // While no broker answers, the room does not show the player.
        assertNull(AppTest.shown(activity, PlayerFragment.class));

        // The broker comes up on the port the room tried: its retries (on the main looper) connect and join.
        try (Broker late = Broker.start(port)) {
            // The join must come from the room's retries once late listens and must name meeting
            // 47. The player shows only after that, and closing late at the end of the block
            // clears the property again.
            Until.until(true, () -> late.heard("\"type\":\"join\"") != null);
            assertTrue(late.heard("\"type\":\"join\"").contains("\"meetingId\":\"47\""));
            Until.until(true, () -> AppTest.shown(activity, PlayerFragment.class) != null);
        }
    }

    /**
     * Builds the same intent as VideoActivityTest.open, for tests that need the ActivityController
     * to pause and resume the room.
     */
    private static Intent room(String liveId) {
        Bundle arguments = new Bundle();
        arguments.putString("liveId", liveId);
        arguments.putInt("liveType", 2);
        return new Intent().putExtra("arguments", arguments);
    }

    /** The floating window's view among the window manager's views, or null. */
    private static View floating(ShadowWindowManagerImpl windows) {
        // The float is recognized by holding a live_float_head view, since the window manager can
        // hold other views too.
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.live_float_head) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void leavingTheRoomKeepsItInAFloatingWindowThatLeadsBack() {
        VideoActivityTest.login();
        // Grants the overlay right so the room can put up the floating window; tearDown revokes
        // it.
        ShadowSettings.setCanDrawOverlays(true);
        server.answer(INFO, "/meeting/info", "{\"id\":\"43\",\"userId\":\"9\",\"enable\":true,\"status\":1,\"head\":\"a.png\"}");
        // The service the room starts (Robolectric records the start; the service runs here as the system would run it).
        VideoBackgroundService service = Robolectric.buildService(VideoBackgroundService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's start started TTSService
        // setup leaves the room resumed, and the float appears only once it is paused.
        ActivityController<VideoActivity> room = Robolectric.buildActivity(VideoActivity.class, room("43")).setup();
        AppTest.run(1500);
        // Opening the room starts VideoBackgroundService, which is checked through the recorded
        // service start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoBackgroundService.class.getName(), started.getComponent().getClassName());
        // The shadow window manager comes from the service, and the float is looked for among its
        // views.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(android.content.Context.WINDOW_SERVICE));
        assertNull(floating(windows));

        room.pause();
        AppTest.run(300);
        View floating = floating(windows);
        assertNotNull(floating);
        // The float's third child is the status label, reading 直播中 ("live").
        assertEquals("直播中", ((TextView) ((android.view.ViewGroup) floating).getChildAt(2)).getText().toString());
        // Tapping the head brings the room back through an intent from the service, with finish
        // set to false.
        floating.findViewById(R.id.live_float_head).performClick();
        Intent back = shadowOf(service).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(false, back.getBooleanExtra("finish", true));

        // Resuming the room removes the float.
        room.resume();
        AppTest.run(300);
        assertNull(floating(windows));
        // Closing the float ends a viewer's room.
        room.pause();
        AppTest.run(300);
        // The stop button both removes the float and finishes the room.
        floating(windows).findViewById(R.id.live_float_stop).performClick();
        AppTest.run(300);
        assertTrue(room.get().isFinishing());
        assertNull(floating(windows));
    }

    @Test
    public void withoutTheOverlayRightTheRoomAsksForItAndShowsNoFloatingWindow() {
        VideoActivityTest.login();
        server.answer(INFO, "/meeting/info", "{\"id\":\"45\",\"userId\":\"9\",\"enable\":true,\"status\":1}");
        VideoBackgroundService service = Robolectric.buildService(VideoBackgroundService.class).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(android.content.Context.WINDOW_SERVICE));
        ActivityController<VideoActivity> room = Robolectric.buildActivity(VideoActivity.class, room("45")).setup();
        // Without the right, the room asks for it in a dialog; answering with the negative button
        // still starts the system overlay-permission settings.
        AppTest.answer(room.get(), "请开启悬浮窗权限", R.id.dialog_negative_button);
        Intent settings = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Pausing then leaves no float, because the right was never granted.
        room.pause();
        AppTest.run(300);
        assertNull(floating(windows));
    }

    @Test
    public void anEndedLiveWithARecordingPlaysTheReplay() {
        // status 2 with repalyable true makes the room show ReplayFragment instead of the player.
        server.answer(INFO, "/meeting/info", "{\"id\":\"44\",\"userId\":\"9\",\"enable\":true,\"status\":2,\"repalyable\":true,\"name\":\"回看\"}");
        // Two recordings, an m3u8 and an mp4, are returned for the replay request, which must
        // carry meetingId 44.
        server.answer("api.videoapp.example", "/live/getreplay", "{\"videos\":[{\"recordUrl\":\"http://vod.example/44.m3u8\"},"
                + "{\"recordUrl\":\"http://vod.example/44.mp4\"}]}");
        VideoActivity activity = VideoActivityTest.open("44", 2);
        ReplayFragment replay = AppTest.shown(activity, ReplayFragment.class);
        assertNotNull(replay);
        AppTest.answer(activity, "当前未连接wifi", R.id.dialog_positive_button);
        assertEquals("44", Until.request(server, "/live/getreplay").param("meetingId"));
        TextView info = activity.findViewById(R.id.replay_info);
        Until.until(() -> info.getVisibility() == View.GONE);

        // Without any recording the replay closes.
        server.answer("api.videoapp.example", "/live/getreplay", "{\"videos\":[]}");
        // Opened with liveType 3 and no recordings, the replay gives way to a one-button dialog
        // saying the live has ended.
        VideoActivity empty = VideoActivityTest.open("44", 3);
        AppTest.answer(empty, "当前未连接wifi", R.id.dialog_positive_button);
        Until.until(() -> AppTest.shown(empty, OneButtonDialog.class) != null);
        assertEquals("直播已结束", text(AppTest.shown(empty, OneButtonDialog.class).getDialog().getWindow().getDecorView(), R.id.dialog_content));

        // An ended live without replay only says so.
        server.answer(INFO, "/meeting/info", "{\"id\":\"46\",\"userId\":\"9\",\"enable\":true,\"status\":2,\"repalyable\":false}");
        // Meeting 46 has ended without a replay, so only the end dialog shows, with wording that
        // differs from the empty-replay case, and ReplayFragment is never added.
        VideoActivity over = VideoActivityTest.open("46", 2);
        Until.until(() -> AppTest.shown(over, OneButtonDialog.class) != null);
        assertEquals("直播已经结束", text(AppTest.shown(over, OneButtonDialog.class).getDialog().getWindow().getDecorView(), R.id.dialog_content));
        assertNull(AppTest.shown(over, ReplayFragment.class));
    }
}
