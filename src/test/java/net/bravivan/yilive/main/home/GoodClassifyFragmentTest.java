/*
 * Drives the goods-by-category page through Robolectric against a StandInServer. It checks that
 * the page asks for the category it was opened on, lists and formats the returned goods, and opens
 * a good's detail. It also checks that picking another category reloads the list, and that the
 * cart button of a page with no login leads to the login page. setUp and tearDown both call
 * AppTest.reset(), and the server is closed first, so no answer or login carries into the next
 * test.
 */
package net.bravivan.yilive.main.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.user.LoginFragment;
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
import static net.bravivan.yilive.AppTest.row;

@RunWith(RobolectricTestRunner.class)
public class GoodClassifyFragmentTest {
    private static final String HOST = "api.shop.example";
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

    @Test
    public void aCategoryListsItsGoodsAndAnotherCategoryReloads() {
        // Only this path is answered, and its one good means the goods list holds a single row at
        // position 0.
        server.answer(HOST, "/classify/findCommodityByClassify", "{\"totalCount\":1,\"data\":[{\"id\":\"g7\",\"name\":\"赣南脐橙\","
                + "\"images\":\"a.jpg\",\"price\":39.9,\"payFalseCount\":12345,\"norm\":\"5斤装\"}]}");
        // The home page's category strip opens it with these extras (HomeSaleFragmentTest checks them).
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", GoodClassifyFragment.class.getName()).putExtra("title", "")
                .putExtra("bundle", JumpUtil.BundleBuilder.newBuilder()
                        .putString("classificationGoodList", "[{\"id\":3,\"name\":\"水果\"},{\"id\":4,\"name\":\"粮油\"}]")
                        .putInt("pos", 0).putInt("currentId", 3).getBundle());
        // setup() takes the activity through create, start and resume, so the fragment named by
        // className is attached before its requests are awaited.
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        AppTest.run(800);
        // Both pos 0 and currentId 3 point at the first category, and the request carries its id
        // 3.
        assertEquals("3", Until.request(server, "/classify/findCommodityByClassify").param("classifyId"));
        RecyclerView goods = ((RefreshableRecyclerView) page.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        View item = row(goods, 0);
        assertEquals("赣南脐橙", ((TextView) item.findViewById(R.id.good_name)).getText().toString());
        // payFalseCount is shown in units of ten thousand with one decimal: 12345 / 10000 =
        // 1.2345, shown as 1.2.
        assertEquals("已售1.2万件", ((TextView) item.findViewById(R.id.good_pay_count)).getText().toString());
        item.performClick();
        assertEquals(GoodsDetailFragment.class.getName(), shadowOf(page).getNextStartedActivity().getStringExtra("className"));

        // The category strip is a separate list from the goods list, and its row 1 is the second
        // category, id 4.
        row(page.findViewById(R.id.recycler_view), 1).performClick();
        AppTest.run(600);
        // The first request for id 3 is still in the server's log, so this looks up a request
        // whose classifyId is 4.
        assertNotNull(Until.request(server, "/classify/findCommodityByClassify", "classifyId", "4"));

        // No user was logged in, so the cart button leads to the login page instead of a cart.
        page.findViewById(R.id.good_classify_car).performClick();
        assertEquals(LoginFragment.class.getName(), shadowOf(page).getNextStartedActivity().getStringExtra("className"));
    }
}
