/*
 * Tests the order management list and provides the helpers that the other order tests import
 * statically. Those helpers build order JSON, open a mine-tab entry, find a shown view by its
 * text, wait for the current page to list an order, return the current page's fragment and confirm
 * a TwoButtonDialog. The tests cover the state filter that each entry and page sends, search,
 * paying, cancelling, deleting, tracking, confirming receipt, and a stored order-number list
 * longer than the loaded orders. Each test resets AppTest, starts a fresh server and logs in user
 * 7 with sn "s".
 */
package net.bravivan.yilive.order;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.pay.PayFragment;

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

@RunWith(RobolectricTestRunner.class)
public class OrderMangeFragmentTest {
    /**
     * The host that serves buylist, cancel, delete and the other order endpoints in these tests.
     */
    static final String MALL = "api.mall.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * The extra text is spliced raw after deliverType, so it must be empty or start with a comma.
     * For example, order("3", 3, "") gives id "3", orderNumber "N3", orderState 3, circleId "9",
     * companyName 果园, totalAmount 10, freight 2 and one son order of 苹果 with amount 10 and
     * quantity 1.
     */
    public static String order(String id, int state, String extra) {
        return "{\"id\":\"" + id + "\",\"orderNumber\":\"N" + id + "\",\"orderState\":" + state + ",\"circleId\":\"9\","
                + "\"companyName\":\"果园\",\"payType\":\"1\",\"totalAmount\":10,\"freight\":2,\"totalCount\":1,\"deliverType\":0"
                + extra + ",\"sonOrder\":[{\"id\":\"s1\",\"spuId\":\"55\",\"img\":\"a.jpg\",\"productName\":\"苹果\","
                + "\"amount\":10,\"productQuantity\":1}]}";
    }

    /** Opens the mine tab of a logged-in user and taps the named entry, then shows the screen it opens. */
    public static ContainerActivity fromMine(StandInServer server, int entry) {
        // The /user/init answer is registered before MainActivity is built, so the request for it
        // finds an answer.
        server.answer("api.app.example", "/user/init", "{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"phone\":\"13800000000\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        // Intents recorded while the main screen started are dropped, so the next started intent
        // is the entry's.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(entry).performClick();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The longer wait gives the new screen time for its first page load before callers look at
        // it.
        AppTest.run(800);
        return c;
    }

    public static View withText(View root, String text) {
        // Unlike Wallet.text, a match must also be shown on screen, so hidden views with the same
        // text are skipped. The search is depth-first and returns the first match in child order,
        // or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    public static View listed(ContainerActivity c) {
        // Every order() has companyName 果园, so the current page counts as listed once that name is
        // visible in its view.
        Until.until(() -> current(c).getView() != null && withText(current(c).getView(), "果园") != null);
        return current(c).getView();
    }

    public static CommonOrderFragment current(ContainerActivity c) {
        ViewPager pager = c.findViewById(R.id.vp_sales_order);
        // The page fragment is the one the adapter returns for the pager's current position.
        return (CommonOrderFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    static void negative(ContainerActivity c) {
        AppTest.run(200);
        // The confirmation dialog is looked up in OrderMangeFragment's child fragment manager, not
        // the activity's, and its negative button is the one that confirms.
        AppTest.shown(AppTest.shown(c, OrderMangeFragment.class).getChildFragmentManager(), TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_negative_button).performClick();
        AppTest.run(300);
    }

    private boolean sent(String path, String name, String value) {
        // Returns true when a recorded request to the path carried that parameter value.
        return Until.request(server, path, name, value) != null;
    }

    @Test
    public void myOrdersListTheOrdersOfEachStateAndSearch() {
        server.answer(MALL, "/directOrder/buylist", "[" + order("1", 1, "") + "]");
        ContainerActivity c = fromMine(server, R.id.wodedingdan_layout);
        assertNotNull(AppTest.shown(c, OrderMangeFragment.class));
        // The all-orders entry asks for every state by sending an empty state.
        assertTrue(sent("/directOrder/buylist", "state", ""));
        View list = listed(c);
        assertEquals("果园", ((TextView) list.findViewById(R.id.item_order_store)).getText().toString());
        assertEquals("待付款", ((TextView) list.findViewById(R.id.item_order_state)).getText().toString());
        // The price shown is 10 plus freight 2, formatted as ¥12.00.
        assertEquals("¥12.00", ((TextView) list.findViewById(R.id.item_order_store_price)).getText().toString());

        c.findViewById(R.id.order_title_search).performClick();
        ((EditText) c.findViewById(R.id.order_search_input)).setText("苹果");
        c.findViewById(R.id.order_search).performClick();
        AppTest.run(300);
        assertTrue(sent("/directOrder/buylist", "name", "苹果"));

        ((ViewPager) c.findViewById(R.id.vp_sales_order)).setCurrentItem(4);
        AppTest.run(500);
        assertTrue(sent("/directOrder/buylist", "state", "7"));
    }

    @Test
    public void anUnpaidOrderCanBeCancelledOrPaid() {
        server.answer(MALL, "/directOrder/buylist", "[" + order("1", 1, "") + "]");
        ContainerActivity c = fromMine(server, R.id.daifukuan_layout);
        // The to-pay entry opens the list filtered to state 1.
        assertTrue(sent("/directOrder/buylist", "state", "1"));
        View list = listed(c);
        withText(list, "去付款").performClick();
        Intent pay = shadowOf(c).getNextStartedActivity();
        // Paying from the row starts PayFragment in a ContainerActivity.
        assertEquals(PayFragment.class.getName(), pay.getStringExtra("className"));

        withText(list, "取消订单").performClick();
        negative(c);
        // Cancelling only sends the request after the dialog is confirmed, and it sends order id
        // 1.
        assertEquals("1", Until.request(server, "/directOrder/cancel").param("id"));
        AppTest.run(300);
        assertEquals("取消订单成功", Until.toast("取消订单成功"));
    }

    @Test
    public void aClosedOrderIsDeletedAndARowOpensItsDetail() {
        server.answer(MALL, "/directOrder/buylist", "[" + order("5", 5, "") + "]");
        ContainerActivity c = fromMine(server, R.id.wodedingdan_layout);
        View list = listed(c);
        // Order 5 in state 5 offers the delete button; deleting is confirmed the same way as
        // cancelling.
        withText(list, "删除订单").performClick();
        negative(c);
        assertEquals("5", Until.request(server, "/directOrder/delete").param("id"));
        AppTest.run(300);
        assertEquals("删除订单成功", Until.toast("删除订单成功"));
    }

    @Test
    public void aShippedOrderShowsItsTrackingAndIsReceived() {
        server.answer(MALL, "/directOrder/buylist", "[" + order("3", 3, "") + "]")
                .answer(MALL, "/directOrder/findDirectOrderById", order("3", 3, ",\"logistics\":{\"company\":\"顺丰\",\"companyType\":\"SF\",\"number\":\"W1\"}"));
        ContainerActivity c = fromMine(server, R.id.daishouhuo_layout);
        View list = listed(c);
        // Tracking first fetches the order detail by id 3, then starts OrderExpressFragment once
        // the detail has arrived.
        withText(list, "查看物流").performClick();
        AppTest.run(300);
        assertEquals("3", Until.request(server, "/directOrder/findDirectOrderById").param("id"));
        AppTest.run(300);
        Intent express = shadowOf(c).getNextStartedActivity();
        assertEquals(OrderExpressFragment.class.getName(), express.getStringExtra("className"));
        // The status list is registered before the tracking screen is built. That screen then asks
        // for the status of waybill W1, the number in the detail's logistics.
        server.answer("api.shop.example", "/directOrder/logisticsstatus", "{\"list\":[]}");
        ContainerActivity e = Robolectric.buildActivity(ContainerActivity.class, express).setup().get();
        AppTest.run(300);
        assertEquals("W1", Until.request(server, "/directOrder/logisticsstatus").param("number"));

        // Confirming receipt sends id 3 to received and, after the answer, starts
        // DeliveryResultFragment.
        withText(list, "确认收货").performClick();
        negative(c);
        assertEquals("3", Until.request(server, "/directOrder/received").param("id"));
        AppTest.run(300);
        Until.until(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent result = shadowOf(c).getNextStartedActivity();
        assertEquals(DeliveryResultFragment.class.getName(), result.getStringExtra("className"));
        server.answer("api.shop.example", "/commodity/findCommodityByRandom",
                "[{\"id\":\"56\",\"name\":\"梨\",\"minprice\":4,\"imageList\":[\"b.jpg\"]}]");
        ContainerActivity r = Robolectric.buildActivity(ContainerActivity.class, result).setup().get();
        // The result screen asks for random commodities with sort -1.
        assertEquals("-1", Until.request(server, "/commodity/findCommodityByRandom").param("sort"));

    }

    @Test
    public void moreStoredOrderNumbersThanLoadedOrdersStillListTheOrder() {
        // Three order numbers are stored under "orderNumber" while the server returns only order
        // 1.
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "orderNumber", "N1,N2,N3");
        server.answer(MALL, "/directOrder/buylist", "[" + order("1", 1, "") + "]");
        ContainerActivity c = fromMine(server, R.id.wodedingdan_layout);
        assertTrue(sent("/directOrder/buylist", "state", ""));
        View list = listed(c);
        assertNotNull("the order is not listed", withText(list, "果园"));
        // The extra stored numbers add no rows: the list holds exactly the one loaded order.
        assertEquals(1, ((RefreshableRecyclerView) list.findViewById(R.id.rv_sales_order)).getRecyclerView().getAdapter().getItemCount());
    }
}
