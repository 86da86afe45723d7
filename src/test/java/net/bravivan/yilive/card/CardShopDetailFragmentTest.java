/*
 * Tests for the shop-card detail screen, which opens when the first shop card in the card bag is
 * tapped, and for the two screens it leads to. The info page fetches the card's details, and the
 * use-record list opens a dialog of order numbers when a row is tapped. setUp gives the bag the
 * shared SHOP card and empty other lists, so exactly one shop row exists to tap. The card id 11
 * from SHOP is the value the later requests are checked to carry.
 */
package net.bravivan.yilive.card;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.Wallet;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CardShopDetailFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        WalletUser.logout();
        server = StandInServer.start();
        Wallet.login(server);
        Wallet.answer(server, "pay.service.example", "/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        // Reuses CardBagMineFragmentTest.SHOP, so the opened card has id 11, number C11 and
        // balance 80.5.
        server.answer("api.service.example", "/shopIngCard/listShopIngCardInfo", "{\"totalCount\":1,\"data\":" + CardBagMineFragmentTest.SHOP + "}");
        server.answer("api.service.example", "/shopIngCard/listShopIngCardOtherInfo", "{\"totalCount\":0,\"data\":[]}");
        server.answer("api.service.example", "/coupon/findCouponForUserList", "[]");
    }

    @After
    public void tearDown() {
        server.close();
        WalletUser.logout();
        AppTest.reset();
    }

    /** 卡券包 (reached from the mine tab in CardBagMineFragmentTest) → a shop card. */
    private ContainerActivity openDetail() {
        ContainerActivity bag = AppTest.open(CardBagMineFragment.class, "", null);
        Until.request(server, "/coupon/findCouponForUserList");
        // Taps the first row's ll_card_shop view, which starts the detail screen.
        CardBagMineFragmentTest.row(bag, R.id.card_shop_recycler, R.id.ll_card_shop).performClick();
        return AppTest.next(bag, CardShopDetailFragment.class);
    }

    @Test
    public void aShopCardShowsItsNumberAndBalanceAndItsInfoPage() {
        server.answer("api.app.example", "/shopIngCard/getShopIngCardDetailInfo",
                "{\"faceValue\":100,\"balance\":80.5,\"useRecordCount\":2,\"appointType\":2,\"circleName\":\"小店\"}");
        ContainerActivity c = openDetail();
        // The number C11 comes from the bag's list entry, since the detail answer has no number
        // field; it gets a NO. prefix. 80.5 is shown with two decimals and a ¥ sign.
        assertEquals("NO.C11", ((TextView) c.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("¥80.50", ((TextView) c.findViewById(R.id.tv_valid)).getText().toString());
        c.findViewById(R.id.card_info).performClick();
        ContainerActivity info = AppTest.next(c, CardShopInfoFragment.class);
        // The info page requests the details by card id, which is 11 from SHOP.
        assertEquals("11", Until.request(server, "/shopIngCard/getShopIngCardDetailInfo").param("id"));
        // useRecordCount 2 is shown with a count unit, and circleName appears after a label.
        assertEquals("2条", ((TextView) info.findViewById(R.id.tv_used_count)).getText().toString());
        assertEquals("适用店铺：小店", ((TextView) info.findViewById(R.id.tv_use_area)).getText().toString());
    }

    @Test
    public void theUseRecordListsDeductionsAndARecordShowsItsOrders() {
        // A single deduction record with sign false and amount 19.5.
        server.answer("api.cardshop.example", "/shopIngCard/getShopIngCardUseRecord",
                "[{\"id\":\"R1\",\"sign\":false,\"amount\":19.5,\"balance\":80.5,\"addTime\":0}]");
        server.answer("api.cardshop.example", "/shopIngCard/getCardUseRecordOrder", "{\"orderNumberList\":[\"NO123\"]}");
        ContainerActivity c = openDetail();
        c.findViewById(R.id.use_log_layout).performClick();
        ContainerActivity used = AppTest.next(c, CardUsedFragment.class);
        StandInServer.Request sent = Until.request(server, "/shopIngCard/getShopIngCardUseRecord");
        assertEquals("11", sent.param("id"));
        // The record list starts at page 1.
        assertEquals("1", sent.param("pageNo"));
        // The total line counts the one record that was returned.
        assertEquals("共计：1条使用明细", ((TextView) used.findViewById(R.id.tv_used_count)).getText().toString());
        RecyclerView list = ((RefreshableRecyclerView) used.findViewById(R.id.record_refresh_view)).getRecyclerView();
        android.view.View row = AppTest.row(list, 0);
        // sign false shows the amount with a minus sign and two decimals: 19.5 → -19.50.
        assertEquals("-19.50", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        row.performClick();
        // Tapping a row requests that record's orders by its id, R1.
        assertEquals("R1", Until.request(server, "/shopIngCard/getCardUseRecordOrder").param("cardRecordId"));
        CardUsedDialog dialog = AppTest.shown(used, CardUsedDialog.class);
        LinearLayout orders = (LinearLayout) dialog.getDialog().findViewById(R.id.list_layout);
        // The dialog fills its order list only after the answer arrives, so the test waits for a
        // child view before reading it.
        Until.until(() -> orders.getChildCount() > 0);
        assertEquals("NO123", ((TextView) orders.getChildAt(0)).getText().toString());
    }
}
