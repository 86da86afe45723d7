/*
 * Checks the mine tab of MainActivity and the followed-stores page it opens. setUp logs in user 7
 * and serves the profile, order counts, followed stores, collection, evaluations, unread message
 * count and store status. openMine builds MainActivity, taps the mine tab and waits. The summary
 * test maps each reply to its counter, then sends the order-received and unfollow broadcasts and
 * expects those two counters to change by one. The other tests cover the logged-out defaults and
 * the followed-stores list in two modes: the user's own list, where the star likes a store, and
 * another user's list, where the star cancels the follow.
 */
package net.bravivan.yilive.main.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.local.CircleFocusFragment;
import net.bravivan.yilive.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineNewFragmentTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        server.answer("api.app.example", "/user/init", "{\"id\":7,\"realName\":\"小明\"}");
        // nopay 2 feeds daifukuan_count, successgood 0 leaves daishouhuo_count GONE, and evaluate
        // 1 feeds daipingjia_count.
        server.answer("api.livemall.example", "/directOrder/findDirectOrderall", "{\"nopay\":2,\"successgood\":0,\"evaluate\":1}");
        // Three followed stores make tv_follow read 3.
        server.answer("api.livemall.example", "/circle/cared", "[{\"id\":1},{\"id\":2},{\"id\":3}]");
        // A single empty entry is enough for tv_collection to read 1.
        server.answer("api.livemall.example", "/collection/findProductCollection", "[{}]");
        server.answer("api.livemall.example", "/evaluation/findMyEvaluation", "{\"data\":[{},{}],\"totalCount\":2}");
        // A non-zero unread count makes action_msg visible.
        server.answer("api.livemall.example", "/message/countnew", "4");
        server.answer("api.livemall.example", "/circle/store/personageAndType",
                "{\"isPersonage\":false,\"isValidStore\":true,\"checkStatus\":null}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    private void openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        // The mine-tab requests go out on the tap; the wait lets their replies return.
        AppTest.run(800);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mineShowsTheAccountSummary() {
        openMine();
        // Opening the tab also sends /api/user/login with the logged-in user's sn.
        assertEquals("s", Until.request(server, "/api/user/login").param("sn"));
        // Each counter is waited on separately because its reply may land later than the others.
        Until.until("小明", () -> text(R.id.tv_info));
        Until.until("2", () -> text(R.id.daifukuan_count));
        assertEquals(View.GONE, main.findViewById(R.id.daishouhuo_count).getVisibility());
        Until.until("1", () -> text(R.id.daipingjia_count));
        Until.until("3", () -> text(R.id.tv_follow));
        Until.until("1", () -> text(R.id.tv_collection));
        Until.until("2", () -> text(R.id.tv_evaluate));
        Until.until(View.VISIBLE, () -> main.findViewById(R.id.action_msg).getVisibility());

        // An order-received broadcast moves one order into the review count, so 1 becomes 2.
        main.sendBroadcast(new Intent("net.bravivan.yilive.action_order_received"));
        AppTest.run(100);
        assertEquals("2", text(R.id.daipingjia_count));
        // mine_del_follow lowers the follow count by one, so 3 becomes 2.
        main.sendBroadcast(new Intent("mine_del_follow"));
        AppTest.run(100);
        assertEquals("2", text(R.id.tv_follow));
    }

    @Test
    public void aLoggedOutUserSeesDefaults() {
        // Clears the login made in setUp, so the tab shows its logged-out defaults.
        AppUser.clear();
        openMine();
        assertEquals("登录/注册", text(R.id.tv_info));
        assertEquals("0", text(R.id.tv_follow));
        assertEquals(View.GONE, main.findViewById(R.id.daifukuan_count).getVisibility());
    }

    @Test
    public void followedStoresListAndLikeAStore() {
        // Same path as setUp's /circle/cared but served on another host; the followed-stores page
        // shows this single store.
        server.answer("api.shop-app.example", "/circle/cared",
                "[{\"id\":11,\"name\":\"果园\",\"fansCount\":5,\"favorite\":false}]");
        openMine();
        main.findViewById(R.id.follow_layout).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("我关注的店铺", i.getStringExtra("title"));
        // Robolectric only records started activities, so the test builds the ContainerActivity
        // from the recorded intent itself.
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertNotNull(AppTest.shown(c, CircleFocusFragment.class));
        AppTest.run(500);
        assertEquals("1", Until.request(server, "/circle/cared").param("pageNo"));
        RecyclerView list = ((RefreshableRecyclerView) c.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // A RecyclerView has no child views until it is measured and laid out. Width is exactly
        // 480, and a height spec of 0 is UNSPECIFIED.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        // Waits for the adapter to hold the one store before layout, so that getChildAt(0) exists.
        Until.until(1, () -> list.getAdapter().getItemCount());
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("果园", ((TextView) row.findViewById(R.id.tvCircleTitle)).getText().toString());
        // fansCount 5 is shown after the prefix 粉丝.
        assertEquals("粉丝 5", ((TextView) row.findViewById(R.id.tvCircleDesc)).getText().toString());

        // On the user's own list, the star sends /circle/cared/favorite with the store id.
        row.findViewById(R.id.item_iv_star).performClick();
        AppTest.run(500);
        assertEquals("11", Until.request(server, "/circle/cared/favorite").param("id"));
    }

    @Test
    public void anotherUsersFollowedStoreCanBeUnfollowed() {
        server.answer("api.shop-app.example", "/circle/focusalllist", "[{\"id\":12,\"name\":\"茶庄\",\"isfocus\":true}]");
        openMine();
        // Opens the list of user 9 directly through the companion's open, not by tapping in the
        // tab.
        CircleFocusFragment.Companion.open(main, "9");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("ta关注的店铺", i.getStringExtra("title"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(500);
        // Another user's list comes from /circle/focusalllist, keyed by ownerId.
        assertEquals("9", Until.request(server, "/circle/focusalllist").param("ownerId"));
        RecyclerView list = ((RefreshableRecyclerView) c.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        Until.until(1, () -> list.getAdapter().getItemCount());
        list.layout(0, 0, 480, 800);
        // The store is served with isfocus true, and the star sends /circle/cancelfocus with
        // circleid 12.
        list.getChildAt(0).findViewById(R.id.item_iv_star).performClick();
        AppTest.run(500);
        assertEquals("12", Until.request(server, "/circle/cancelfocus").param("circleid"));
    }
}
