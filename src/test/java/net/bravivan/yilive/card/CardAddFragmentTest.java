/*
 * Tests for activating a shopping card. The add screen requires a 14-digit card number and a
 * 4-digit password, and looks the card up as soon as both are typed. For a named card it then asks
 * for the rest of the holder's name and an SMS code before it sends the activation. setUp logs the
 * wallet in and gives the card bag empty lists, so the bag page can be opened in the first test.
 * Two further tests show that a second quick tap sends one activation and that a server refusal
 * shows up in the error text.
 */
package net.bravivan.yilive.card;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardAddFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        // WalletUser is logged out here and again in tearDown, so wallet state from one test does
        // not reach the next.
        WalletUser.logout();
        server = StandInServer.start();
        Wallet.login(server);
        // The pay-password check answers that a password is already set.
        Wallet.answer(server, "pay.service.example", "/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        // These are empty answers for the bag's three list requests, used when the first test
        // opens CardBagMineFragment.
        server.answer("api.service.example", "/shopIngCard/listShopIngCardInfo", "{\"totalCount\":0,\"data\":[]}");
        server.answer("api.service.example", "/shopIngCard/listShopIngCardOtherInfo", "{\"totalCount\":0,\"data\":[]}");
        server.answer("api.service.example", "/coupon/findCouponForUserList", "[]");
    }

    @After
    public void tearDown() {
        server.close();
        WalletUser.logout();
        AppTest.reset();
    }

    @Test
    public void aNamedCardIsActivatedWithTheRestOfTheHoldersNameAndTheSmsCode() {
        server.answer("api.cardmall.example", "/shopIngCard/getShopIngCard",
                "{\"id\":5,\"valided\":true,\"realName\":\"张\",\"phone\":\"13812345678\"}");
        server.answer("api.cardmall.example", "/shopIngCard/validShopIngCard", "{\"id\":5}");
        ContainerActivity bag = AppTest.open(CardBagMineFragment.class, "", null);
        bag.findViewById(R.id.add_new_card).performClick();
        ContainerActivity c = AppTest.next(bag, CardAddFragment.class);
        c.findViewById(R.id.add_btn).performClick();
        // Pressing add with both fields empty fails the 14 + 4 digit check and shows this toast.
        assertEquals("卡密不正确，请核对14位卡号+4位激活密码！", Until.toast("卡密不正确，请核对14位卡号+4位激活密码！"));

        ((EditText) c.findViewById(R.id.edt_card_code)).setText("12345678901234");
        ((EditText) c.findViewById(R.id.edt_card_psw)).setText("5678");
        // Typing both fields starts the lookup without pressing add. cardNo is the number followed
        // by the password: 12345678901234 + 5678 → 123456789012345678.
        assertEquals("123456789012345678", Until.request(server, "/shopIngCard/getShopIngCard").param("cardNo"));
        // The name check layout appears after the lookup answer (valided true, with realName)
        // arrives, so the test waits for it instead of asserting at once.
        Until.until(View.VISIBLE, () -> c.findViewById(R.id.check_layout).getVisibility());
        // The server's realName, here one character, is shown as the known part of the name, and
        // the holder types the rest.
        assertEquals("张", ((TextView) c.findViewById(R.id.tv_last_name)).getText().toString());
        c.findViewById(R.id.add_btn).performClick();
        // Pressing add while the name part is still empty fails the name check.
        assertEquals("姓名验证不正确！", Until.toast("姓名验证不正确！"));

        ((EditText) c.findViewById(R.id.edt_name)).setText("三");
        ((EditText) c.findViewById(R.id.edt_verify_code)).setText("246810");
        c.findViewById(R.id.add_btn).performClick();
        StandInServer.Request sent = Until.request(server, "/shopIngCard/validShopIngCard");
        // The activation joins the shown part and the typed part into realName, and sends the
        // phone from the lookup reply rather than from user input.
        assertEquals("张三", sent.param("realName"));
        assertEquals("246810", sent.param("code"));
        assertEquals("13812345678", sent.param("phone"));
        assertEquals("购物卡激活成功", Until.toast("购物卡激活成功"));
        // On success the screen closes itself.
        assertTrue(c.isFinishing());
    }

    @Test
    public void aQuickSecondTapOnAddSendsTheActivationOnlyOnce() {
        server.answer("api.cardmall.example", "/shopIngCard/getShopIngCard",
                "{\"id\":5,\"valided\":true,\"realName\":\"张\",\"phone\":\"13812345678\"}");
        server.answer("api.cardmall.example", "/shopIngCard/validShopIngCard", "{\"id\":5}");
        ContainerActivity c = AppTest.open(CardAddFragment.class, "激活新卡", null);
        ((EditText) c.findViewById(R.id.edt_card_code)).setText("12345678901234");
        ((EditText) c.findViewById(R.id.edt_card_psw)).setText("5678");
        Until.until(View.VISIBLE, () -> c.findViewById(R.id.check_layout).getVisibility());
        ((EditText) c.findViewById(R.id.edt_name)).setText("三");
        ((EditText) c.findViewById(R.id.edt_verify_code)).setText("246810");

        // Two clicks back to back with nothing run between them. The count taken from the server's
        // request log below proves that only one activation went out.
        c.findViewById(R.id.add_btn).performClick();
        c.findViewById(R.id.add_btn).performClick();

        assertEquals("购物卡激活成功", Until.toast("购物卡激活成功"));
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/shopIngCard/validShopIngCard")).count());
    }

    @Test
    public void aRefusedCardNumberShowsTheServersReason() {
        // An HTTP 200 whose body carries state 500 and a message is a refusal in the app's
        // response format. Its message ends up in tv_error rather than in a toast.
        server.answerRaw("api.cardmall.example", "/shopIngCard/getShopIngCard", 200,
                "{\"state\":500,\"errcode\":1,\"message\":\"卡号不存在\"}", "Content-Type", "application/json");
        ContainerActivity c = AppTest.open(CardAddFragment.class, "激活新卡", null);
        ((EditText) c.findViewById(R.id.edt_card_code)).setText("12345678901234");
        ((EditText) c.findViewById(R.id.edt_card_psw)).setText("0000");
        // Waits until the lookup has reached the server before reading the error view.
        Until.request(server, "/shopIngCard/getShopIngCard");
        assertEquals("卡号不存在", ((TextView) c.findViewById(R.id.tv_error)).getText().toString());
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_error).getVisibility());
    }
}
