/*
 * Checks the live top-up screen, ChargeFragment, which is opened directly with title 账户充值 and
 * served canned balance and recharge-offer replies. Each test waits for the offer list request
 * before it looks at rows. It then picks an amount and expects the cashier PayFragment to open.
 */
package net.bravivan.yilive.money;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChargeFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        WalletUser.logout();
        server = StandInServer.start();
        Wallet.login(server);
    }

    @After
    public void tearDown() {
        server.close();
        WalletUser.logout();
        AppTest.reset();
    }

    /** Opened as the live recorder's 余额不足 → 账户充值 does (JumpUtil, title 账户充值). */
    @Test
    public void theLiveBalanceTopUpShowsTheBalanceAndAmountsAndPaysThePickedOne() {
        // The reply carries only bail, and the screen shows ¥88.00, so this screen takes its
        // balance from bail and not from amount as the cash account does.
        Wallet.answer(server, "/user/bank/search/accountbalance", "{\"bail\":88}");
        // An offer with a state and start and end texts. The start text is shown unchanged, and
        // each amount row shows its discountAmount as a gift line.
        Wallet.answer(server, "/user/live/rechargeConfig/getList", "{\"state\":\"ing\",\"start\":\"1月1日\",\"end\":\"2月1日\","
                + "\"amounts\":[{\"id\":\"A1\",\"rechargeAmount\":100,\"discountAmount\":10}]}");
        ContainerActivity c = AppTest.open(ChargeFragment.class, "账户充值", null);
        Until.request(server, "/user/live/rechargeConfig/getList");
        assertEquals("PA1", Until.request(server, "/user/bank/search/accountbalance").param("payaccount"));
        assertEquals("¥88.00", ((TextView) c.findViewById(R.id.tv_account_total)).getText().toString());
        assertEquals("1月1日", ((TextView) c.findViewById(R.id.tv_date_start)).getText().toString());

        // Paying before any row is picked gives a toast. Picking row 0 then lets pay open
        // PayFragment.
        c.findViewById(R.id.charge_pay).performClick();
        assertEquals("请选择充值金额", Until.toast("请选择充值金额"));
        android.view.View row = AppTest.row((RecyclerView) c.findViewById(R.id.charge_list), 0);
        assertEquals("送10.00元", ((TextView) row.findViewById(R.id.charge_sale)).getText().toString());
        row.performClick();
        c.findViewById(R.id.charge_pay).performClick();
        AppTest.next(c, PayFragment.class);
    }

    @Test
    public void amountsWithoutAnOfferStateAreListedAndPaid() {
        Wallet.answer(server, "/user/bank/search/accountbalance", "{\"bail\":88}");
        // The same amount with no state, start or end. Rows must still be listed and payable.
        Wallet.answer(server, "/user/live/rechargeConfig/getList", "{\"amounts\":[{\"id\":\"A1\",\"rechargeAmount\":100,\"discountAmount\":10}]}");
        ContainerActivity c = AppTest.open(ChargeFragment.class, "账户充值", null);
        Until.request(server, "/user/live/rechargeConfig/getList");
        RecyclerView list = c.findViewById(R.id.charge_list);
        // The list fills after the reply arrives, so the test waits for the adapter to reach one
        // row.
        Until.until(1, () -> list.getAdapter().getItemCount());
        android.view.View row = AppTest.row(list, 0);
        assertEquals("100.00元", ((TextView) row.findViewById(R.id.charge_value)).getText().toString());
        // Without an offer state the gift line stays empty even though discountAmount is 10, while
        // the value line still shows 100.00元.
        assertEquals("", ((TextView) row.findViewById(R.id.charge_sale)).getText().toString());
        row.performClick();
        c.findViewById(R.id.charge_pay).performClick();
        AppTest.next(c, PayFragment.class);
    }
}
