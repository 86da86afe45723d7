/*
 * Tests for the card bag reached from the mine tab. It loads a preview of shop cards, other cards
 * and coupons, and shows a pay-password tip when no password is set. A coupon opens its goods, a
 * failed list still ends the loading, and the view-all buttons lead to the full lists and to an
 * other-card detail. SHOP and OTHER are shared with CardShopDetailFragmentTest, so changing their
 * fields changes what both files expect. setUp answers every list the bag requests before any test
 * opens the page.
 */
package net.bravivan.yilive.card;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.money.Wallet;
import net.bravivan.yilive.money.entity.WalletUser;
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

@RunWith(RobolectricTestRunner.class)
public class CardBagMineFragmentTest {
    /**
     * Holds one shop card: id 11, number C11 and balance 80.5. The preview shows 80, and the
     * detail test expects NO.C11 and ¥80.50.
     */
    static final String SHOP = "[{\"id\":11,\"status\":3,\"faceValue\":100,\"balance\":80.5,\"appointType\":0,\"shopIngCardNo\":\"C11\"}]";
    /**
     * Holds one other card of kind 2 named 午餐, which the detail screen at the end of the last test
     * is expected to show as 餐票券.
     */
    static final String OTHER = "[{\"cardKind\":2,\"activityName\":\"午餐\",\"faceValue\":30,\"status\":3,\"qrcodeString\":\"Q1\"}]";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        WalletUser.logout();
        server = StandInServer.start();
        Wallet.login(server);
        Wallet.answer(server, "pay.service.example", "/api/user/login", "{\"payaccount\":\"PA1\",\"seckey\":\"K1\"}");
        // The answer no makes the bag show the set-password tip that the first test closes.
        Wallet.answer(server, "pay.service.example", "/user/account/isAreadySetPayPwd", "{\"isSet\":\"no\"}");
        // totalCount is 5 although data holds one card, because the view-all label shows the
        // server's total rather than the number of rows: 查看全部(5).
        server.answer("api.service.example", "/shopIngCard/listShopIngCardInfo", "{\"totalCount\":5,\"data\":" + SHOP + "}");
        server.answer("api.service.example", "/shopIngCard/listShopIngCardOtherInfo", "{\"totalCount\":1,\"data\":" + OTHER + "}");
        server.answer("api.service.example", "/coupon/findCouponForUserList", "[{\"id\":\"1\",\"faceAmount\":10,\"spuId\":\"S9\",\"state\":\"未使用\"}]");
    }

    @After
    public void tearDown() {
        server.close();
        WalletUser.logout();
        AppTest.reset();
    }

    /**
     * Returns the view with id row inside the first item (position 0) of the RecyclerView with id
     * list.
     */
    static View row(ContainerActivity c, int list, int row) {
        return AppTest.row((RecyclerView) c.findViewById(list), 0).findViewById(row);
    }

    @Test
    public void theCardBagShowsShopCardsOtherCardsCouponsAndThePasswordTip() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        // Clears the intents started while the main page opened, so the next started activity is
        // the one from card_layout.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.card_layout).performClick();
        ContainerActivity c = AppTest.next(main, CardBagMineFragment.class);
        Until.request(server, "/coupon/findCouponForUserList");
        // The preview asks for pageSize 3, while the full list in the last test asks for 20.
        assertEquals("3", Until.request(server, "/shopIngCard/listShopIngCardInfo").param("pageSize"));
        assertEquals("查看全部(5)", ((TextView) c.findViewById(R.id.card_shop_all)).getText().toString());
        // A balance of 80.5 is shown as 80 on the preview row.
        assertEquals("80", ((TextView) row(c, R.id.card_shop_recycler, R.id.card_shop_start)).getText().toString());
        assertEquals("午餐", ((TextView) row(c, R.id.card_other_recycler, R.id.card_other_name)).getText().toString());
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_card_coupon).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.set_pay_pwd_layout).getVisibility());
        c.findViewById(R.id.set_pay_pwd).performClick();
        AppTest.next(c, SetPayPwdFragment.class);
        c.findViewById(R.id.tip_close_btn).performClick();
        // Closing the tip hides the whole layout as GONE, so it no longer takes up space.
        assertEquals(View.GONE, c.findViewById(R.id.set_pay_pwd_layout).getVisibility());
    }

    @Test
    public void aCouponOpensItsGoods() {
        ContainerActivity c = AppTest.open(CardBagMineFragment.class, "", null);
        Until.request(server, "/coupon/findCouponForUserList");
        row(c, R.id.card_coupon_recycler, R.id.ll_card_other).performClick();
        // peekNextStartedActivity reads the intent without removing it from the started-activity
        // queue, so it is still there for the next step.
        Intent goods = shadowOf(c).peekNextStartedActivity();
        // The coupon's spuId becomes goodsId in the nested bundle.
        assertEquals("S9", goods.getBundleExtra("bundle").getString("goodsId"));
        AppTest.next(c, GoodsDetailFragment.class);
    }

    @Test
    public void anOtherCardsErrorEndsTheLoading() {
        // Only the other-cards list fails here. Its message is shown as a toast and the loading
        // view is hidden, so one failed request does not leave the page loading.
        server.answerRaw("api.service.example", "/shopIngCard/listShopIngCardOtherInfo", 200,
                "{\"state\":500,\"errcode\":1,\"message\":\"卡券服务繁忙\",\"data\":null}");
        ContainerActivity c = AppTest.open(CardBagMineFragment.class, "", null);
        assertEquals("卡券服务繁忙", Until.toast("卡券服务繁忙"));
        assertEquals(View.GONE, c.findViewById(R.id.base_notify_loading).getVisibility());
    }

    @Test
    public void viewAllListsEveryShopCardAndEveryOtherCard() {
        // The same lists are also answered under two further hosts, with totalCount 1.
        server.answer("api.cardshop.example", "/shopIngCard/listShopIngCardInfo", "{\"totalCount\":1,\"data\":" + SHOP + "}");
        server.answer("api.app.example", "/shopIngCard/listShopIngCardOtherInfo", "{\"totalCount\":1,\"data\":" + OTHER + "}");
        ContainerActivity c = AppTest.open(CardBagMineFragment.class, "", null);
        Until.request(server, "/coupon/findCouponForUserList");
        c.findViewById(R.id.card_shop_all).performClick();
        ContainerActivity shops = AppTest.next(c, CardShopListFragment.class);
        // The full list is recognised by pageSize 20, which sets it apart from the bag's own
        // preview request with pageSize 3.
        assertNotNull(Until.request(server, "/shopIngCard/listShopIngCardInfo", "pageSize", "20"));
        RecyclerView list = ((RefreshableRecyclerView) shops.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        assertEquals("80", ((TextView) AppTest.row(list, 0).findViewById(R.id.card_shop_start)).getText().toString());

        // The bag page is still in place behind the list screen, so its other view-all button can
        // be clicked directly.
        c.findViewById(R.id.card_other_all).performClick();
        ContainerActivity others = AppTest.next(c, CardOtherListFragment.class);
        assertNotNull(Until.request(server, "/shopIngCard/listShopIngCardOtherInfo", "pageSize", "20"));
        list = ((RefreshableRecyclerView) others.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        AppTest.row(list, 0).findViewById(R.id.ll_card_other).performClick();
        ContainerActivity detail = AppTest.next(others, CardOtherDetailFragment.class);
        assertEquals("餐票券", ((TextView) detail.findViewById(R.id.card_other_type)).getText().toString());
        assertEquals("仅限午餐抵扣一次性使用，出示二维码完成扫描销券。", ((TextView) detail.findViewById(R.id.card_detail_use)).getText().toString());
    }
}
