/*
 * Runs a checkout screen for one payment described by a PayInfo read from the fragment arguments.
 * The user picks a method, which is kept in paySign, and can apply a shopping card that lowers
 * realPay. On confirm, getPayOrder runs as a chain of steps that calls itself again after each
 * one: fetch the sign key, validate the card, ask for the password, then hand off to wallet
 * balance, bank card, WeChat H5, friend proxy pay, Alipay or offline remittance. Server-side
 * prepay orders are polled through runnables posted on wxHandler, which also receives the Alipay
 * result Message. Every success path ends in paySuccess(), which reports the result to the host
 * activity, and every failure path ends in payFail().
 */
package net.bravivan.yilive.pay;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.vod.upload.common.utils.StringUtil;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.SoftKeyBoardUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.alipay.ALipayUtils;
import net.bravivan.yilive.alipay.AliPayResult;
import net.bravivan.yilive.card.entity.CardShop;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.dialog.OrderWaitDialog;
import net.bravivan.yilive.dialog.PayVoucherDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.dialog.UnlinePayDialog;
import net.bravivan.yilive.main.mine.setting.BindPhoneFragment;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.order.OrderMangeFragment;
import net.bravivan.yilive.pay.model.PayOrderInfo;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.utils.AllinPayHelper;
import net.bravivan.yilive.utils.ToastUtil;

public class PayFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Comes only from the "payInfo" argument set in init(). Almost every method dereferences it,
     * so the fragment has to be opened through pay() or applyForAgent(), or with an equivalent
     * bundle.
     */
    private PayInfo payInfo;
    private TextView tvRealPay;
    private TextView payConfirm;
    private LinearLayout wxLayout;
    private LinearLayout alipayLayout;
    private LinearLayout balanceLayout;
    private LinearLayout quickLayout;
    private LinearLayout wxDaifuLayout;
    private LinearLayout orderInfoLayout;
    private LinearLayout voucherLayout;
    private ImageView wxIcon;
    private ImageView alipayIcon;
    private ImageView balanceIcon;
    private ImageView quickIcon;
    private ImageView wxDaifuIcon;
    private TextView tv_voucher_tips;
    private View view_tips;
    private View voucher_tips_layout;

    /**
     * Selected method: -1 means nothing is chosen yet, and 0 means the card covers the whole
     * amount with no outside method. Values 1 to 6 are set from the rows in onClick.
     * tempFunction() and unLinePay() also assign it directly.
     */
    private int paySign = -1;
    private TextView tvVoucher;
    /**
     * Amount left after the shopping card is taken off, clamped at 0 in setPayInfo(). It drives
     * the offline row, the 10000 threshold on confirm and isFree().
     */
    private double realPay;
    private LinearLayout unLineLayout;
    private ImageView unLineIcon;
    /**
     * Added to the success broadcast only for order payments.
     */
    private String payFrom;
    /**
     * Used only as the "code" query parameter in payH5Quick(), and only when non-empty.
     */
    private String inviteCode;
    /**
     * Captured once in onCreate() and may be null. paySuccess() skips the broadcast and finish
     * when it is null.
     */
    private ContainerActivity activity;

    /**
     * Opens this fragment in a container activity with request code 18. The caller reads the
     * outcome back with paySuccess(Intent).
     */
    public static void pay(Fragment fragment, PayInfo payInfo, String payFrom) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("payInfo", payInfo);
        bundle.putString("payFrom", payFrom);
        JumpUtil.jumpForResult(fragment, PayFragment.class.getName(), "付款", bundle, 18);
    }

    /**
     * Builds an agent-type PayInfo with a one-element daifu text. Because that text is non-null
     * and the type is not account charge, registerViews() shows the WeChat proxy-pay row.
     */
    public static void applyForAgent(Fragment fragment, double payment, String inviteCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("payInfo", PayInfo.newPayInfo(PayInfo.PAY_TYPE_AGENT).setAmount(payment).setDaifuInfo(new String[]{Utils.getMoneyString(payment) + "元"}));
        bundle.putString("inviteCode", inviteCode);
        JumpUtil.jumpForResult(fragment, PayFragment.class.getName(), "收银台", bundle, 18);
    }

    /**
     * Reads the "paySuccess" extra that paySuccess() puts on the result intent. A null intent
     * counts as not paid.
     */
    public static boolean paySuccess(Intent data) {
        if (data != null) {
            return data.getBooleanExtra("paySuccess", false);
        }
        return false;
    }

    /**
     * Clears the entered password, its sign and the card validation flag. The next confirm
     * therefore validates the card again and asks for the password again.
     */
    private void payFail() {
        payPsw = "";
        payPswSign = "";
        cardChecked = false;
    }

    /**
     * Does nothing for paySign 2, the proxy pay. For order payments, offline remittance (6) opens
     * the purchase order list, while any other method shows the result page and stores the order
     * number in preferences. Only order payments get the action and payFrom on the intent. The
     * intent is broadcast, set as result code 32 and the activity finishes. The two app-level
     * flags are cleared even when activity is null.
     */
    private void paySuccess() {
        // 微信代付不在这里处理支付成功
        if (paySign != 2) {
            Intent intent = new Intent();
            intent.putExtra("paySuccess", true);
            if (activity != null) {
                if (PayInfo.PAY_TYPE_ORDER == payInfo.getPayType()) {
                    if (paySign == 6) {
                        OrderMangeFragment.open(activity, OrderMangeFragment.ORDER_PURCHASE, 0);
                    } else {
                        PayResultFragment.show(activity, 1, payInfo.getOrderNumber());
                        SharedPreferenceUtil.saveStringContent(activity, "orderNumber", payInfo.getOrderNumber());
                    }
                    intent.setAction("net.bravivan.yilive.action_pay_success");
                    intent.putExtra("payFrom", payFrom);
                }
                activity.sendBroadcast(intent);
                activity.setResult(32, intent);
                activity.finish();
            }
            BravivanApp.orderSubmitChangeMine = false;
            BravivanApp.orderSubmitChangeCart = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft input mode is changed before the layout is set, so the keyboard does not open
        // on this screen.
        activity = getContainerActivity();
        if (activity != null) {
            // 修改 activity 的 windowSoftInputMode
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // init() has to run before findViews(), because findViews() ends in registerViews(), which
        // reads payInfo.
        init();
        setContentView(R.layout.fragment_pay);
        findViews();
    }

    @Override
    protected void findViews() {
        orderInfoLayout = (LinearLayout) findView(R.id.pay_order_info);
        voucherLayout = (LinearLayout) findView(R.id.voucher_layout);
        tvVoucher = (TextView) findView(R.id.tv_voucher);
        voucher_tips_layout = findView(R.id.voucher_tips_layout);
        tv_voucher_tips = (TextView) findView(R.id.tv_voucher_tips);
        view_tips = findView(R.id.view_tips);
        wxLayout = (LinearLayout) findView(R.id.wx_pay_layout);
        alipayLayout = (LinearLayout) findView(R.id.alipay_layout);
        balanceLayout = (LinearLayout) findView(R.id.balance_layout);
        quickLayout = (LinearLayout) findView(R.id.quick_layout);
        wxDaifuLayout = (LinearLayout) findView(R.id.wx_daifu_layout);
        unLineLayout = (LinearLayout) findView(R.id.un_line_layout);
        wxIcon = (ImageView) findView(R.id.wx_pay_select);
        alipayIcon = (ImageView) findView(R.id.alipay_select);
        balanceIcon = (ImageView) findView(R.id.balance_select);
        quickIcon = (ImageView) findView(R.id.quick_select);
        wxDaifuIcon = (ImageView) findView(R.id.wx_daifu_select);
        unLineIcon = (ImageView) findView(R.id.un_line_select);
        tvRealPay = (TextView) findView(R.id.tv_real_pay);
        payConfirm = (TextView) findView(R.id.pay_confirm);
        // Listeners are wired only after every view field has been looked up, since
        // registerViews() may call performClick() on the Alipay row.
        registerViews();
    }

    @Override
    protected void registerViews() {
        wxLayout.setOnClickListener(this);
        quickLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        // Only order payments show the order number and the Alipay row. The card row appears only
        // when fictitious is 0.
        if (PayInfo.PAY_TYPE_ORDER == payInfo.getPayType()) {
            orderInfoLayout.setVisibility(View.VISIBLE);
            String orderNumber = "订单编号：" + payInfo.getOrderNumber();
            TextView tvOrderInfo = (TextView) findView(R.id.pay_order_info_text);
            tvOrderInfo.setText(orderNumber);
            // 如果是商品订单就显示支付宝支付方式，非虚拟商品再显示购物卡抵扣
            alipayLayout.setVisibility(View.VISIBLE);
            alipayLayout.setOnClickListener(this);
            if (0 == payInfo.getFictitious()) {
                voucherLayout.setVisibility(View.VISIBLE);
                voucherLayout.setOnClickListener(this);
            } else {
                // 虚拟商品未选择支付方式时默认选中支付宝支付
                if (-1 == paySign) {
                    alipayLayout.performClick();
                }
            }
        }
        // 有代付信息并且支付类型不是22就显示微信代付
        if (null != payInfo.getDaifuInfo() && PayInfo.PAY_TYPE_ACCOUNT_CHARGE != payInfo.getPayType()) {
            wxDaifuLayout.setVisibility(View.VISIBLE);
            wxDaifuLayout.setOnClickListener(this);
        }
        // realPay starts at the full amount and drops only when a card is applied through
        // setPayInfo().
        realPay = payInfo.getAmount();
        unLineLayoutSwitch(realPay);
        ((TextView) findView(R.id.pay_amount)).setText(Utils.getRMBMoneyString(payInfo.getAmount()));
        ((TextView) findView(R.id.pay_hint)).setText(Html.fromHtml(getResources().getString(R.string.pay_hint)));
        tvRealPay.setText(Utils.getRMBMoneyString(realPay));
        payConfirm.setOnClickListener(this);
    }

    /**
     * The listener is cleared first so that a hidden row cannot fire. The row shows only for order
     * payments of at least 10000. For example, an amount of 12000 with a 3000 card gives a realPay
     * of 9000, so the row is hidden.
     */
    private void unLineLayoutSwitch(double realPay) {
        unLineLayout.setOnClickListener(null);
        if (realPay >= 1000 * 10 && payInfo.getPayType() == PayInfo.PAY_TYPE_ORDER) {
            unLineLayout.setVisibility(View.VISIBLE);
            unLineLayout.setOnClickListener(this);
        } else {
            unLineLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AllinPayHelper.requestCode == requestCode) {
            if (AllinPayHelper.isPaySuccess(data)) {
                paySuccess();
            } else {
                ToastUtil.show("支付失败");
                payFail();
            }
        }
        if (requestCode == 544) {
            hideLoading();
            wxHandler.post(wxRunnable);
        }
        if (18 == requestCode && 19 == resultCode) {
            paySuccess();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // login() also fetches the wallet balance when it succeeds. Shopping cards are looked up
        // only for physical order payments.
        login();
        if (PayInfo.PAY_TYPE_ORDER == payInfo.getPayType() && 0 == payInfo.getFictitious()) {
            getCardCount();
        }
    }

    Application bravivanApp = BravivanApp.getInstance();
    /**
     * Created with the application context when the fragment is constructed, and never added to
     * this fragment's layout. It only loads the H5 payment page in the background for payWxH5()
     * and payWxH5Old().
     */
    WebView webView = new WebView(BravivanApp.getInstance());

    @Override
    public void onDestroy() {
        // Drops both pending polling runnables, so no poll callback runs after the fragment is
        // destroyed.
        wxHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    Handler wxHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            switch (resultStatus) {
                case "9000":
                    Toast.makeText(getContext(), "支付成功!", Toast.LENGTH_SHORT).show();
                    paySuccess();
                    break;
                // These two statuses only show a toast and do not call payFail(), so the password
                // and card state are kept.
                case "8000":
                case "6004":
                    Toast.makeText(getContext(), "正在处理中...", Toast.LENGTH_SHORT).show();
                    break;
                case "6001":
                    // 该笔订单支付取消
                    payFail();
                    Toast.makeText(getContext(), "已取消支付!", Toast.LENGTH_SHORT).show();
                    break;
                case "6002":
                    // 网络连接出错
                    payFail();
                    Toast.makeText(getContext(), "网络连接出错!", Toast.LENGTH_SHORT).show();
                    break;
                case "4000":
                    // 订单支付失败
                    payFail();
                    Toast.makeText(getContext(), "订单支付失败!", Toast.LENGTH_SHORT).show();
                    break;
                case "5000":
                    // 重复请求
                    payFail();
                    Toast.makeText(getContext(), "重复请求!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    payFail();
                    Toast.makeText(getContext(), "支付失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Guards the page-finished hook so that clickH5Pay() runs once per confirm. onClick resets it
     * to 1 when WeChat pay (1) is confirmed.
     */
    int h5ClickCount = 1;

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The WeChat deep link is opened as an external ACTION_VIEW intent with request code
            // 544, and returning true stops the WebView from loading it. Every other URL goes to
            // the default handling.
            if (url.startsWith("weixin://wap/")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivityForResult(intent, 544);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        //webView页面加载完毕以后回调
        @Override
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        public void onPageFinished(WebView view, String url) {
            //通过webView执行clickH5Pay()方法
            if (h5ClickCount == 1) {
                // Incremented before evaluating the script, so any later page loads or redirects
                // in the same flow do not trigger the script again.
                h5ClickCount++;
                view.evaluateJavascript("javascript:clickH5Pay()", null);
            }
        }
    };

    /**
     * A missing key leaves its field null. payFrom and inviteCode may stay null, but payInfo is
     * required later.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("payInfo")) {
                payInfo = bundle.getParcelable("payInfo");
            }
            if (bundle.containsKey("inviteCode")) {
                inviteCode = bundle.getString("inviteCode");
            }
            if (bundle.containsKey("payFrom")) {
                payFrom = bundle.getString("payFrom");
            }
        }
    }

    /**
     * Returns early when the sign is unchanged, leaving the icons as they are. Otherwise it clears
     * all six icons and marks the one given. A null icon, used for paySign 0, leaves no row
     * marked. The confirm button reads differently only for the offline row.
     */
    private void selectPayType(ImageView iconView, int paySign) {
        if (this.paySign != paySign) {
            this.paySign = paySign;
            wxIcon.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
            alipayIcon.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
            balanceIcon.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
            quickIcon.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
            wxDaifuIcon.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
            unLineIcon.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
            if (iconView != null) {
                iconView.setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30);
            }
            payConfirm.setText(unLineIcon.equals(iconView) ? "查看支付方法" : "确认支付"); // 查看支付方法  确认支付
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_pay_layout: // 微信支付
                selectPayType(wxIcon, 1);
                break;
            case R.id.alipay_layout: // 支付宝支付
                selectPayType(alipayIcon, 3);
                break;
            case R.id.balance_layout: // 钱包余额
                // Compares the amount minus the card value with the wallet balance loaded by
                // getBalance(). For example, an amount of 100 with a 30 card and a wallet of 60
                // gives 70 > 60, so a toast shows and the selection stays unchanged.
                if (payInfo.getAmount() - voucherInfo.getBalance() > WalletUser.getBalance().getAmount()) {
                    ToastUtil.show("钱袋子“现金账户”余额不足，请及时充值！");
                    return;
                }
                selectPayType(balanceIcon, 4);
                break;
            case R.id.quick_layout: // 银行卡支付
                selectPayType(quickIcon, 5);
                break;
            case R.id.wx_daifu_layout: // 微信代付
                selectPayType(wxDaifuIcon, 2);
                break;
            case R.id.un_line_layout: // 线下汇款
                selectPayType(unLineIcon, 6);
                break;
            case R.id.voucher_layout: // 购物卡
                // A null card from the dialog means the card was removed, so everything resets. A
                // chosen card is first checked by the server in apply mode, and setPayInfo() runs
                // only if that check passes.
                PayVoucherDialog.newInstance(payInfo.getOrderNumber(), voucherInfo, new PayVoucherDialog.VoucherListener() {
                    @Override
                    public void getVoucher(CardShop shopCard) {
                        if (shopCard != null) {
                            cardCheck(shopCard, false);
                        } else {
                            restPayInfo();
                        }
                    }
                }).show(getFragmentManager(), null);
                break;
            case R.id.pay_confirm:
                if (1 == paySign) {
                    h5ClickCount = 1;
                }
                // The dialog shows the full amount because offline remittance does not use the
                // card. The positive callback goes ahead with the remittance, and the negative one
                // leaves the user on this screen to pick another method.
                if (voucherInfo.getBalance() > 0 && paySign == 6) { // 线下支付不支持购物卡抵扣，先提示
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("线下支付不支持购物卡抵扣。选择继续，线下实付金额为<font color='#E6231B'>" + Utils.getRMBMoneyString(payInfo.getAmount()) + "</font>", "继续支付", "其他支付方式");
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                            unLinePay();
                        }

                        @Override
                        public void clickNegativeButton() {
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                    return;
                }
                // The same warning for friend proxy pay. Continuing goes into getPayOrder(), which
                // still validates the card and may ask for the password before reaching
                // checkWX(2).
                if (voucherInfo.getBalance() > 0 && paySign == 2) { // 微信代付不支持购物卡抵扣，先提示
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("朋友代付不支持购物卡抵扣。选择继续，朋友代付金额为<font color='#E6231B'>" + Utils.getRMBMoneyString(payInfo.getAmount()) + "</font>", "继续支付", "其他支付方式");
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                            getPayOrder();
                        }

                        @Override
                        public void clickNegativeButton() {
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                    return;
                }
                // 弹出是否使用线下汇款
                if (realPay >= 1000 * 10) {
                    UnlinePayDialog.newInstance(new UnlinePayDialog.UnlineListener() {

                        @Override
                        public void getState(boolean isUnline) {
                            if (isUnline) { // 选择了线下付款，直接更新订单状态为线下支付
                                // Repeats the card warning when remittance is chosen here. The
                                // return only leaves the listener, so unLinePay() then runs from
                                // the dialog's positive button.
                                if (voucherInfo.getBalance() > 0) { // 线下支付不支持购物卡抵扣，先提示
                                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("线下支付不支持购物卡抵扣。选择继续，线下实付金额为<font color='#E6231B'>" + Utils.getRMBMoneyString(payInfo.getAmount()) + "</font>", "继续支付", "其他支付方式");
                                    dialog.setOperator(new TwoButtonDialog.Operator() {
                                        @Override
                                        public void clickPositiveButton() {
                                            unLinePay();
                                        }

                                        @Override
                                        public void clickNegativeButton() {
                                        }
                                    });
                                    dialog.show(getFragmentManager(), null);
                                    return;
                                }
                                unLinePay();
                            } else {
                                getPayOrder();
                            }
                        }
                    }, paySign).show(getFragmentManager(), null);
                } else {
                    getPayOrder();
                }
                break;
        }
    }

    /**
     * Drops the card. realPay goes back to the full amount, the offline row is recomputed and the
     * "card available" tips return. tempFunction() then reselects a method that is valid for the
     * new amount.
     */
    private void restPayInfo() {
        realPay = payInfo.getAmount();
        unLineLayoutSwitch(realPay);
        voucherInfo = new CardShop();
        tvVoucher.setText("");
        tvRealPay.setText(Utils.getRMBMoneyString(realPay));
        voucher_tips_layout.setVisibility(View.VISIBLE);
        tempFunction();
    }

    /**
     * Takes the card off and clamps at zero. The reduction shown is the smaller of the amount and
     * the card value. For example, 100 with a 30 card shows -30 and a realPay of 70, while 100
     * with a 150 card shows -100 and a realPay of 0.
     */
    private void setPayInfo(CardShop shopCard) {
        voucherInfo = shopCard;
        realPay = payInfo.getAmount() - voucherInfo.getBalance();
        realPay = realPay > 0 ? realPay : 0;
        String reduce = "-" + Utils.getRMBMoneyString(payInfo.getAmount() >= voucherInfo.getBalance() ? voucherInfo.getBalance() : payInfo.getAmount());
        tvVoucher.setText(reduce);
        unLineLayoutSwitch(realPay);
        tvRealPay.setText(Utils.getRMBMoneyString(realPay));
        voucher_tips_layout.setVisibility(View.GONE);
        tempFunction();
    }

    /**
     * Keeps the selection consistent after realPay changes. When free, offline becomes Alipay, and
     * "none" becomes 0. paySign is assigned before selectPayType(), so that call sees no change
     * and leaves the icons untouched. When not free, none, offline and 0 all become Alipay. The
     * first performClick() sets paySign to 3, so the later checks no longer match.
     */
    private void tempFunction() {
        if (isFree()) {
            if (6 == paySign) {  // 线下支付改成支付宝支付
                alipayLayout.performClick();
                payConfirm.setText("确认支付");
            } else {
                if (-1 == paySign) {
                    paySign = 0;
                }
                selectPayType(null, paySign);
            }
        } else {
            // 如果未选择支付方式，就默认选中支付宝支付
            if (-1 == paySign) {
                alipayLayout.performClick();
            }
            // 如果已经选择线下支付，则修改成默认支付宝支付
            if (6 == paySign) {
                alipayLayout.performClick();
            }
            // 全额抵扣时的默认方式改成支付宝支付
            if (paySign == 0) {
                alipayLayout.performClick();
            }
        }
    }

    /**
     * Exact comparison. setPayInfo() clamps negative results to exactly 0, so a card that covers
     * the amount makes this true.
     */
    private boolean isFree() {
        return realPay == 0;
    }

    /**
     * Set only after a successful check-only validation, and cleared by payFail(). Without it,
     * getPayOrder() would validate the card on every pass.
     */
    private boolean cardChecked = false;

    /**
     * Has two modes. With isCheckOnly true it is the confirm-time validation, which marks the card
     * checked and continues getPayOrder(). With false it applies the card to the screen. A failed
     * request or a rejection removes the card in both modes.
     */
    private void cardCheck(final CardShop shopCard, final boolean isCheckOnly) {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://api.shop.example/shopIngCard/validShopIngCardPay")
                .addParameter("shopIngCardId", shopCard.getId() + "")
                .addParameter("orderNumbers", payInfo.getOrderNumber());
        request(requestBuilder, new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                restPayInfo();
                ToastUtil.show(t.getMessage());
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    if (isCheckOnly) {
                        cardChecked = true;
                        getPayOrder();
                    } else {
                        setPayInfo(shopCard);
                    }
                } else {
                    restPayInfo();
                    ToastUtil.show(response.getMessage());
                }
            }

        });
    }

    // 线下支付，修改订单支付方式为线下支付
    private void unLinePay() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://api.shop.example/directOrder/updateOrderUnderline")
                .addParameter("orderNumber", payInfo.getOrderNumber());
        request(requestBuilder, new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                payFail();
                ToastUtil.show("订单生成失败");
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    Toast.makeText(getContext(), "请尽快完成线下汇款，超过48小时订单将关闭。", Toast.LENGTH_LONG).show();
                    // paySign is set to 6 before paySuccess(), so the success path opens the
                    // purchase order list instead of the result page.
                    paySign = 6;
                    paySuccess();
                } else {
                    payFail();
                    ToastUtil.show(response.getMessage());
                }
            }

        });
    }


    /**
     * The password and its sign are filled by the password dialogs, sent with every wallet-side
     * payment request and cleared by payFail(). A non-empty sign means the password step is
     * already done.
     */
    private String payPsw = "";
    private String payPswSign = "";

    /**
     * Called again after each async step fills in what it needed. For example, for an order with
     * no sign key, a 30 card and Alipay, it fetches the key, then validates the card, then asks
     * for the password with type 1, and then calls getAliPayOrder(). Each step returns right after
     * starting its request, so only one step is in flight at a time.
     */
    private void getPayOrder() {
        // 商品订单没有签名key时先获取签名key
        if (PayInfo.PAY_TYPE_ORDER == payInfo.getPayType() && StringUtil.isEmpty(payInfo.getSignKey())) {
            getPaySignKey();
            return;
        }
        // 所有支付，有购物卡需要先判断是否符合条件
        if (voucherInfo.getBalance() > 0 && !cardChecked) {
            cardCheck(voucherInfo, true);
            return;
        }
        // 有购物卡抵扣且以下支付方式还没有输入密码时，先输入密码
        if (voucherInfo.getBalance() > 0
                && (paySign == 1 || paySign == 3 || paySign == 4 || paySign == 0 || (paySign == 5 && isFree()))
                && TextUtils.isEmpty(payPswSign)) {
            // WeChat and Alipay pass type 1 to the new password dialog, and every other method
            // passes 0. Its callback gives both the password and the sign, which satisfies the
            // check on the next pass.
            int payType = (paySign == 1 || paySign == 3) ? 1 : 0;
            hideLoading();
            PasswordDialog.inputPasswordNew(payType, new PasswordDialog.CallbackNew() {

                @Override
                public void onFinishInput(String psw, String pswSign) {
                    payPsw = psw;
                    payPswSign = pswSign;
                    getPayOrder();
                }
            }).show(getFragmentManager(), null);
            return;
        }
        hideLoading();
        // 按选择的支付方式支付
        switch (paySign) {
            // 钱包支付
            case 4:
            case 0:
                // A sign already obtained in the card step is reused. Otherwise the older dialog
                // collects only the password, leaving the sign empty, before payBalanceNew() runs.
                if (TextUtils.isEmpty(payPswSign)) {
                    PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {

                        @Override
                        public void onFinishInput(String psw) {
                            payPsw = psw;
                            payBalanceNew();
                        }
                    });
                } else {
                    payBalanceNew();
                }
                break;
            case 5: // 快捷支付（全额抵扣则直接支付，否则先检查支付密码状态）
                if (isFree()) {
                    payQuick();
                } else {
                    checkPwdState();
                }
                break;
            case 2: // 微信代付
                checkWX(2);
                break;
            case 1: // 微信支付
                checkWX(1);
                break;
            case 3: // 支付宝支付
                getAliPayOrder();
                break;

            default:
                break;
        }
    }

    // 获取用户信息
    private void getUserInfo() {
        UserInfoUtil.getUserInfo(getBaseActivity(), new RequestListener() {

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    AppUser.setUserInfo(response.convertDataToObject(User.class));
                    if (TextUtils.isEmpty(AppUser.getUser().getPhone())) { // 未绑定手机号码，提示绑定手机号码
                        final TwoButtonDialog dialog = TwoButtonDialog.newInstance("请先绑定手机号", "取消", "确定");
                        dialog.setOperator(new TwoButtonDialog.Operator() {

                            @Override
                            public void clickPositiveButton() {

                            }

                            @Override
                            public void clickNegativeButton() {
                                if (activity != null) {
                                    BindPhoneFragment.show(getContext(), 1);
                                }
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    } else {
                        payH5Quick();
                    }
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }
        });
    }

    // 快捷支付
    private void payQuick() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.wallet.example/api/pay/allinpayYSB/merchantQuickPayment").useCookie("https://pay.wallet.example")
                .addParameter("orderNumberAndTypes", payInfo.getOrderNumberAndTypes())
                .addParameter("amount", Utils.getMoneyString(payInfo.getAmount()))
                .addParameter("pwdSign", payPswSign)
                .addParameter("paypwd", payPsw)
                .addParameter("signKey", payInfo.getSignKey())
                .addParameter("discountId", voucherInfo.getId() + "");
        request(requestBuilder, new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("付款成功");
                    paySuccess();
                } else {
                    ToastUtil.show(response.getMsg());
                    payFail();
                }
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("付款失败");
                payFail();
            }

        });
    }

    // 登录验证
    private void login() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.wallet.example/api/user/login")
                .saveCookie("https://pay.wallet.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn());
        request(requestBuilder, new QDZRequestListener() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) { // 登录成功，获取钱包余额
                    WalletUser.setAccount(response.convert(Account.class));
                    getBalance();
                }
            }

            @Override
            public void onFail(Throwable t) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    // 获取钱包余额
    private void getBalance() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.wallet.example/user/bank/search/accountbalance")
                .useCookie("https://pay.wallet.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey());
        request(requestBuilder, new QDZRequestListener() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    if (PayInfo.PAY_TYPE_ORDER == payInfo.getPayType()) {
                        balanceLayout.setVisibility(View.VISIBLE);
                    }
                    WalletUser.setBalance(response.convert(Balance.class));
                    String balanceStr = "账号余额：" + Utils.getRMBMoneyString(WalletUser.getBalance().getAmount());
                    ((TextView) findView(R.id.balance_amount)).setText(balanceStr);
                }
            }

            @Override
            public void onFail(Throwable t) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    // 从钱包中付款
    private void payBalanceNew() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/pay/livePackagePay")
                .useCookie("https://pay.wallet.example")
                .addParameter("orderNumber", payInfo.getOrderNumber())
                .addParameter("pwdSign", payPswSign)
                .addParameter("paypwd", payPsw)
                .addParameter("amount", Utils.getMoneyString(payInfo.getAmount()))
                .addParameter("signKey", payInfo.getSignKey())
                .addParameter("discountId", voucherInfo.getId() + "");
        request(requestBuilder, new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    JsonObject jsonObject = response.getDatabody().getAsJsonObject();
                    if (jsonObject.get("state").getAsString().equalsIgnoreCase("ok")) {
                        ToastUtil.show("付款成功");
                        paySuccess();
                    } else {
                        ToastUtil.show(response.getDatabody().getAsJsonObject().get("message").getAsString());
                        payFail();
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                    payFail();
                }
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("付款失败");
                payFail();
            }
        });
    }


    // 银行卡支付(公众号支付)
    private void payH5Quick() {
        String orderNumberAndTypes = payInfo.getOrderNumberAndTypes();
        try {
            orderNumberAndTypes = Utils.encodeURL(orderNumberAndTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://pay.wallet.example/weixin/payInfo.html?orderNumberAndTypes=" + orderNumberAndTypes +
                "&amount=" + Utils.getMoneyString(payInfo.getAmount()) + "&isStore=4" +
                "&sn=" + AppUser.getSn();
        if (!TextUtils.isEmpty(inviteCode)) {
            url += "&code=" + inviteCode;
        }
        if (!TextUtils.isEmpty(payInfo.getAddress())) {
            url += "&address=" + payInfo.getAddress();
        }
        if (!TextUtils.isEmpty(payInfo.getMobile())) {
            url += "&mobile=" + payInfo.getMobile();
        }
        if (!TextUtils.isEmpty(payInfo.getNumber())) {
            url += "&number=" + payInfo.getNumber();
        }
        WebViewFragment.openUrl(getContext(), "银行卡支付", url, false);
    }

    private void checkWX(final int isDaifu) {
        // Needs the WeChat package to be installed, otherwise only a notice dialog shows. Order
        // payments go through the polled prepay in getWxH5Order(), while other types use
        // payWxH5Old(). Proxy pay shows a dialog chosen by pay type, and any other type does
        // nothing.
        if (Utils.isInstalled(getActivity(), "com.tencent.mm")) {
            if (1 == isDaifu) {
                if (PayInfo.PAY_TYPE_ORDER == payInfo.getPayType()) {
                    getWxH5Order();
                } else {
                    payWxH5Old();
                }
            } else if (2 == isDaifu) {
                switch (payInfo.getPayType()) {
                    case PayInfo.PAY_TYPE_ACCOUNT_CHARGE:
                        DaifuDialog.newInstance(ChargeRedDaifuInfoView.class, payInfo).show(getFragmentManager(), null);
                        break;
                    case PayInfo.PAY_TYPE_AGENT:
                        DaifuDialog.newInstance(AgentDaifuInfoView.class, payInfo).show(getFragmentManager(), null);
                        break;
                    case PayInfo.PAY_TYPE_ORDER:
                        DaifuDialog.newInstance(OrderDaifuInfoView.class, payInfo).show(getFragmentManager(), null);
                        break;
                    case PayInfo.PAY_TYPE_CHARGE:
                        DaifuDialog.newInstance(ChargeDaifuInfoView.class, payInfo).show(getFragmentManager(), null);
                        break;
                }
            }
        } else {
            OneButtonDialog.newInstance("您还没有安装微信，请先下载微信客户端", "确定").show(getFragmentManager(), null);
        }
    }

    /**
     * Set from the prepay result or the unified order response, and read by wxRunnable to poll the
     * H5 payment state.
     */
    private String wxReqNumber;

    /**
     * On success the response carries the messageId that payOrderRunnable polls. When the card
     * covers everything, nothing remains to pay in WeChat, so it succeeds at once. If the app's
     * own package lookup throws, the appName parameter is left out.
     */
    private void getWxH5Order() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.wallet.example/api/H5/addLiveOrderPrePay")
                .useCookie("https://pay.wallet.example")
                .addParameter("orderNumber", payInfo.getOrderNumber())
                .addParameter("amount", Utils.getMoneyString(payInfo.getAmount()))
                .addParameter("packageName", bravivanApp.getPackageName())
                .addParameter("signKey", payInfo.getSignKey())
                .addParameter("pwdSign", payPswSign)
                .addParameter("paypwd", payPsw)
                .addParameter("payUserNumber", AppUser.getUser().getNumber())
                .addParameter("discountId", voucherInfo.getId() + "")
                .addParameter("equipMentType", "Android");
        try {
            PackageManager pm = bravivanApp.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(bravivanApp.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            String appName = bravivanApp.getResources().getString(labelRes);
            requestBuilder.addParameter("appName", appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        request(requestBuilder, new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    if (isFree()) {  // 全额抵扣
                        paySuccess();
                    } else {
                        messageId = response.convert(String.class);
                        openWaitDialog();
                    }
                } else {
                    ToastUtil.show("支付失败");
                    payFail();
                }
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("支付失败");
                payFail();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void payWxH5(PayOrderInfo orderInfo) {
        showLoading();
        String url = orderInfo.getH5Url() + "?wxPayUrl=" + orderInfo.getWxPayUrl();
        wxReqNumber = orderInfo.getReqNumber();
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //设置缓存模式
        webView.loadUrl(url);
    }

    /**
     * Uses the same prepay-then-poll pattern as getWxH5Order(), with an empty returnUrl. A free
     * order completes here without opening Alipay.
     */
    private void getAliPayOrder() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.wallet.example/api/alipay/trade/app/pay")
                .useCookie("https://pay.wallet.example")
                .addParameter("orderNumber", payInfo.getOrderNumber())
                .addParameter("amount", Utils.getMoneyString(payInfo.getAmount()))
                .addParameter("returnUrl", "")
                .addParameter("pwdSign", payPswSign)
                .addParameter("paypwd", payPsw)
                .addParameter("discountId", voucherInfo.getId() + "")
                .addParameter("signKey", payInfo.getSignKey());
        request(requestBuilder, new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    if (isFree()) {  // 全额抵扣
                        paySuccess();
                    } else {
                        messageId = response.convert(String.class);
                        openWaitDialog();
                    }
                } else {
                    ToastUtil.show("支付失败");
                    payFail();
                }
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("支付失败");
                payFail();
            }
        });
    }

    //获取生成的订单信息
    private OrderWaitDialog waitDialog;
    /**
     * The id returned by the prepay request. payOrderRunnable sends it on every poll.
     */
    private String messageId;
    /**
     * Polls once per second until the state is "ok" or "error". On "ok" the order data goes to the
     * WeChat H5 page or to the Alipay SDK, which reports back to wxHandler. Any other paySign only
     * dismisses the dialog. A non-success response or a request failure stops the polling.
     */
    Runnable payOrderRunnable = new Runnable() {

        @Override
        public void run() {
            RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.wallet.example/api/jedisUtils/getPrePayResult").addParameter("messageId", messageId);
            request(requestBuilder, new QDZRequestListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Response response) {
                    if (response.isSuccess()) {
                        PayOrderInfo orderInfo = response.convert(PayOrderInfo.class);
                        switch (orderInfo.getState()) {
                            case "ok":
                                hideDialog();
                                wxHandler.removeCallbacks(payOrderRunnable);
                                if (paySign == 1) {
                                    payWxH5(orderInfo);
                                } else if (paySign == 3) {
                                    if (null == activity) {
                                        return;
                                    }
                                    new ALipayUtils.ALiPayBuilder().build().toALiPay(activity, wxHandler, orderInfo.getData());
                                }
                                break;
                            case "error":
                                hideDialog();
                                wxHandler.removeCallbacks(payOrderRunnable);
                                ToastUtil.show(orderInfo.getMessage());
                                payFail();
                                break;
                            default:
                                wxHandler.postDelayed(payOrderRunnable, 1000);
                                break;
                        }
                    } else {
                        hideDialog();
                        wxHandler.removeCallbacks(payOrderRunnable);
                        ToastUtil.show(response.getMsg());
                        payFail();
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    hideDialog();
                    payFail();
                    ToastUtil.show(t.getMessage());
                    wxHandler.removeCallbacks(payOrderRunnable);
                }

            });
        }

    };
    /**
     * Polls every 2 seconds while tradeState is USERPAYING, while the response is not a success,
     * or after a request failure. It stops on payState SUCCESS, PAYERROR or NOTPAY. Any other
     * tradeState value schedules nothing further.
     */
    Runnable wxRunnable = new Runnable() {

        @Override
        public void run() {
            RequestBuilder builder = RequestBuilder.post().url("https://pay.wallet.example/api/H5/checkPayH5State").addParameter("reqNumber", wxReqNumber);
            request(builder, new QDZRequestListener() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(Response response) {
                    if (response.isSuccess()) {
                        JsonObject jsonObject = response.getDatabody().getAsJsonObject();
                        if (jsonObject.get("payState").getAsString().equals("SUCCESS")) {
                            hideLoading();
                            wxHandler.removeCallbacks(wxRunnable);
                            paySuccess();
                        } else {
                            if (jsonObject.get("tradeState").getAsString().equals("PAYERROR")) {
                                hideLoading();
                                ToastUtil.show(jsonObject.get("payMsg").getAsString());
                                payFail();
                                wxHandler.removeCallbacks(wxRunnable);
                            } else if (jsonObject.get("tradeState").getAsString().equals("USERPAYING")) {
                                wxHandler.postDelayed(wxRunnable, 2000);
                            } else if (jsonObject.get("tradeState").getAsString().equals("NOTPAY")) {
                                payFail();
                                ToastUtil.show("取消支付");
                                ContainerActivity activity = getContainerActivity();
                                if (activity != null) {
                                    SoftKeyBoardUtils.closeSoftInput(activity);
                                }
                                hideLoading();
                            }
                        }
                    } else {
                        wxHandler.postDelayed(wxRunnable, 2000);
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    ToastUtil.show(t.getMessage());
                    wxHandler.postDelayed(wxRunnable, 2000);
                }


            });
        }

    };

    /**
     * The first poll runs after 100 ms. The dialog's submit callback removes the pending poll and
     * calls this method again, starting a fresh poll with a new dialog. Close opens the purchase
     * order list and finishes the activity.
     */
    private void openWaitDialog() {
        wxHandler.postDelayed(payOrderRunnable, 100);
        waitDialog = OrderWaitDialog.newInstance(2, new OrderWaitDialog.OrderListener() {

            @Override
            public void subMit(int checkResId) {
                hideDialog();
                wxHandler.removeCallbacks(payOrderRunnable);
                openWaitDialog();
            }

            @Override
            public void close(int checkResId) {
                OrderMangeFragment.open(getContext(), OrderMangeFragment.ORDER_PURCHASE, 0);
                if (null != activity) {
                    activity.finish();
                }
            }
        });
        waitDialog.show(getFragmentManager(), null);
    }

    /**
     * Safe to call before any wait dialog exists, because it checks for null first.
     */
    private void hideDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    // 获取签名
    private void getPaySignKey() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://api.shop.example/directOrder/findSignKey")
                .addParameter("orderNumber", payInfo.getOrderNumber());
        request(requestBuilder, new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("支付失败");
                payFail();
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                if (response.isSuccess()) {
                    payInfo.setSignKey(response.convertDataToObject(String.class));
                    getPayOrder();
                } else {
                    hideLoading();
                    ToastUtil.show(response.getMessage());
                    payFail();
                }
            }

        });
    }

    /**
     * Used for non-order WeChat payments. The unified order response already contains the H5 and
     * WeChat URLs, so no messageId polling happens. The loading indicator stays on until the
     * return from WeChat.
     */
    private void payWxH5Old() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/api/H5/unifiedOrder")
                .useCookie("https://pay.wallet.example")
                .addParameter("business", "circleOpenStore")
                .addParameter("equipMentType", "Android")
                .addParameter("orderNumberAndTypes", payInfo.getOrderNumberAndTypes())
                .addParameter("amount", Utils.getMoneyString(payInfo.getAmount()));
        builder.addParameter("packageName", bravivanApp.getPackageName());
        try {
            PackageManager pm = bravivanApp.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(bravivanApp.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            String appName = bravivanApp.getResources().getString(labelRes);
            builder.addParameter("appName", appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        request(builder, new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    JsonObject orderJObject = response.getDatabody().getAsJsonObject();
                    String url = orderJObject.get("h5Url").getAsString() + "?wxPayUrl=" + orderJObject.get("wxPayUrl").getAsString();
                    wxReqNumber = orderJObject.get("reqNumber").getAsString();
                    webView.setWebViewClient(webViewClient);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //设置缓存模式
                    webView.loadUrl(url);
                } else {
                    hideLoading();
                    ToastUtil.show("支付失败");
                    payFail();
                }
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("付款失败");
                payFail();
            }

        });
    }

    /**
     * Never null. It starts as a fresh CardShop and is replaced only by setPayInfo() and
     * restPayInfo(). Its id is sent as discountId by every payment request that carries one, and
     * its balance gates the card checks.
     */
    private CardShop voucherInfo = new CardShop();

    // 获取购物卡数目
    private void getCardCount() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://api.shop.example/shopIngCard/listCheckstandCardInfo").addParameter("orderNumbers", payInfo.getOrderNumber());
        request(requestBuilder, new RequestListener() {

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                if (response.isSuccess()) {
                    List<CardShop> list = response.convertDataToList(CardShop.class);
                    if (list.size() > 0) {
                        view_tips.setVisibility(View.VISIBLE);
                        tv_voucher_tips.setText("有购物卡可抵扣");
                        setPayInfo(list.get(0));
                    } else {
                        tv_voucher_tips.setText("没有购物卡可抵扣");
                        view_tips.setVisibility(View.GONE);
                    }
                } else {
                    tv_voucher_tips.setText("没有购物卡可抵扣");
                    view_tips.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable t) {
                tv_voucher_tips.setText("没有购物卡可抵扣");
                view_tips.setVisibility(View.GONE);
                ToastUtil.show(t.getMessage());
            }
        });
    }


    //--------------检查是否已设置支付密码，未设置时提示去设置
    private void checkPwdState() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.wallet.example/user/account/isAreadySetPayPwd").useCookie("https://pay.wallet.example");
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    JsonObject orderJObject = response.getDatabody().getAsJsonObject();
                    String isSet = orderJObject.get("isSet").getAsString();
                    if ("yes".equals(isSet)) {
                        getUserInfo();
                    } else {
                        final TwoButtonDialog dialog = TwoButtonDialog.newInstance("为了验证支付安全，您需要设置平台支付密码！", "取消", "去设置");
                        dialog.setCancelable(false);
                        dialog.setOperator(new TwoButtonDialog.Operator() {

                            @Override
                            public void clickPositiveButton() {
                            }

                            @Override
                            public void clickNegativeButton() {
                                JumpUtil.jump(getActivity(), SetPayPwdFragment.class.getName(), "设置支付密码");
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show(t.getMessage());
            }
        });
    }

}
