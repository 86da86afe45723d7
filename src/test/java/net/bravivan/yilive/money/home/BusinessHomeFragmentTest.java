/*
 * Checks the wallet home screen, reached through the main activity's mine tab, against a
 * StandInServer that answers in the pay server's envelope via the Wallet helpers. Each test starts
 * from a reset AppTest state, with no wallet login and a logged-in user whose wallet login returns
 * account PA1 with key K1. The tests then check the requests the screen sends and where its
 * password and help entries lead. Teardown closes the server and repeats both resets, so no login
 * carries into the next test.
 */
package net.bravivan.yilive.money.home;

import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialogWithRemind;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.money.PwdManageFragment;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.money.Wallet;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.school.problem.ProblemColumnFragment;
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
public class BusinessHomeFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        // The wallet login is cleared before each test, so the screen has to perform its own login
        // request instead of reusing one from an earlier test.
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

    /**
     * The mine tab is tapped and given time before the money entry is tapped, because that entry
     * belongs to the mine tab's view.
     */
    private ContainerActivity openWallet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        // Intents recorded so far are dropped, so AppTest.next sees only what the money entry
        // starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.money_layout).performClick();
        return AppTest.next(main, BusinessHomeFragment.class);
    }

    @Test
    public void theWalletLogsInWithTheUsersSnAndShowsTheBalanceThenSendsAnUnsetPasswordToSetIt() {
        Wallet.answer(server, "/user/bank/search/accountbalance", "{\"amount\":123.45}");
        Wallet.answer(server, "/user/account/isAreadySetPayPwd", "{\"isSet\":\"no\"}");
        ContainerActivity c = openWallet();
        assertNotNull(AppTest.shown(c, BusinessHomeFragment.class));
        // Waiting for the password check first means the login and balance requests checked below
        // have already been sent.
        Until.request(server, "/user/account/isAreadySetPayPwd");
        StandInServer.Request login = Until.request(server, "/api/user/login");
        // The login must carry the store flag 4 and the user's sn, which Wallet.login set to "s".
        assertEquals("4", login.param("isStore"));
        assertEquals("s", login.param("sn"));
        StandInServer.Request balance = Until.request(server, "/user/bank/search/accountbalance");
        assertEquals("PA1", balance.param("payaccount"));
        assertEquals("K1", balance.param("seckey"));
        // The balance request replays the session cookie JSESSIONID=w1 that Wallet.answerRaw sets
        // on every answer, including the login answer.
        assertEquals("JSESSIONID=w1", balance.headers.get("cookie"));
        assertEquals("123.45", ((TextView) c.findViewById(R.id.cash_total_content)).getText().toString());

        // Because the password check answered isSet "no", the password entry leads to the screen
        // for setting a password.
        c.findViewById(R.id.money_pwd).performClick();
        AppTest.next(c, SetPayPwdFragment.class);
    }

    @Test
    public void aSetPasswordLeadsToItsManagementAndHelpOpensTheWalletColumn() {
        Wallet.answer(server, "/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        ContainerActivity c = openWallet();
        Until.request(server, "/user/account/isAreadySetPayPwd");
        c.findViewById(R.id.money_pwd).performClick();
        AppTest.next(c, PwdManageFragment.class);

        // The help column list is served on a different host and is registered before the tap, so
        // the column screen finds its data.
        server.answer("api.live.example", "/question/Pocketbook", "[{\"id\":3,\"name\":\"钱包子\"}]");
        c.findViewById(R.id.container_navigation_bar_yxt).performClick();
        AppTest.run(400);
        TwoButtonDialogWithRemind dialog = AppTest.shown(c, TwoButtonDialogWithRemind.class);
        dialog.getDialog().findViewById(R.id.dialog_negative_button).performClick();
        AppTest.next(c, ProblemColumnFragment.class);
    }

    @Test
    public void aRefusedWalletLoginShowsItsMessage() {
        // A state of "fail" with a null databody makes the screen show the server's msg as a toast
        // instead of loading the wallet.
        Wallet.answerRaw(server, Wallet.HOST, "/api/user/login", "fail", "账户异常", "null");
        openWallet();
        Until.request(server, "/api/user/login");
        assertEquals("账户异常", Until.toast("账户异常"));
    }
}
