/*
 * Robolectric tests of SearchFragment, reached as a user would: setUp builds MainActivity, clicks
 * the home search button and builds the started ContainerActivity into c. Tests cover a goods
 * search with its sort and page parameters and the store mode chosen from the type popup. They
 * also cover the search history tags, the province, city and price filter with its reset, and the
 * area-shop search within one shop's goods and stores. A last test checks that a late answer to an
 * earlier store search is not added to a newer list. Requests are read from the server log by path
 * and parameter, and answers are registered per host before the search that needs them.
 */
package net.bravivan.yilive.search;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.goods.GoodsDetailFragment;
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
public class SearchFragmentTest {
    private StandInServer server;
    /**
     * The search page, built afresh in each setUp and used by every test and helper.
     */
    private ContainerActivity c;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        // Cleared so getNextStartedActivity returns the intent started by the search button and
        // not one from the main page.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.home_search).performClick();
        c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppTest.run(300);
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Sets the input and clicks the search button without running AppTest, so callers read the
     * outcome through Until.
     */
    private void search(String words) {
        ((EditText) c.findViewById(R.id.search_bar_input)).setText(words);
        c.findViewById(R.id.search_bar_search).performClick();
    }

    @Test
    public void goodsSearchListsTheFoundGoodsAndSortsBySales() {
        assertNotNull(AppTest.shown(c, SearchFragment.class));
        // A single space is refused like an empty key, with its own toast.
        search(" ");
        assertEquals("请输入有效的搜索关键字", Until.toast("请输入有效的搜索关键字"));
        server.answer("api.shop.example", "/index/commodity/search", "[{\"id\":\"55\",\"name\":\"苹果\",\"minprice\":3,"
                + "\"images\":\"a.jpg\",\"payFalseCount\":12}]");
        search("苹果");
        // A new key's first search sends sort -1 and pageNo 1.
        StandInServer.Request r = Until.request(server, "/index/commodity/search", "name", "苹果");
        assertEquals("-1", r.param("sort"));
        assertEquals("1", r.param("pageNo"));
        Until.until(() -> c.findViewById(R.id.goods_name) != null);
        assertEquals("苹果", ((TextView) c.findViewById(R.id.goods_name)).getText().toString());
        ((net.bravivan.library.view.RefreshableRecyclerView) c.findViewById(R.id.search_result_list)).getRecyclerView()
                .getChildAt(0).performClick();
        assertEquals(GoodsDetailFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));

        // The sales condition searches again with sort 0.
        c.findViewById(R.id.search_result_condition_sale).performClick();
        AppTest.run(300);
        assertNotNull(Until.request(server, "/index/commodity/search", "sort", "0"));
    }

    @Test
    public void storeSearchListsStoresThatOpenTheirPage() {
        // The type label opens a popup; picking its store item switches the label to 店铺 and later
        // searches to /index/store/search.
        c.findViewById(R.id.search_bar_text_type).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.search_store).performClick();
        assertEquals("店铺", ((TextView) c.findViewById(R.id.search_bar_text_type)).getText().toString());
        // fansCount 3 in the answer is shown as 粉丝：3.
        server.answer("api.marketapp.example", "/index/store/search", "[{\"id\":9,\"name\":\"果园\",\"head\":\"h.jpg\",\"fansCount\":3}]");
        search("果园");
        assertEquals("果园", Until.request(server, "/index/store/search").param("name"));
        Until.until(() -> c.findViewById(R.id.store_name) != null);
        assertEquals("粉丝：3", ((TextView) c.findViewById(R.id.store_industry)).getText().toString());
        ((net.bravivan.library.view.RefreshableRecyclerView) c.findViewById(R.id.search_store_result_list)).getRecyclerView()
                .getChildAt(0).performClick();
        assertEquals(CircleInfoFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
    }

    @Test
    public void searchesAreKeptInTheHistoryWhichSearchesAgainAndClears() {
        server.answer("api.shop.example", "/index/commodity/search", "[]");
        // Two searches in order, 苹果 then 梨, each confirmed before the next.
        search("苹果");
        Until.request(server, "/index/commodity/search", "name", "苹果");
        search("梨");
        Until.request(server, "/index/commodity/search", "name", "梨");
        // Clicking the input shows the history panel.
        c.findViewById(R.id.search_bar_input).performClick();
        com.zhy.view.flowlayout.TagFlowLayout history = c.findViewById(R.id.search_history_list);
        assertEquals(android.view.View.VISIBLE, c.findViewById(R.id.search_history).getVisibility());
        // Two tags, newest first: 梨 at index 0, 苹果 at index 1.
        assertEquals(2, history.getChildCount());
        assertEquals("梨", ((TextView) history.getChildAt(0)).getText().toString());
        // Tapping a tag searches again with its word and puts it back in the input.
        history.getChildAt(1).performClick();
        Until.until("苹果", () -> Until.request(server, "/index/commodity/search").param("name"));
        assertEquals("苹果", ((EditText) c.findViewById(R.id.search_bar_input)).getText().toString());

        c.findViewById(R.id.search_bar_input).performClick();
        // Clearing removes every tag and hides the history control row.
        c.findViewById(R.id.search_history_clear).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(android.view.View.GONE, c.findViewById(R.id.search_history_control).getVisibility());
    }

    @Test
    public void theAreaFilterSendsTheProvinceCityAndPriceAndResetDropsThem() {
        // Each answer call returns the server, so both answers are registered in one chain.
        server.answer("api.shop.example", "/index/commodity/search", "[]")
                .answer("api.shop.example", "/area/getarea", "[{\"id\":42,\"name\":\"湖北\"}]");
        search("苹果");
        Until.request(server, "/index/commodity/search", "name", "苹果");
        c.findViewById(R.id.search_result_condition_filter).performClick();
        // Opening the filter asks for provinces with onid -1.
        Until.request(server, "/area/getarea", "onid", "-1");
        android.support.v7.widget.RecyclerView provinces = c.findViewById(R.id.search_result_filter_province);
        // A one-province answer is expected to give two children, with the answered 湖北 at index 1.
        Until.until(() -> provinces.getChildCount() == 2);
        assertEquals("湖北", ((TextView) provinces.getChildAt(1)).getText().toString());
        // Replaced before the click so the city request (onid 42) gets 武汉.
        server.answer("api.shop.example", "/area/getarea", "[{\"id\":4201,\"name\":\"武汉\"}]");
        provinces.getChildAt(1).performClick();
        Until.request(server, "/area/getarea", "onid", "42");
        android.support.v7.widget.RecyclerView cities = c.findViewById(R.id.search_result_filter_city);
        Until.until(() -> cities.getChildCount() == 2);
        cities.getChildAt(1).performClick();
        ((EditText) c.findViewById(R.id.search_result_filter_price_min)).setText("2");
        // Completing sends the chosen city 4201, province 42 and min price 2 with the current key,
        // and hides the filter panel.
        c.findViewById(R.id.search_result_filter_complete).performClick();
        StandInServer.Request r = Until.request(server, "/index/commodity/search", "city", "4201");
        assertEquals("42", r.param("province"));
        assertEquals("2", r.param("min"));
        assertEquals("苹果", r.param("name"));
        assertEquals(android.view.View.GONE, c.findViewById(R.id.search_result_filter).getVisibility());

        c.findViewById(R.id.search_result_condition_filter).performClick();
        // The search count before reset, so the wait below can tell when the reset's search has
        // gone out.
        long sent = server.requests().stream().filter(q -> q.path.equals("/index/commodity/search")).count();
        c.findViewById(R.id.search_result_filter_reset).performClick();
        Until.until(() -> server.requests().stream().filter(q -> q.path.equals("/index/commodity/search")).count() > sent);
        // The latest search after reset carries no province and no min price.
        assertEquals(null, Until.request(server, "/index/commodity/search").param("province"));
        assertEquals(null, Until.request(server, "/index/commodity/search").param("min"));
    }

    @Test
    public void anAreaShopsSearchLooksForItsGoodsAndStores() {
        // Area-shop answers across several hosts: the shop itself, its goods and its store
        // (circle) list.
        server.answer("api.liveshop.example", "/areaShop/findAreaShopById", "{\"id\":\"a2\",\"name\":\"赣南馆\"}")
                .answer("api.liveshop.example", "/areaShop/findAreaShopCommodityList", "[]")
                .answer("api.shop.example", "/areaShop/findAreaShopCommodityList",
                        "[{\"id\":\"g5\",\"name\":\"脐橙\",\"minPrice\":39.9,\"imageList\":[\"o.jpg\"],\"payFalseCount\":12}]")
                .answer("api.marketapp.example", "/areaShop/findAreaShopCircleList",
                        "{\"data\":[{\"id\":61,\"name\":\"橙园\",\"imageList\":[\"c.jpg\"],\"fansCount\":8}]}");
        // The area shop page is opened through its static opener, and the started intent is built
        // into its own activity.
        net.bravivan.yilive.main.farm.FarmAreaStoreDetailFragment.openAreaStoreDetail(c, "赣南馆", "a2");
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        AppTest.run(300);
        // The shop page's search button opens a search page for this shop, whose input hint names
        // the shop's goods and stores.
        page.findViewById(R.id.farm_detail_search).performClick();
        ContainerActivity a = Robolectric.buildActivity(ContainerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        AppTest.run(300);
        EditText input = a.findViewById(R.id.search_bar_input);
        assertEquals("查找本馆帮扶商品、店铺", input.getHint().toString());
        input.setText("脐橙");
        a.findViewById(R.id.search_bar_search).performClick();
        // Within the shop, goods are searched by commodityName together with the shop id a2.
        assertEquals("a2", Until.request(server, "/areaShop/findAreaShopCommodityList", "commodityName", "脐橙").param("id"));
        Until.until(() -> a.findViewById(R.id.goods_name) != null);
        assertEquals("脐橙", ((TextView) a.findViewById(R.id.goods_name)).getText().toString());

        a.findViewById(R.id.search_bar_text_type).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Switching to stores searches again at once with the same key as circleName and id a2,
        // without pressing search.
        popup.getContentView().findViewById(R.id.search_store).performClick();
        assertEquals("a2", Until.request(server, "/areaShop/findAreaShopCircleList", "circleName", "脐橙").param("id"));
        Until.until(() -> a.findViewById(R.id.store_industry) != null);
        assertEquals("粉丝：8", ((TextView) a.findViewById(R.id.store_industry)).getText().toString());
    }

    @Test
    public void aLateAnswerToAnEarlierStoreSearchIsNotAddedToTheNewOne() {
        c.findViewById(R.id.search_bar_text_type).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.search_store).performClick();
        // The request for "a" is held back and sent only after "ab" has been answered.
        java.util.concurrent.atomic.AtomicReference<Runnable> held = new java.util.concurrent.atomic.AtomicReference<>();
        rx.functions.Func1<rx.Scheduler, rx.Scheduler> before = rx.plugins.RxJavaHooks.getOnIOScheduler();
        // The executor stores the task in held instead of running it, so the request for "a" is
        // captured and not sent; the hook is restored at once so "ab" uses normal IO.
        rx.plugins.RxJavaHooks.setOnIOScheduler(io -> rx.schedulers.Schedulers.from(held::set));
        try {
            search("a");
        } finally {
            rx.plugins.RxJavaHooks.setOnIOScheduler(before);
        }
        server.answer("api.marketapp.example", "/index/store/search", "[{\"id\":9,\"name\":\"果园\",\"fansCount\":3}]");
        // The answer for "ab" is 果园, and its list is expected to show one item.
        search("ab");
        Until.request(server, "/index/store/search", "name", "ab");
        android.support.v7.widget.RecyclerView list = ((net.bravivan.library.view.RefreshableRecyclerView)
                c.findViewById(R.id.search_store_result_list)).getRecyclerView();
        Until.until(1, () -> list.getAdapter().getItemCount());

        // A different answer, 菜园, so the late "a" result can be told apart if it reached the list.
        server.answer("api.marketapp.example", "/index/store/search", "[{\"id\":8,\"name\":\"菜园\",\"fansCount\":1}]");
        // Runs the held task on the test thread, sending "a" only after "ab" has been answered.
        held.get().run();
        Until.request(server, "/index/store/search", "name", "a");
        // The main looper must be idle so any delivery of the late answer has happened before the
        // list is counted.
        Until.until(() -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
        // The list still holds only 果园: the late 菜园 was not added.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("果园", AppTest.text(AppTest.row(list, 0), R.id.store_name));
    }
}
