/*
 * Drives the cash account screen under Robolectric against a local HTTP server. Each test opens
 * the wallet home, moves into the account and checks two things: what the screen shows from canned
 * JSON replies, and which parameters its requests carry. setUp registers replies for the balance
 * and the bound-card list, so every test here sees a balance of 500 and one card. Tests register
 * any further replies before opening screens, because the screens send their requests as they
 * open. openAccount is the shared way in, and its pay-password flag decides whether money actions
 * reach their own screens or password setup.
 */
package net.bravivan.yilive.money;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.money.home.BusinessHomeFragment;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    /**
     * Started in setUp and closed in tearDown, so the replies registered in one test don't carry
     * over into the next.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Reset and logout also run in tearDown, so app and wallet state are cleared on both sides
        // of every test.
        AppTest.reset();
        WalletUser.logout();
        server = StandInServer.start();
        Wallet.login(server);
        // This balance is what the first test expects as 500.00, and the single card makes the
        // bank row read 我的银行卡(1).
        Wallet.answer(server, "/user/bank/search/accountbalance", "{\"amount\":500}");
        Wallet.answer(server, "/user/bank/listbindbankcard", "[{\"banknumber\":\"6222001\",\"bank\":{\"name\":\"工商银行\"}}]");
    }

    @After
    public void tearDown() {
        server.close();
        WalletUser.logout();
        AppTest.reset();
    }

    /** 钱袋子 (its opening is covered by BusinessHomeFragmentTest) → 现金账户. */
    private ContainerActivity openAccount(String pwdSet) {
        // The reply must be registered before the home screen opens, because the home asks for the
        // flag on opening and the next line waits for that request. With yes, money actions go
        // ahead; with no, they lead to SetPayPwdFragment.
        Wallet.answer(server, "/user/account/isAreadySetPayPwd", "{\"isSet\":\"" + pwdSet + "\"}");
        ContainerActivity home = AppTest.open(BusinessHomeFragment.class, "钱袋子", null);
        Until.request(server, "/user/account/isAreadySetPayPwd");
        home.findViewById(R.id.cash_total_layout).performClick();
        ContainerActivity c = AppTest.next(home, AccountFragment.class);
        // Waiting for the trade list request means the account screen has begun loading before the
        // caller touches it.
        Until.request(server, "/user/bank/search/subaccountlist");
        return c;
    }

    @Test
    public void theCashAccountListsItsTradesAndCardsAndATradeOpensItsDetail() {
        // One trade with no further page, so the list holds only row 0.
        Wallet.answer(server, "/user/bank/search/subaccountlist", "{\"hasNextPage\":false,\"totalCount\":1,\"data\":"
                + "[{\"sourceid\":\"O1\",\"trantype\":\"充值\",\"amount\":5,\"datatime\":\"2026-01-01\",\"description\":\"d\",\"amountFlow\":true}]}");
        ContainerActivity c = openAccount("yes");
        // Read again for its parameters: the first load sends payaccount PA1, the account name and
        // page 1.
        StandInServer.Request trades = Until.request(server, "/user/bank/search/subaccountlist");
        assertEquals("PA1", trades.param("account"));
        assertEquals("现金账户", trades.param("accountName"));
        assertEquals("1", trades.param("pageindex"));
        assertEquals("我的银行卡(1)", ((TextView) c.findViewById(R.id.cash_bank_text)).getText().toString());
        assertEquals("500.00", ((TextView) c.findViewById(R.id.cash_balance_content)).getText().toString());

        RecyclerView list = ((RefreshableRecyclerView) c.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // Tapping the trade hands it to TradeDetailFragment, which shows its sourceid and
        // trantype.
        AppTest.row(list, 0).performClick();
        ContainerActivity detail = AppTest.next(c, TradeDetailFragment.class);
        assertEquals("O1", ((TextView) detail.findViewById(R.id.trade_order)).getText().toString());
        assertEquals("充值", ((TextView) detail.findViewById(R.id.trade_type)).getText().toString());
    }

    @Test
    public void topUpAsksForAnAmountThenOpensTheCashier() {
        ContainerActivity c = openAccount("yes");
        c.findViewById(R.id.cash_balance_cz).performClick();
        ContainerActivity charge = AppTest.next(c, AccountChargeFragment.class);
        // Confirming with no amount only shows a toast. Once 12 is typed, confirm opens the
        // cashier.
        charge.findViewById(R.id.account_charge_confirm).performClick();
        assertEquals("请输入充值金额", Until.toast("请输入充值金额"));
        ((EditText) charge.findViewById(R.id.account_charge_amount)).setText("12");
        charge.findViewById(R.id.account_charge_confirm).performClick();
        AppTest.next(charge, PayFragment.class);
    }

    @Test
    public void withoutAPayPasswordTopUpWithdrawAndTransferLeadToSettingOne() {
        // With the flag set to no, each of the three buttons opens SetPayPwdFragment. The same
        // account screen is reused for all three clicks.
        ContainerActivity c = openAccount("no");
        c.findViewById(R.id.cash_balance_cz).performClick();
        AppTest.next(c, SetPayPwdFragment.class);
        c.findViewById(R.id.cash_balance_tx).performClick();
        AppTest.next(c, SetPayPwdFragment.class);
        c.findViewById(R.id.cash_balance_zz).performClick();
        AppTest.next(c, SetPayPwdFragment.class);
    }

    @Test
    public void aTransferFindsThePayeeByPhoneAndSendsTheAmountWithThePassword() {
        Wallet.acceptPassword(server);
        // A single validated payee, whose orgId becomes the transfer target.
        Wallet.answer(server, "/api/live/user/findUserInfo", "[{\"name\":\"张三\",\"orgId\":\"ORG9\",\"validation\":true}]");
        Wallet.answer(server, "/service/live/user/transferAccountService", "{\"state\":\"ok\"}");
        ContainerActivity c = openAccount("yes");
        c.findViewById(R.id.cash_balance_zz).performClick();
        ContainerActivity t = AppTest.next(c, TakeOutOtherFragment.class);
        ((FormEditsView) t.findViewById(R.id.take_out_other_money)).getValueEditText().setText("20");
        ((FormEditsView) t.findViewById(R.id.take_out_other_account)).getValueEditText().setText("13900000000");
        // No search button is pressed: typing the phone number alone sends the lookup, with the
        // number as mobile.
        assertEquals("13900000000", Until.request(server, "/api/live/user/findUserInfo").param("mobile"));
        // The lookup reply fills the list later, so the test waits for its one row before tapping
        // it.
        Until.until(1, () -> ((RecyclerView) t.findViewById(R.id.nickname_recyclerView)).getAdapter().getItemCount());
        AppTest.row((RecyclerView) t.findViewById(R.id.nickname_recyclerView), 0).performClick();
        assertTrue(t.findViewById(R.id.take_out_other_confirm).isEnabled());
        t.findViewById(R.id.take_out_other_confirm).performClick();
        Wallet.typePassword(t);
        // The transfer carries the typed amount, the password as Wallet.MD5_111111 rather than as
        // typed, and the picked payee's orgId as toOrgId.
        StandInServer.Request sent = Until.request(server, "/service/live/user/transferAccountService");
        assertEquals("20", sent.param("amount"));
        assertEquals(Wallet.MD5_111111, sent.param("payPwd"));
        assertEquals("1", sent.param("outAmountName"));
        assertEquals("ORG9", sent.param("toOrgId"));
        assertEquals("转账成功", Until.toast("转账成功"));
    }

    @Test
    public void aPickedPayeeIsDroppedWhenAnotherPhoneIsTyped() {
        Wallet.answer(server, "/api/live/user/findUserInfo", "[{\"name\":\"张三\",\"orgId\":\"ORG9\",\"validation\":true}]");
        ContainerActivity c = openAccount("yes");
        c.findViewById(R.id.cash_balance_zz).performClick();
        ContainerActivity t = AppTest.next(c, TakeOutOtherFragment.class);
        ((FormEditsView) t.findViewById(R.id.take_out_other_money)).getValueEditText().setText("20");
        EditText account = ((FormEditsView) t.findViewById(R.id.take_out_other_account)).getValueEditText();
        account.setText("13900000000");
        assertEquals("13900000000", Until.request(server, "/api/live/user/findUserInfo").param("mobile"));
        RecyclerView payees = t.findViewById(R.id.nickname_recyclerView);
        Until.until(1, () -> payees.getAdapter().getItemCount());
        AppTest.row(payees, 0).performClick();
        assertTrue(t.findViewById(R.id.take_out_other_confirm).isEnabled());
        // A different number starts a new lookup. Once the request for it is seen, the earlier
        // pick no longer counts and confirm is disabled.
        account.setText("13800000000");
        Until.request(server, "/api/live/user/findUserInfo", "mobile", "13800000000");
        assertFalse(t.findViewById(R.id.take_out_other_confirm).isEnabled());
    }
}
