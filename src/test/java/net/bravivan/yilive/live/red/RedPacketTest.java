/*
 * Drives the live room's red-packet screens in a Robolectric activity and checks both what they
 * send and what they show. Each test loads canned JSON answers into `server` by host and path,
 * then opens a room through `room` or opens an accounts page in a `ContainerActivity`. It then
 * clicks through dialogs found with `dialog`, reads back recorded requests with `Until.request`,
 * and pushes room events through `broker`. `setUp` logs in a user and answers the pay-password
 * checks, so every test can rely on that user and those answers. `tearDown` closes both servers
 * and resets shared app state.
 */
package net.bravivan.yilive.live.red;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.live.Broker;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.live.red.dialog.ChargeRedDialog;
import net.bravivan.yilive.live.red.dialog.RedReceivedDetailDialog;
import net.bravivan.yilive.live.red.dialog.SendRedDialog;
import net.bravivan.yilive.live.red.received.ReceiveRedDialog;
import net.bravivan.yilive.live.red.received.ReceiveRedEmptyDialog;
import net.bravivan.yilive.live.red.received.ReceiveRedMoneyDialog;
import net.bravivan.yilive.money.TradeDetailFragment;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.utils.MD5;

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
import static net.bravivan.yilive.AppTest.answer;

/** Red packets in the live room: sending, grabbing, tipping, the rankings and the red-packet accounts. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    /**
     * Host that serves the room's meeting info in `room`; each test registers its own pay hosts
     * next to it.
     */
    private static final String SHOP = "api.streamshop.example";
    /**
     * Answers HTTP calls by host and path and records every request, so tests can assert on the
     * parameters the app sent.
     */
    private StandInServer server;
    /**
     * Publishes room events on topics of the form `yjjcs/room/<id>`; a `setRedPacket` message is
     * how a new packet reaches the screen.
     */
    private Broker broker;

    @Before
    public void setUp() {
        // Reset runs before and after each test, so state left by one test cannot leak into the
        // next.
        AppTest.reset();
        server = StandInServer.start();
        broker = Broker.start();
        // A zero duration scale makes animations finish at once, so dialogs and counters reach
        // their final state without waiting.
        ValueAnimator.setDurationScale(0f);
        // The user number `N7` is what requests later carry as `orgId`. Id 7 matches the anchor id
        // "7" passed to `room` in the anchor tests.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"number\":\"N7\",\"realName\":\"小王\"}", User.class));
        // Answers that a pay password is already set and that validation returns a sign, so the
        // password dialog leads straight to submitting the payment.
        wallet("pay.paycenter.example", "/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        wallet("pay.paycenter.example", "/user/account/validationPwd", "{\"pwdSign\":\"ps\"}");
    }

    @After
    public void tearDown() {
        // Closed in reverse order of starting, then reset again to clear anything the test left
        // behind.
        broker.close();
        server.close();
        AppTest.reset();
    }

    /** The pay servers' own envelope. */
    private void wallet(String host, String path, String databody) {
        // Wraps `databody` in the pay servers' success envelope. The body is inserted as raw JSON,
        // so passing "null" gives a null body. Endpoints that use a different envelope, such as
        // the gift call or a failure, are set with `answerRaw` directly.
        server.answerRaw(host, path, 200, "{\"state\":\"success\",\"msg\":\"ok\",\"databody\":" + databody + "}");
    }

    private VideoActivity room(String id, String anchorId, int liveType) {
        // The live type picks the meeting status: 1 (anchor, recording) gives status 0 and 2
        // (viewer, playing) gives status 1. `meetUserNumber` U9 is checked later as a ranking
        // parameter.
        server.answer(SHOP, "/meeting/info", "{\"id\":\"" + id + "\",\"userId\":\"" + anchorId + "\",\"name\":\"茶会\",\"enable\":true,"
                + "\"status\":" + (liveType == 1 ? 0 : 1) + ",\"circlename\":\"茶庄\",\"meetUserNumber\":\"U9\"}");
        // Camera and audio are granted before the activity is built, so it does not stop at a
        // permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent();
        Bundle arguments = new Bundle();
        arguments.putString("liveId", id);
        arguments.putInt("liveType", liveType);
        intent.putExtra("arguments", arguments);
        // The liveId and liveType go inside a nested "arguments" bundle, not as plain extras.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        AppTest.run(1500);
        // Waits until the role's own red-packet button exists: the recorder button for the anchor,
        // the player button for a viewer.
        Until.until(() -> activity.findViewById(liveType == 1 ? R.id.recorder_action_red : R.id.player_action_red) != null);
        if (liveType == 2) {
            // A viewer room raises a no-wifi prompt first; it is answered with the positive button
            // so playback goes on.
            answer(activity, "当前未连接wifi", R.id.dialog_positive_button);
        }
        return activity;
    }

    private static <T extends Fragment> T dialog(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        // Waits until a fragment of the type is shown, then asserts it is not null, using the
        // class's simple name as the failure message.
        Until.until(() -> AppTest.shown(activity, type) != null);
        T shown = AppTest.shown(activity, type);
        assertNotNull(type.getSimpleName(), shown);
        return shown;
    }

    private static void typePassword(android.support.v4.app.FragmentActivity activity) {
        PasswordDialog password = dialog(activity, PasswordDialog.class);
        AppTest.run(500);
        // Six taps on the same key enter "111111", which is why payment requests are checked
        // against the MD5 of "111111".
        for (int n = 0; n < 6; n++) {
            password.getDialog().findViewById(R.id.input_1).performClick();
        }
    }

    @Test
    public void theAnchorSendsSplitRedPacketsWithinTheBalanceAndSeesWhoGrabbedThem() {
        String pay = "pay.liveapp.example";
        // A null body means there is no unfinished packet, so tapping the red button goes straight
        // to the send dialog.
        wallet(pay, "/service/live/findSurplusRedPacket", "null");
        wallet(pay, "/api/user/login", "{\"payaccount\":\"p7\",\"seckey\":\"k7\"}");
        wallet(pay, "/user/bank/search/accountbalance", "{\"amount\":5}");
        wallet(pay, "/service/live/addSplitRedPacket", "{}");
        VideoActivity activity = room("35", "7", 1);
        activity.findViewById(R.id.recorder_action_red).performClick();
        // Opening the send flow first checks for an unfinished packet under the user number, then
        // asks the balance with the pay account from the login answer.
        assertEquals("N7", Until.request(server, "/service/live/findSurplusRedPacket").param("orgId"));
        assertEquals("p7", Until.request(server, "/user/bank/search/accountbalance").param("payaccount"));
        SendRedDialog send = dialog(activity, SendRedDialog.class);
        View d = send.getDialog().getWindow().getDecorView();
        // The balance of 5 is shown with two decimals as "5.00".
        assertTrue(text(d, R.id.red_send_balance).contains("5.00"));
        EditText amount = d.findViewById(R.id.red_send_amount);
        EditText count = d.findViewById(R.id.red_send_count);
        // Sending with both fields empty fails on the amount first. Each following step fixes one
        // field to reach the next check in order.
        d.findViewById(R.id.red_send_send).performClick();
        assertEquals("请输入红包金额", Until.toast("请输入红包金额"));
        amount.setText("2000");
        d.findViewById(R.id.red_send_send).performClick();
        assertEquals("请输入正确的金额", Until.toast("请输入正确的金额"));
        amount.setText("1");
        d.findViewById(R.id.red_send_send).performClick();
        assertEquals("请输入红包个数", Until.toast("请输入红包个数"));
        // 201 packets is rejected as a count, while 200 gets past the count check.
        count.setText("201");
        d.findViewById(R.id.red_send_send).performClick();
        assertEquals("请输入正确的红包个数", Until.toast("请输入正确的红包个数"));
        count.setText("200");
        d.findViewById(R.id.red_send_send).performClick();
        // 1 yuan split 200 ways is 0.005 per packet, below the 0.01 minimum, so this is the check
        // that fires.
        assertEquals("单个红包金额不可低于0.01元", Until.toast("单个红包金额不可低于0.01元"));

        // More than the balance: top up through the charge dialog to the cashier.
        amount.setText("8");
        // 8 exceeds the balance of 5, so an insufficient-balance prompt appears instead of the
        // password.
        d.findViewById(R.id.red_send_send).performClick();
        AppTest.run(300);
        // The negative button of that prompt leads to the charge dialog, not to a cancel.
        answer(activity, "余额不足", R.id.dialog_negative_button);
        ChargeRedDialog charge = dialog(activity, ChargeRedDialog.class);
        View cd = charge.getDialog().getWindow().getDecorView();
        cd.findViewById(R.id.red_charge_confirm).performClick();
        assertEquals("请输入充值金额", Until.toast("请输入充值金额"));
        ((EditText) cd.findViewById(R.id.red_charge_amount)).setText("20");
        cd.findViewById(R.id.red_charge_confirm).performClick();
        // A confirmed top-up starts a container activity whose className extra names
        // `PayFragment`.
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayFragment.class.getName(), cashier.getStringExtra("className"));

        // Within the balance: the password, then the packet goes out with what was entered.
        activity.findViewById(R.id.recorder_action_red).performClick();
        // The dialog is looked up again after reopening, because the earlier instance belongs to
        // the first opening.
        AppTest.run(1000);
        send = dialog(activity, SendRedDialog.class);
        d = send.getDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.red_send_amount)).setText("3");
        ((EditText) d.findViewById(R.id.red_send_count)).setText("2");
        d.findViewById(R.id.red_send_send).performClick();
        typePassword(activity);
        StandInServer.Request sent = Until.request(server, "/service/live/addSplitRedPacket");
        assertEquals("35", sent.param("meetId"));
        assertEquals("茶会", sent.param("meetName"));
        // The typed "3" is sent formatted as "3.00". No greeting is typed, so the sentence sent is
        // the dialog's default one.
        assertEquals("3.00", sent.param("amount"));
        assertEquals("2", sent.param("count"));
        assertEquals(MD5.GetMD5Code("111111"), sent.param("payPwd"));
        assertEquals("恭喜发财，大吉大利！", sent.param("sentence"));

        // The server announces it; the counter shows it, and a tap shows who grabbed it.
        broker.publish("yjjcs/room/35", "{\"type\":\"setRedPacket\",\"meetingId\":\"35\",\"content\":\"主播发红包了\","
                + "\"data\":{\"id\":\"r1\",\"meetId\":\"35\",\"count\":2,\"surplusCount\":2,\"sentence\":\"恭喜发财\"}}");
        TextView counter = activity.findViewById(R.id.live_red_count_text);
        // The counter shows grabbed over total, that is count minus surplusCount over count: 2
        // minus 2 over 2 gives "0/2".
        Until.until("0/2", () -> counter.getText().toString());
        wallet("pay.redlive.example", "/api/live/findRedPacketRanking", "{\"receiveRanking\":[{\"orgName\":\"老李\",\"amount\":1.5,"
                + "\"time\":\"10:00\"}],\"surplusAmount\":\"1.50\",\"surplusCount\":1,\"count\":2}");
        // Tapping the counter asks for the ranking of the latest packet by its id, r1.
        activity.findViewById(R.id.live_red_count).performClick();
        assertEquals("r1", Until.request(server, "/api/live/findRedPacketRanking").param("id"));
        RedReceivedDetailDialog detail = dialog(activity, RedReceivedDetailDialog.class);
        // The ranking answer has surplusCount 1 of count 2, so the detail reads 1 of 2 taken with
        // 1.50 left, and the room counter moves to "1/2" too.
        assertEquals("领取1/2 剩余1.50元", text(detail.getDialog().getWindow().getDecorView(), R.id.red_received_detail));
        assertEquals("1/2", counter.getText().toString());
    }

    @Test
    public void anUnfinishedPacketShowsOnOpenAndIsEndedBeforeANewOne() {
        String pay = "pay.liveapp.example";
        // An unfinished packet r0 with count 4 and surplusCount 1 shows as "3/4" as soon as the
        // room opens.
        wallet(pay, "/service/live/findSurplusRedPacket", "{\"id\":\"r0\",\"count\":4,\"surplusCount\":1}");
        wallet(pay, "/service/live/updateEndRedPacket", "{}");
        wallet(pay, "/api/user/login", "{\"payaccount\":\"p7\",\"seckey\":\"k7\"}");
        wallet(pay, "/user/bank/search/accountbalance", "{\"amount\":5}");
        VideoActivity activity = room("35", "7", 1);
        TextView counter = activity.findViewById(R.id.live_red_count_text);
        Until.until("3/4", () -> counter.getText().toString());
        activity.findViewById(R.id.recorder_action_red).performClick();
        AppTest.run(1000);
        // The negative button on the unfinished-packet prompt ends r0 for this meeting, and only
        // then does the send dialog open.
        answer(activity, "尚未领取完的红包", R.id.dialog_negative_button);
        StandInServer.Request end = Until.request(server, "/service/live/updateEndRedPacket");
        assertEquals("r0", end.param("id"));
        assertEquals("35", end.param("meetId"));
        assertNotNull(dialog(activity, SendRedDialog.class));
    }

    @Test
    public void aViewerGrabsRedPacketsAfterTheRainAndSeesTheMoneyOrNothing() {
        // A viewer room: the anchor id "9" differs from the logged-in user's id 7.
        VideoActivity activity = room("31", "9", 2);
        String grab = "pay.redpacket.example";
        wallet(grab, "/service/live/addUserGetRedPacket", "{\"amount\":1.5}");
        // A `setRedPacket` message alone opens the receive dialog for a viewer, showing the
        // packet's sentence.
        broker.publish("yjjcs/room/31", "{\"type\":\"setRedPacket\",\"meetingId\":\"31\",\"data\":{\"id\":\"r1\",\"meetId\":\"31\","
                + "\"count\":3,\"surplusCount\":3,\"sentence\":\"大吉大利\"}}");
        ReceiveRedDialog red = dialog(activity, ReceiveRedDialog.class);
        assertEquals("大吉大利", text(red.getDialog().getWindow().getDecorView(), R.id.red_name));
        red.getDialog().findViewById(R.id.red_open).performClick();
        // Opening the packet sends the meeting, the packet id and the user number; the meeting
        // name comes from the room info.
        StandInServer.Request got = Until.request(server, "/service/live/addUserGetRedPacket");
        assertEquals("31", got.param("meetId"));
        assertEquals("茶会", got.param("meetName"));
        assertEquals("r1", got.param("id"));
        assertEquals("N7", got.param("orgId"));
        ReceiveRedMoneyDialog money = dialog(activity, ReceiveRedMoneyDialog.class);
        // A grabbed amount of 1.5 is shown as "1.50元" in the money dialog.
        assertEquals("1.50元", text(money.getDialog().getWindow().getDecorView(), R.id.red_received_amount));
        money.dismiss();

        // An amount of 0 means nothing was left, which shows the empty dialog instead of the money
        // one.
        wallet(grab, "/service/live/addUserGetRedPacket", "{\"amount\":0}");
        broker.publish("yjjcs/room/31", "{\"type\":\"setRedPacket\",\"meetingId\":\"31\",\"data\":{\"id\":\"r2\",\"count\":1,\"surplusCount\":1}}");
        dialog(activity, ReceiveRedDialog.class).getDialog().findViewById(R.id.red_open).performClick();
        // Waits for the request that carries id r2, since the request for r1 is already recorded
        // on the same path.
        Until.request(server, "/service/live/addUserGetRedPacket", "id", "r2");
        dialog(activity, ReceiveRedEmptyDialog.class).dismiss();

        // A "fail" state gives a fixed retry toast whatever message the server sends.
        server.answerRaw(grab, "/service/live/addUserGetRedPacket", 200, "{\"state\":\"fail\",\"msg\":\"已领完\",\"databody\":null}");
        broker.publish("yjjcs/room/31", "{\"type\":\"setRedPacket\",\"meetingId\":\"31\",\"data\":{\"id\":\"r3\",\"count\":1,\"surplusCount\":1}}");
        dialog(activity, ReceiveRedDialog.class).getDialog().findViewById(R.id.red_open).performClick();
        assertEquals("领取失败，请重试", Until.toast("领取失败，请重试"));
    }

    @Test
    public void aViewerTipsTheAnchorAndSeesTheRedCarpetRankings() {
        String pay = "pay.wallet-platform.example";
        wallet(pay, "/api/user/login", "{\"payaccount\":\"p7\",\"seckey\":\"k7\"}");
        wallet(pay, "/user/bank/search/accountbalance", "{\"amount\":50}");
        String ranking = "{\"rewardRanking\":[{\"id\":\"8\",\"orgName\":\"老李\",\"amount\":13.14}],\"total\":{\"amount\":13.14,\"ct\":1}}";
        wallet("pay.service.example", "/api/user/findRewardRanking", ranking);
        wallet("pay.walletapp.example", "/api/user/findContributionRanking", ranking);
        // The gift call uses its own envelope with a numeric state; the message of a failed state,
        // here 500, is shown as a toast.
        server.answerRaw("api.live-platform.example", "/live/gift", 200, "{\"state\":500,\"message\":\"打赏失败\"}");
        VideoActivity activity = room("34", "9", 2);
        activity.findViewById(R.id.player_action_red).performClick();
        RedDialog red = dialog(activity, RedDialog.class);
        RecyclerView reds = red.getDialog().findViewById(R.id.red_list);
        // The first tip option sends 1.00, and the second one, used below, sends 2.00.
        row(reds, 0).findViewById(R.id.red_image).performClick();
        typePassword(activity);
        StandInServer.Request gift = Until.request(server, "/live/gift");
        assertEquals("1.00", gift.param("amount"));
        assertEquals("34", gift.param("meetingId"));
        assertEquals(MD5.GetMD5Code("111111"), gift.param("payPwd"));
        assertEquals("打赏失败", Until.toast("打赏失败"));

        // After a failure the password is asked again.
        server.answerRaw("api.live-platform.example", "/live/gift", 200, "{\"state\":200,\"message\":\"ok\"}");
        activity.findViewById(R.id.player_action_red).performClick();
        red = dialog(activity, RedDialog.class);
        row(red.getDialog().findViewById(R.id.red_list), 1).findViewById(R.id.red_image).performClick();
        typePassword(activity);
        // Waits for the gift request with amount "2.00", because the failed 1.00 request is
        // recorded on the same path.
        assertEquals("2.00", Until.request(server, "/live/gift", "amount", "2.00").param("amount"));

        // The red carpet: the room's top givers, then the full rankings.
        assertEquals("34", Until.request(server, "/api/user/findRewardRanking").param("meetId"));
        View rank = activity.findViewById(R.id.live_red_rank);
        Until.until(View.VISIBLE, rank::getVisibility);
        // Tapping the first giver in the strip opens `RankListFragment` in a container activity.
        activity.findViewById(R.id.live_red_rank_0).performClick();
        AppTest.run(1000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RankListFragment.class.getName(), next.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        AppTest.run(1000);
        // The rankings page holds its tabs in a child fragment manager, so the rewards and
        // contribution fragments are looked up there.
        FragmentManager pages = AppTest.shown(c, RankListFragment.class).getChildFragmentManager();
        RewardsFragment rewards = AppTest.shown(pages, RewardsFragment.class);
        // Both ranking hosts return the same JSON, so both tabs show 13.14.
        Until.until("打赏总额:13.14元", () -> text(rewards.getView(), R.id.rank_total));
        assertEquals("老李", text(row(rewards.getView().findViewById(R.id.reward_list), 0), R.id.rank_name));
        // The contribution ranking is asked by the room's `meetUserNumber` U9, not by meeting id.
        assertEquals("U9", Until.request(server, "/api/user/findContributionRanking").param("meetUserNumber"));
        ContributeFragment contributions = AppTest.shown(pages, ContributeFragment.class);
        assertEquals("累积打赏13.14元", text(row(contributions.getView().findViewById(R.id.control_list), 0), R.id.rank_amount));

        // 账目 in the red dialog opens the red-packet accounts.
        activity.findViewById(R.id.player_action_red).performClick();
        // The accounts button in the tip dialog starts `MeetingRedFragment` in a container
        // activity.
        dialog(activity, RedDialog.class).getDialog().findViewById(R.id.red_detail).performClick();
        assertEquals(MeetingRedFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("className"));
    }

    @Test
    public void myRedPacketAccountsShowTotalsPerLiveAndEachTrade() {
        String pay = "pay.company.example";
        // Totals for the accounts header: 2 received and 1 sent, with 3.5 in and 10 out.
        wallet(pay, "/service/user/findInAndOutAmount", "{\"countIn\":2,\"countOut\":1,\"totalInAmount\":3.5,\"totalOutAmount\":10}");
        wallet(pay, "/service/user/findRedPackageRecord", "{\"hasNextPage\":false,\"totalCount\":1,\"data\":[{\"meetId\":35,"
                + "\"meetName\":\"茶会\",\"totalInAmount\":3.5,\"totalOutAmount\":10}]}");
        wallet(pay, "/service/user/findRedPackageRecordByMeetId", "{\"hasNextPage\":false,\"totalCount\":1,\"data\":[{\"orderNumber\":\"O1\","
                + "\"tranType\":\"发红包\",\"amount\":10,\"amountFlow\":false,\"addTime\":\"2026-12-01 10:00\",\"description\":\"直播红包\"}]}");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.putExtra("className", MeetingRedFragment.class.getName());
        intent.putExtra("title", "红包账目");
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        View root = AppTest.shown(c, MeetingRedFragment.class).getView();
        // The received count 2 is shown as "收到红包(2个)"; the sent total 10 is shown with two
        // decimals.
        Until.until("收到红包(2个)", () -> text(root, R.id.meeting_red_in));
        assertEquals("发放红包(1个)", text(root, R.id.meeting_red_out));
        assertEquals("10.00", text(root, R.id.meeting_money_out));
        // The list of lives loads from page index 1.
        assertEquals("1", Until.request(server, "/service/user/findRedPackageRecord").param("pageindex"));
        RecyclerView lives = ((RefreshableRecyclerView) root.findViewById(R.id.meeting_list)).getRecyclerView();
        Until.until(() -> row(lives, 0) != null);
        View live = row(lives, 0);
        assertEquals("茶会", text(live, R.id.meeting_name));
        // Tapping a live row asks for that live's trades by meetId 35 and shows them in a list
        // inside the same row.
        live.performClick();
        assertEquals("35", Until.request(server, "/service/user/findRedPackageRecordByMeetId").param("meetId"));
        AppTest.run(500);
        ListView trades = row(lives, 0).findViewById(R.id.meeting_red_list);
        View trade = row(trades, 0);
        // With amountFlow false the amount of 10 is shown as money going out, "-10.00".
        assertEquals("-10.00", text(trade, R.id.red_amount));
        trade.performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(TradeDetailFragment.class.getName(), next.getStringExtra("className"));
        // The trade's detail page is built from the intent the row click started, and shows the
        // same order number and amount.
        ContainerActivity d = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        View detail = AppTest.shown(d, TradeDetailFragment.class).getView();
        assertEquals("O1", text(detail, R.id.trade_order));
        assertEquals("10.00", text(detail, R.id.trade_amount));
    }

    @Test
    public void tappingAnotherLiveInTheAccountsFoldsTheOpenOne() {
        String pay = "pay.company.example";
        wallet(pay, "/service/user/findInAndOutAmount", "{\"countIn\":2,\"countOut\":1,\"totalInAmount\":3.5,\"totalOutAmount\":10}");
        wallet(pay, "/service/user/findRedPackageRecord", "{\"hasNextPage\":false,\"totalCount\":2,\"data\":["
                + "{\"meetId\":35,\"meetName\":\"茶会\",\"totalInAmount\":3.5,\"totalOutAmount\":10},"
                + "{\"meetId\":36,\"meetName\":\"花会\",\"totalInAmount\":0,\"totalOutAmount\":0}]}");
        wallet(pay, "/service/user/findRedPackageRecordByMeetId", "{\"hasNextPage\":false,\"totalCount\":1,\"data\":[{\"orderNumber\":\"O1\","
                + "\"tranType\":\"发红包\",\"amount\":10,\"amountFlow\":false,\"addTime\":\"2026-12-01 10:00\",\"description\":\"直播红包\"}]}");
        // Opens the accounts page in a container activity directly, the same way the previous test
        // builds the intent by hand.
        ContainerActivity c = AppTest.open(MeetingRedFragment.class, "红包账目", null);
        View root = AppTest.shown(c, MeetingRedFragment.class).getView();
        RecyclerView lives = ((RefreshableRecyclerView) root.findViewById(R.id.meeting_list)).getRecyclerView();
        // Waits for the second row, so both lives are bound before any click.
        Until.until(() -> row(lives, 1) != null);
        row(lives, 0).performClick();
        assertEquals("35", Until.request(server, "/service/user/findRedPackageRecordByMeetId").param("meetId"));
        // The first live's trade list is expanded once its trades load.
        Until.until(View.VISIBLE, () -> row(lives, 0).findViewById(R.id.meeting_red_list).getVisibility());

        // The second live has no trades yet; the first one's list folds all the same.
        wallet(pay, "/service/user/findRedPackageRecordByMeetId", "{\"hasNextPage\":false,\"totalCount\":0,\"data\":[]}");
        // The next trade answer is empty, so what folds row 0 is the tap on row 1 and not any
        // trades arriving.
        row(lives, 1).performClick();
        assertEquals("36", Until.request(server, "/service/user/findRedPackageRecordByMeetId", "meetId", "36").param("meetId"));
        // Opening one live folds the one that was open before.
        Until.until(View.GONE, () -> row(lives, 0).findViewById(R.id.meeting_red_list).getVisibility());
    }
}
