/*
 * Shows the red-packet account: its balance, buttons to charge and to settle, and an embedded
 * AccountDetailFragment with the account history. The balance is fetched on every onResume, so it
 * updates after returning from the charge or settle screens. A successful fetch stores the balance
 * in WalletUser, shows its red-packet part and refreshes the history list. When hosted in a
 * ContainerActivity, a title button opens a web page explaining the balance.
 */
package net.bravivan.yilive.live.red;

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
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.money.AccountDetailFragment;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

public class RedAccountFragment extends BaseNotifyFragment implements View.OnClickListener {
    private TextView amountTextView;
    private AccountDetailFragment detailFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_red_account);
        amountTextView = (TextView) findView(R.id.red_amount);
        findView(R.id.red_settle).setOnClickListener(this);
        findView(R.id.red_charge).setOnClickListener(this);

        // Created here so it exists before onResume() triggers getBalance(), whose success
        // callback calls refresh() on it.
        detailFragment = AccountDetailFragment.newInstance("红包账户", false);
        // Placed into the red_history container of this layout.
        getFragmentManager().beginTransaction().replace(R.id.red_history, detailFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first display, so the shown balance follows changes
        // made on other screens.
        getBalance();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The title button is added only when the host is a ContainerActivity; otherwise no button
        // appears.
        final ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.addTextButton("说明", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewFragment.openUrl(activity, "红包余额说明", "https://api.company.example/web/html/redBalance.html", false);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id.
        switch (view.getId()) {
            case R.id.red_charge:
                JumpUtil.jump(getActivity(), RedChargeFragment.class.getName(), "充值");
                break;
            case R.id.red_settle:
                RedSettleFragment.settle(getActivity());
                break;
        }
    }

    /**
     * Posts the wallet account's payaccount and seckey to the balance endpoint. On success the
     * whole Balance is cached in WalletUser and its red-packet amount is formatted into the label.
     * A request failure shows a generic network toast, and a non-success response shows the server
     * message.
     */
    private void getBalance() {
        request(RequestBuilder.post().url("https://pay.company.example/user/bank/search/accountbalance")
                .useCookie("https://pay.company.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                ToastUtil.show("网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setBalance(response.convert(Balance.class));
                    amountTextView.setText(Utils.getMoneyString(WalletUser.getBalance().getRedPrice()));
                    // The history is refreshed only after a successful balance load.
                    detailFragment.refresh();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }
}
