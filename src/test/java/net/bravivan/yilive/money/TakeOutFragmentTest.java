/*
 * Walks through a withdrawal from the cash account: the amount screen, the bound-card list with a
 * trailing add-card row, adding a card through its bank and area pickers, and the withdrawal
 * history with its filter. setUp answers the requests these screens make as they open, including
 * the password check, a balance of 1000 and one bound card with a province and city. openTakeOut
 * reaches the amount screen through AccountFragment. openCards skips ahead to the card list by
 * setting the wallet account and the bundle by hand.
 */
package net.bravivan.yilive.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.library.view.FormSelectView;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakeOutFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        WalletUser.logout();
        server = StandInServer.start();
        Wallet.login(server);
        Wallet.acceptPassword(server);
        Wallet.answer(server, "/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        Wallet.answer(server, "/user/bank/search/accountbalance", "{\"amount\":1000}");
        Wallet.answer(server, "/user/bank/listbindbankcard", "[{\"banknumber\":\"6222001\",\"provinceName\":\"浙江\",\"cityName\":\"杭州\",\"bank\":{\"name\":\"工商银行\"}}]");
        // number 1 is the day count: it labels the option T+1日 and is later passed on as days and
        // numOfDays.
        Wallet.answer(server, "/api/configurationSet/findNumOfDays", "{\"number\":1,\"extendFieldOne\":1,\"extendFieldTwo\":7}");
        Wallet.answer(server, "/user/account/deposit", "{}");
        Wallet.answer(server, "/user/bank/search/subaccountlist", "{\"hasNextPage\":false,\"totalCount\":0,\"data\":[]}");
    }

    @After
    public void tearDown() {
        server.close();
        WalletUser.logout();
        AppTest.reset();
    }

    /** 现金账户 (reached from 钱袋子 in AccountFragmentTest) → 提现. */
    private ContainerActivity openTakeOut() {
        Bundle b = new Bundle();
        b.putString("accountType", "现金账户");
        ContainerActivity account = AppTest.open(AccountFragment.class, "现金账户", b);
        // Both waits let the password flag and the balance arrive before the withdraw button is
        // pressed.
        Until.request(server, "/user/account/isAreadySetPayPwd");
        Until.request(server, "/user/bank/search/accountbalance");
        account.findViewById(R.id.cash_balance_tx).performClick();
        ContainerActivity c = AppTest.next(account, TakeOutFragment.class);
        Until.request(server, "/api/configurationSet/findNumOfDays");
        return c;
    }

    /** 提现 → 下一步, as TakeOutFragment opens it once the cash account (logged in to the wallet) is shown. */
    private ContainerActivity openCards() {
        // WalletUser gets payaccount PA1 and seckey K1 directly, the values the other tests expect
        // to see in requests.
        WalletUser.setAccount(GsonUtil.newGson().fromJson("{\"payaccount\":\"PA1\",\"seckey\":\"K1\"}", Account.class));
        Bundle b = new Bundle();
        b.putString("amount", "200.00");
        b.putString("accountType", "现金账户");
        // days 1 matches the number in the findNumOfDays reply.
        b.putInt("days", 1);
        ContainerActivity c = AppTest.open(TakeOutCardFragment.class, "余额提现", b);
        Until.request(server, "/user/bank/listbindbankcard");
        return c;
    }

    @Test
    public void aWithdrawalOfAtLeast100GoesToTheChosenBoundCardWithThePassword() {
        ContainerActivity c = openTakeOut();
        assertEquals("T+1日", ((TextView) c.findViewById(R.id.take_out_day_1)).getText().toString());
        EditText amount = (EditText) c.findViewById(R.id.take_out_amount);
        // 50 leaves commit disabled and 200 enables it.
        amount.setText("50");
        assertFalse(c.findViewById(R.id.take_out_commit).isEnabled());
        amount.setText("200");
        assertTrue(c.findViewById(R.id.take_out_commit).isEnabled());
        c.findViewById(R.id.take_out_commit).performClick();
        // The started intent is read before AppTest.next so that its bundle can be checked. days
        // is 1, taken from findNumOfDays.
        Intent next = shadowOf(c).peekNextStartedActivity();
        assertEquals(1, next.getBundleExtra("bundle").getInt("days"));
        ContainerActivity cards = AppTest.next(c, TakeOutCardFragment.class);
        Until.request(server, "/user/bank/listbindbankcard");

        AppTest.row((RecyclerView) cards.findViewById(R.id.recycler_view), 0).performClick();
        Wallet.typePassword(cards);
        // The withdrawal sends 200 formatted as 200.00, the card's banknumber, the area as
        // province and city joined by a hyphen, the day count and the hashed password.
        StandInServer.Request sent = Until.request(server, "/user/account/deposit");
        assertEquals("200.00", sent.param("amount"));
        assertEquals("6222001", sent.param("bankcardid"));
        assertEquals("浙江-杭州", sent.param("area"));
        assertEquals("1", sent.param("numOfDays"));
        assertEquals(Wallet.MD5_111111, sent.param("paypassword"));
        assertEquals("提现申请成功！提现金额将于1个工作日后到账，请您耐心等待。", Until.toast("提现申请成功！提现金额将于1个工作日后到账，请您耐心等待。"));
    }

    @Test
    public void aNewCardNeedsItsHolderBankAndAreaBeforeTheWithdrawal() {
        Wallet.answer(server, "/user/bank/listbankname", "[{\"id\":\"B1\",\"name\":\"建设银行\"}]");
        Wallet.answer(server, "/user/bank/getpaypro", "[{\"id\":\"P1\",\"name\":\"浙江\"}]");
        Wallet.answer(server, "/user/bank/getpaycity", "[{\"id\":\"C1\",\"name\":\"杭州\"}]");
        ContainerActivity cards = openCards();
        // With one bound card, row 1 is the row after it, and it opens the new-card form.
        AppTest.row((RecyclerView) cards.findViewById(R.id.recycler_view), 1).performClick();
        ContainerActivity c = AppTest.next(cards, TakeOutNewCardFragment.class);
        // Submit checks the name first. With name, ID, number and type filled, it next checks the
        // bank.
        c.findViewById(R.id.card_commit).performClick();
        assertEquals("请输入姓名", Until.toast("请输入姓名"));
        ((FormEditsView) c.findViewById(R.id.card_name)).getValueEditText().setText("李四");
        ((FormEditsView) c.findViewById(R.id.card_id)).getValueEditText().setText("330102199001011234");
        ((FormEditsView) c.findViewById(R.id.card_number)).getValueEditText().setText("6227000011112222");
        c.findViewById(R.id.type_private).performClick();
        c.findViewById(R.id.card_commit).performClick();
        assertEquals("请选择卡片所属银行", Until.toast("请选择卡片所属银行"));

        c.findViewById(R.id.card_bank).performClick();
        Intent toBank = shadowOf(c).peekNextStartedActivity();
        ContainerActivity bank = AppTest.next(c, CardBankFragment.class);
        Until.request(server, "/user/bank/listbankname");
        AppTest.row((RecyclerView) bank.findViewById(R.id.recycler_view), 0).performClick();
        // Robolectric doesn't hand a started activity's result back on its own, so the picker's
        // result code and intent are passed to the form through receiveResult.
        shadowOf(c).receiveResult(toBank, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());

        c.findViewById(R.id.card_area).performClick();
        Intent toArea = shadowOf(c).peekNextStartedActivity();
        ContainerActivity area = AppTest.next(c, CardAreaFragment.class);
        Until.request(server, "/user/bank/getpaypro");
        AppTest.row((RecyclerView) area.findViewById(R.id.recycler_view), 0).performClick();
        // The area picker works in two steps on one screen. Choosing province P1 requests its
        // cities with proid P1, and choosing a city then returns both, joined as 浙江-杭州.
        assertEquals("P1", Until.request(server, "/user/bank/getpaycity").param("proid"));
        AppTest.row((RecyclerView) area.findViewById(R.id.recycler_view), 0).performClick();
        shadowOf(c).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("浙江-杭州", ((FormSelectView) c.findViewById(R.id.card_area)).getValue());

        ((FormEditsView) c.findViewById(R.id.card_bank_info)).getValueEditText().setText("西湖支行");
        c.findViewById(R.id.card_commit).performClick();
        Wallet.typePassword(c);
        // For a new card, the withdrawal carries the holder, the bank id from the picker, the card
        // type, the number, the branch and the area.
        StandInServer.Request sent = Until.request(server, "/user/account/deposit");
        assertEquals("李四", sent.param("cardName"));
        assertEquals("B1", sent.param("bankId"));
        assertEquals("1", sent.param("bankType"));
        assertEquals("6227000011112222", sent.param("bankCardNum"));
        assertEquals("西湖支行", sent.param("bankNameAdds"));
        assertEquals("浙江-杭州", sent.param("area"));
    }

    @Test
    public void theHistoryListsWithdrawalsAndFiltersByAccount() {
        Wallet.answer(server, "/user/account/depositlist", "{\"hasNextPage\":false,\"totalCount\":1,\"data\":"
                + "[{\"userbank\":\"工商银行\",\"withdrawType\":\"现金\",\"numOfDays\":1,\"amount\":200,\"state\":\"处理失败\",\"description\":\"卡号错误\"}]}");
        ContainerActivity t = openTakeOut();
        // Wallet.text finds a view by its text, here the history entry on the amount screen.
        Wallet.text(t.getWindow().getDecorView(), "提现记录").performClick();
        ContainerActivity c = AppTest.next(t, TakeOutHistoryFragment.class);
        // The first history load asks for 直播提现 as accountType.
        assertEquals("直播提现", Until.request(server, "/user/account/depositlist").param("accountType"));
        RecyclerView list = ((RefreshableRecyclerView) c.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // A failed record shows its description as the failure reason.
        assertEquals("卡号错误", ((TextView) AppTest.row(list, 0).findViewById(R.id.take_out_failed_reason)).getText().toString());

        Wallet.text(c.getWindow().getDecorView(), "筛选").performClick();
        c.findViewById(R.id.take_out_history_account_shoukuanma).performClick();
        // Time is advanced after the filter is picked, and the test then waits for a request
        // carrying 收款码提现.
        AppTest.run(500);
        assertNotNull(Until.request(server, "/user/account/depositlist", "accountType", "收款码提现"));
    }

    @Test
    public void backingOutOfTheBankPickerKeepsTheNewCardOpen() {
        ContainerActivity cards = openCards();
        AppTest.row((RecyclerView) cards.findViewById(R.id.recycler_view), 1).performClick();
        ContainerActivity c = AppTest.next(cards, TakeOutNewCardFragment.class);
        c.findViewById(R.id.card_bank).performClick();
        Intent toBank = shadowOf(c).peekNextStartedActivity();
        // The intent names the fragment to host under className, which is how the bank picker is
        // identified here.
        assertEquals(CardBankFragment.class.getName(), toBank.getStringExtra("className"));
        // A cancel with no data must leave the form open and must not set result code 21.
        shadowOf(c).receiveResult(toBank, Activity.RESULT_CANCELED, null);
        assertFalse(c.isFinishing());
        assertNotEquals(21, shadowOf(c).getResultCode());
    }
}
