/*
 * Follows the bank-card path from the cash account into one card's manage screen and through
 * unbinding it. setUp registers replies up front for the password flag, an empty trade list, one
 * bound card and the unbind call. Each of the three screens is reached with AppTest.next from the
 * one before. The test ends by checking that the manage screen sets its result and finishes.
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCardFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        WalletUser.logout();
        server = StandInServer.start();
        Wallet.login(server);
        Wallet.answer(server, "/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        Wallet.answer(server, "/user/bank/unbindbankcard", "{}");
        Wallet.answer(server, "/user/bank/search/subaccountlist", "{\"hasNextPage\":false,\"totalCount\":0,\"data\":[]}");
        Wallet.answer(server, "/user/bank/listbindbankcard", "[{\"banknumber\":\"6222001\",\"cardType\":\"储蓄卡\",\"bank\":{\"name\":\"工商银行\"}}]");
    }

    @After
    public void tearDown() {
        server.close();
        WalletUser.logout();
        AppTest.reset();
    }

    @Test
    public void theBankRowListsBoundCardsAndACardIsUnboundAfterConfirming() {
        Bundle b = new Bundle();
        b.putString("accountType", "现金账户");
        // The account screen is opened directly with accountType in its bundle, not through the
        // wallet home.
        ContainerActivity account = AppTest.open(AccountFragment.class, "现金账户", b);
        Until.request(server, "/user/account/isAreadySetPayPwd");
        account.findViewById(R.id.cash_bank_layout).performClick();
        ContainerActivity cards = AppTest.next(account, MyCardFragment.class);
        Until.request(server, "/user/bank/listbindbankcard");
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.my_card_list);
        // The number is masked: of 6222001, only the trailing 001 stays visible.
        assertEquals("**** **** **** 001", ((TextView) AppTest.row(list, 0).findViewById(R.id.card_number)).getText().toString());

        AppTest.row(list, 0).performClick();
        ContainerActivity manage = AppTest.next(cards, MyCardManageFragment.class);
        assertEquals("工商银行", ((TextView) manage.findViewById(R.id.card_bank)).getText().toString());
        manage.findViewById(R.id.card_delete).performClick();
        // Time is advanced so the confirm dialog is showing before the test looks it up.
        AppTest.run(300);
        AppTest.shown(manage, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_positive_button).performClick();
        // Confirming sends the card's banknumber as bankid. The manage screen then sets result
        // code 19 and finishes.
        assertEquals("6222001", Until.request(server, "/user/bank/unbindbankcard").param("bankid"));
        assertEquals("解绑成功", Until.toast("解绑成功"));
        assertEquals(19, shadowOf(manage).getResultCode());
        assertTrue(manage.isFinishing());
    }
}
