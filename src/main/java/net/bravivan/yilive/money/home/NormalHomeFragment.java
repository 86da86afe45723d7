/*
 * Shows the wallet home screen for users who cannot withdraw: it displays the balance and turns
 * the withdraw button into a prompt to get certified. onCreate binds the balance text and the
 * withdraw button. onViewCreated adds a trade-history button to the hosting container. Every
 * onResume fetches the balance again, using the payaccount and seckey of the account already held
 * in WalletUser and the wallet session cookie.
 */
package net.bravivan.yilive.money.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.TradeHistoryFragment;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.user.CertificationFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 钱包子（认证用户界面）
 *
 */
public class NormalHomeFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView balanceTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_home_normal);
        balanceTextView = (TextView) findView(R.id.money_balance);
        // The withdraw button is the only view given this listener, so the switch in onClick has a
        // single case.
        findView(R.id.money_take_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.money_take_out: // 提现
                // Tapping withdraw never starts a withdrawal. It always shows this dialog:
                // clickNegativeButton opens CertificationFragment and clickPositiveButton does
                // nothing.
                TwoButtonDialog dialog = TwoButtonDialog.newInstance("提现功能仅服务于认证用户，请前往完成认证。", "取消", "去认证");
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {
                        // 取消
                    }

                    @Override
                    public void clickNegativeButton() {
                        JumpUtil.jump(getActivity(), CertificationFragment.class.getName(), "认证");
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * 在回调onCreateView之后执行。
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The trade-history button is added only when a ContainerActivity hosts this fragment.
        // Otherwise the screen has no entry to TradeHistoryFragment.
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.addTextButton("交易记录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtil.jump(getActivity(), TradeHistoryFragment.class.getName(), "交易记录");
                }
            });
        }
    }

    // 重新获取余额
    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the balance every time the screen
        // comes back to the front, for example after returning from the trade history or
        // certification pages.
        getBalance();
    }

    // 获取余额
    private void getBalance(){
        // This is the same balance request the business screen sends: both credentials come from
        // the stored account, and the session cookie from the wallet login goes with it.
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/search/accountbalance")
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
                if(response.isSuccess()){
                    WalletUser.setBalance(response.convert(Balance.class));
                    // The converted balance is cached in WalletUser, then read back and formatted
                    // with getRMBMoneyString. A failed request only hides the loading indicator
                    // and keeps the previous text.
                    balanceTextView.setText(Utils.getRMBMoneyString(WalletUser.getBalance().getAmount()));
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }
}
