/*
 * Drives the store page's search against a StandInServer and follows one flow: from the search
 * icon, through a trimmed search request, to opening a found good. setUp resets the app and
 * answers the store endpoints through CircleInfoFragmentTest, and tearDown closes the server
 * before resetting again, so answers and app state do not carry over between tests.
 */
package net.bravivan.yilive.circle.search;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.circle.CircleInfoFragmentTest;
import net.bravivan.yilive.goods.GoodsDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleSearchFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        CircleInfoFragmentTest.answerStore(server);
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void theStorePagesSearchLooksForGoodsOfThatStore() {
        ContainerActivity store = CircleInfoFragmentTest.openStore("19");
        // The click only records a started intent, so the search screen is built by hand from that
        // intent, after checking that the intent names CircleSearchFragment.
        store.findViewById(R.id.fragment_circle_iv_search).performClick();
        Intent i = shadowOf(store).getNextStartedActivity();
        assertEquals(CircleSearchFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity s = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(300);
        TextView button = s.findViewById(R.id.search_type_layout);
        assertEquals("搜索本圈", button.getText().toString());

        server.answer("api.shop-service.example", "/commodity/findCommoditySearchInfo",
                "{\"totalCount\":1,\"data\":[{\"id\":\"5\",\"name\":\"苹果\",\"minPrice\":3}]}");
        ((EditText) s.findViewById(R.id.search_bar_input)).setText(" 苹果 ");
        button.performClick();
        StandInServer.Request r = Until.request(server, "/commodity/findCommoditySearchInfo", "commodityName", "苹果");
        // circleId 19 comes from the opened store, not from the input, and paging starts at 1.
        assertEquals("19", r.param("circleId"));
        assertEquals("1", r.param("pageNo"));
        Until.until(() -> s.findViewById(R.id.goods_name) != null);
        assertEquals("苹果", ((TextView) s.findViewById(R.id.goods_name)).getText().toString());
        // After results arrive the same view's label changes from 搜索本圈 to 分类, so the reference
        // taken before searching still points at it.
        assertEquals("分类", button.getText().toString());
        ((net.bravivan.library.view.RefreshableRecyclerView) s.findViewById(R.id.search_result_list)).getRecyclerView()
                .getChildAt(0).performClick();
        assertEquals(GoodsDetailFragment.class.getName(), shadowOf(s).getNextStartedActivity().getStringExtra("className"));
    }
}
