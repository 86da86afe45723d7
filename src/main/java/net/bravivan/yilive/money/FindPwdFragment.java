/*
 * Screen for resetting a forgotten wallet payment password using an ID card number, a new
 * six-character password entered twice and an SMS code sent to the account's mobile. The flow
 * matches the change-password screen: onClick dispatches both buttons, checkInput validates in
 * order and returns a POST builder or null, commit adds the SMS code, and findPwd posts to the
 * retrieve endpoint. In place of the old password, the request carries the account's seckey and
 * the ID number.
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class FindPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private FormEditsView idCardEditView;
    private EditText newPwdEditView;
    private EditText confirmNewPwdEditView;
    private FormEditsView smsCodeEditView;
    private GetSMSCodeButton smsCodeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_find);
        // Binding in onCreate means every field is set before the user can press either button.
        findViews();
    }

    @Override
    protected void findViews() {
        idCardEditView = (FormEditsView) findView(R.id.find_pwd_idcard);
        newPwdEditView = (EditText) findView(R.id.find_pwd_new_value);
        confirmNewPwdEditView = (EditText) findView(R.id.find_pwd_new_confirm_value);
        smsCodeEditView = (FormEditsView) findView(R.id.find_pwd_sms);
        smsCodeButton = (GetSMSCodeButton) findView(R.id.find_pwd_sms_get);

        FormEditsView phoneEditView = (FormEditsView) findView(R.id.find_pwd_phone);
        // The phone number is display-only, taken from the cached wallet account, and is not part
        // of either request.
        phoneEditView.getValueEditText().setEnabled(false);
        phoneEditView.setValue(WalletUser.getAccount().getMobile());

        smsCodeButton.setOnClickListener(this);
        findView(R.id.find_pwd_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_pwd_sms_get:
                // A code is only requested once the ID number and both password fields are valid;
                // the returned builder is discarded here and only its non-null result matters.
                if (checkInput() != null)
                    getSmsCode();
                break;

            case R.id.find_pwd_commit:
                commit();
                break;
        }
    }

    private RequestBuilder checkInput() {
        RequestBuilder builder = null;

        String idCard = idCardEditView.getValue();
        // Validation is delegated to InputCheckUtil.isIdCard. When it returns false, this method
        // returns null without showing a toast of its own, and on success the same idCard string
        // is later sent as cardid.
        if (!InputCheckUtil.isIdCard(idCard, ""))
            return builder;

        String newPwd = newPwdEditView.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show("请输入新支付密码");
            return builder;
        }

        // The length must be exactly six characters; for example '123456' passes and '12345' stops
        // here.
        if (newPwd.length() != 6) {
            ToastUtil.show("请输入6位数字支付密码");
            return builder;
        }

        String newPwdConfirm = confirmNewPwdEditView.getText().toString();
        if (TextUtils.isEmpty(newPwdConfirm)) {
            ToastUtil.show("请确认新支付密码");
            return builder;
        }

        if (!newPwdConfirm.equals(newPwd)) {
            ToastUtil.show("两次输入的支付密码不相同");
            return builder;
        }

        // seckey comes from the cached wallet account. Only the new password is hashed; the ID
        // number goes as typed.
        builder = RequestBuilder.post()
                .addParameter("seckey", WalletUser.getAccount().getSeckey())
                .addParameter("cardid", idCard)
                .addParameter("newpaypwd", MD5.GetMD5Code(newPwd));
        return builder;
    }

    /**
     * Repeats the field checks at submit time, then requires a non-empty six-character SMS code
     * and appends it as mcode before posting.
     */
    private void commit() {
        RequestBuilder builder = checkInput();
        if (builder != null) {
            String smsCode = smsCodeEditView.getValue();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.show("请输入验证码");
                return;
            }

            if (smsCode.length() != 6) {
                ToastUtil.show("请输入正确的验证码");
                return;
            }
            builder.addParameter("mcode", smsCode);

            findPwd(builder);
        }
    }

    /**
     * Sends a code to the pay account's phone, then throttles the button with disableIn(60) only
     * when the server reports success.
     */
    private void getSmsCode() {
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/api/mobile/getcode")
                .useCookie("https://pay.wallet.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount()), new QDZRequestListener() {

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
            public void onSuccess(Response result) {
                hideLoading();
                // A completed request may still be refused by the server, whose message is shown
                // in that case.
                if (result.isSuccess()) {
                    ToastUtil.show("验证码发送成功，请注意查收短信");
                    smsCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    /**
     * Adds the retrieve URL and site cookie to a builder that already carries seckey, cardid,
     * newpaypwd and mcode.
     */
    private void findPwd(RequestBuilder builder) {
        request(builder
                        .url("https://pay.wallet.example/user/account/retrievepaypwd")
                        .useCookie("https://pay.wallet.example"),
                new QDZRequestListener() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show("找回支付密码失败");
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            ToastUtil.show("找回支付密码成功，请使用新支付密码进行交易");
                            // On success the host activity is finished; a refusal leaves the
                            // entered values in place.
                            getActivity().finish();
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });

    }
}
