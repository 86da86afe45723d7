/*
 * Lets the user set the wallet payment password after proving identity with an ID card, a phone
 * number and an SMS code. onCreate sets the layout and starts the wallet login; its success stores
 * the Account in WalletUser and then wires the views, since findViews reads the stored mobile. One
 * click handler sends the SMS code, runs setPassword or calls the service line. setPassword
 * validates the form and hands the checked phone and ID to setPwd, which posts everything with the
 * login cookies. Success needs both a successful response and an "ok" state in the body.
 */
package net.bravivan.yilive.money;

import android.graphics.Paint;
import android.os.Bundle;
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

public class SetPayPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText idCardEditView;
    private EditText pwdTextView;
    private EditText pwdConfirmTextView;
    private EditText phoneEditView, smsEditView;

    private GetSMSCodeButton getSmsCodeButton;

    /**
     * Set by findViews when the account already has a mobile. The field is then locked, and SMS
     * requests send the stored number.
     */
    private boolean havePhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_set);
        // findViews runs in this login's success handler because it needs the stored Account.
        getMoneyInfo();
    }

    @Override
    protected void findViews() {
        idCardEditView = (EditText) findView(R.id.find_pwd_idcard);
        pwdTextView = (EditText) findView(R.id.set_password_pwd_value);
        pwdConfirmTextView = (EditText) findView(R.id.set_password_pwd_confirm_value);
        phoneEditView = (EditText) findView(R.id.change_pwd_phone);
        getSmsCodeButton = (GetSMSCodeButton) findView(R.id.change_pwd_sms_get);
        smsEditView = (EditText) findView(R.id.change_pwd_sms);
        TextView phoneCallBtn = (TextView) findView(R.id.phone_call_btn);
        // Prefilling the locked field means that both the SMS check and setPassword read the
        // stored number when it exists.
        if (!TextUtils.isEmpty(WalletUser.getAccount().getMobile())) {
            phoneEditView.setEnabled(false);
            havePhone = true;
            phoneEditView.setText(WalletUser.getAccount().getMobile());
        }
        getSmsCodeButton.setOnClickListener(this);
        phoneCallBtn.setOnClickListener(this);
        findView(R.id.set_password_confirm).setOnClickListener(this);
        // Underlines the service phone text with anti-aliasing; invalidate redraws it.
        phoneCallBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        phoneCallBtn.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pwd_sms_get:
                String phone = phoneEditView.getText().toString().trim();
                // The field text must pass the phone check even when havePhone is true. An invalid
                // number sends nothing.
                if (InputCheckUtil.isPhoneNumberNew(phone)) {
                    getSmsCode(havePhone ? WalletUser.getAccount().getMobile() : phone);
                }
                break;
            case R.id.set_password_confirm:
                setPassword();
                break;
            case R.id.phone_call_btn:
                Utils.call(getContext(), getResources().getString(R.string.service_phone));
                break;
        }
    }

    /**
     * Validates the ID card, phone, SMS code, password and confirmation in that order, returning
     * at the first failure. No toast is shown here for the ID or phone checks.
     */
    private void setPassword() {
        String idCard = idCardEditView.getText().toString().trim();
        if (!InputCheckUtil.isIdCardNew(idCard)) {
            return;
        }
        String phone = phoneEditView.getText().toString().trim();
        // The field holds the stored mobile when havePhone is true, so in that case setPwd sends
        // the same number that received the SMS.
        if (!InputCheckUtil.isPhoneNumberNew(phone)) {
            return;
        }
        if (TextUtils.isEmpty(smsEditView.getText().toString().trim())) {
            ToastUtil.show("验证码不能为空");
            return;
        } else if (smsEditView.length() != 6) {
            ToastUtil.show("请输入您收到的验证码");
            return;
        }
        if (TextUtils.isEmpty(pwdTextView.getText().toString().trim())) {
            ToastUtil.show("支付密码不能为空");
            return;
        } else if (pwdTextView.length() != 6) {
            ToastUtil.show("请输入6位数字支付密码");
            return;
        } else if (TextUtils.isEmpty(pwdConfirmTextView.getText().toString().trim())) {
            ToastUtil.show("确认支付密码不能为空");
            return;
        } else if(!pwdTextView.getText().toString().equals(pwdConfirmTextView.getText().toString())) {
            ToastUtil.show("两次输入的支付密码不相同");
            return;
        }
        setPwd(phone, idCard);
    }

    /**
     * Posts the mobile and the seckey with the wallet cookies. On success, the toast shows the
     * body's message field and disableIn(60) blocks an immediate repeat. A rejected response shows
     * the server message.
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
                    getSmsCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Reads the password and the code again from their fields, untrimmed, and sends them with the
     * checked mobile, ID card and seckey.
     */
    private void setPwd(String mobile, String idCard) {
        request(RequestBuilder.post().url("https://pay.wallet.example/user/account/setAccountPayPwd")
                .useCookie("https://pay.wallet.example")
                .addParameter("mobile", mobile)
                .addParameter("idCard", idCard)
                .addParameter("seckey", WalletUser.getAccount().getSeckey())
                .addParameter("pwd", pwdTextView.getText().toString())
                .addParameter("code", smsEditView.getText().toString()), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("设置支付密码失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // A successful response is not enough on its own: the body's state must equal
                    // "ok". Any other state shows the failure toast and keeps the screen open.
                    if (response.getDatabody().getAsJsonObject().get("state").getAsString()
                            .equals("ok")) {
                        ToastUtil.show("设置支付密码成功");
                        // Result code 19 is set before finishing, so the launching screen receives
                        // it.
                        getActivity().setResult(19);
                        getActivity().finish();
                    } else {
                        ToastUtil.show("设置支付密码失败");
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Logs in through MoneyUtils and replaces the WalletUser account with the converted response
     * before wiring the views. Failure and rejection only show a toast.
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
