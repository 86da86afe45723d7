/*
 * Follows the store page's category button. setUp answers the store and one category (id 3 in
 * circle 19 with two goods). The test opens the category list from the started intent and checks
 * its request, then taps the category and checks that the search screen it opens asks for that
 * category's goods.
 */
package net.bravivan.yilive.goods;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleInfoFragmentTest;
import net.bravivan.yilive.circle.search.CircleSearchFragment;
import net.bravivan.yilive.Until;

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

/** Store page → 分类 → a category → its goods. */
@RunWith(RobolectricTestRunner.class)
public class CommodityScreenFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        CircleInfoFragmentTest.answerStore(server);
        server.answer("api.liveshop.example", "/commodity/findCircleCommodityClassAndCount", "[{\"id\":3,\"circleId\":19,\"name\":\"水果\",\"commodityCount\":\"2\"}]");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void aStoresCategoryOpensItsGoods() {
        ContainerActivity store = CircleInfoFragmentTest.openStore("19");
        store.findViewById(R.id.fragment_va_circle_type).performClick();
        Intent i = shadowOf(store).getNextStartedActivity();
        assertEquals(CommodityScreenFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity types = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(600);
        assertEquals("19", Until.request(server, "/commodity/findCircleCommodityClassAndCount").param("circleId"));
        // The category request names circle 19 and sends isWholesale as the string false.
        assertEquals("false", Until.request(server, "/commodity/findCircleCommodityClassAndCount").param("isWholesale"));
        RecyclerView rows = types.findViewById(R.id.refreshable_inner_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        // One answered category gives two items, with the category at index 1, so that is the row
        // tapped.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(1).performClick();

        Intent search = shadowOf(types).getNextStartedActivity();
        assertEquals(CircleSearchFragment.class.getName(), search.getStringExtra("className"));
        ContainerActivity result = Robolectric.buildActivity(ContainerActivity.class, search).setup().get();
        AppTest.run(600);
        assertNotNull(AppTest.shown(result, CircleSearchFragment.class));
        // The search request is matched on classId 3 and must also carry the store's circleId 19.
        StandInServer.Request sent = Until.request(server, "/commodity/findCommoditySearchInfo", "classId", "3");
        assertEquals("3", sent.param("classId"));
        assertEquals("19", sent.param("circleId"));
    }
}
