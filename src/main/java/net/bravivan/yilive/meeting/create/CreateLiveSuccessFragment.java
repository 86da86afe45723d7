/*
 * Shows the fee summary after a live session is created and decides whether the user must top up.
 * onCreate fills the total, member count and duration from the arguments. Each onResume logs into
 * the pay service, which saves a cookie and stores the account in WalletUser; on success it
 * fetches the balance using that cookie and the account's payaccount and seckey. The balance label
 * is then filled, and the action button reads 去充值 when the bail balance is below the fee or 确认
 * otherwise. onClick reads that label to choose between the charge page and finishing.
 */
package net.bravivan.yilive.meeting.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.money.ChargeFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 创建直播成功页面
 */
public class CreateLiveSuccessFragment extends BaseNotifyFragment implements View.OnClickListener {
    private TextView totalTextView;
    private TextView noticeTextView;
    private TextView amountTextView;
    private TextView memberTextView;
    private TextView timeTextView;
    private TextView actionButton;

    /**
     * Fee from the "amount" argument; getBalance compares the bail balance against it.
     */
    private double amount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_live_success);
        totalTextView = findView(R.id.fee_total);
        amountTextView = findView(R.id.fee_amount);
        memberTextView = findView(R.id.fee_member);
        timeTextView = findView(R.id.fee_time);
        actionButton = findView(R.id.fee_action);
        noticeTextView = findView(R.id.fee_notice);
        showInfo();
        findView(R.id.fee_rule).setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void showInfo() {
        amount = getArguments().getDouble("amount");
        noticeTextView.setText(Html.fromHtml(getResources().getString(R.string.fee_notice)));
        String totalString = Utils.getMoneyString(amount);
        totalTextView.setText(totalString);
        // A missing "member" argument shows as 0人, because getInt defaults to 0.
        String memberString = getArguments().getInt("member")+"人";
        memberTextView.setText(memberString);
        String durationString = getArguments().getString("time");
        // A missing or empty duration returns before timeTextView is set, so it keeps the text
        // from the layout.
        if (durationString == null || TextUtils.isEmpty(durationString)) {
            return;
        } else {
            // Whole-hour values become minutes, so "1小时" shows as "60分钟" and "2小时" as "120分钟"; any
            // other text is shown unchanged.
            switch (durationString) {
                case "1小时":
                    durationString = "60分钟";
                    break;
                case "2小时":
                    durationString = "120分钟";
                    break;
                default:
                    break;
            }
        }
        timeTextView.setText(durationString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fee_rule:
                WebViewFragment.openUrl(getActivity(), "计价规则", "https://api.host-one.example/web/html/operating/operating.html", false);
                break;
            case R.id.fee_action:
                // The label is the only state used here; until the balance arrives it holds the
                // layout's text, which leads to finish unless that text is 去充值.
                String word = ((TextView) v).getText().toString();
                if (word.equals("去充值")) {
                    JumpUtil.jump(getActivity(), ChargeFragment.class.getName(), "账户充值");
                } else {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging in on every resume fetches a fresh balance, so returning from the charge page
        // updates the label and the button.
        login();
    }

    private void login() {
        // saveCookie keeps the login session for the pay host, which getBalance sends through
        // useCookie, so the balance request must follow a successful login.
        RequestBuilder params = RequestBuilder.post()
                .url("https://pay.host-two.example/api/user/login")
                .saveCookie("https://pay.host-two.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn());
        request(params, new QDZRequestListener() {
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
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setAccount(response.convert(Account.class));
                    // Runs only after WalletUser holds the new account, because the balance
                    // request reads its payaccount and seckey.
                    getBalance();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    private void getBalance() {
        RequestBuilder params = RequestBuilder.post()
                .url("https://pay.host-two.example/user/bank/search/accountbalance")
                .useCookie("https://pay.host-two.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey());
        request(params, new QDZRequestListener() {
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
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setBalance(response.convert(Balance.class));
                    String amount = "余额:" + Utils.getRMBMoneyString(WalletUser.getBalance().getBail());
                    amountTextView.setText(amount);
                    // For example, a fee of 50.00 with a bail balance of 30.00 shows 去充值, and
                    // equal values show 确认.
                    if(WalletUser.getBalance().getBail()<CreateLiveSuccessFragment.this.amount){
                        actionButton.setText("去充值");
                    }else{
                        actionButton.setText("确认");
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }
}
