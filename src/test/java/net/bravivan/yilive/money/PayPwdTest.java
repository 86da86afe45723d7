/*
 * Covers three pay-password flows: setting it the first time, changing it from the manage screen,
 * and recovering it from a withdrawal's password dialog. Each test fills the form a little at a
 * time and presses submit between steps, so the toasts show the order in which the screen
 * validates. The final submit is then checked for the parameters it sends. Each form screen sends
 * a request to /api/user/login as it opens, and the tests wait for it before typing.
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Setting, changing and recovering the wallet pay password (SetPayPwd, PwdManage → ChangePayPwd, FindPayPwd). */
@RunWith(RobolectricTestRunner.class)
public class PayPwdTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        WalletUser.logout();
        server = StandInServer.start();
        Wallet.login(server);
        // The SMS reply's message comes back as a toast. The update and find replies are empty
        // objects, and with these the screens still report success.
        Wallet.answer(server, "/user/account/sendSmsCode", "{\"message\":\"验证码已发送\"}");
        Wallet.answer(server, "/user/account/updateAccountPayPwd", "{}");
        Wallet.answer(server, "/user/account/findAccountPayPwd", "{}");
    }

    @After
    public void tearDown() {
        server.close();
        WalletUser.logout();
        AppTest.reset();
    }

    /**
     * The view found by id must be an EditText, or the cast fails.
     */
    private static void type(ContainerActivity c, int id, String text) {
        ((EditText) c.findViewById(id)).setText(text);
    }

    /** Opened from 钱袋子 with no password set (the path is in BusinessHomeFragmentTest). */
    @Test
    public void settingThePasswordSendsTheCodeToTheWalletPhoneAndChecksEachField() {
        Wallet.answer(server, "/user/account/setAccountPayPwd", "{\"state\":\"ok\"}");
        ContainerActivity c = AppTest.open(SetPayPwdFragment.class, "设置支付密码", null);
        // After this request the phone field holds the wallet phone and is disabled, so the code
        // goes only to that number.
        Until.request(server, "/api/user/login");
        EditText phone = (EditText) c.findViewById(R.id.change_pwd_phone);
        assertEquals("13800000000", phone.getText().toString());
        assertFalse(phone.isEnabled());
        c.findViewById(R.id.change_pwd_sms_get).performClick();
        StandInServer.Request sms = Until.request(server, "/user/account/sendSmsCode");
        assertEquals("13800000000", sms.param("mobile"));
        // The SMS request carries the wallet seckey K1 along with the phone.
        assertEquals("K1", sms.param("seckey"));
        assertEquals("验证码已发送", Until.toast("验证码已发送"));

        // Validation order seen here: an empty ID card first, then a code that is too short (123
        // fails, 123456 passes), then unequal passwords.
        c.findViewById(R.id.set_password_confirm).performClick();
        assertEquals("身份证号码不能为空！", Until.toast("身份证号码不能为空！"));
        type(c, R.id.find_pwd_idcard, "330102199001011234");
        type(c, R.id.change_pwd_sms, "123");
        c.findViewById(R.id.set_password_confirm).performClick();
        assertEquals("请输入您收到的验证码", Until.toast("请输入您收到的验证码"));
        type(c, R.id.change_pwd_sms, "123456");
        type(c, R.id.set_password_pwd_value, "654321");
        type(c, R.id.set_password_pwd_confirm_value, "654320");
        c.findViewById(R.id.set_password_confirm).performClick();
        assertEquals("两次输入的支付密码不相同", Until.toast("两次输入的支付密码不相同"));
        type(c, R.id.set_password_pwd_confirm_value, "654321");
        c.findViewById(R.id.set_password_confirm).performClick();
        // The new password is sent as typed, not hashed, together with the ID card, the code and
        // the phone.
        StandInServer.Request set = Until.request(server, "/user/account/setAccountPayPwd");
        assertEquals("330102199001011234", set.param("idCard"));
        assertEquals("654321", set.param("pwd"));
        assertEquals("123456", set.param("code"));
        assertEquals("13800000000", set.param("mobile"));
        assertEquals("设置支付密码成功", Until.toast("设置支付密码成功"));
    }

    /** 钱袋子 → 支付密码 opens PwdManageFragment once a password is set (BusinessHomeFragmentTest). */
    @Test
    public void changingThePasswordSendsTheOldOneHashedWithTheNewOne() {
        ContainerActivity manage = AppTest.open(PwdManageFragment.class, "支付密码", null);
        manage.findViewById(R.id.pwd_manage_change).performClick();
        ContainerActivity c = AppTest.next(manage, ChangePayPwdFragment.class);
        Until.request(server, "/api/user/login");
        type(c, R.id.find_pwd_idcard, "330102199001011234");
        type(c, R.id.change_pwd_sms, "123456");
        // The ID card and code are filled but the old password is empty, so that is the error
        // shown.
        c.findViewById(R.id.change_pwd_commit).performClick();
        assertEquals("旧支付密码不能为空", Until.toast("旧支付密码不能为空"));
        ((TextView) c.findViewById(R.id.change_pwd_old_value)).setText("111111");
        type(c, R.id.change_pwd_new_value, "222222");
        type(c, R.id.change_pwd_new_confirm_value, "222222");
        c.findViewById(R.id.change_pwd_commit).performClick();
        // Only the old password is hashed, as Wallet.MD5_111111 for 111111. The new one goes
        // plain, with the seckey.
        StandInServer.Request sent = Until.request(server, "/user/account/updateAccountPayPwd");
        assertEquals(Wallet.MD5_111111, sent.param("oldPwd"));
        assertEquals("222222", sent.param("newPwd"));
        assertEquals("K1", sent.param("seckey"));
        assertEquals("修改支付密码成功，请使用新支付密码进行交易", Until.toast("修改支付密码成功，请使用新支付密码进行交易"));
    }

    /** The password dialog of a withdrawal (TakeOutFragmentTest reaches it) → 忘记密码. */
    @Test
    public void aForgottenPasswordIsRecoveredFromThePasswordDialog() {
        Wallet.acceptPassword(server);
        Wallet.answer(server, "/user/bank/listbindbankcard", "[{\"banknumber\":\"6222001\",\"bank\":{\"name\":\"工商银行\"}}]");
        Bundle b = new Bundle();
        b.putString("amount", "200.00");
        b.putString("accountType", "现金账户");
        // The bundle gives the amount and account type but no days, unlike openCards in
        // TakeOutFragmentTest.
        ContainerActivity cards = AppTest.open(TakeOutCardFragment.class, "余额提现", b);
        Until.request(server, "/user/bank/listbindbankcard");
        AppTest.row((RecyclerView) cards.findViewById(R.id.recycler_view), 0).performClick();
        // Tapping a card opens the password dialog. Time is advanced so the dialog is showing
        // before its forgot link is pressed.
        AppTest.run(300);
        AppTest.shown(cards, PasswordDialog.class).getDialog().findViewById(R.id.pay_pwd_forget).performClick();
        ContainerActivity c = AppTest.next(cards, FindPayPwdFragment.class);
        Until.request(server, "/api/user/login");
        type(c, R.id.find_pwd_idcard, "330102199001011234");
        type(c, R.id.change_pwd_sms, "123456");
        type(c, R.id.find_pwd_new_value, "333333");
        type(c, R.id.find_pwd_new_confirm_value, "333334");
        c.findViewById(R.id.find_pwd_commit).performClick();
        assertEquals("两次输入的新支付密码不相同", Until.toast("两次输入的新支付密码不相同"));
        type(c, R.id.find_pwd_new_confirm_value, "333333");
        c.findViewById(R.id.find_pwd_commit).performClick();
        // Recovery sends the new password plain, with the code and the ID card.
        StandInServer.Request sent = Until.request(server, "/user/account/findAccountPayPwd");
        assertEquals("333333", sent.param("pwd"));
        assertEquals("123456", sent.param("code"));
        assertEquals("330102199001011234", sent.param("idCard"));
        assertEquals("找回支付密码成功，请使用新支付密码进行交易", Until.toast("找回支付密码成功，请使用新支付密码进行交易"));
    }
}
