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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private StandInServer server;
    private ContainerActivity c;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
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

    private void search(String words) {
        ((EditText) c.findViewById(R.id.search_bar_input)).setText(words);
        c.findViewById(R.id.search_bar_search).performClick();
    }

    @Test
    public void goodsSearchListsTheFoundGoodsAndSortsBySales() {
        assertNotNull(AppTest.shown(c, SearchFragment.class));
        search(" ");
        assertEquals("请输入有效的搜索关键字", ShadowToast.getTextOfLatestToast());
        server.answer("api.shop.example", "/index/commodity/search", "[{\"id\":\"55\",\"name\":\"苹果\",\"minprice\":3,"
                + "\"images\":\"a.jpg\",\"payFalseCount\":12}]");
        search("苹果");
        StandInServer.Request r = Until.request(server, "/index/commodity/search", "name", "苹果");
        assertEquals("-1", r.param("sort"));
        assertEquals("1", r.param("pageNo"));
        Until.until(() -> c.findViewById(R.id.goods_name) != null);
        assertEquals("苹果", ((TextView) c.findViewById(R.id.goods_name)).getText().toString());
        ((net.bravivan.library.view.RefreshableRecyclerView) c.findViewById(R.id.search_result_list)).getRecyclerView()
                .getChildAt(0).performClick();
        assertEquals(GoodsDetailFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));

        c.findViewById(R.id.search_result_condition_sale).performClick();
        AppTest.run(300);
        assertEquals("0", server.last("/index/commodity/search").param("sort"));
    }

    @Test
    public void storeSearchListsStoresThatOpenTheirPage() {
        c.findViewById(R.id.search_bar_text_type).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.search_store).performClick();
        assertEquals("店铺", ((TextView) c.findViewById(R.id.search_bar_text_type)).getText().toString());
        server.answer("api.marketapp.example", "/index/store/search", "[{\"id\":9,\"name\":\"果园\",\"head\":\"h.jpg\",\"fansCount\":3}]");
        search("果园");
        assertEquals("果园", server.last("/index/store/search").param("name"));
        Until.until(() -> c.findViewById(R.id.store_name) != null);
        assertEquals("粉丝：3", ((TextView) c.findViewById(R.id.store_industry)).getText().toString());
        ((net.bravivan.library.view.RefreshableRecyclerView) c.findViewById(R.id.search_store_result_list)).getRecyclerView()
                .getChildAt(0).performClick();
        assertEquals(CircleInfoFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
    }
}
