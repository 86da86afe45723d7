/*
 * Shows the wallet home screen for business users: it logs into the wallet service, shows the cash
 * balance, and routes taps to wallet pages. onCreate makes the status bar translucent, binds the
 * views and starts the login. When login succeeds, the account is stored in WalletUser and two
 * requests start without waiting for each other: one loads the balance and one reads whether a
 * payment password is set. The field payPwdState links the password check, the routing of the
 * password entry, and the data passed to the cash account screen. Coming back from that screen
 * with the matching result runs the whole login chain again.
 */
package net.bravivan.yilive.money.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.dialog.TwoButtonDialogWithRemind;
import net.bravivan.yilive.live.red.MeetingRedFragment;
import net.bravivan.yilive.money.AccountFragment;
import net.bravivan.yilive.money.PwdManageFragment;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.school.entity.ProblemColumn;
import net.bravivan.yilive.school.problem.ProblemColumnFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 钱包子（商家用户界面）
 *
 */
public class BusinessHomeFragment extends BaseNotifyFragment implements View.OnClickListener {

    // 现金余额
    private LinearLayout cashTotalLayout;
    private TextView cashTotalTextView;

    // 钱包功能
    private LinearLayout moneyRedLayout;
    private LinearLayout moneyPwdLayout;
    private LinearLayout moneyInfoLayout;

    // 支付密码是否设置
    private String payPwdState = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar();
        setContentView(R.layout.fragment_money_home_business);
        // findViews runs before loginZFSys, so cashTotalTextView is already bound when the balance
        // callback writes to it.
        init();
        findViews();
        loginZFSys();
    }

    private void init() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT). Without a container activity
        // the method returns and the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContainerActivity containerActivity = getContainerActivity();
            if(containerActivity == null){
                return;
            }
            Window window = containerActivity.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    protected void findViews() {
        cashTotalLayout = (LinearLayout) findViewById(R.id.cash_total_layout);
        cashTotalTextView = (TextView) findViewById(R.id.cash_total_content);

        moneyRedLayout = (LinearLayout) findViewById(R.id.money_red);
        moneyPwdLayout = (LinearLayout) findViewById(R.id.money_pwd);
        moneyInfoLayout = (LinearLayout) findViewById(R.id.money_info);

        // Listeners are attached right after the lookups. Calling registerViews before findViews
        // would dereference null fields.
        registerViews();
    }

    protected void registerViews() {
        cashTotalLayout.setOnClickListener(this);

        moneyRedLayout.setOnClickListener(this);
        moneyPwdLayout.setOnClickListener(this);
        moneyInfoLayout.setOnClickListener(this);

        findView(R.id.container_navigation_bar_yxt).setOnClickListener(this);
        findView(R.id.container_navigation_bar_back).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 18 is the one jumpBalanceAmountDetail uses. With result code 21, login runs
        // again, which reloads the account, the balance and payPwdState.
        if (requestCode == 18 && resultCode == 21) {
            loginZFSys();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Each case here works without a wallet login and returns. Any click not matched, which
        // among the registered views is only money_pwd, falls through to the login check below.
        switch (viewId){
            case R.id.container_navigation_bar_back:
                clickToBack();
                return;
            case R.id.container_navigation_bar_yxt:
                getMoneyProblemColumnData();
                return;
            case R.id.cash_total_layout:
                jumpBalanceAmountDetail();
                return;
            case R.id.money_red:
                JumpUtil.jump(getContext(),
                        MeetingRedFragment.class.getName(), "红包账目");
                return;
            case R.id.money_info:
                WebViewFragment.openUrl(getContext(), "钱包子说明",
                        "https://api.live.example/web/html/rules/rules.html", false);
                return;
        }
        // The account is set here only in the loginZFSys success branch. Until login succeeds,
        // taps on the password entry do nothing.
        if (WalletUser.getAccount() == null) { // 子钱包账户还没有登录过
            return;
        }
        operateByPwdHasSet(viewId);
    }

    // 钱包子系统登录
    private void loginZFSys() {
        // saveCookie keeps the session cookie from the wallet host. getBalance and checkPwdState
        // send it back through useCookie on the same host, so both need a successful login first.
        // The request sends isStore and the app user's sn.
        request(RequestBuilder.post().url("https://pay.wallet.example/api/user/login").saveCookie("https://pay.wallet.example")
                .addParameter("isStore", "4").addParameter("sn", AppUser.getSn()), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // The account must be stored before getBalance, because getBalance reads
                    // payaccount and seckey from WalletUser. Each follow-up request shows and
                    // hides the loading indicator on its own.
                    WalletUser.setAccount(response.convert(Account.class));
                    getBalance();
                    checkPwdState();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    // 查询现金余额
    private void getBalance() {
        // Both credentials come from the account saved at login. A failed request only hides the
        // loading indicator, so the balance text keeps its previous value.
        request(RequestBuilder.post().url("https://pay.wallet.example/user/bank/search/accountbalance")
                        .useCookie("https://pay.wallet.example")
                        .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                        .addParameter("seckey", WalletUser.getAccount().getSeckey()),
                new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable t) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            // The balance is cached in WalletUser and then read back for display.
                            // showCashBalance ignores a null result, so an empty conversion leaves
                            // the text unchanged.
                            WalletUser.setBalance(response.convert(Balance.class));
                            Balance balance = WalletUser.getBalance();
                            showCashBalance(balance);
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    //查询支付密码是否设置
    private void checkPwdState() {
        request(RequestBuilder.post().url("https://pay.wallet.example/user/account/isAreadySetPayPwd")
                        .useCookie("https://pay.wallet.example"),
                new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable t) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            // The isSet field of the response body is kept as a string. Until this
                            // succeeds, payPwdState stays "", which operateByPwdHasSet treats as
                            // not set.
                            payPwdState = response.getDatabody().getAsJsonObject().get("isSet").getAsString();
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    //根据支付密码设置状态统一操作
    private void operateByPwdHasSet(int viewId){
        // Only the exact string "yes" counts as set. For example, with payPwdState "" a tap on
        // money_pwd opens SetPayPwdFragment, while with "yes" it opens PwdManageFragment.
        if ("yes".equals(payPwdState)) {
            if (viewId == R.id.money_pwd){ // 设置了支付密码
                JumpUtil.jump(getActivity(), PwdManageFragment.class.getName(), "支付密码"); // 管理支付密码
            }
        } else { // 没有设置支付密码，就去设置
            JumpUtil.jump(getContext(), SetPayPwdFragment.class.getName(), "设置支付密码");
        }
    }

    // 现金余额详情
    private void jumpBalanceAmountDetail() {
        Bundle bundle = new Bundle();
        // The current password state is passed as text, so a state that has not loaded yet is sent
        // as "". The request code 18 given to jumpForResult is the one onActivityResult checks.
        bundle.putString("payPwdState", payPwdState);
        bundle.putString("accountType", "现金账户");
        JumpUtil.jumpForResult(this, AccountFragment.class.getName(), "现金账户", bundle, 18);
    }

    // 显示现金余额
    private void showCashBalance(Balance balance) {
        if (balance == null) {
            return;
        }
        String cash = Utils.getMoneyString(balance.getAmount());
        cashTotalTextView.setText(cash);
    }

    /**
     * 钱包子类
     */
    private void getMoneyProblemColumnData() {
        // The question list is fetched without the wallet cookie. On success it is turned back
        // into a JSON string, because the column screen receives it as a Bundle string.
        request(RequestBuilder.get()
                        .url("https://api.live.example/question/Pocketbook"),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable t) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.library.request.Response response) {
                        hideLoading();
                        if (response.isSuccess()){
                            List<ProblemColumn> problemColumns = response.convertDataToList(ProblemColumn.class);
                            String qdzJson = GsonUtil.newGson().toJson(problemColumns);
                            goToSchoolDialog(qdzJson);
                        }else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }
    /**
     * 跳转到学堂中的钱包子栏目
     */
    private void goToSchoolDialog(final String qdzJson){
        // The saved int under "qdz" (default 0) picks the path: 0 shows the reminder dialog first,
        // 1 opens the column at once, and any other value does nothing.
        switch (SharedPreferenceUtil.getIntContent(getContext(), "qdz", 0)) {
            case 0: // 没有查看，弹出提示
                TwoButtonDialogWithRemind dialog = TwoButtonDialogWithRemind.newInstance("钱包子");
                // clickPositiveButton does nothing here. clickNegativeButton opens the column with
                // the same type 3 and JSON that case 1 uses.
                dialog.setOperator(new TwoButtonDialogWithRemind.Operator() {
                    @Override
                    public void clickPositiveButton() {

                    }

                    @Override
                    public void clickNegativeButton() {
                        //钱包子栏目跳转网址
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 3);
                        bundle.putString("qdzJson", qdzJson);
                        JumpUtil.jump(getContext(), ProblemColumnFragment.class.getName(), "钱包子", bundle);
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
            case 1: {
                //钱包子栏目跳转网址
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                bundle.putString("qdzJson", qdzJson);
                JumpUtil.jump(getContext(), ProblemColumnFragment.class.getName(), "钱包子", bundle);
                break;
            }
            default:
                break;
        }
    }

}
