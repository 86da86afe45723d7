/*
 * Security settings screen that shows whether a login password, a pay password and real-name
 * certification exist, and sends each tap to the screen that sets or changes them. On creation it
 * logs in to the wallet service and saves that host's cookie. Only after a successful login does
 * it ask the same service, with that cookie, whether a pay password is set, and it stores the
 * answer in payPwdStateStr. The click handler and onActivityResult share existpassword and
 * payPwdStateStr. Both set screens are launched with request code 18, so a password saved in a
 * child screen switches later taps from the set flow to the change or manage flow.
 */
package net.bravivan.yilive.main.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.PwdManageFragment;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.user.CertificationFragment;
import net.bravivan.yilive.user.info.ChangeLoginPwdFragment;
import net.bravivan.yilive.user.info.SetLoginPwdFragment;
import net.bravivan.yilive.utils.ToastUtil;

public class SecurityCenterFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Seeded from the cached AppUser in loginPwdState() and set true when the set-login-password
     * screen returns 41. onClick uses it to choose ChangeLoginPwdFragment over
     * SetLoginPwdFragment.
     */
    private boolean existpassword;
    private TextView loginPwdState, payPwdState, qualificationState;
    /**
     * Only the exact value "yes" counts as set. It stays empty until checkPwdState succeeds, so a
     * pay-password tap before then opens the set-pay-password screen.
     */
    private String payPwdStateStr = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_security_center);

        findView(R.id.setting_account_bind).setOnClickListener(this);
        findView(R.id.setting_certification).setOnClickListener(this);
        findView(R.id.setting_change_pwd).setOnClickListener(this);
        findView(R.id.setting_pay_pwd).setOnClickListener(this);

        loginPwdState = (TextView) findView(R.id.login_pwd_state);
        payPwdState = (TextView) findView(R.id.pay_pwd_state);
        qualificationState = (TextView) findView(R.id.qualification_state);

        // Starts the wallet login chain, which ends in the pay-password check; loginPwdState()
        // makes no request and reads only the cached user.
        loginZFSys();
        loginPwdState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result 41: login password was set, result 19: pay password was set
        if (requestCode == 18 && resultCode == 41) {
            loginPwdState.setText("修改");
            existpassword = true;
        } else if (requestCode == 18 && resultCode == 19) {
            payPwdStateStr = "yes";
            payPwdState.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from CertificationFragment refreshes the label.
        if (AppUser.getUser().isCertified()) {
            qualificationState.setText("已认证");
        } else {
            qualificationState.setText("未认证");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_account_bind:
                JumpUtil.jump(getContext(), BindAccountFragment.class.getName(), "账号绑定");
                break;
            case R.id.setting_certification:
                JumpUtil.jump(getContext(), CertificationFragment.class.getName(), "实名认证");
                break;
            case R.id.setting_change_pwd:
                if (existpassword) {
                    JumpUtil.jump(getContext(), ChangeLoginPwdFragment.class.getName(), "修改密码");
                } else {
                    // Launched for result code 18 so onActivityResult can flip existpassword once
                    // the password is saved.
                    JumpUtil.jumpForResult(SecurityCenterFragment.this, SetLoginPwdFragment.class.getName(), "设置登录密码", 18);
                }
                break;

            default:
                // The pay-password row has no case above and reaches this method, as would any
                // other unlisted id.
                operateByPwdHasSet(view.getId());
                break;
        }
    }

    private void loginZFSys() {
        // The cookie saved here for the wallet host is what checkPwdState sends back, which is why
        // that check is made only from the success branch below.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://wallet.example/api/user/login")
                .saveCookie("https://wallet.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn());

        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                // An unsuccessful response only shows the server message and a network failure
                // does nothing, so in both cases the pay-password check never runs.
                if (response.isSuccess()) {
                    WalletUser.setAccount(response.convert(Account.class));
                    checkPwdState();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    private void checkPwdState() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://wallet.example/user/account/isAreadySetPayPwd")
                .useCookie("https://wallet.example");

        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // Reads the isSet field of the response body as a string; any value other than
                    // "yes" keeps the not-set label visible.
                    payPwdStateStr = response.getDatabody().getAsJsonObject().get("isSet").getAsString();
                    if ("yes".equals(payPwdStateStr)) {
                        payPwdState.setVisibility(View.GONE);
                    } else {
                        payPwdState.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }
        });
    }

    private void operateByPwdHasSet(int id) {
        // With no pay password recorded, any id reaching here opens SetPayPwdFragment for result
        // 18; once it is "yes", only setting_pay_pwd opens PwdManageFragment.
        if ("yes".equals(payPwdStateStr)) {
            switch (id) {
                case R.id.setting_pay_pwd:
                    JumpUtil.jump(getContext(), PwdManageFragment.class.getName(), "支付密码");
                    break;
                default:
            }
        } else {
            JumpUtil.jumpForResult(SecurityCenterFragment.this, SetPayPwdFragment.class.getName(), "设置支付密码", 18);
        }
    }

    private void loginPwdState() {
        // Taken from the cached user rather than the server, and overwritten later only by a 41
        // result.
        existpassword = AppUser.getUser().isExistpassword();
        if (existpassword) {
            loginPwdState.setText("修改");
        } else {
            loginPwdState.setText("未设置");
        }

    }
}
