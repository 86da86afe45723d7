/*
 * Lets a wallet user change the payment password after verifying an ID card and an SMS code. On
 * creation it logs into the wallet service through MoneyUtils.login and stores the returned
 * Account in WalletUser. Only then does it bind the views, so the phone field and every later
 * request read that shared account. The SMS button sends a code and then calls disableIn(60) on
 * itself. Submitting runs checkInput, which validates the fields in a fixed order and returns a
 * prepared POST builder or null. changePwd adds the endpoint and cookie to that builder, sends it
 * and closes the activity on success.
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
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class ChangePayPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText idCardEditView;
    private TextView oldPwdEditView;
    private EditText newPwdEditView;
    private EditText confirmNewPwdEditView;
    private EditText smsCodeEditView;
    private GetSMSCodeButton smsCodeButton;
    private EditText phoneEditView;
    /**
     * True once the stored account already has a mobile number. The phone field is then locked,
     * and SMS requests go to the account's number instead of the typed text. Nothing in this class
     * sets it back to false.
     */
    private boolean havePhone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_change);
        // Views are not bound here. findViews is called from the login success callback below,
        // after the account is stored, because it reads WalletUser.getAccount().
        getMoneyInfo();
    }

    @Override
    protected void findViews() {
        idCardEditView = (EditText) findView(R.id.find_pwd_idcard);
        oldPwdEditView = (TextView) findView(R.id.change_pwd_old_value);
        newPwdEditView = (EditText) findView(R.id.change_pwd_new_value);
        confirmNewPwdEditView = (EditText) findView(R.id.change_pwd_new_confirm_value);
        smsCodeEditView = (EditText) findView(R.id.change_pwd_sms);
        smsCodeButton = (GetSMSCodeButton) findView(R.id.change_pwd_sms_get);
        TextView phoneBtn = (TextView) findView(R.id.phone_call_btn);
        phoneEditView = (EditText) findView(R.id.change_pwd_phone);
        smsCodeButton.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        findView(R.id.change_pwd_commit).setOnClickListener(this);
        // Setting these two flags replaces any other paint flags on the phone button. invalidate
        // redraws it at once with the underline.
        phoneBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        phoneBtn.invalidate();
        // With a known mobile number, the field shows it and is disabled. The SMS code then goes
        // to that number, and the user cannot type another.
        if (!TextUtils.isEmpty(WalletUser.getAccount().getMobile())) {
            phoneEditView.setEnabled(false);
            havePhone = true;
            phoneEditView.setText(WalletUser.getAccount().getMobile());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pwd_sms_get:
                String phone = phoneEditView.getText().toString().trim();
                // The field text is validated even when havePhone is true. In that case it holds
                // the account's own number, which findViews put there. If validation fails, no SMS
                // request is made.
                if (!InputCheckUtil.isPhoneNumberNew(phone)) {
                    return;
                }
                getSmsCode(havePhone ? WalletUser.getAccount().getMobile() : phone);
                break;
            case R.id.change_pwd_commit:
                // checkInput returns null as soon as any check fails, so an invalid form never
                // reaches changePwd.
                RequestBuilder builder = checkInput();
                if (builder != null) {
                    changePwd(builder);
                }
                break;
            case R.id.phone_call_btn:
                Utils.call(getContext(), getResources().getString(R.string.service_phone));
                break;
        }
    }

    /**
     * Checks run in this order: ID card, SMS code, old password, new password, confirmation. The
     * first failure returns null. The SMS code and the new password must be exactly 6 characters
     * long. For example, a 5-character code passes the empty check but fails the length check. The
     * returned builder carries only parameters; the caller adds the URL and cookie.
     */
    private RequestBuilder checkInput() {
        String idCard = idCardEditView.getText().toString().trim();
        if (!InputCheckUtil.isIdCardNew(idCard)) return null;
        String smsCode = smsCodeEditView.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show("验证码不能为空");
            return null;
        }
        if (smsCode.length() != 6) {
            ToastUtil.show("请输入正确的验证码");
            return null;
        }
        String oldPwd = oldPwdEditView.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show("旧支付密码不能为空");
            return null;
        }
        String newPwd = newPwdEditView.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show("新支付密码不能为空");
            return null;
        }
        if (newPwd.length() != 6) {
            ToastUtil.show("请输入6位数字支付密码");
            return null;
        }
        String confirmPwd = confirmNewPwdEditView.getText().toString();
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show("确认新支付密码不能为空");
            return null;
        }
        if (!confirmPwd.equals(newPwd)) {
            ToastUtil.show("两次输入的支付密码不相同");
            return null;
        }
        // The old password is sent as the hash from the MD5 helper. The seckey comes from the
        // account stored by the login callback.
        return RequestBuilder.post()
                .addParameter("seckey", WalletUser.getAccount().getSeckey())
                .addParameter("idCard", idCard)
                .addParameter("oldPwd", MD5.GetMD5Code(oldPwd))
                .addParameter("code", smsCode)
                .addParameter("newPwd", newPwd);
    }

    /**
     * The request uses the cookie saved for the wallet host. On success it shows the message field
     * from the response data body and calls disableIn(60) on the SMS button. On a server rejection
     * it shows the server's message and leaves the button usable.
     */
    private void getSmsCode(String phone) {
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/account/sendSmsCode")
                .useCookie("https://pay.wallet.example")
                .addParameter("mobile", phone)
                .addParameter("seckey", WalletUser.getAccount().getSeckey()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("验证码发送失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show(response.getDatabody().getAsJsonObject().get("message").getAsString());
                    smsCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Takes the builder from checkInput and attaches the update endpoint and cookie. On success it
     * finishes the hosting activity. On rejection it shows the server's message and keeps the form
     * open for another try.
     */
    private void changePwd(RequestBuilder builder) {
        request(builder.url("https://pay.wallet.example/user/account/updateAccountPayPwd")
                .useCookie("https://pay.wallet.example"), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("修改支付密码失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("修改支付密码成功，请使用新支付密码进行交易");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Logs into the wallet service through MoneyUtils. A failure shows the exception message, and
     * the views stay unbound.
     */
    private void getMoneyInfo() {
        MoneyUtils.login(this, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setAccount(response.convert(Account.class));
                    // Runs only after the new account is stored, so findViews sees the fresh
                    // mobile number.
                    findViews();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }
}
