/*
 * Robolectric tests of the store page, CircleInfoFragment in a ContainerActivity, against a
 * StandInServer that returns canned JSON by host and path. Each test starts with the default store
 * answers and opens the page through openStore. It then clicks views and checks the query
 * parameters sent, the text shown, and the dialogs, toasts and Intents that follow. A later answer
 * for the same path replaces an earlier one, so a test can override a default before opening or
 * switch an answer mid-test. answerStore and openStore are public static, so other test classes
 * can call them.
 */
package net.bravivan.yilive.circle;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.dialog.CirclePhoneDialog;
import net.bravivan.yilive.dialog.ChooseLocationDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.LivePwdDialog;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.main.home.MoreLiveFragment;
import net.bravivan.yilive.user.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleInfoFragmentTest {
    /**
     * A new server is made for each test and closed in tearDown, so answers set by one test never
     * reach another.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Reset runs at both ends of a test. tearDown runs even after a failed test, so the next
        // setUp still starts from a reset app.
        AppTest.reset();
        server = StandInServer.start();
        answerStore(server);
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** The stand-in's answers for store 19's page. */
    public static void answerStore(StandInServer server) {
        // The header answer drives most checks: the name 果园小店 is shown as is, fans 3 as "粉丝 3",
        // and phone 02700001 as tel:02700001. lat 30.5 and lng 114.3 reach the map URI,
        // streetaddress fills the location dialog, and joined false makes the first follow tap
        // follow at once. Its id is 9, while the tests open circle 19.
        server.answer("api.shopcircle.example", "/commodity/findCommoditySearchInfo",
                "{\"totalCount\":1,\"data\":[{\"id\":\"5\",\"name\":\"苹果\",\"minPrice\":3}]}");
        server.answer("api.shopcircle.example", "/liveBooking/indexlivecircle",
                "{\"meetingInfo\":[],\"commodityInfo\":[],\"circlueUserResult\":{\"id\":9,\"name\":\"果园小店\",\"fans\":3,"
                        + "\"storeOnOff\":true,\"openStatistics\":true,\"joined\":false,\"phone\":\"02700001\",\"lat\":30.5,\"lng\":114.3,\"streetaddress\":\"珞喻路\"}}");
    }

    /** The store page as a store tile opens it (FarmHomeFragmentTest covers the tile's Intent). */
    public static ContainerActivity openStore(String circleId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", CircleInfoFragment.class.getName()).putExtra("title", "圈子首页");
        // Without a circleId the bundle is left out and the page uses the circle stored in
        // CircleInfo, as theSellerPreviewsHisOwnStore shows with id 9.
        if (circleId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("circleId", circleId);
            i.putExtra("bundle", bundle);
        }
        // The header finds its views once attached to the window: on a device the first frame
        // comes long before the stand-in's instant answer, so the window is shown before resuming.
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, i)
                .create().start().postCreate(null).visible();
        // The page gets 100 ms with the window shown, then resumes and gets 800 ms more for both
        // requests to be answered.
        AppTest.run(100);
        ContainerActivity c = controller.resume().get();
        AppTest.run(800);
        return c;
    }

    @Test
    public void theStorePageShowsTheStoreAndOpensItsInfo() {
        ContainerActivity c = openStore("19");
        // Both requests carry 19 from the Intent, not the 9 of the header answer.
        assertEquals("19", Until.request(server, "/commodity/findCommoditySearchInfo").param("circleId"));
        assertEquals("19", Until.request(server, "/liveBooking/indexlivecircle").param("circleId"));
        assertEquals("果园小店", ((TextView) c.findViewById(R.id.fragment_circle_tv_name)).getText().toString());
        assertEquals("粉丝 3", ((TextView) c.findViewById(R.id.fragment_circle_fs_sub)).getText().toString());

        c.findViewById(R.id.fragment_va_circle_message).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(CircleInfoDetailFragment.class.getName(), i.getStringExtra("className"));
        // Robolectric records a started Intent without launching it, so the detail screen is built
        // from that Intent. Its /circle/info request must still carry 19.
        ContainerActivity detail = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(500);
        assertNotNull(AppTest.shown(detail, CircleInfoDetailFragment.class));
        assertEquals("19", Until.request(server, "/circle/info").param("id"));
    }

    @Test
    public void aGoodsListErrorEndsTheLoading() {
        // The answer is HTTP 200 with the error only in the body's state and message fields. The
        // loading view must still end GONE.
        server.answerRaw("api.shopcircle.example", "/commodity/findCommoditySearchInfo", 200,
                "{\"state\":500,\"errcode\":1,\"message\":\"店铺已关闭\",\"data\":null}");
        ContainerActivity c = openStore("19");
        // This only makes sure the goods request went out before the test waits on the loading
        // view.
        Until.request(server, "/commodity/findCommoditySearchInfo");
        Until.until(View.GONE, () -> c.findViewById(R.id.base_notify_loading).getVisibility());
    }

    @Test
    public void followThenUnfollowAfterConfirming() {
        ContainerActivity c = openStore("19");
        TextView follow = c.findViewById(R.id.fragment_circle_gz_sub);
        follow.performClick();
        AppTest.run(300);
        assertEquals("19", Until.request(server, "/circle/focus").param("circleid"));
        assertEquals("已关注", follow.getText().toString());

        // A second tap asks first: the dialog's negative button confirms, then /circle/cancelfocus
        // is sent and the label returns to 关注. Both follow endpoints take the id as circleid, in
        // lower case.
        follow.performClick();
        AppTest.run(100);
        TwoButtonDialog dialog = AppTest.shown(c, TwoButtonDialog.class);
        dialog.getDialog().findViewById(R.id.dialog_negative_button).performClick();
        AppTest.run(300);
        assertEquals("19", Until.request(server, "/circle/cancelfocus").param("circleid"));
        assertEquals("关注", follow.getText().toString());
        assertEquals("取消成功", Until.toast("取消成功"));
    }

    @Test
    public void contactTheStoreByPhoneAndChatNeedsLogin() {
        ContainerActivity c = openStore("19");
        c.findViewById(R.id.fragment_va_circle_contact).performClick();
        AppTest.run(100);
        CirclePhoneDialog phone = AppTest.shown(c, CirclePhoneDialog.class);
        // Clears earlier Intents so the next one read is the dial Intent.
        shadowOf(c).clearNextStartedActivities();
        phone.getDialog().findViewById(R.id.choose_step_two).performClick();
        assertEquals("tel:02700001", shadowOf(c).getNextStartedActivity().getDataString());

        // setUp logs nobody in, so the ask entry opens LoginFragment.
        c.findViewById(R.id.fragment_va_circle_ask).performClick();
        assertEquals(LoginFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));

        c.findViewById(R.id.fragment_va_circle_help).performClick();
        Intent web = shadowOf(c).getNextStartedActivity();
        assertTrue(web.getBundleExtra("bundle").getString("url").contains("circle_data.html?"));
    }

    /** 卖家中心 → store header opens the page without a circleId (CircleNewManageFragmentTest): my own store. */
    @Test
    public void theSellerPreviewsHisOwnStore() {
        // Stores circle 9 as the user's own store. Opened without a circleId, the page requests
        // goods for 9 and hides the ask entry.
        CircleInfo.setCircleInfo(GsonUtil.newGson().fromJson("{\"id\":9}", Circle.class));
        ContainerActivity c = openStore(null);
        assertEquals("9", Until.request(server, "/commodity/findCommoditySearchInfo").param("circleId"));
        assertEquals(View.GONE, c.findViewById(R.id.fragment_va_circle_ask).getVisibility());
    }

    /** Store page → the live card of a private live asks its password; 更多 (店铺直播) lists the store's lives. */
    @Test
    public void aPrivateLiveOfTheStoreAsksItsPasswordAndMoreListsTheStoresLives() {
        // Adds one private, not joined live with usercount 5, which the card shows as "5人在看".
        server.answer("api.shopcircle.example", "/liveBooking/indexlivecircle",
                "{\"meetingInfo\":[{\"id\":\"41\",\"name\":\"果园直播\",\"status\":1,\"private\":true,\"isjoin\":false,"
                        + "\"background\":\"\",\"userId\":\"3\",\"usercount\":5}],\"commodityInfo\":[],"
                        + "\"circlueUserResult\":{\"id\":9,\"name\":\"果园小店\",\"storeOnOff\":true}}");
        ContainerActivity c = openStore("19");
        RecyclerView list = c.findViewById(R.id.refreshable_inner_recycler_view);
        // The list is laid out 4000 px tall so that both the live card and the more row are
        // attached. getChildAt only sees laid-out rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View card = null, more = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.wonderful_live_desc) != null) card = row;
            // The more row is found by view type, which this adapter sets to the layout id
            // item_live_more.
            if (list.getAdapter().getItemViewType(list.getChildAdapterPosition(row)) == R.layout.item_live_more) more = row;
        }
        assertEquals("5人在看", ((TextView) card.findViewById(R.id.wonderful_live_count)).getText().toString());

        card.performClick();
        AppTest.run(200);
        LivePwdDialog dialog = AppTest.shown(c, LivePwdDialog.class);
        View code = dialog.getDialog().findViewById(R.id.live_apply_pwd_code);
        for (int i = 0; i < 6; i++) {
            code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1 + i));
        }
        View commit = dialog.getDialog().findViewById(R.id.agent_apply_commit);
        // The first join answer, false, gives 密码错误. The second, true, opens VideoActivity with
        // liveId 41 in its arguments bundle.
        server.answer("api.shopcircle.example", "/live/joinroombypwd", "false");
        commit.performClick();
        assertEquals("41", Until.request(server, "/live/joinroombypwd").param("meetingId"));
        assertEquals("1234", Until.request(server, "/live/joinroombypwd").param("roompwd"));
        assertEquals("密码错误", Until.toast("密码错误"));

        shadowOf(c).clearNextStartedActivities();
        server.answer("api.shopcircle.example", "/live/joinroombypwd", "true");
        commit.performClick();
        // Joining depends on the server answer, so this waits until an Intent is recorded before
        // reading it.
        Until.until(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent room = shadowOf(c).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("41", room.getBundleExtra("arguments").getString("liveId"));

        more.performClick();
        Intent lives = shadowOf(c).getNextStartedActivity();
        assertEquals(MoreLiveFragment.class.getName(), lives.getStringExtra("className"));
        // Building the lives screen from the Intent sends meetingcircleList for circle 19.
        Robolectric.buildActivity(ContainerActivity.class, lives).setup();
        assertEquals("19", Until.request(server, "/meeting/meetingcircleList").param("circle"));
    }

    /** Store page → 地址 → 高德地图: a missing map app is named, an installed one gets the store's point. */
    @Test
    public void theStoresAddressOpensInTheMapApp() {
        ContainerActivity c = openStore("19");
        c.findViewById(R.id.circle_address_layout).performClick();
        AppTest.run(100);
        ChooseLocationDialog dialog = AppTest.shown(c, ChooseLocationDialog.class);
        assertEquals("珞喻路", ((TextView) dialog.getDialog().findViewById(R.id.choose_location_address)).getText().toString());
        // No package of that name is installed yet, so the tap only shows a toast.
        dialog.getDialog().findViewById(R.id.choose_location_amap).performClick();
        assertEquals("您尚未安装高德地图", Until.toast("您尚未安装高德地图"));

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once the package is installed through the shadow package manager, the same tap starts an
        // Intent for that package. Its URI carries the header's lat 30.5 and lng 114.3 as lat and
        // lon.
        shadowOf(c.getPackageManager()).installPackage(amap);
        shadowOf(c).clearNextStartedActivities();
        dialog.getDialog().findViewById(R.id.choose_location_amap).performClick();
        Intent map = shadowOf(c).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertTrue(map.getDataString().startsWith("androidamap://viewMap?"));
        assertTrue(map.getDataString().contains("&lat=30.5&lon=114.3"));
    }
}
