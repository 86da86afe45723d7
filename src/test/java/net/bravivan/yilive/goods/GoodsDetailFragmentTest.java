/*
 * Tests the goods detail screen. open answers the good, its first review and its store, then
 * starts the screen through GoodsDetailFragment.showGoodsDetail from a plain host activity. It
 * builds the started ContainerActivity and waits until the store name from the /circle/get answer
 * appears. Each test then taps the screen's buttons and checks the started screens, the
 * SpecificationDialog and the requests sent. login is called only where a signed-in user is
 * needed, so the collect test can first take the visitor path.
 */
package net.bravivan.yilive.goods;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.goods.dialog.SpecificationDialog;
import net.bravivan.yilive.shopCart.CarBuyFragment;
import net.bravivan.yilive.shopCart.model.Cart;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.library.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailFragmentTest {
    static final String HOST = "api.shop.example";
    /**
     * One good, id 55 in circle 9, with a single sku 301 and a flat price of 3. Other tests derive
     * variants with String.replace on exact substrings, so edits here must keep those substrings
     * intact.
     */
    static final String GOODS = "{\"id\":\"55\",\"name\":\"苹果\",\"circleId\":\"9\",\"images\":\"a.jpg,b.jpg\",\"stock\":8,"
            + "\"enable\":true,\"isShelf\":true,\"minPrice\":3,\"maxPrice\":3,\"prices\":[{\"price\":3}],\"payFalseCount\":12345,"
            + "\"skus\":[{\"id\":301,\"spuId\":55,\"specification\":\"大果\",\"stock\":8,\"price\":3}]}";
    private StandInServer server;
    private FragmentActivity host;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // A plain FragmentActivity is the launcher; open takes the intent showGoodsDetail starts
        // on it and builds the real screen from it.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    static void login() {
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"userName\":\"u\"}", User.class));
    }

    private GoodsDetailFragment open() {
        return open(GOODS);
    }

    private GoodsDetailFragment open(String goods) {
        // answer returns the server, so the three answers are chained; the store answer carries no
        // phone number, which the call test relies on.
        server.answer(HOST, "/commodity/findCommodityInfoForUserById", goods)
                .answer(HOST, "/evaluation/findByCommodityIdAsFirst", "[{\"content\":\"好吃\",\"userName\":\"李\"}]")
                .answer(HOST, "/circle/get", "{\"id\":9,\"name\":\"果园\",\"phone\":\"\"}");
        GoodsDetailFragment.showGoodsDetail(host, "", "55");
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        GoodsDetailFragment f = AppTest.shown(c, GoodsDetailFragment.class);
        Until.until(() -> "果园".equals(((TextView) f.getView().findViewById(R.id.goods_detail_circle_name)).getText().toString()));
        return f;
    }

    private ContainerActivity next(ContainerActivity from, Class<?> fragment) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // The fragment named by the next started intent is checked before building it, so a wrong
        // screen fails here rather than later.
        assertEquals(fragment.getName(), i.getStringExtra("className"));
        return Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
    }

    @Test
    public void detailShowsTheGoodsItsFirstReviewAndStoreAndRecordsTheFootprint() {
        login();
        GoodsDetailFragment f = open();
        assertEquals("55", Until.request(server, "/commodity/findCommodityInfoForUserById").param("commodityId"));
        // The first-review request is keyed by the good's circleId 9, and a signed-in visit also
        // records a footprint for 55.
        assertEquals("9", Until.request(server, "/evaluation/findByCommodityIdAsFirst").param("circleId"));
        assertEquals("55", Until.request(server, "/commodityFootprint/addCommodityFootprint").param("commodityId"));
        assertEquals("9", Until.request(server, "/circle/get").param("id"));
        assertEquals("苹果", ((TextView) f.getView().findViewById(R.id.goods_detail_name)).getText().toString());
        // payFalseCount is shown in units of ten thousand with one decimal: 12345 / 10000 =
        // 1.2345, shown as 1.2万.
        assertEquals("已售1.2万件", ((TextView) f.getView().findViewById(R.id.goods_detail_pay)).getText().toString());
        // With a single sku, its specification is preselected and shown in quotes.
        assertEquals("已选 \"大果\"", ((TextView) f.getView().findViewById(R.id.goods_detail_attr)).getText().toString());
    }

    @Test
    public void allReviewsOpenTheCommentListForTheGoods() {
        server.answer(HOST, "/evaluation/findByCommodityIdAsAll", "[{\"content\":\"好吃\",\"userName\":\"李\"}]");
        GoodsDetailFragment f = open();
        f.getView().findViewById(R.id.goods_detail_comment_all).performClick();
        ContainerActivity c = next((ContainerActivity) f.getActivity(), GoodsCommentFragment.class);
        AppTest.run(500);
        assertNotNull(AppTest.shown(c, GoodsCommentFragment.class));
        assertEquals("55", Until.request(server, "/evaluation/findByCommodityIdAsAll").param("commodityId"));
        assertEquals("9", Until.request(server, "/evaluation/findByCommodityIdAsAll").param("circleId"));
    }

    @Test
    public void collectAsksAVisitorToLogInThenCollectsAndUncollects() {
        GoodsDetailFragment f = open();
        ContainerActivity a = (ContainerActivity) f.getActivity();
        f.getView().findViewById(R.id.goods_detail_collect).performClick();
        // Without a signed-in user, collecting starts the login screen.
        assertEquals(LoginFragment.class.getName(), shadowOf(a).getNextStartedActivity().getStringExtra("className"));

        login();
        f.getView().findViewById(R.id.goods_detail_collect).performClick();
        AppTest.run(500);
        // Collect and uncollect both name the good as spuId 55; the second tap reverses the first.
        assertEquals("55", Until.request(server, "/collection/addProductCollection").param("spuId"));
        AppTest.run(300);
        assertEquals("收藏成功", Until.toast("收藏成功"));
        f.getView().findViewById(R.id.goods_detail_collect).performClick();
        AppTest.run(500);
        assertEquals("55", Until.request(server, "/collection/deleteProductCollection").param("spuId"));
        AppTest.run(300);
        assertEquals("取消收藏成功", Until.toast("取消收藏成功"));
    }

    @Test
    public void addToCartSendsTheChosenSkuAndCount() {
        login();
        GoodsDetailFragment f = open();
        f.getView().findViewById(R.id.goods_detail_add_cart).performClick();
        AppTest.run(300);
        SpecificationDialog d = AppTest.shown(f.getActivity(), SpecificationDialog.class);
        android.app.Dialog dialog = d.getDialog();
        // One tap on plus raises the count from 1 to 2, the number sent with sku 301.
        dialog.findViewById(R.id.iv_goods_add).performClick();
        dialog.findViewById(R.id.tv_goods_buy).performClick();
        AppTest.run(500);
        StandInServer.Request r = Until.request(server, "/collection/addShopCart");
        assertEquals("301", r.param("skuId"));
        assertEquals("55", r.param("spuId"));
        assertEquals("2", r.param("number"));
        AppTest.run(300);
        assertEquals("成功加入购物车", Until.toast("成功加入购物车"));
    }

    @Test
    public void buyNowOpensTheOrderScreenWithTheGoods() {
        login();
        GoodsDetailFragment f = open();
        f.getView().findViewById(R.id.goods_detail_buy).performClick();
        AppTest.run(300);
        AppTest.shown(f.getActivity(), SpecificationDialog.class).getDialog().findViewById(R.id.tv_goods_buy).performClick();
        AppTest.run(300);
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(CarBuyFragment.class.getName(), i.getStringExtra("className"));
        String sonOrder = i.getBundleExtra("bundle").getString("sonOrder");
        assertTrue(sonOrder, sonOrder.contains("301"));
        // Buying now with the count unchanged puts sku 301 in sonOrder and sends mode 1.
        assertEquals("1", i.getBundleExtra("bundle").getString("mode"));
    }

    @Test
    public void buyingAWholesaleGoodPairsEachTiersMinimumCountWithItsPriceInTheOrder() {
        login();
        // The replacement adds isWholesale and two price tiers, 1 to 9 at 3 and from 10 at 2.5.
        GoodsDetailFragment f = open(GOODS.replace("\"prices\":[{\"price\":3}]",
                "\"isWholesale\":true,\"prices\":[{\"commodityId\":\"55\",\"min\":1,\"max\":9,\"price\":3},{\"commodityId\":\"55\",\"min\":10,\"price\":2.5}]"));
        f.getView().findViewById(R.id.goods_detail_buy).performClick();
        Until.until(() -> AppTest.shown(f.getActivity(), SpecificationDialog.class) != null);
        AppTest.shown(f.getActivity(), SpecificationDialog.class).getDialog().findViewById(R.id.tv_goods_buy).performClick();
        Until.until(() -> shadowOf(f.getActivity()).peekNextStartedActivity() != null);
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(CarBuyFragment.class.getName(), i.getStringExtra("className"));
        Cart[] order = GsonUtil.newGson().fromJson(i.getBundleExtra("bundle").getString("sonOrder"), Cart[].class);
        // Each tier becomes min-price, joined by commas: 1 and 3 give 1-3.0, 10 and 2.5 give
        // 10-2.5; a tier's max is not part of the string.
        assertEquals("1-3.0,10-2.5", order[0].getItems().get(0).getPriceSection());
    }

    @Test
    public void buyingAFlashSaleGoodWithSeveralSkusAsksForTheSkuFirst() {
        login();
        // Putting sku 302 first gives the flash-sale good two skus, so buying must show the
        // SpecificationDialog for a choice.
        GoodsDetailFragment f = open(GOODS.replace("\"skus\":[", "\"seckill\":true,\"seckillmoney\":2,\"seckillcount\":3,"
                + "\"skus\":[{\"id\":302,\"spuId\":55,\"specification\":\"小果\",\"stock\":5,\"price\":2},"));
        f.getView().findViewById(R.id.goods_detail_buy).performClick();
        AppTest.run(300);
        assertNotNull(AppTest.shown(f.getActivity(), SpecificationDialog.class));
    }

    @Test
    public void enterTheStoreOrCallTheSellerWithoutAPhone() {
        GoodsDetailFragment f = open();
        f.getView().findViewById(R.id.goods_detail_call).performClick();
        // With no phone in the store answer, calling shows the no-phone toast.
        assertEquals("未查询到商家联系电话", Until.toast("未查询到商家联系电话"));
        f.getView().findViewById(R.id.goods_detail_circle_enter).performClick();
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(CircleInfoFragment.class.getName(), i.getStringExtra("className"));
        // Entering the store passes the good's circleId 9 to the store screen.
        assertEquals("9", i.getBundleExtra("bundle").getString("circleId"));
    }
}
