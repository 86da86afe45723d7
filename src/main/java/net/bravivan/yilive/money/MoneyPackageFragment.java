/*
 * Wallet home screen that shows the account balance and red-packet balance and routes to the
 * wallet sub-pages. Each resume logs into the wallet service, saving its cookie, then stores the
 * returned Account in WalletUser and asks for the balance. The order matters: getBalance reads the
 * account's payaccount and seckey from WalletUser and sends the saved cookie, so it is only
 * started from login's success path. Every tap on one of the four entries first asks the server
 * whether a payment password is set, and opens either the page for that entry or the set-password
 * page.
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.FormSelectView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.red.RedAccountFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.money.home.NormalHomeFragment;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.utils.ToastUtil;

public class MoneyPackageFragment extends BaseNotifyFragment implements View.OnClickListener {
    private TextView amountTextView;
    private FormSelectView redSelectView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_money_package);
        // The amount text, the red-packet row, the bank card row and the password row all share
        // this fragment's onClick.
        amountTextView = findView(R.id.qdz_amount);
        redSelectView = findView(R.id.qdz_red_packet);
        amountTextView.setOnClickListener(this);
        redSelectView.setOnClickListener(this);
        findView(R.id.qdz_bankcard).setOnClickListener(this);
        findView(R.id.qdz_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Whatever view was tapped, the password check runs first and its id is carried through to
        // pick the destination.
        checkPwdState(view.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs in on every resume, which also refreshes the balance through getBalance.
        login();
    }


    private void showShareDialog(String key, String retentionId) {
        // Builds a share dialog from the logged-in user's real name and avatar plus the given key
        // and retention id; only a successful share shows a toast, while start, error and cancel
        // do nothing.
        final ShareDialog dialog = ShareDialog.shareForRed(getFragmentManager(), AppUser.getUser().getRealName(), AppUser.getUser().getHead(), key, retentionId);
        dialog.setListener(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.show("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void login() {
        request(RequestBuilder.post()
                        .url("https://pay.wallet-service.example/api/user/login")
                        .saveCookie("https://pay.wallet-service.example")
                        .addParameter("isStore", "4")
                        .addParameter("sn", AppUser.getSn())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // The account must be stored before getBalance runs, because that
                            // request reads payaccount and seckey from it.
                            WalletUser.setAccount(result.convert(Account.class));
                            getBalance();
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

    private void getBalance() {
        request(RequestBuilder.post()
                        .url("https://pay.wallet-service.example/user/bank/search/accountbalance")
                        .useCookie("https://pay.wallet-service.example")
                        .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                        .addParameter("seckey", WalletUser.getAccount().getSeckey())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            WalletUser.setBalance(result.convert(Balance.class));
                            // Both amounts are formatted by the same helper from the Balance just
                            // stored in WalletUser.
                            amountTextView.setText(Utils.getRMBMoneyString(WalletUser.getBalance().getAmount()));
                            redSelectView.setValue(Utils.getRMBMoneyString(WalletUser.getBalance().getRedPrice()));
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

    /**
     * viewId is final so the listener can still read it once the response arrives.
     */
    private void checkPwdState(final int viewId) {
        request(RequestBuilder.post()
                        .url("https://pay.wallet-service.example/user/account/isAreadySetPayPwd")
                        .useCookie("https://pay.wallet-service.example")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // Reads databody.isSet as a string.
                            String payPwdState = result.getDatabody().getAsJsonObject().get("isSet").getAsString();
                            switch (payPwdState) {
                                case "yes":
                                    // An id outside these four cases opens nothing even when the
                                    // password is set.
                                    switch (viewId) {
                                        case R.id.qdz_amount:
                                            JumpUtil.jump(getActivity(), NormalHomeFragment.class.getName(), "钱包");
                                            break;
                                        case R.id.qdz_red_packet:
                                            JumpUtil.jump(getActivity(), RedAccountFragment.class.getName(), "红包余额");
                                            break;
                                        case R.id.qdz_bankcard:
                                            JumpUtil.jump(getActivity(), MyCardFragment.class.getName(), "我的银行卡");
                                            break;
                                        case R.id.qdz_pwd:
                                            JumpUtil.jump(getActivity(), PwdManageFragment.class.getName(), "支付密码");
                                            break;
                                    }
                                    break;
                                // "no" and any value other than "yes" both send the user to set a
                                // payment password.
                                case "no":
                                default:
                                    JumpUtil.jump(getActivity(), SetPayPwdFragment.class.getName(), "设置支付密码");
                                    break;
                            }
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }
}
