/*
 * Tests the shop home tab against a StandInServer answering each home section on one host: ranking
 * switch, banners, headlines, categories, recommendations and the first page of goods. The tests
 * check that the sections show, and that a good opens its detail and records a visit. They check
 * that a refresh replaces the headlines, and that each banner resourceType leads to its own page.
 * A logged-in user sees the notice dialog and the unread dot. Every test builds the page through
 * home(), which answers all sections before the activity starts.
 */
package net.bravivan.yilive.main.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.youth.banner.Banner;

import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.Until;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.NoticeDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.farm.FarmAreaStoreDetailFragment;
import net.bravivan.yilive.view.GoodClassificationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSaleFragmentTest {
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

    /**
     * The default banner list holds one banner of resourceType 2, in state 生效中, whose resourceUrl
     * holds commodityId 88.
     */
    private MainActivity home() {
        return home("[{\"id\":5,\"bannerName\":\"b\",\"bannerImage\":\"x\",\"resourceType\":2,"
                + "\"resourceUrl\":\"{\\\"commodityId\\\":\\\"88\\\"}\",\"state\":\"生效中\"}]");
    }

    /**
     * Answers must be registered before the activity is built, since the home tab asks for every
     * section on start. The method returns once the goods search has been sent and pending work
     * has run.
     */
    private MainActivity home(String banners) {
        // A ranking answer of "1" shows the rank entry, as the first test checks.
        server.answer(HOST, "/enterpriseorderApi/findShowRanking", "\"1\"");
        server.answer(HOST, "/liveBooking/indexBanner", banners);
        server.answer(HOST, "/platNotice/simpleList", "[{\"id\":\"n1\",\"headline\":\"头条一\"},{\"id\":\"n2\",\"headline\":\"头条二\"}]");
        server.answer(HOST, "/classify/findAll", "[{\"id\":3,\"name\":\"水果\"},{\"id\":4,\"name\":\"粮油\"}]");
        server.answer(HOST, "/commodity/findRecommendForYou", "{\"data\":[{\"id\":\"r1\",\"name\":\"推荐米\",\"minPrice\":2,\"payFalseCount\":12345}]}");
        // Two goods are returned, which with the header row gives the adapter count of 3.
        server.answer(HOST, "/index/commodity/search", "[{\"id\":\"g1\",\"name\":\"苹果\",\"minprice\":9.9},{\"id\":\"g2\",\"name\":\"梨\",\"minprice\":5}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Until.request(server, "/index/commodity/search");
        AppTest.run(600);
        return main;
    }

    @Test
    public void homeShowsTheStandInsSectionsAndGoodsOpenTheirDetail() {
        MainActivity main = home();
        HomeSaleFragment home = AppTest.shown(main, HomeSaleFragment.class);
        View root = home.getView();
        assertEquals("1", Until.request(server, "/index/commodity/search").param("pageNo"));
        // The first load asks for page 1 with 20 goods per page.
        assertEquals("20", Until.request(server, "/index/commodity/search").param("pageSize"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.home_rank).getVisibility());
        RecyclerView list = root.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        AppTest.laidOut(list, 20000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.home_news_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.banner_good).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.recommend_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.good_classification_view).getVisibility());
        // Position 0 is the header holding the sections, so position 1 is the first good.
        View cell = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("苹果", ((TextView) cell.findViewById(R.id.goods_name)).getText().toString());

        shadowOf(main).clearNextStartedActivities();
        cell.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailFragment.class.getName(), detail.getStringExtra("className"));
        // The detail page gets the tapped good's id under goodsId.
        assertEquals("g1", detail.getBundleExtra("bundle").getString("goodsId"));
        AppTest.run(300);
        // The tap also sends a data-count request carrying accessType 106 and the good's id, after
        // pending work has run.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/dataCount/saveDataCount")
                && "106".equals(r.param("accessType")) && "g1".equals(r.param("productId"))));
    }

    private static RecyclerView laidOut(HomeSaleFragment home) {
        return AppTest.laidOut(home.getView().findViewById(R.id.recyclerView), 20000);
    }

    @Test
    public void aRefreshShowsTheNewHeadlines() {
        MainActivity main = home();
        HomeSaleFragment home = AppTest.shown(main, HomeSaleFragment.class);
        // Each headline is one child of the flipper, so two headlines give two children.
        assertEquals(2, ((ViewFlipper) laidOut(home).findViewById(R.id.home_news_title)).getChildCount());

        server.answer(HOST, "/platNotice/simpleList", "[{\"id\":\"n3\",\"headline\":\"头条三\"}]");
        // What a pull on the list does: its refresh listener calls refresh().
        home.refresh();
        laidOut(home);
        // Retries until the first child shows the headline from the new answer.
        Until.until("头条三", () -> ((TextView) ((ViewFlipper) laidOut(home).findViewById(R.id.home_news_title)).getChildAt(0)).getText().toString());
        // The flipper is rebuilt on refresh, not appended to: one new headline gives exactly one
        // child.
        assertEquals(1, ((ViewFlipper) laidOut(home).findViewById(R.id.home_news_title)).getChildCount());
    }

    @Test
    public void bannerNewsCategoriesAndRankOpenTheirPages() {
        // hits 12345 is shown in units of ten thousand with one decimal, giving browseCount 1.2.
        server.answer(HOST, "/platNotice/detail", "{\"id\":\"n1\",\"headline\":\"头条一\",\"content\":\"<p>正文</p>\",\"hits\":12345}");
        MainActivity main = home();
        RecyclerView list = laidOut(AppTest.shown(main, HomeSaleFragment.class));
        shadowOf(main).clearNextStartedActivities();

        // The top banner (type 2, 生效中) opens its goods.
        ViewGroup pager = ((Banner) list.findViewById(R.id.banner_good)).getViewPager();
        // The only banner is the first child of the banner's pager.
        pager.getChildAt(0).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailFragment.class.getName(), goods.getStringExtra("className"));

        // A news headline loads its detail and opens it as a news page.
        ViewFlipper flipper = list.findViewById(R.id.home_news_title);
        assertEquals(2, flipper.getChildCount());
        flipper.getChildAt(0).performClick();
        // The detail is fetched for the tapped headline's id before the news page opens.
        assertEquals("n1", Until.request(server, "/platNotice/detail").param("id"));
        AppTest.run(600);
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewFragment.class.getName(), news.getStringExtra("className"));
        // browseCount is the hits worked out as above: 12345 / 10000, shown as 1.2.
        assertEquals("1.2", news.getBundleExtra("bundle").getString("browseCount"));
        assertEquals("头条一", news.getBundleExtra("bundle").getString("headline"));

        list.findViewById(R.id.home_news_more).performClick();
        assertEquals(NewsFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("className"));

        RecyclerView categories = ((GoodClassificationView) list.findViewById(R.id.good_classification_view)).getRecyclerView();
        AppTest.laidOut(categories, 600);
        // Position 1 is the second category, so the classify page is opened with currentId 4.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent classify = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodClassifyFragment.class.getName(), classify.getStringExtra("className"));
        assertEquals(4, classify.getBundleExtra("bundle").getInt("currentId"));

        // The rank entry opens a page titled 消费帮扶排行榜 whose url ends in the ranking list page.
        main.findViewById(R.id.home_rank).performClick();
        Intent rank = shadowOf(main).getNextStartedActivity();
        assertEquals("消费帮扶排行榜", rank.getStringExtra("title"));
        assertTrue(rank.getBundleExtra("bundle").getString("url").contains("/component/rankingList/rankingList.html"));
    }

    @Test
    public void aLoggedInUserSeesTheEjectedNoticeAndTheUnreadDot() {
        // Only with a login does the home tab show the notice and the unread dot checked here.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // An eject value of "1" makes the notice appear as a NoticeDialog.
        server.answer(HOST, "/notice/ejectNotice", "{\"eject\":\"1\",\"title\":\"春节公告\",\"body\":\"物流暂停\",\"addTime\":\"2026-01-01\"}");
        // A count of 3 new messages makes the unread dot visible.
        server.answer(HOST, "/message/countnew", "3");
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_msg_dot).getVisibility());
        NoticeDialog dialog = AppTest.shown(main, NoticeDialog.class);
        assertEquals("春节公告", ((TextView) dialog.getDialog().findViewById(R.id.notice_title)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        dialog.getDialog().findViewById(R.id.notice_see).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeFragment.class.getName(), page.getStringExtra("className"));
        // The notice page gets the notice's body under noticeContentStr.
        assertEquals("物流暂停", page.getBundleExtra("bundle").getString("noticeContentStr"));
    }

    @Test
    public void anH5BannerAsksAVisitorToLogIn() {
        // A banner of resourceType 4 holds a url; tapped by a visitor with no login, it opens the
        // login page instead.
        MainActivity main = home("[{\"id\":5,\"resourceType\":4,\"resourceUrl\":\"{\\\"url\\\":\\\"http://h5\\\"}\",\"state\":\"生效中\"}]");
        RecyclerView list = laidOut(AppTest.shown(main, HomeSaleFragment.class));
        ViewGroup pager = ((Banner) list.findViewById(R.id.banner_good)).getViewPager();
        shadowOf(main).clearNextStartedActivities();
        pager.getChildAt(0).performClick();
        assertEquals(LoginFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("className"));
    }

    @Test
    public void anAreaShopBannerOpensTheAreaShop() {
        // A resourceType 7 banner opens the area shop, taking its title from areaShopName and
        // passing areaShopId as areaStoreId.
        MainActivity main = home("[{\"id\":8,\"resourceType\":7,\"resourceUrl\":\"{\\\"areaShopId\\\":\\\"a2\\\",\\\"areaShopName\\\":\\\"赣南馆\\\"}\",\"state\":\"生效中\"}]");
        RecyclerView list = laidOut(AppTest.shown(main, HomeSaleFragment.class));
        shadowOf(main).clearNextStartedActivities();
        ((Banner) list.findViewById(R.id.banner_good)).getViewPager().getChildAt(0).performClick();
        Intent area = shadowOf(main).getNextStartedActivity();
        assertEquals(FarmAreaStoreDetailFragment.class.getName(), area.getStringExtra("className"));
        assertEquals("赣南馆", area.getStringExtra("title"));
        assertEquals("a2", area.getBundleExtra("bundle").getString("areaStoreId"));
    }

    @Test
    public void aLiveBannerAsksForItsLiveAndPlaysIt() {
        // The live's details are answered first, because a resourceType 1 banner looks its live up
        // by meetingId before playing it.
        server.answer(HOST, "/meeting/info", "{\"id\":\"32\",\"name\":\"春茶直播\",\"status\":1}");
        MainActivity main = home("[{\"id\":6,\"resourceType\":1,\"resourceUrl\":\"{\\\"meetingId\\\":\\\"32\\\"}\",\"state\":\"生效中\"}]");
        RecyclerView list = laidOut(AppTest.shown(main, HomeSaleFragment.class));
        shadowOf(main).clearNextStartedActivities();
        ((Banner) list.findViewById(R.id.banner_good)).getViewPager().getChildAt(0).performClick();
        assertEquals("32", Until.request(server, "/meeting/info").param("id"));
        // The room starts only after the details come back, so this retries until an activity has
        // been started.
        Until.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("32", room.getBundleExtra("arguments").getString("liveId"));
    }

    @Test
    public void aStoreBannerOpensTheStorePage() {
        // A resourceType 3 banner passes its circleId on to CircleInfoFragment.
        MainActivity main = home("[{\"id\":7,\"resourceType\":3,\"resourceUrl\":\"{\\\"circleId\\\":\\\"19\\\"}\",\"state\":\"生效中\"}]");
        RecyclerView list = laidOut(AppTest.shown(main, HomeSaleFragment.class));
        shadowOf(main).clearNextStartedActivities();
        ((Banner) list.findViewById(R.id.banner_good)).getViewPager().getChildAt(0).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(CircleInfoFragment.class.getName(), store.getStringExtra("className"));
        assertEquals("19", store.getBundleExtra("bundle").getString("circleId"));
    }
}
