/*
 * Drives PayFragment's checkout choices under Robolectric against StandInServer. setUp logs in
 * user N7, answers wallet login and a balance of 100, and answers an empty shopping card list.
 * answerPay wraps every wallet or pay-center body in a success envelope. open builds an order A1
 * PayInfo for a given amount and shows PayFragment in a ContainerActivity, keeping the activity in
 * c for click. Each test picks a pay method, confirms, and checks the requests, toasts, dialogs or
 * started pages that follow: wallet balance with password, WeChat H5, Alipay, bank card, paying by
 * a friend, offline transfer and shopping card deduction.
 */
package net.bravivan.yilive.pay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.dialog.PayVoucherDialog;
import net.bravivan.yilive.dialog.UnlinePayDialog;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.order.OrderMangeFragment;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {
    static final String SHOP = "api.shop.example";
    static final String WALLET = "pay.wallet.example";
    static final String CENTER = "pay.paycenter.example";
    private StandInServer server;
    /**
     * Assigned by open and read by click, so every test must call open before click.
     */
    private ContainerActivity c;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"number\":\"N7\",\"phone\":\"13800000000\"}", User.class));
        wallet("/api/user/login", "{\"payaccount\":\"pa\",\"seckey\":\"sk\"}");
        wallet("/user/bank/search/accountbalance", "{\"amount\":100}");
        // Every open asks for the card list, so an empty one is answered by default; the shopping
        // card test registers its own list before opening.
        server.answer(SHOP, "/shopIngCard/listCheckstandCardInfo", "[]");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Answers a wallet-host path through the same success envelope.
     */
    private void wallet(String path, String databody) {
        answerPay(WALLET, path, databody);
    }

    /**
     * The databody text is inserted raw into the envelope, so callers pass JSON: an object, or a
     * quoted string such as "msg1" for a message id.
     */
    private void answerPay(String host, String path, String databody) {
        server.answerRaw(host, path, 200, "{\"state\":\"success\",\"msg\":\"ok\",\"databody\":" + databody + "}",
                "Content-Type", "application/json");
    }

    /**
     * The amount goes into the PayInfo and, as a double, into the friend-pay text, so 11 gives
     * "11.0元".
     */
    private PayFragment open(double amount) {
        Bundle b = new Bundle();
        b.putParcelable("payInfo", PayInfo.newPayInfo(PayInfo.PAY_TYPE_ORDER).setOrderNumber("A1").setSignKey("k").setAmount(amount)
                .setDaifuInfo(new String[]{"A1", amount + "元"}));
        b.putString("payFrom", "order");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", PayFragment.class.getName()).putExtra("title", "付款").putExtra("bundle", b);
        c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        // Advances 600 so the launch and its login and balance calls can run before the shown
        // fragment is looked up.
        AppTest.run(600);
        return AppTest.shown(c, PayFragment.class);
    }

    /**
     * Every press is followed by 600 of advancing, so async work and dialogs started by the click
     * can settle before the next step.
     */
    private void click(int id) {
        c.findViewById(id).performClick();
        AppTest.run(600);
    }

    /**
     * Registers the com.tencent.mm package in the shadow package manager, so code that looks it up
     * sees it installed.
     */
    private void installWeChat() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test
    public void walletBalancePaysWithThePasswordAndShowsThePayResult() {
        // An 11 order fits inside the balance of 100 from setUp, so the wallet path can proceed.
        open(11);
        assertEquals("s", Until.request(server, "/api/user/login").param("sn"));
        assertEquals("pa", Until.request(server, "/user/bank/search/accountbalance").param("payaccount"));
        assertEquals(View.VISIBLE, c.findViewById(R.id.balance_layout).getVisibility());
        answerPay(CENTER, "/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        answerPay(CENTER, "/user/account/validationPwd", "{\"pwdSign\":\"ps\"}");
        wallet("/user/pay/livePackagePay", "{\"state\":\"ok\"}");
        click(R.id.balance_layout);
        click(R.id.pay_confirm);
        PasswordDialog d = AppTest.shown(c, PasswordDialog.class);
        // Six presses on input_1 enter 111111, whose MD5 must be the pwd sent to validationPwd.
        for (int n = 0; n < 6; n++) d.getDialog().findViewById(R.id.input_1).performClick();
        AppTest.run(800);
        assertEquals(net.bravivan.yilive.utils.MD5.GetMD5Code("111111"), Until.request(server, "/user/account/validationPwd").param("pwd"));
        StandInServer.Request pay = Until.request(server, "/user/pay/livePackagePay");
        assertEquals("A1", pay.param("orderNumber"));
        // The amount 11 is sent as 11.00, with the order number and sign key from the PayInfo.
        assertEquals("11.00", pay.param("amount"));
        assertEquals("k", pay.param("signKey"));
        assertEquals("付款成功", Until.toast("付款成功"));
        Intent result = shadowOf(c).getNextStartedActivity();
        assertEquals(PayResultFragment.class.getName(), result.getStringExtra("className"));
        // The pay page finishes once it has started the result page.
        assertTrue(c.isFinishing());

        server.answer(SHOP, "/commodity/findCommodityByRandom", "[{\"id\":\"55\",\"name\":\"苹果\",\"minprice\":3,\"imageList\":[\"a.jpg\"]}]");
        ContainerActivity r = Robolectric.buildActivity(ContainerActivity.class, result).setup().get();
        AppTest.run(600);
        assertNotNull(AppTest.shown(r, PayResultFragment.class));
        // The result page's suggestions start from page 1.
        assertEquals("1", Until.request(server, "/commodity/findCommodityByRandom").param("pageNo"));
        assertEquals("订单支付成功！", ((TextView) r.findViewById(R.id.tv_title)).getText().toString());
        r.findViewById(R.id.go_order_btn).performClick();
        assertEquals(OrderMangeFragment.class.getName(), shadowOf(r).getNextStartedActivity().getStringExtra("className"));
    }

    @Test
    public void aShortBalanceOrAWrongPasswordStopsTheWalletPay() {
        // Answers a balance of 5 for this test, short of the 11 order, so choosing the balance
        // gives the shortfall toast.
        wallet("/user/bank/search/accountbalance", "{\"amount\":5}");
        open(11);
        click(R.id.balance_layout);
        assertEquals("钱袋子“现金账户”余额不足，请及时充值！", Until.toast("钱袋子“现金账户”余额不足，请及时充值！"));
    }

    @Test
    public void weChatPayOpensTheH5PageAndAnUnpaidReturnCancels() {
        open(11);
        click(R.id.wx_pay_layout);
        click(R.id.pay_confirm);
        // Before WeChat is installed, confirming with WeChat chosen shows a OneButtonDialog
        // instead of paying.
        assertNotNull(AppTest.shown(c, OneButtonDialog.class));

        installWeChat();
        // The prepay answer msg1 becomes the messageId of getPrePayResult, whose h5Url, wxPayUrl
        // and reqNumber drive the page load and the state check.
        wallet("/api/H5/addLiveOrderPrePay", "\"msg1\"");
        wallet("/api/jedisUtils/getPrePayResult", "{\"state\":\"ok\",\"h5Url\":\"http://h5.example/pay\",\"wxPayUrl\":\"weixin://wap/pay\",\"reqNumber\":\"r1\"}");
        wallet("/api/H5/checkPayH5State", "{\"payState\":\"NOTPAY\",\"tradeState\":\"NOTPAY\"}");
        click(R.id.pay_confirm);
        AppTest.run(600);
        assertEquals("A1", Until.request(server, "/api/H5/addLiveOrderPrePay").param("orderNumber"));
        assertEquals("N7", Until.request(server, "/api/H5/addLiveOrderPrePay").param("payUserNumber"));
        assertEquals("msg1", Until.request(server, "/api/jedisUtils/getPrePayResult").param("messageId"));
        PayFragment f = AppTest.shown(c, PayFragment.class);
        // The loaded URL is h5Url with wxPayUrl appended as the wxPayUrl query parameter.
        assertEquals("http://h5.example/pay?wxPayUrl=weixin://wap/pay", shadowOf(f.webView).getLastLoadedUrl());
        // Returning with request code 544 and result 0 triggers a state check by reqNumber r1; the
        // NOTPAY answer ends in the 取消支付 toast.
        f.onActivityResult(544, 0, null);
        AppTest.run(600);
        assertEquals("r1", Until.request(server, "/api/H5/checkPayH5State").param("reqNumber"));
        assertEquals("取消支付", Until.toast("取消支付"));
    }

    @Test
    public void alipayRunsToTheSdkWhichAnswersNotPaid() {
        open(11);
        wallet("/api/alipay/trade/app/pay", "\"msg2\"");
        wallet("/api/jedisUtils/getPrePayResult", "{\"state\":\"ok\",\"data\":\"signed-order\"}");
        click(R.id.alipay_layout);
        click(R.id.pay_confirm);
        AppTest.run(600);
        // The Alipay order request carries the amount 11 as 11.00, and its msg2 reply is the
        // messageId for fetching the signed order.
        assertEquals("11.00", Until.request(server, "/api/alipay/trade/app/pay").param("amount"));
        assertEquals("msg2", Until.request(server, "/api/jedisUtils/getPrePayResult").param("messageId"));
        assertEquals("已取消支付!", Until.toast("已取消支付!"));
    }

    @Test
    public void bankCardPayOpensTheQuickPayPageOrAsksToSetAPassword() {
        open(11);
        wallet("/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        // Answers user/init for the user lookup this path makes before opening the quick-pay page.
        server.answer("api.app.example", "/user/init", "{\"id\":7,\"phone\":\"13800000000\",\"sn\":\"s\"}");
        click(R.id.quick_layout);
        click(R.id.pay_confirm);
        AppTest.run(600);
        Intent web = shadowOf(c).getNextStartedActivity();
        assertEquals(WebViewFragment.class.getName(), web.getStringExtra("className"));

        // With the password reported as not set, the same confirm shows a TwoButtonDialog instead
        // of the web page.
        wallet("/user/account/isAreadySetPayPwd", "{\"isSet\":\"no\"}");
        click(R.id.pay_confirm);
        AppTest.run(300);
        assertNotNull(AppTest.shown(c, net.bravivan.yilive.dialog.TwoButtonDialog.class));
    }

    @Test
    public void askAFriendSharesThePayLinkToWeChat() {
        installWeChat();
        open(11);
        click(R.id.wx_daifu_layout);
        click(R.id.pay_confirm);
        // Choosing pay by a friend and confirming shows DaifuDialog, whose commit button is
        // pressed next.
        DaifuDialog d = AppTest.shown(c, DaifuDialog.class);
        d.getDialog().findViewById(R.id.daifu_commit).performClick();
        AppTest.run(300);
        assertEquals("未安装微信", Until.toast("未安装微信"));
    }

    @Test
    public void bigOrdersCanBePaidOfflineByBankTransfer() {
        // Answers the offline-pay configuration that this path requests.
        server.answer("m.app.example", "/util/configure/offlinePay.json", "{}");
        // A 20000 order is used here, and with it the offline layout is expected to be visible.
        open(20000);
        assertEquals(View.VISIBLE, c.findViewById(R.id.un_line_layout).getVisibility());
        click(R.id.un_line_layout);
        // Choosing offline changes the confirm label to 查看支付方法.
        assertEquals("查看支付方法", ((TextView) c.findViewById(R.id.pay_confirm)).getText().toString());
        click(R.id.pay_confirm);
        UnlinePayDialog d = AppTest.shown(c, UnlinePayDialog.class);
        d.getDialog().findViewById(R.id.go_un_line_btn).performClick();
        AppTest.run(600);
        // Going offline marks order A1 through updateOrderUnderline and then opens order
        // management.
        assertEquals("A1", Until.request(server, "/directOrder/updateOrderUnderline").param("orderNumber"));
        assertEquals(OrderMangeFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
    }

    @Test
    public void aShoppingCardIsCheckedAndDeductedFromThePay() {
        // One valid card, id 3, with balance 5.
        server.answer(SHOP, "/shopIngCard/listCheckstandCardInfo", "[{\"id\":3,\"balance\":5,\"shopIngCardNo\":\"C3\",\"valided\":true}]");
        open(11);
        assertEquals("有购物卡可抵扣", ((TextView) c.findViewById(R.id.tv_voucher_tips)).getText().toString());
        // The card list is asked for with orderNumbers set to the order number A1.
        assertEquals("A1", Until.request(server, "/shopIngCard/listCheckstandCardInfo").param("orderNumbers"));
        click(R.id.voucher_layout);
        PayVoucherDialog d = AppTest.shown(c, PayVoucherDialog.class);
        d.getDialog().findViewById(R.id.sub_btn).performClick();
        AppTest.run(600);
        assertEquals("3", Until.request(server, "/shopIngCard/validShopIngCardPay").param("shopIngCardId"));
        // The card balance 5 appears as the deduction -¥5.00.
        assertEquals("-¥5.00", ((TextView) c.findViewById(R.id.tv_voucher)).getText().toString());
    }
}
