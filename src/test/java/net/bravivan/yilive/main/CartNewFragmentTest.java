/*
 * Exercises the cart tab of MainActivity against fixed StandInServer answers for one shop with two
 * items. setUp logs user 7 in, answers the cart, count and message endpoints, opens MainActivity
 * and clicks the cart tab, then keeps the shown CartNewFragment. The tests cover the goods list
 * and the badge, the plus and minus limits, manage-mode delete, select-all with an unavailable
 * item, checkout extras, and long-press delete. Each test reaches the rows through goodsRow, which
 * looks inside the first shop found in cart_list.
 */
package net.bravivan.yilive.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.shopCart.CarBuyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartNewFragmentTest {
    /**
     * The host that all cart, count and message answers are registered under.
     */
    static final String HOST = "api.shop.example";
    /**
     * One shop, 果园 with circleId 9, holding two items. c1 (苹果) has 2 in the cart and stock 5, so
     * it can go up. c2 (梨) has 1 in the cart and stock 1, so it can move neither up nor down.
     */
    static final String CART = "[{\"circleHead\":\"h.jpg\",\"circleId\":\"9\",\"circleName\":\"果园\",\"freight\":0,\"items\":["
            + "{\"available\":true,\"id\":\"c1\",\"images\":\"a.jpg\",\"meetingId\":\"\",\"name\":\"苹果\",\"norm\":\"大果\",\"number\":2,"
            + "\"spid\":\"55\",\"stock\":5,\"skuId\":301,\"skus\":[{\"id\":301,\"price\":3,\"image\":\"a.jpg\"}]},"
            + "{\"available\":true,\"id\":\"c2\",\"images\":\"b.jpg\",\"meetingId\":\"\",\"name\":\"梨\",\"norm\":\"\",\"number\":1,"
            + "\"spid\":\"56\",\"stock\":1,\"skuId\":302,\"skus\":[{\"id\":302,\"price\":4,\"image\":\"b.jpg\"}]}]}]";
    private StandInServer server;
    private MainActivity main;
    private CartNewFragment cart;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // The count answer "3" is what the main_cart_count badge shows. countnew "0" keeps the
        // message count at zero.
        server.answer(HOST, "/collection/findShopCart", CART).answer(HOST, "/collection/count", "3")
                .answer(HOST, "/message/countnew", "0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        main.findViewById(R.id.main_cart).performClick();
        // The fragment is looked up only after the cart tab click and the wait, so that its
        // findShopCart load has run.
        AppTest.run(800);
        cart = AppTest.shown(main, CartNewFragment.class);
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * findViewById returns the first match, so this searches cart_list first and then that shop's
     * supplier_goods list. The index therefore counts items of the first shop only; 0 is c1 and 1
     * is c2.
     */
    private View goodsRow(int index) {
        RecyclerView shops = (RecyclerView) ((View) cart.getView().findViewById(R.id.cart_list)).findViewById(R.id.supplier_goods);
        return shops.getChildAt(index);
    }

    @Test
    public void theCartTabListsTheGoodsByStoreAndTheBadgeShowsTheCount() {
        // The first load asks for page 1.
        assertEquals("1", Until.request(server, "/collection/findShopCart").param("pageNo"));
        assertEquals("3", ((TextView) main.findViewById(R.id.main_cart_count)).getText().toString());
        assertEquals("果园", ((TextView) cart.getView().findViewById(R.id.supplier_name)).getText().toString());
        assertEquals("苹果", ((TextView) goodsRow(0).findViewById(R.id.goods_name)).getText().toString());
        assertEquals("2", ((TextView) goodsRow(0).findViewById(R.id.goods_count_edit_count)).getText().toString());
    }

    @Test
    public void plusAndMinusSendTheShopsCountsAndStopAtStockAndOne() {
        // Plus on c1 takes its count from 2 to 3. The request sends every item of the shop as
        // id_number pairs joined by commas: "c1_3,c2_1".
        goodsRow(0).findViewById(R.id.goods_count_edit_add).performClick();
        AppTest.run(300);
        assertEquals("c1_3,c2_1", Until.request(server, "/collection/updateShopCartProductNumber").param("idAndNumbers"));
        // c2 is already at its stock of 1, so plus shows 库存不足 instead of sending anything.
        goodsRow(1).findViewById(R.id.goods_count_edit_add).performClick();
        assertEquals("库存不足", Until.toast("库存不足"));
        // Counts the number updates sent so far, so the next step can show that minus sends
        // nothing more.
        long sent = server.requests().stream().filter(r -> r.path.equals("/collection/updateShopCartProductNumber")).count();
        // c2's count is 1, and minus stops at one: the count of updates must stay the same.
        goodsRow(1).findViewById(R.id.goods_count_edit_delete).performClick();
        AppTest.run(300);
        assertEquals(sent, server.requests().stream().filter(r -> r.path.equals("/collection/updateShopCartProductNumber")).count());
    }

    @Test
    public void manageDeletesTheSelectedItems() {
        // cart_edit switches to manage mode. Deleting with nothing selected only shows a toast.
        cart.getView().findViewById(R.id.cart_edit).performClick();
        cart.getView().findViewById(R.id.cart_delete).performClick();
        assertEquals("您还没有选中商品哦", Until.toast("您还没有选中商品哦"));
        // Select-all followed by delete sends both ids as "c1,c2", and the empty view appears once
        // the cart is empty.
        cart.getView().findViewById(R.id.cart_all).performClick();
        cart.getView().findViewById(R.id.cart_delete).performClick();
        AppTest.run(500);
        assertEquals("c1,c2", Until.request(server, "/collection/deleteShopCart").param("ids"));
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.cart_empty).getVisibility());
    }

    @Test
    public void selectAllClearsAgainWhenTheCartHoldsAnUnavailableItem() {
        // Answers a cart in which c2 is unavailable. The pay-success broadcast makes the fragment
        // reload, and the wait lasts until a new findShopCart request has arrived.
        server.answer(HOST, "/collection/findShopCart", CART.replace("\"available\":true,\"id\":\"c2\"", "\"available\":false,\"id\":\"c2\""));
        long loads = server.requests().stream().filter(r -> r.path.equals("/collection/findShopCart")).count();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("net.bravivan.yilive.action_pay_success"));
        Until.until(() -> server.requests().stream().filter(r -> r.path.equals("/collection/findShopCart")).count() > loads);
        AppTest.run(500);
        // Clicking select-all twice must leave nothing selected even though c2 can't be selected,
        // so checkout finds no goods.
        cart.getView().findViewById(R.id.cart_all).performClick();
        cart.getView().findViewById(R.id.cart_all).performClick();
        cart.getView().findViewById(R.id.cart_buy).performClick();
        assertEquals("您还没有选中商品哦", Until.toast("您还没有选中商品哦"));
    }

    @Test
    public void checkoutHandsTheSelectedItemsToTheOrderScreen() {
        cart.getView().findViewById(R.id.cart_buy).performClick();
        assertEquals("您还没有选中商品哦", Until.toast("您还没有选中商品哦"));
        // Selects only c1 (row 0).
        goodsRow(0).findViewById(R.id.goods_select).performClick();
        // Clears earlier starts, so the next started activity is the one from checkout.
        shadowOf(main).clearNextStartedActivities();
        cart.getView().findViewById(R.id.cart_buy).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(CarBuyFragment.class.getName(), i.getStringExtra("className"));
        // Mode "2" is what checkout from the cart passes, and sonOrder must list c1 but not the
        // unselected c2.
        assertEquals("2", i.getBundleExtra("bundle").getString("mode"));
        String sonOrder = i.getBundleExtra("bundle").getString("sonOrder");
        assertTrue(sonOrder, sonOrder.contains("c1") && !sonOrder.contains("c2"));
    }

    @Test
    public void aLongPressOnAnItemDeletesItAfterConfirming() {
        goodsRow(0).performLongClick();
        AppTest.run(200);
        android.app.Dialog d = AppTest.shown(main, net.bravivan.yilive.dialog.TwoButtonDialog.class).getDialog();
        assertEquals("确定删除该商品？", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
        // In this dialog the positive button leaves the item in place: no deleteShopCart may be
        // sent.
        d.findViewById(R.id.dialog_positive_button).performClick();
        AppTest.run(300);
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/collection/deleteShopCart")));

        goodsRow(0).performLongClick();
        AppTest.run(200);
        // The negative button is the one that deletes. It sends c1 alone, after which row 0 shows
        // 梨.
        AppTest.shown(main, net.bravivan.yilive.dialog.TwoButtonDialog.class).getDialog()
                .findViewById(R.id.dialog_negative_button).performClick();
        AppTest.run(500);
        assertEquals("c1", Until.request(server, "/collection/deleteShopCart").param("ids"));
        Until.until("梨", () -> ((TextView) goodsRow(0).findViewById(R.id.goods_name)).getText().toString());
    }
}
