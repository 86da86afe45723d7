/*
 * Covers the goods-management screen's three tabs. open builds the screen with a position (0
 * on-shelf, 1 off-shelf, 2 in review), and each test acts on the first row of the tab that is
 * shown. setUp logs in and sets the current circle to id 9, which listed uses to pick out this
 * circle's list requests. Row actions that need confirming go through confirm, and the tests then
 * check the request sent and the toast.
 */
package net.bravivan.yilive.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.goods.circle.CommodityTypeFragmentTest;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.product.SetPriceFragment;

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

/** 卖家中心 → 商品管理 (the seller centre's button is covered by CircleNewManageFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class CommodityManageFragmentTest {
    /**
     * A single good with id 55 serves every tab, so 55 is the id each row action must send.
     */
    private static final String LIST = "{\"totalCount\":1,\"data\":[{\"id\":\"55\",\"name\":\"苹果\",\"minPrice\":3,\"stock\":10,\"checkState\":1}]}";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        CircleInfo.setCircleInfo(GsonUtil.newGson().fromJson("{\"id\":9}", Circle.class));
        // The same list is answered on three hosts, so it is served whichever of them a tab's
        // request goes to.
        server.answer("api.live-mall.example", "/commodity/listCircleCommodityInfo", LIST);
        server.answer("api.shop-live.example", "/commodity/listCircleCommodityInfo", LIST);
        server.answer("api.shop.example", "/commodity/listCircleCommodityInfo", LIST);
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    private ContainerActivity open(int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", tab);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", CommodityManageFragment.class.getName()).putExtra("title", "商品管理").putExtra("bundle", bundle);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        // The run lets the tab send its first list request and show the answer before the test
        // looks.
        AppTest.run(600);
        return c;
    }

    /** The first row of that tab's list, laid out. */
    private static View firstRow(Fragment tab) {
        // The list must be measured and laid out before getChildAt returns a row.
        RecyclerView list = tab.getView().findViewById(R.id.refreshable_inner_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(0);
    }

    /** Whether a list request for circle 9 carried that state parameter. */
    private boolean listed(String name, String value) {
        // Every recorded request is scanned, so a match from any earlier point in the test counts;
        // the name and value are compared as exact strings.
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/commodity/listCircleCommodityInfo") && value.equals(r.param(name)) && "9".equals(r.param("circleId"))) {
                return true;
            }
        }
        return false;
    }

    private static void confirm(ContainerActivity c) {
        AppTest.run(100);
        // The confirmation dialog is looked up in the management fragment's child fragment
        // manager, not the activity's.
        AppTest.shown(AppTest.shown(c, CommodityManageFragment.class).getChildFragmentManager(), TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void theOnShelfListIsShownAndAGoodIsTakenOffTheShelfOrEdited() {
        ContainerActivity c = open(0);
        // Tab 0 lists with isShelf true.
        assertTrue(listed("isShelf", "true"));
        CommodityShelfFragment shelf = AppTest.shown(AppTest.shown(c, CommodityManageFragment.class).getChildFragmentManager(), CommodityShelfFragment.class);
        View row = firstRow(shelf);
        assertEquals("苹果", ((TextView) row.findViewById(R.id.item_commodity_shelf_tv_name)).getText().toString());
        row.findViewById(R.id.item_commodity_shelf_tv_shelf).performClick();
        confirm(c);
        // Taking the good off the shelf sends its id 55 to soldOutCommodityById.
        assertEquals("55", Until.request(server, "/commodity/soldOutCommodityById").param("id"));
        AppTest.run(1000);
        assertEquals("下架成功", Until.toast("下架成功"));

        firstRow(shelf).findViewById(R.id.item_commodity_shelf_tv_goods_change).performClick();
        Intent edit = shadowOf(c).getNextStartedActivity();
        assertEquals(CommodityEditFragment.class.getName(), edit.getStringExtra("className"));
        // The edit button starts the editor with the good's id under productId in the bundle.
        assertEquals("55", edit.getBundleExtra("bundle").getString("productId"));
    }

    @Test
    public void aGoodIsDeletedAfterConfirming() {
        ContainerActivity c = open(0);
        CommodityShelfFragment shelf = AppTest.shown(AppTest.shown(c, CommodityManageFragment.class).getChildFragmentManager(), CommodityShelfFragment.class);
        firstRow(shelf).findViewById(R.id.item_commodity_shelf_tv_goods_del).performClick();
        confirm(c);
        assertEquals("55", Until.request(server, "/commodity/deleteCommodityById").param("id"));
        AppTest.run(1000);
        assertEquals("删除成功", Until.toast("删除成功"));
    }

    @Test
    public void changingPricesLoadsTheSkusAndSendsTheEditedOnes() {
        // The price lookup answers one sku, which must reach the price screen inside its prices
        // string.
        server.answer("api.live-mall.example", "/commodity/findCommodityPriceById", "[{\"id\":\"1\",\"specification\":\"大果\",\"price\":5,\"stock\":8}]");
        ContainerActivity c = open(0);
        CommodityShelfFragment shelf = AppTest.shown(AppTest.shown(c, CommodityManageFragment.class).getChildFragmentManager(), CommodityShelfFragment.class);
        firstRow(shelf).findViewById(R.id.item_commodity_shelf_tv_goods_change_stock).performClick();
        AppTest.run(400);
        assertEquals("55", Until.request(server, "/commodity/findCommodityPriceById").param("commodityId"));
        Intent price = shadowOf(c).getNextStartedActivity();
        assertEquals(SetPriceFragment.class.getName(), price.getStringExtra("className"));
        assertTrue(price.getBundleExtra("bundle").getString("prices").contains("大果"));

        // 保存 on the editor returns the list, which goes out as raw JSON in a GET query.
        ContainerActivity editor = Robolectric.buildActivity(ContainerActivity.class, price).setup().get();
        AppTest.run(200);
        CommodityTypeFragmentTest.clickText(editor, "保存");
        shadowOf(c).receiveResult(price, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StandInServer.Request update = Until.request(server, "/commodity/updateCommodityPrice");
        assertEquals("55", update.param("id"));
        // priceJson carries the edited list as raw JSON, so it begins with [{ and keeps the spec
        // name quoted.
        assertTrue(update.param("priceJson").startsWith("[{") && update.param("priceJson").contains("\"大果\""));
        Until.toast("修改成功");
    }

    @Test
    public void anOffShelfGoodIsPutOnTheShelf() {
        ContainerActivity c = open(1);
        // Tab 1 lists with isShelf false.
        assertTrue(listed("isShelf", "false"));
        CommodityUnShelfFragment unShelf = AppTest.shown(AppTest.shown(c, CommodityManageFragment.class).getChildFragmentManager(), CommodityUnShelfFragment.class);
        firstRow(unShelf).findViewById(R.id.item_commodity_shelf_tv_shelf).performClick();
        confirm(c);
        assertEquals("55", Until.request(server, "/commodity/putawayCommodityById").param("id"));
        AppTest.run(1000);
        assertEquals("上架成功", Until.toast("上架成功"));
    }

    @Test
    public void onTheOffShelfListTheChangeStockButtonOpensThePriceScreenLikeThePriceButton() {
        server.answer("api.shop-live.example", "/commodity/findCommodityPriceById", "[{\"id\":\"1\",\"specification\":\"大果\",\"price\":5,\"stock\":8}]");
        ContainerActivity c = open(1);
        CommodityUnShelfFragment unShelf = AppTest.shown(AppTest.shown(c, CommodityManageFragment.class).getChildFragmentManager(), CommodityUnShelfFragment.class);
        // On this row, item_commodity_price_tv_shelf is the price button; it and the change-stock
        // button below must both open the price screen.
        firstRow(unShelf).findViewById(R.id.item_commodity_price_tv_shelf).performClick();
        Until.until(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent byPrice = shadowOf(c).getNextStartedActivity();
        assertEquals(SetPriceFragment.class.getName(), byPrice.getStringExtra("className"));
        assertTrue(byPrice.getBundleExtra("bundle").getString("prices").contains("大果"));

        firstRow(unShelf).findViewById(R.id.item_commodity_shelf_tv_goods_change_stock).performClick();
        Until.until(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent byStock = shadowOf(c).getNextStartedActivity();
        assertNotNull("the change-stock button opened nothing", byStock);
        assertEquals(SetPriceFragment.class.getName(), byStock.getStringExtra("className"));
        assertEquals(byPrice.getBundleExtra("bundle").getString("prices"), byStock.getBundleExtra("bundle").getString("prices"));
        // Each tap fetches the prices again, so two taps give exactly two lookups for 55.
        assertEquals(2, server.requests().stream()
                .filter(r -> r.path.equals("/commodity/findCommodityPriceById") && "55".equals(r.param("commodityId"))).count());
    }

    @Test
    public void aGoodInReviewIsWithdrawn() {
        ContainerActivity c = open(2);
        // Tab 2 lists with isCheck true, and its row button reads 取消申请.
        assertTrue(listed("isCheck", "true"));
        CommodityVerifyFragment verify = AppTest.shown(AppTest.shown(c, CommodityManageFragment.class).getChildFragmentManager(), CommodityVerifyFragment.class);
        View row = firstRow(verify);
        assertEquals("取消申请", ((TextView) row.findViewById(R.id.item_commodity_verify_tv_change)).getText().toString());
        row.findViewById(R.id.item_commodity_verify_tv_change).performClick();
        AppTest.run(400);
        // Withdrawing names the good as spuId rather than id.
        assertEquals("55", Until.request(server, "/commodity/checkCancelCommodity").param("spuId"));
        AppTest.run(1000);
        assertEquals("取消申请成功", Until.toast("取消申请成功"));
    }
}
