/*
 * Shows the store-opening fees and runs a WeChat H5 payment for their total. init reads the usage
 * fee and the deposit from the current user's circle info and logs into the payment service,
 * saving its cookie. findViews shows each fee row only when it is positive and computes
 * totalMoney, which payWxH5 later sends. A tap on the pay button creates an order, loads the
 * returned page in a WebView that is never attached to the layout, clicks its pay button by script
 * and hands the weixin link to the system. When that activity returns, wxRunnable polls the order
 * state every two seconds until it settles.
 */
package net.bravivan.yilive.circle;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSuccessFragment extends BaseNotifyFragment implements View.OnClickListener {

    public static void openSubmitSuccessPay(Context context) {
        JumpUtil.jump(context, SubmitSuccessFragment.class.getName(), "开店线上缴费");
    }

    /**
     * These stay 0 when there is no user or circle info, which hides both rows and makes the total
     * 0.
     */
    private double depositMoney;
    private double useMoney;
    private double totalMoney;

    private TextView wxPay;
    /**
     * Order number from the unified order response. The status poll sends it, so it must be set
     * before the first poll.
     */
    private String wxReqNumber;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for request 544 starts polling, because the outcome is read from the
        // server rather than from the returned intent. The loading shown by the order request is
        // hidden here, and the poll shows its own.
        if (requestCode == 544) {
            hideLoading();
            wxHandler.post(wxRunnable);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_submit_success);

        init();
        findViews();
        registerViews();
    }

    @Override
    public void onDestroy() {
        // Drops pending polls so none runs after the fragment is gone.
        wxHandler.removeCallbacks(wxRunnable);
        super.onDestroy();
    }

    private void init() {
        User user = AppUser.getUser();
        if (user != null) {
            User.CircleInfo circleInfo = user.getCircleInfo();
            if (circleInfo != null) {
                depositMoney = circleInfo.getCashDeposit();
                useMoney = circleInfo.getUseFee();
            }
        }

        // Login runs before any view is set up. Its saved cookie is what payWxH5 later sends with
        // useCookie.
        loginZFSys();
    }

    @Override
    protected void findViews() {
        LinearLayout useLayout = (LinearLayout) findView(R.id.use_layout);
        TextView useTextView = (TextView) findView(R.id.use_money);
        // A fee of 0 or below hides its row, but the total still adds both values. For example,
        // fee 0 and deposit 500 give a total of 500 with only the deposit row shown.
        if (useMoney <= 0) {
            useLayout.setVisibility(View.GONE);
        } else {
            useLayout.setVisibility(View.VISIBLE);
            useTextView.setText(Utils.getRMBMoneyString(useMoney));
        }

        LinearLayout depositLayout = (LinearLayout) findView(R.id.deposit_layout);
        TextView depositTextView = (TextView) findView(R.id.deposit_money);
        if (depositMoney <= 0) {
            depositLayout.setVisibility(View.GONE);
        } else {
            depositLayout.setVisibility(View.VISIBLE);
            depositTextView.setText(Utils.getRMBMoneyString(depositMoney));
        }

        TextView totalMoneyView = (TextView) findView(R.id.total_money);
        totalMoney = useMoney + depositMoney;
        totalMoneyView.setText(Utils.getRMBMoneyString(totalMoney));
        wxPay = (TextView) findView(R.id.wx_pay);
    }

    @Override
    protected void registerViews() {
        findView(R.id.open_store_agreement_layout).setOnClickListener(this);
        wxPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_store_agreement_layout:
                // The current time in the query makes the URL differ on each open.
                WebViewFragment.openUrl(getContext(), "平台收费标准", String.format("http://m.example/component/forApp/enterAgreement.html?timeStamp=%s&comeFrom=android", System.currentTimeMillis()), false);
                break;

            case R.id.wx_pay:
                payForWXH5();
                break;
        }
    }

    /**
     * Posts the session sn to the payment host and stores the returned account only on a
     * successful response. A failure just clears loading.
     */
    private void loginZFSys() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.example/api/user/login")
                .saveCookie("https://pay.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn());
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    Account account = response.convert(Account.class);
                    WalletUser.setAccount(account);
                }
                hideLoading();
            }
        });
    }

    // 微信支付
    private void payForWXH5() {
        boolean hasInstallWeixin = Utils.isInstalled(getContext(), "com.tencent.mm");
        if (hasInstallWeixin) {
            // Reset so the script click in onPageFinished fires once for this new order page.
            pageFinishCount = 1;
            payWxH5();
        } else {
            hideLoading();
            OneButtonDialog.newInstance("您还没有安装微信，请先下载微信客户端", "确定")
                    .show(getFragmentManager(), null);
        }
    }

    private void payWxH5() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.example/api/H5/unifiedOrder")
                .useCookie("https://pay.example")
                .addParameter("business", "circleOpenStore")
                .addParameter("equipMentType", "Android")
                .addParameter("orderNumberAndTypes", PayInfo.newPayInfo(PayInfo.PAY_TYPE_STORE).getOrderNumberAndTypes())
                .addParameter("amount", Utils.getMoneyString(totalMoney));

        // appName is the label resource of this app's own package. If the package lookup fails,
        // the parameter is left out and the request still goes ahead.
        builder.addParameter("packageName", bravivanApp.getPackageName());
        try {
            builder.addParameter("appName", bravivanApp.getResources().getString(bravivanApp.getPackageManager().getPackageInfo(bravivanApp.getPackageName(), 0).applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
                // The button stays disabled while an order is outstanding. It is re-enabled on
                // failure or on a later NOTPAY state.
                wxPay.setEnabled(false);
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                wxPay.setEnabled(true);
                ToastUtil.show("付款失败");
            }

            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    JsonObject databody = response.getDatabody().getAsJsonObject();
                    String h5Url = databody.get("h5Url").getAsString();
                    String wxPayUrl = databody.get("wxPayUrl").getAsString();
                    // wxPayUrl is appended as the only query parameter, so the page URL is
                    // expected to carry no query of its own. Loading is left showing on success,
                    // and onActivityResult hides it after WeChat returns.
                    h5Url = h5Url + "?wxPayUrl=" + wxPayUrl;
                    wxReqNumber = databody.get("reqNumber").getAsString();
                    webView.setWebViewClient(webViewClient);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.loadUrl(h5Url);
                } else {
                    hideLoading();
                    wxPay.setEnabled(true);
                    ToastUtil.show("支付失败");
                }
            }
        });
    }

    int pageFinishCount = 1;
    Application bravivanApp = BravivanApp.getInstance();
    /**
     * Built with the application context and never added to a layout, so the payment page runs off
     * screen.
     */
    WebView webView = new WebView(BravivanApp.getInstance());
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The system opens the weixin wap link under request 544. Returning true stops the
            // WebView from loading it itself.
            if (url.startsWith("weixin://wap/")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, 544);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @RequiresApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onPageFinished(WebView view, String url) {
            // A page can finish more than once per order. The counter makes the pay click run only
            // on the first finish, and payForWXH5 resets it. evaluateJavascript needs API 19.
            if (pageFinishCount == 1) {
                pageFinishCount++;
                view.evaluateJavascript("javascript:clickH5Pay()", null);
            }
        }
    };

    Handler wxHandler = new Handler();
    /**
     * Performs one status check. Each outcome either posts this runnable again after 2000 ms or
     * ends polling.
     */
    Runnable wxRunnable = new Runnable() {
        @Override
        public void run() {
            RequestBuilder builder = RequestBuilder.post()
                    .url("https://pay.example/api/H5/checkPayH5State")
                    .addParameter("reqNumber", wxReqNumber);

            request(builder, new QDZRequestListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFail(Throwable e) {
                    // Once the fragment is detached, the chain stops here with no further post.
                    if (getActivity() == null) {
                        return;
                    }
                    ToastUtil.show(e.getMessage());
                    // Request failures keep polling.
                    wxHandler.postDelayed(wxRunnable, 2000);
                }

                @Override
                public void onSuccess(Response response) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccess()) {
                        try {
                            JSONObject dataBody = new JSONObject(response.getDatabody().toString());
                            // payState SUCCESS ends polling and leaves the page. Otherwise
                            // tradeState decides: USERPAYING polls again, NOTPAY re-enables the
                            // button and stops, and PAYERROR shows payMsg and stops. Any other
                            // value also stops, since no post is made.
                            if (dataBody.optString("payState").equals("SUCCESS")) {
                                hideLoading();
                                wxHandler.removeCallbacks(wxRunnable);
                                paySuccess();
                            } else {
                                switch (dataBody.optString("tradeState")) {
                                    case "USERPAYING":
                                        wxHandler.postDelayed(wxRunnable, 2000);
                                        break;

                                    case "NOTPAY":
                                        wxPay.setEnabled(true);
                                        ToastUtil.show("取消支付");
                                        hideLoading();
                                        break;

                                    case "PAYERROR":
                                        hideLoading();
                                        ToastUtil.show(dataBody.optString("payMsg"));
                                        wxHandler.removeCallbacks(wxRunnable);
                                        break;
                                }
                            }
                            // Returning here skips the retry below. Only a non-success response or
                            // a body that fails to parse polls again.
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // not successful or unparsable: poll again
                    wxHandler.postDelayed(wxRunnable, 2000);
                }
            });
        }
    };

    /**
     * Finishing the host after the jump keeps this payment page out of the back stack.
     */
    private void paySuccess() {
        JumpUtil.jump(getContext(), CircleNewManageFragment.class.getName(), "卖家中心");
        getActivity().finish();
    }
}
