/*
 * Lets the user reset the wallet payment password using an ID card number, an SMS code and a new
 * password entered twice. onCreate sets the layout and starts the wallet login; when the login
 * succeeds, the returned Account is stored in WalletUser and the views are wired. Clicks go
 * through one handler. The SMS button sends a code. The commit button runs checkInput, whose POST
 * builder findPwd completes and sends. The service phone link starts a call. Every wallet request
 * after the login sends the cookies the login saved for the wallet host.
 */
package net.bravivan.yilive.money;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class FindPayPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText idCardEditView;
    private EditText newPwdEditView;
    private EditText confirmNewPwdEditView;
    private EditText smsCodeEditView;
    private EditText phoneEditView;

    private GetSMSCodeButton smsCodeButton;

    /**
     * Set by findViews when the wallet account already has a mobile. The phone field is then
     * locked, and SMS requests send the stored number rather than the typed text.
     */
    private boolean havePhone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_find);
        // The login runs right after the layout is set, and its success handler calls findViews.
        // findViews reads the mobile from the Account that the login stores, so it has to come
        // after it.
        getMoneyInfo();
    }

    @Override
    protected void findViews() {
        idCardEditView = (EditText) findView(R.id.find_pwd_idcard);
        newPwdEditView = (EditText) findView(R.id.find_pwd_new_value);
        confirmNewPwdEditView = (EditText) findView(R.id.find_pwd_new_confirm_value);
        smsCodeEditView = (EditText) findView(R.id.change_pwd_sms);
        smsCodeButton = (GetSMSCodeButton) findView(R.id.change_pwd_sms_get);

        TextView phoneCallBtn = (TextView) findView(R.id.phone_call_btn);
        phoneEditView = (EditText) findView(R.id.change_pwd_phone);
        // A stored mobile locks and prefills the field, so the phone check in onClick validates
        // that stored number. An empty mobile leaves the field editable for typed input.
        if (!TextUtils.isEmpty(WalletUser.getAccount().getMobile())) {
            phoneEditView.setEnabled(false);
            havePhone = true;
            phoneEditView.setText(WalletUser.getAccount().getMobile());
        }

        smsCodeButton.setOnClickListener(this);
        phoneCallBtn.setOnClickListener(this);
        findView(R.id.find_pwd_commit).setOnClickListener(this);

        // Replacing the paint flags underlines the service phone text and keeps anti-aliasing.
        // invalidate redraws the view so the new flags show.
        phoneCallBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        phoneCallBtn.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_pwd_commit:
                // checkInput returns null when any rule fails, so only a form that passes every
                // check reaches the network.
                RequestBuilder requestBuilder = checkInput();
                if (requestBuilder != null) {
                    findPwd(requestBuilder);
                }
                break;
            case R.id.change_pwd_sms_get:
                String phone = phoneEditView.getText().toString().trim();
                // The field text must pass the phone check even when havePhone is true. An invalid
                // number sends nothing.
                if (InputCheckUtil.isPhoneNumberNew(phone)) {
                    getSmsCode(havePhone ? WalletUser.getAccount().getMobile() : phone);
                }
                break;
            case R.id.phone_call_btn:
                Utils.call(getContext(), getResources().getString(R.string.service_phone));
                break;
        }
    }

    /**
     * Checks the fields in a fixed order (ID card, SMS code, new password, confirmation) and stops
     * at the first failure. It returns a POST builder holding the seckey and the three values but
     * no URL; findPwd adds the URL and cookie. The code is trimmed but the passwords are not, so
     * spaces count toward length and equality.
     */
    private RequestBuilder checkInput() {
        String idCard = idCardEditView.getText().toString().trim();
        if (InputCheckUtil.isIdCardNew(idCard)) {
            String smsCode = smsCodeEditView.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.show("验证码不能为空");
            } else {
                // Only the length is checked. "12345" fails and "123456" passes, and so would any
                // six characters.
                if (smsCode.length() != 6) {
                    ToastUtil.show("请输入正确的验证码");
                } else {
                    String newPwd = newPwdEditView.getText().toString();
                    if (TextUtils.isEmpty(newPwd)) {
                        ToastUtil.show("新支付密码不能为空");
                    } else {
                        // The password is untrimmed, so " 12345" has length 6 and passes this
                        // rule.
                        if (newPwd.length() != 6) {
                            ToastUtil.show("请输入6位数字新支付密码");
                        } else {
                            String confirmPwd = confirmNewPwdEditView.getText().toString();
                            if (TextUtils.isEmpty(confirmPwd)) {
                                ToastUtil.show("确认新支付密码不能为空");
                            } else {
                                // The comparison is exact: "123456" and "123456 " count as
                                // different.
                                if (!confirmPwd.equals(newPwd)) {
                                    ToastUtil.show("两次输入的新支付密码不相同");
                                } else {
                                    return RequestBuilder.post()
                                            .addParameter("seckey", WalletUser.getAccount().getSeckey())
                                            .addParameter("idCard", idCard)
                                            .addParameter("code", smsCode)
                                            .addParameter("pwd", newPwd);
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Posts the mobile and the seckey to the SMS endpoint with the wallet cookies. On success, the
     * toast shows the message field of the response body, and disableIn(60) on the button blocks
     * an immediate second request. A rejected response shows the server message instead.
     */
    private void getSmsCode(String mobile) {
        request(RequestBuilder.post().url("https://pay.wallet.example/user/account/sendSmsCode")
                .useCookie("https://pay.wallet.example")
                .addParameter("mobile", mobile)
                .addParameter("seckey", WalletUser.getAccount().getSeckey()), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("验证码发送失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show(response.getDatabody()
                            .getAsJsonObject().get("message").getAsString());
                    smsCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Adds the reset endpoint and the wallet cookies to the builder from checkInput. Success
     * finishes the host activity without setting a result code. A rejected response keeps the
     * screen open so the input can be corrected.
     */
    private void findPwd(RequestBuilder requestBuilder) {
        request(requestBuilder.url("https://pay.wallet.example/user/account/findAccountPayPwd")
                .useCookie("https://pay.wallet.example"), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("找回支付密码失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("找回支付密码成功，请使用新支付密码进行交易");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Logs in through MoneyUtils, converts the response into an Account and publishes it through
     * WalletUser, then wires the views. On failure or rejection only a toast is shown, and the
     * account is not replaced.
     */
    private void getMoneyInfo() {
        MoneyUtils.login(this, new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show(throwable.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setAccount(response.convert(Account.class));
                    findViews();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

}
