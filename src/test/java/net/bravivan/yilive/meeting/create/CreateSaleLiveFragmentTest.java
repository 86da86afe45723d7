/*
 * Walks the seller's create-live form, CreateSaleLiveFragment in a ContainerActivity, through
 * creating a live to start now, scheduling a private paid live, editing a scheduled one and the
 * failures along the way. Child screens for type, customers, goods and prices are opened with
 * child, which records the request code each was started with. They are closed with back, which
 * hands the child's result code and intent to the parent under that code, so the two are used as a
 * pair on the same objects. pickCover feeds the gallery and crop results in turn, and commit taps
 * submit. The tests then read the recorded appendmeeting or update request and compare each form
 * field.
 */
package net.bravivan.yilive.meeting.create;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.circle.CircleNewManageFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.dialog.BitrateConfigDialog;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.dialog.LiveMoneyDialog;
import net.bravivan.yilive.dialog.LiveTimeDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.row;
import static net.bravivan.yilive.AppTest.answer;
import static net.bravivan.yilive.AppTest.open;
import static net.bravivan.yilive.AppTest.text;

/** 卖家中心 → 发起直播: the sales-live form, its goods, customers, type, fee and time, and editing a scheduled live. */
@RunWith(RobolectricTestRunner.class)
public class CreateSaleLiveFragmentTest {
    /**
     * The circle every test uses: id 9, later sent as circleId, with isAuthLive true. It is set as
     * the current circle and reused in the shop-centre answer.
     */
    private static final String CIRCLE = "{\"id\":9,\"name\":\"我的店\",\"isAuthLive\":true}";
    /**
     * Host for creating, updating and checking lives.
     */
    private static final String LIVE = "api.streaming.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"realName\":\"张三\"}", User.class));
        CircleInfo.setCircleInfo(GsonUtil.newGson().fromJson(CIRCLE, Circle.class));
        // By default every cover upload succeeds with a fixed saveurl, and that URL is what the
        // form sends as background. One test replaces this with a 500.
        server.answerRaw("upimg.payhub.liveshop.example", "/api/system/fileUpLoad", 200,
                "{\"state\":\"SUCCESS\",\"saveurl\":\"http://img.example/cover.jpg\"}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Opens the form directly with liveId in its bundle: an empty id for a new live, 35 to edit a
     * stored one.
     */
    private static ContainerActivity form(String liveId) {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        return open(CreateSaleLiveFragment.class, "我的直播", bundle);
    }

    /**
     * Request code of each child screen, keyed by the child activity. child fills it and back
     * reads it.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** The screen the parent just started for a result. */
    private ContainerActivity child(Activity parent) {
        // Reads the next for-result start from the parent's queue, so it must follow the click
        // that made it.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
        // Stored so back can deliver the result under the code the parent expects. A child not
        // built here has no entry.
        requestCodes.put(c, started.requestCode);
        AppTest.run(500);
        return c;
    }

    /** Hands the finished child's result back to the parent under the request code it was started with. */
    private void back(Activity parent, Activity child) {
        // The child must have finished itself, and its own result code and data are what the
        // parent receives.
        assertTrue(child.isFinishing());
        shadowOf(parent).callOnActivityResult(requestCodes.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppTest.run(300);
    }

    /** The next activity of that class the screen started (skipping others), waiting for it; null if none. */
    public static Intent started(Activity a, Class<?> type) {
        Until.until(() -> {
            Intent i;
            // While waiting, starts of any other class and intents with no component are removed
            // from the queue, so the intent left on top is the wanted one.
            while ((i = shadowOf(a).peekNextStartedActivity()) != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
                shadowOf(a).getNextStartedActivity();
            }
            return i != null;
        });
        // Removes and returns the matching intent the wait left on top.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Taps submit and gives the submission time to proceed before the caller checks toasts or
     * requests.
     */
    private static void commit(ContainerActivity c) {
        c.findViewById(R.id.meeting_commit).performClick();
        AppTest.run(300);
    }

    /** 添加封面 → gallery → crop; Luban's stand-in hands the file back. */
    private static void pickCover(ContainerActivity c) throws IOException {
        // A three-byte file in the cache directory is the photo that both the gallery and the crop
        // return.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Read permission is granted before the tap, so no permission request comes between the
        // tap and the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        c.findViewById(R.id.meeting_banner).performClick();
        AppTest.run(100);
        // The system-gallery choice in the chooser dialog starts the pick for a result.
        AppTest.shown(c, ChooseImageDialog.class).getDialog().findViewById(R.id.choose_image_system).performClick();
        AppTest.run(100);
        // The gallery pick is answered first. The crop screen is started only after that result,
        // so the two results are read and fed in this order.
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTest.run(100);
        ShadowActivity.IntentForResult crop = shadowOf(c).getNextStartedActivityForResult();
        // The crop hands back the same file under EXTRA_OUTPUT, and that file becomes the cover
        // uploaded on submit.
        shadowOf(c).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
        AppTest.run(500);
    }

    /** 直播性质 → the type list → the row of that position (0 公开, 1 预约). */
    private void chooseType(ContainerActivity c, int position) {
        // The type list is a child screen started for a result, so the row chosen there reaches
        // the form only through back.
        c.findViewById(R.id.lin_meeting_screen_attr).performClick();
        ContainerActivity type = child(c);
        row(type.findViewById(R.id.recycler_view), position).performClick();
        back(c, type);
    }

    @Test
    public void aSellerStartsASalesLiveRightAwayFromTheSellerCentre() throws IOException {
        // The shop centre is answered with the same circle, so its menu shows the create-live
        // entry.
        server.answer("api.circle-app.example", "/circle/index", "{\"myring\":" + CIRCLE + "}");
        ContainerActivity centre = open(CircleNewManageFragment.class, "店铺管理", new Bundle());
        // The entry's label is its second child.
        TextView label = (TextView) ((android.view.ViewGroup) centre.findViewById(R.id.fragment_circle_va_living_manage)).getChildAt(1);
        assertEquals("发起直播", label.getText().toString());
        centre.findViewById(R.id.fragment_circle_va_living_manage).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(CreateSaleLiveFragment.class.getName(), next.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        AppTest.run(300);
        // With no time chosen, the submit button reads as starting right away.
        assertEquals("立即开播", text(c, R.id.meeting_commit));

        pickCover(c);
        ((EditText) c.findViewById(R.id.meeting_name)).setText("秋季特卖");
        // Tapping meeting_open keeps the live public, and it is sent as isPrivate 0.
        c.findViewById(R.id.meeting_open).performClick();
        ((EditText) c.findViewById(R.id.meeting_disc)).setText("新品");
        // The counter is the description length out of 200: two characters give 2/200.
        assertEquals("2/200", text(c, R.id.meeting_desc_num));
        // appendmeeting answers with the new id 88 as a JSON string, and the check answer lists no
        // unfinished live. Both answers are set before submitting.
        server.answer(LIVE, "/meeting/appendmeeting", "\"88\"");
        server.answer(LIVE, "/live/check", "{}");
        commit(c);

        StandInServer.Request sent = Until.request(server, "/meeting/appendmeeting");
        assertEquals("秋季特卖", sent.param("name"));
        assertEquals("0", sent.param("isPrivate"));
        assertEquals("http://img.example/cover.jpg", sent.param("background"));
        // A live started now sends an empty begin. circleId 9 and userId 7 come from the circle
        // and the login in setUp.
        assertEquals("", sent.param("begin"));
        assertEquals("新品", sent.param("description"));
        assertEquals("9", sent.param("circleId"));
        assertEquals("7", sent.param("userId"));
        Until.request(server, "/live/check");
        // After the check the room opens for the id the server returned, with liveType 1.
        Intent room = started(c, VideoActivity.class);
        assertEquals("88", room.getBundleExtra("arguments").getString("liveId"));
        assertEquals(1, room.getBundleExtra("arguments").getInt("liveType"));
    }

    @Test
    public void theFormAsksForCoverNameAndATimeTenMinutesAheadAndAFee() throws IOException {
        // An empty liveId opens a new live. Each missing field is reported on submit in turn:
        // cover first, then name, then time.
        ContainerActivity c = form("");
        commit(c);
        assertEquals("请添加封面", Until.toast("请添加封面"));
        pickCover(c);
        commit(c);
        assertEquals("请输入直播名称", Until.toast("请输入直播名称"));
        ((EditText) c.findViewById(R.id.meeting_name)).setText("会员专场");

        // Choosing the private type, row 1, changes three things. The type label gets a four-digit
        // number after it, the date falls back to its prompt, and the button switches to
        // publishing.
        chooseType(c, 1);
        assertTrue(text(c, R.id.tv_meeting_screen_attr).matches("预约\\d{4}"));
        assertEquals("选择时间", text(c, R.id.meeting_date));
        assertEquals("发布直播", text(c, R.id.meeting_commit));
        commit(c);
        assertEquals("请选择开播时间", Until.toast("请选择开播时间"));

        // Confirming the fee dialog with no amount is refused, and cancelling leaves the live
        // free.
        c.findViewById(R.id.meeting_money_click).performClick();
        AppTest.run(100);
        Dialog money = AppTest.shown(c, LiveMoneyDialog.class).getDialog();
        money.findViewById(R.id.btn_sure).performClick();
        assertEquals("预约金额不能为空！", Until.toast("预约金额不能为空！"));
        money.findViewById(R.id.btn_cancel).performClick();
        AppTest.run(100);
        assertEquals("免费预约", text(c, R.id.tv_meeting_money));

        c.findViewById(R.id.meeting_date_click).performClick();
        AppTest.run(100);
        Dialog time = AppTest.shown(c, LiveTimeDialog.class).getDialog();
        // For a private live the time dialog hides its start-now choice.
        assertEquals(View.GONE, time.findViewById(R.id.live_time_now).getVisibility());
        time.findViewById(R.id.live_time_sure).performClick(); // now: too soon for a private live
        AppTest.run(100);
        // Submit refuses a begin time less than ten minutes ahead, and no live is created at any
        // point in this test.
        commit(c);
        assertEquals("开播时间须大于10分钟", Until.toast("开播时间须大于10分钟"));
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/meeting/appendmeeting")));
    }

    @Test
    public void aPrivatePaidLiveIsScheduledForTheChosenStoreCustomers() throws IOException {
        // Two active customers, 21 and 22, answer the chooser, and appendmeeting gives id 89.
        server.answer("api.live.example", "/miniCustomer/findMiniCustomers", "{\"data\":["
                + "{\"userId\":\"21\",\"nickName\":\"阿花\",\"customerPhone\":\"13800000001\"},"
                + "{\"userId\":\"22\",\"nickName\":\"小李\",\"customerPhone\":\"13800000002\"}]}");
        server.answer(LIVE, "/meeting/appendmeeting", "\"89\"");
        ContainerActivity c = form("");
        pickCover(c);
        ((EditText) c.findViewById(R.id.meeting_name)).setText("会员专场");
        chooseType(c, 1);

        c.findViewById(R.id.meeting_money_click).performClick();
        AppTest.run(100);
        Dialog money = AppTest.shown(c, LiveMoneyDialog.class).getDialog();
        ((EditText) money.findViewById(R.id.et_money)).setText("9.9");
        // An amount of 9.9 is accepted and shown with two decimals, ¥9.90, while the request later
        // carries it as typed.
        money.findViewById(R.id.btn_sure).performClick();
        AppTest.run(100);
        assertEquals("¥9.90", text(c, R.id.tv_meeting_money));

        c.findViewById(R.id.meeting_client_click).performClick();
        ContainerActivity clients = child(c);
        // The chooser loads page 1 of activated customers as soon as it opens.
        StandInServer.Request list = Until.request(server, "/miniCustomer/findMiniCustomers");
        assertEquals("true", list.param("isActivate"));
        assertEquals("1", list.param("pageNo"));
        RecyclerView rows = ((RefreshableRecyclerView) clients.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        Until.until(2, () -> rows.getAdapter().getItemCount());
        // Only the second customer, 22, is picked, and the confirm button counts the picks in its
        // label.
        View second = row(rows, 1);
        assertEquals("小李", ((TextView) second.findViewById(R.id.item_tv_user_item_name)).getText().toString());
        second.findViewById(R.id.item_clients_select).performClick();
        TextView confirm = (TextView) clients.getActionLayout().getChildAt(0);
        assertEquals("确定(1)", confirm.getText().toString());
        confirm.performClick();
        // The chooser's result sets the form's customer count to 1.
        back(c, clients);
        assertEquals("1", text(c, R.id.meeting_client_num));

        c.findViewById(R.id.meeting_date_click).performClick();
        AppTest.run(100);
        Dialog time = AppTest.shown(c, LiveTimeDialog.class).getDialog();
        ((NumberPicker) time.findViewById(R.id.live_time_day)).setValue(1);
        time.findViewById(R.id.live_time_sure).performClick();
        AppTest.run(100);
        // Whatever date text the form shows after the day picker is set to 1 must reach the
        // request unchanged as begin.
        String begin = text(c, R.id.meeting_date);
        commit(c);

        StandInServer.Request sent = Until.request(server, "/meeting/appendmeeting");
        // A private live sends isPrivate 1, the picked customer id and a count of 1, a four-digit
        // room password, and charge type 1 with amount 9.9. On success the form toasts and closes.
        assertEquals("1", sent.param("isPrivate"));
        assertEquals(begin, sent.param("begin"));
        assertEquals("22", sent.param("userMiniId"));
        assertEquals("1", sent.param("customer"));
        assertTrue(sent.param("roompwd").matches("\\d{4}"));
        assertEquals("1", sent.param("chargeType"));
        assertEquals("9.9", sent.param("chargeAmount"));
        assertEquals("提交成功", Until.toast("提交成功"));
        assertTrue(c.isFinishing());
    }

    /** Opens the customer chooser of a private live, answered with 阿花 and 小李, once both rows are there. */
    private ContainerActivity twoCustomerChooser(ContainerActivity c) {
        // Registered before the type is chosen and the chooser opened, so the chooser's first load
        // gets both customers.
        server.answer("api.live.example", "/miniCustomer/findMiniCustomers", "{\"data\":["
                + "{\"userId\":\"21\",\"nickName\":\"阿花\",\"customerPhone\":\"13800000001\"},"
                + "{\"userId\":\"22\",\"nickName\":\"小李\",\"customerPhone\":\"13800000002\"}]}");
        chooseType(c, 1);
        c.findViewById(R.id.meeting_client_click).performClick();
        ContainerActivity clients = child(c);
        // Returns only once both rows are in the adapter, so callers can click rows by position.
        Until.until(2, () -> ((RefreshableRecyclerView) clients.findViewById(R.id.refreshable_recycler_view))
                .getRecyclerView().getAdapter().getItemCount());
        return clients;
    }

    @Test
    public void searchTextMatchingNoCustomerEmptiesTheCustomerList() throws IOException {
        ContainerActivity c = form("");
        ContainerActivity clients = twoCustomerChooser(c);
        RecyclerView rows = ((RefreshableRecyclerView) clients.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // Row 0 is the first customer in the answer.
        assertEquals("阿花", ((TextView) row(rows, 0).findViewById(R.id.item_tv_user_item_name)).getText().toString());

        ((EditText) clients.findViewById(R.id.client_search_input)).setText("老王");
        // The list is laid out again and no stale row of the earlier two stays on screen.
        Until.until(0, () -> AppTest.laidOut(rows, 4000).getChildCount());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void customersPickedBeforeAServerSearchAreReturnedWithThoseFoundByIt() throws IOException {
        ContainerActivity c = form("");
        ContainerActivity clients = twoCustomerChooser(c);
        RecyclerView rows = ((RefreshableRecyclerView) clients.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // The first customer, 21, is picked before the search.
        row(rows, 0).findViewById(R.id.item_clients_select).performClick();

        // The server search answers with a third customer only.
        server.answer("api.live.example", "/miniCustomer/findMiniCustomers", "{\"data\":["
                + "{\"userId\":\"23\",\"nickName\":\"老王\",\"customerPhone\":\"13800000003\"}]}");
        EditText search = clients.findViewById(R.id.client_search_input);
        search.setText("老王");
        // The search action sends the text to the server as search, unlike the plain typing in the
        // previous test.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Until.request(server, "/miniCustomer/findMiniCustomers", "search", "老王");
        // Row 0 may be missing while the new page loads, hence the null check. The wait ends when
        // that row holds the customer the search found.
        Until.until("老王", () -> {
            View first = row(rows, 0);
            return first == null ? null : ((TextView) first.findViewById(R.id.item_tv_user_item_name)).getText().toString();
        });
        row(rows, 0).findViewById(R.id.item_clients_select).performClick();
        TextView confirm = (TextView) clients.getActionLayout().getChildAt(0);
        // The pick made before the search is kept, so two are counted and two are returned to the
        // form.
        assertEquals("确定(2)", confirm.getText().toString());
        confirm.performClick();
        back(c, clients);
        assertEquals("2", text(c, R.id.meeting_client_num));
    }

    @Test
    public void goodsArePickedGivenALivePriceAndSentWithTheLive() throws IOException {
        // One commodity, c1, with one sku priced 39.9 and a stock of 50.
        server.answer("api.host-one.example", "/commodity/findCommoditySearchInfo", "{\"totalCount\":1,\"data\":[{\"id\":\"c1\","
                + "\"name\":\"脐橙\",\"stock\":50,\"minPrice\":39.9,\"maxPrice\":39.9,\"skus\":[{\"id\":5,\"specification\":\"5斤\",\"price\":39.9,\"stock\":50}]}]}");
        server.answer(LIVE, "/meeting/appendmeeting", "\"90\"");
        server.answer(LIVE, "/live/check", "{}");
        ContainerActivity c = form("");
        // Goods go through three screens, each a child for a result of the one before: the managed
        // list, a chooser opened from its action button, and a price editor for each item.
        c.findViewById(R.id.meeting_goods_click).performClick();
        ContainerActivity manage = child(c);
        TextView add = (TextView) manage.getActionLayout().getChildAt(0);
        assertEquals("添加直播商品", add.getText().toString());
        add.performClick();

        ContainerActivity choose = child(manage);
        StandInServer.Request search = Until.request(server, "/commodity/findCommoditySearchInfo");
        // The chooser searches the current circle's goods, isWholesale 0, from page 1.
        assertEquals("9", search.param("circleId"));
        assertEquals("1", search.param("pageNo"));
        assertEquals("0", search.param("isWholesale"));
        RecyclerView found = ((RefreshableRecyclerView) choose.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        Until.until(1, () -> found.getAdapter().getItemCount());
        row(found, 0).findViewById(R.id.goods_select).performClick();
        TextView confirm = (TextView) choose.getActionLayout().getChildAt(0);
        assertEquals("确定(1)", confirm.getText().toString());
        confirm.performClick();
        // The chooser's result fills the managed list, not the form directly.
        back(manage, choose);

        RecyclerView chosen = manage.findViewById(R.id.meeting_goods);
        assertEquals("脐橙", ((TextView) row(chosen, 0).findViewById(R.id.goods_name)).getText().toString());
        // The refresh button on a chosen item opens its live-price editor.
        row(chosen, 0).findViewById(R.id.goods_refresh).performClick();
        ContainerActivity price = child(manage);
        EditText livePrice = row(price.findViewById(R.id.recycler_view), 0).findViewById(R.id.ed_price);
        livePrice.requestFocus();
        livePrice.setText("29.9");
        // Saving the editor hands 29.9 back, and the managed list then shows it with two decimals.
        price.getActionLayout().getChildAt(0).performClick();
        back(manage, price);
        assertEquals("¥29.90", ((TextView) row(chosen, 0).findViewById(R.id.goods_price)).getText().toString());

        // Leaving the managed list by its back button asks first. The negative answer closes the
        // list, and its result still carries the chosen good, as the count of 1 shows.
        manage.getBackButton().performClick();
        AppTest.run(100);
        AppTest.shown(manage, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_negative_button).performClick();
        back(c, manage);
        assertEquals("1", text(c, R.id.meeting_goods_num));

        pickCover(c);
        ((EditText) c.findViewById(R.id.meeting_name)).setText("脐橙专场");
        commit(c);
        StandInServer.Request sent = Until.request(server, "/meeting/appendmeeting");
        // The live carries the good's id, and its Json field holds the live price 29.9 rather than
        // the sku price 39.9.
        assertEquals("c1", sent.param("commodityId"));
        assertTrue(sent.param("Json"), sent.param("Json").contains("\"price\":29.9"));
    }

    @Test
    public void aScheduledLiveIsEditedFromMyLives() {
        // Two hours ahead, so the live is still scheduled and can be edited.
        long begin = System.currentTimeMillis() + 7200000L;
        server.answer("api.streamhub.example", "/meeting/mymeetingall", "{\"circleName\":\"我的店\",\"meetingCount\":1,\"meetingtotal\":["
                + "{\"id\":\"35\",\"name\":\"周末特卖\",\"beginTime\":\"" + begin + "\",\"status\":0,\"enable\":true}]}");
        // The stored live has an HTML description, estate 1 and one good at 29.9. Each of these
        // must come through the edit unchanged.
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"35\",\"name\":\"周末特卖\",\"background\":\"http://img.example/old.jpg\","
                + "\"beginTime\":\"" + begin + "\",\"estate\":1,\"description\":\"<b>好货</b>\",\"commoditiescount\":1,"
                + "\"commodities\":[{\"id\":\"c1\",\"name\":\"脐橙\",\"skus\":[{\"id\":5,\"price\":29.9}]}]}");
        server.answer(LIVE, "/meeting/update", "\"35\"");
        ContainerActivity lives = open(net.bravivan.yilive.main.LiveFragment.class, "我的直播", new Bundle());
        RecyclerView list = lives.findViewById(R.id.meeting_recycler);
        Until.until(1, () -> list.getAdapter().getItemCount());
        // The modify button passes the live id under the bundle extra, not the arguments extra the
        // room uses.
        row(list, 0).findViewById(R.id.meeting_modify).performClick();
        Intent next = shadowOf(lives).getNextStartedActivity();
        assertEquals("35", next.getBundleExtra("bundle").getString("liveId"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();

        assertEquals("35", Until.request(server, "/meeting/info").param("id"));
        // Once the info answer has loaded, the form fills its fields, strips the markup from the
        // description and labels the button for editing.
        Until.until("周末特卖", () -> text(c, R.id.meeting_name));
        assertEquals("修改直播", text(c, R.id.meeting_commit));
        assertEquals("1", text(c, R.id.meeting_goods_num));
        assertEquals("好货", text(c, R.id.meeting_disc));
        // The begin time cannot be changed while editing, and it is sent back exactly as shown.
        assertFalse(c.findViewById(R.id.meeting_date_click).isClickable());
        String date = text(c, R.id.meeting_date);
        ((EditText) c.findViewById(R.id.meeting_name)).setText("周末大促");
        commit(c);

        StandInServer.Request sent = Until.request(server, "/meeting/update");
        assertEquals("35", sent.param("id"));
        assertEquals("周末大促", sent.param("name"));
        // No new cover was picked, so the old background URL is sent without an upload.
        assertEquals("http://img.example/old.jpg", sent.param("background"));
        assertEquals("1", sent.param("estate"));
        assertEquals("c1", sent.param("commodityId"));
        assertEquals(date, sent.param("begin"));
        assertTrue(sent.param("Json").contains("29.9"));
        assertEquals("提交成功", Until.toast("提交成功"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void startingNowEndsAnUnfinishedLiveFirstAndOpensTheRecorderWithTheChosenQuality() throws IOException {
        // appendmeeting gives 91, but the first check reports unfinished live 30.
        server.answer(LIVE, "/meeting/appendmeeting", "\"91\"");
        server.answer(LIVE, "/live/check", "{\"meetingId\":\"30\",\"meetingName\":\"昨晚\",\"ispc\":false}");
        server.answer("api.streamshop.example", "/meeting/end", "{}");
        ContainerActivity c = form("");
        c.findViewById(R.id.meeting_config).performClick();
        AppTest.run(100);
        Dialog quality = AppTest.shown(c, BitrateConfigDialog.class).getDialog();
        quality.findViewById(R.id.bitrate_smooth).performClick();
        quality.findViewById(R.id.bitrate_sure).performClick();
        AppTest.run(100);
        pickCover(c);
        ((EditText) c.findViewById(R.id.meeting_name)).setText("早市");
        // Submitting creates live 91 first. The check that follows reports live 30, which brings
        // up the prompt.
        commit(c);

        Until.request(server, "/live/check");
        AppTest.run(300);
        // The check answer is switched to empty before declining, so any check after live 30 is
        // ended finds nothing pending.
        server.answer(LIVE, "/live/check", "{}");
        answer(c, "你上次的“昨晚”直播未结束", R.id.dialog_negative_button);
        assertEquals("30", Until.request(server, "/meeting/end").param("id"));
        assertEquals("直播已成功结束！", Until.toast("直播已成功结束！"));
        StandInServer.Request save = Until.request(server, "/live/save");
        assertEquals("30", save.param("meetingId"));
        // Here the save flag is true, unlike the list screen's end of the same unfinished live.
        assertEquals("true", save.param("save"));
        Bundle room = started(c, VideoActivity.class).getBundleExtra("arguments");
        assertEquals("91", room.getString("liveId"));
        // The smooth quality chosen before submitting shows up in the room's push config as a
        // target video bitrate of 600.
        assertTrue(room.getString("livePushConfig").contains("\"targetVideoBitrate\":600"));
    }

    @Test
    public void failedUploadsAndAnswersShowTheirMessagesAndSharingNeedsWeChat() throws IOException {
        // Uploads fail with a 500 and appendmeeting rejects with state 400, so the first two
        // submits stop at different steps.
        server.answerRaw("upimg.payhub.liveshop.example", "/api/system/fileUpLoad", 500, "");
        server.answerRaw(LIVE, "/meeting/appendmeeting", 200, "{\"state\":400,\"errcode\":1,\"message\":\"直播名称重复\",\"data\":null}");
        ContainerActivity c = form("");
        pickCover(c);
        ((EditText) c.findViewById(R.id.meeting_name)).setText("晚市");
        c.findViewById(R.id.meeting_date_click).performClick();
        AppTest.run(100);
        Dialog time = AppTest.shown(c, LiveTimeDialog.class).getDialog();
        ((NumberPicker) time.findViewById(R.id.live_time_day)).setValue(1);
        time.findViewById(R.id.live_time_sure).performClick();
        AppTest.run(100);
        c.findViewById(R.id.switch_left).performClick();
        commit(c);
        // The failed upload is reported with its own toast.
        assertEquals("上传会议背景图失败", Until.toast("上传会议背景图失败"));

        // With uploads working again, the same form is submitted and the rejection's message is
        // toasted.
        server.answerRaw("upimg.payhub.liveshop.example", "/api/system/fileUpLoad", 200,
                "{\"state\":\"SUCCESS\",\"saveurl\":\"http://img.example/cover.jpg\"}");
        commit(c);
        assertEquals("直播名称重复", Until.toast("直播名称重复"));

        // A state 200 envelope with id 92 is accepted. The form then moves on to sharing the
        // scheduled live, which stops at the missing client.
        server.answerRaw(LIVE, "/meeting/appendmeeting", 200, "{\"state\":200,\"errcode\":0,\"message\":\"ok\",\"data\":\"92\"}");
        commit(c);
        assertEquals("未安装微信", Until.toast("未安装微信"));
        // The share has stopped at the missing client; a scheduled live is not opened (read now, not waited out).
        for (Intent i; (i = shadowOf(c).getNextStartedActivity()) != null; ) {
            // Every queued start is drained, and none may be the video room.
            assertTrue(i.getComponent() == null || !VideoActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void anEditedLiveThatHadGoodsMustKeepSome() {
        // The stored live has one good, c1, and a begin time two hours ahead.
        server.answer("api.streamshop.example", "/meeting/info", "{\"id\":\"35\",\"name\":\"周末特卖\",\"background\":\"http://img.example/old.jpg\","
                + "\"beginTime\":\"" + (System.currentTimeMillis() + 7200000L) + "\",\"description\":\"\",\"commoditiescount\":1,"
                + "\"commodities\":[{\"id\":\"c1\",\"name\":\"脐橙\"}]}");
        // Opening with liveId 35 loads the stored live. Waiting on the name makes sure its goods
        // are in place before the list is opened.
        ContainerActivity c = form("35");
        Until.until("周末特卖", () -> text(c, R.id.meeting_name));
        c.findViewById(R.id.meeting_goods_click).performClick();
        ContainerActivity manage = child(c);
        // The only good is removed, and leaving with the negative answer returns an empty list,
        // which clears the form's goods count.
        row(manage.findViewById(R.id.meeting_goods), 0).findViewById(R.id.goods_remove).performClick();
        manage.getBackButton().performClick();
        AppTest.run(100);
        answer(manage, "保存此次编辑内容？", R.id.dialog_negative_button);
        back(c, manage);
        assertEquals("", text(c, R.id.meeting_goods_num));
        // A live that had goods cannot be saved with none, and no update is sent.
        commit(c);
        assertEquals("请先添加商品", Until.toast("请先添加商品"));
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/meeting/update")));
    }

    @Test
    public void aFailedUnfinishedLiveCheckOpensTheNewLiveWithoutCreatingAnother() throws IOException {
        server.answer(LIVE, "/meeting/appendmeeting", "\"91\"");
        // The unfinished-live check fails with a 500 after live 91 has been created.
        server.answerRaw(LIVE, "/live/check", 500, "");
        ContainerActivity c = form("");
        pickCover(c);
        ((EditText) c.findViewById(R.id.meeting_name)).setText("早市");
        commit(c);

        // The failure is toasted, yet the room still opens for 91. appendmeeting is called exactly
        // once, so the failed check does not create the live a second time.
        assertEquals("发生未知错误，请重试！", Until.toast("发生未知错误，请重试！"));
        Intent room = started(c, VideoActivity.class);
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/meeting/appendmeeting")).count());
        assertEquals("91", room.getBundleExtra("arguments").getString("liveId"));
    }
}
