/*
 * Tests the store tab of MainActivity (FarmHomeFragment) and the pages it opens, using answers on
 * two StandInServer hosts. setUp sets the yilive.location property and grants fine location, so
 * the nearby-store request carries coordinates; tearDown clears the property again. Several tests
 * measure and lay out RecyclerViews and the industry ViewPager by hand so that child rows exist to
 * click. The tests cover nearby stores and the "more" list, industry detail with its sort option,
 * the area filter when provinces fail to load, and paging through 17 industries.
 */
package net.bravivan.yilive.main.farm;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.BestStoreListFragment;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.circle.IndustryDetailFragment;
import net.bravivan.yilive.main.MainActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FarmHomeFragmentTest {
    /**
     * One banner, one best store (11) with one commodity, and one industry, 21 (水果). Industry 21
     * is the id that IndustryDetailFragment later queries.
     */
    private static final String INDEX = "{\"banner\":[{\"id\":\"3\",\"bannerImage\":\"b.png\"}],"
            + "\"best\":[{\"id\":\"11\",\"name\":\"好店\",\"industry\":\"农业\",\"comm\":[{\"id\":\"5\",\"price\":2.5}]}],"
            + "\"indexIndustry\":[{\"id\":\"21\",\"name\":\"水果\",\"img\":\"i.png\"}]}";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // Latitude 30.5, longitude 114.3, then the region fields; /best/store must send lng 114.3.
        System.setProperty("yilive.location", "30.5,114.3,湖北省,武汉市,洪山区,珞喻路");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty("yilive.location");
        server.close();
        AppTest.reset();
    }

    /**
     * Clicks the store tab, waits, and returns the shown fragment, or null if it isn't shown.
     */
    private FarmHomeFragment openTab(MainActivity main) {
        main.findViewById(R.id.main_store).performClick();
        AppTest.run(1500);
        return AppTest.shown(main, FarmHomeFragment.class);
    }

    @Test
    public void theStoreTabShowsBestStoresIndustriesAndNearbyStores() {
        // The index and nearby stores come from api.shop-app.example; the industry stores and
        // areas come from api.shopcircle.example.
        server.answer("api.shop-app.example", "/best/all", INDEX);
        server.answer("api.shop-app.example", "/best/store",
                "[{\"id\":31,\"name\":\"附近的店\",\"streetaddress\":\"珞喻路1号\",\"industryName\":\"餐饮\",\"meters\":1500}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FarmHomeFragment store = openTab(main);
        assertNotNull(store);
        assertEquals("114.3", Until.request(server, "/best/store").param("lng"));
        assertEquals("1", Until.request(server, "/best/store").param("pageNo"));

        RecyclerView nearby = store.getView().findViewById(R.id.shop_store);
        // Without a measure and layout pass the RecyclerView creates no children, so getChildAt(0)
        // would have nothing to return.
        nearby.measure(0, 0);
        nearby.layout(0, 0, 1080, 4000);
        assertEquals(1, nearby.getAdapter().getItemCount());
        assertEquals("附近的店", ((TextView) nearby.getChildAt(0).findViewById(R.id.tv_shop_locate)).getText().toString());
        // meters 1500 shows as "1 公里", so the fraction is dropped rather than rounded up.
        assertEquals("1 公里", ((TextView) nearby.getChildAt(0).findViewById(R.id.tv_locate_metres)).getText().toString());

        shadowOf(main).clearNextStartedActivities();
        // The detail area of a nearby row opens CircleInfoFragment with circleId "31".
        nearby.getChildAt(0).findViewById(R.id.lin_locate_detail).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(CircleInfoFragment.class.getName(), info.getStringExtra("className"));
        assertEquals("31", info.getBundleExtra("bundle").getString("circleId"));

        store.getView().findViewById(R.id.store_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, more).setup().get();
        BestStoreListFragment list = AppTest.shown(c, BestStoreListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        // A holder must exist at adapter position 1, so the list shows at least two rows after
        // layout.
        assertNotNull(rows.findViewHolderForAdapterPosition(1));
    }

    @Test
    public void anIndustryOpensItsStoresFilteredByAreaAndSort() {
        server.answer("api.shop-app.example", "/best/all", INDEX);
        server.answer("api.shopcircle.example", "/best/category/store", "[{\"id\":\"41\",\"name\":\"果园\",\"comm\":[]}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FarmHomeFragment store = openTab(main);
        // Each page of the industry pager is a RecyclerView, and child 0 is the first page.
        RecyclerView page = (RecyclerView) ((android.view.ViewGroup) store.getView().findViewById(R.id.viewpager_industry)).getChildAt(0);
        page.measure(0, 0);
        page.layout(0, 0, 1080, 800);
        shadowOf(main).clearNextStartedActivities();
        // The first industry (21) opens IndustryDetailFragment, and the detail page requests
        // /best/category/store with industry 21.
        page.getChildAt(0).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(IndustryDetailFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(500);
        IndustryDetailFragment detail = AppTest.shown(c, IndustryDetailFragment.class);
        assertNotNull(detail);
        assertEquals("21", Until.request(server, "/best/category/store").param("industry"));
        // The sale condition sends a new request with sort=2.
        detail.getView().findViewById(R.id.search_result_condition_sale).performClick();
        AppTest.run(500);
        assertNotNull(Until.request(server, "/best/category/store", "sort", "2"));
    }

    @Test
    public void anIndustryAreaFilterCompletedBeforeProvincesLoadAsksForAllAreas() {
        // getarea fails with 500, so the filter never gets a list of provinces.
        server.answerRaw("api.shopcircle.example", "/area/getarea", 500, "");
        server.answer("api.shopcircle.example", "/best/category/store", "[]");
        Bundle args = new Bundle();
        args.putString("industryId", "21");
        args.putString("industryName", "水果");
        ContainerActivity c = AppTest.open(IndustryDetailFragment.class, "水果", args);
        // Waits for both first requests, so the count taken below includes the page's first store
        // load.
        Until.request(server, "/area/getarea");
        Until.request(server, "/best/category/store");
        AppTest.run(300);
        // Counts the store requests so far; a larger count means the filter's Complete button sent
        // a new one.
        final long before = server.requests().stream().filter(r -> r.path.equals("/best/category/store")).count();
        c.findViewById(R.id.search_result_condition_filter).performClick();
        c.findViewById(R.id.search_result_filter_complete).performClick();
        Until.until(() -> server.requests().stream().filter(r -> r.path.equals("/best/category/store")).count() > before);
        StandInServer.Request store = server.last("/best/category/store");
        // With no provinces loaded, Complete sends empty provinceId and cityId (all areas) and
        // keeps industry 21.
        assertEquals("", store.param("provinceId"));
        assertEquals("", store.param("cityId"));
        assertEquals("21", store.param("industry"));
    }

    @Test
    public void theIndustryPagesCanBeSwipedToTheThirdAndBack() {
        StringBuilder industries = new StringBuilder();
        // Builds 17 industries with ids 30 to 46.
        for (int i = 0; i < 17; i++) {
            industries.append(i == 0 ? "" : ",").append("{\"id\":\"").append(30 + i).append("\",\"name\":\"行业").append(i).append("\",\"img\":\"i.png\"}");
        }
        server.answer("api.shop-app.example", "/best/all", "{\"banner\":[],\"best\":[],\"indexIndustry\":[" + industries + "]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FarmHomeFragment store = openTab(main);
        ViewPager pager = store.getView().findViewById(R.id.viewpager_industry);
        // Waits until the pager has 3 pages. With 17 industries that means 6 to 8 per page:
        // ceil(17/6) = 3 and ceil(17/8) = 3, while 5 per page would give 4 pages and 9 would give
        // 2.
        Until.until(3, () -> pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
        AppTest.laidOut(pager, 800);
        // Two pages on, the first page leaves the pager.
        pager.setCurrentItem(2, false);
        AppTest.laidOut(pager, 800);
        assertEquals(2, pager.getCurrentItem());
        // Going back to 0 needs the first page to be created again after it left the pager.
        pager.setCurrentItem(0, false);
        AppTest.laidOut(pager, 800);
        assertEquals(0, pager.getCurrentItem());
    }
}
