/*
 * Opens an area shop's detail page the way openAreaStoreDetail does, by capturing the intent it
 * starts from the application and building ContainerActivity from it. The goods tab loads the shop
 * and its commodity list from StandInServer, and a goods row opens GoodsDetailFragment. Selecting
 * tab 1 reloads the same list with the shop's stores, and a store row opens CircleInfoFragment.
 * The row helper always reads row 0 of that one list, whichever tab fills it.
 */
package net.bravivan.yilive.main.farm;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.goods.GoodsDetailFragment;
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
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.text;

@RunWith(RobolectricTestRunner.class)
public class FarmAreaStoreDetailFragmentTest {
    /**
     * The host all three area-shop answers are registered on.
     */
    private static final String HOST = "api.liveshop.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Both tabs fill this same RefreshableRecyclerView, so row 0 is a goods row or a store row
     * depending on the selected tab.
     */
    private static View row(ContainerActivity page) {
        RecyclerView list = ((RefreshableRecyclerView) page.findViewById(R.id.farm_detail_list)).getRecyclerView();
        return AppTest.row(list, 0);
    }

    @Test
    public void anAreaShopShowsItsGoodsAndItsStoresTab() {
        server.answer(HOST, "/areaShop/findAreaShopById", "{\"id\":\"a2\",\"name\":\"赣南馆\",\"introduce\":\"脐橙之乡\"}");
        server.answer(HOST, "/areaShop/findAreaShopCommodityList", "[{\"id\":\"g5\",\"name\":\"脐橙\",\"minPrice\":39.9,\"payFalseCount\":12}]");
        // The store list comes wrapped in {"data":[...]}, unlike the commodity list, which is a
        // plain array.
        server.answer(HOST, "/areaShop/findAreaShopCircleList", "{\"data\":[{\"id\":61,\"name\":\"橙园\",\"fansCount\":8}]}");
        // The home banner of type 7 opens it this way (HomeSaleFragmentTest checks the banner's extras).
        FarmAreaStoreDetailFragment.openAreaStoreDetail(RuntimeEnvironment.getApplication(), "赣南馆", "a2");
        // openAreaStoreDetail starts the page from the application, so its intent is taken from
        // the application's shadow and then built here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        AppTest.run(800);
        View root = page.findViewById(android.R.id.content);
        assertEquals("a2", Until.request(server, "/areaShop/findAreaShopById").param("id"));
        assertEquals("1", Until.request(server, "/areaShop/findAreaShopCommodityList").param("pageNo"));
        assertEquals("脐橙之乡", text(root, R.id.farm_detail_introduce));
        View goods = row(page);
        // payFalseCount 12 is shown as "已售12件".
        assertEquals("已售12件", text(goods, R.id.farm_goods_sale_count));
        goods.performClick();
        assertEquals(GoodsDetailFragment.class.getName(), shadowOf(page).getNextStartedActivity().getStringExtra("className"));

        TabLayout tabs = page.findViewById(R.id.farm_detail_tab);
        // Tab 1 switches the list to stores and requests findAreaShopCircleList for id a2.
        tabs.getTabAt(1).select();
        AppTest.run(600);
        assertEquals("a2", Until.request(server, "/areaShop/findAreaShopCircleList").param("id"));
        View store = row(page);
        // fansCount 8 is shown as "粉丝：8".
        assertEquals("粉丝：8", text(store, R.id.farm_circle_fans));
        store.performClick();
        Intent circle = shadowOf(page).getNextStartedActivity();
        assertEquals(CircleInfoFragment.class.getName(), circle.getStringExtra("className"));
        // The numeric id 61 is passed on as the string "61".
        assertEquals("61", circle.getBundleExtra("bundle").getString("circleId"));
    }
}
