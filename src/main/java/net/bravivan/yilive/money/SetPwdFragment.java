/*
 * Screen for setting a first wallet payment password, confirmed by an SMS code. onCreate only sets
 * the layout and fetches fresh user info. findViews binds the views and click listeners only after
 * that fetch succeeds and the user has a phone number, so no button responds before then.
 * setPassword checks the inputs locally, then setPwd posts the pay account, seckey, hashed
 * password and code, and counts the call as done only when the reply's data says "ok".
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.main.mine.setting.BindPhoneFragment;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class SetPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * These fields are set only by findViews, so they stay null when user info fails to load or no
     * phone is bound.
     */
    private EditText pwdTextView;
    private EditText pwdConfirmTextView;

    private FormEditsView phoneEditView;
    private FormEditsView smsEditView;
    private GetSMSCodeButton getSmsCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_pwd_set);
        // findViews is deliberately not called here; getUserInfo calls it after a successful
        // fetch.
        getUserInfo();
    }



    @Override
    protected void findViews() {
        pwdTextView = (EditText) findView(R.id.set_password_pwd_value);
        pwdConfirmTextView = (EditText) findView(R.id.set_password_pwd_confirm_value);
        phoneEditView = (FormEditsView) findView(R.id.set_password_phone);
        getSmsCodeButton = (GetSMSCodeButton) findView(R.id.set_password_sms_get);
        smsEditView = (FormEditsView) findView(R.id.set_password_sms);

        phoneEditView.getValueEditText().setEnabled(false);
        // The phone comes from the refreshed app user rather than the wallet account used by the
        // other screens, and getUserInfo has already checked that it is non-empty.
        phoneEditView.setValue(AppUser.getUser().getPhone());

        getSmsCodeButton.setOnClickListener(this);
        findView(R.id.set_password_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_password_sms_get:
                // Unlike the change and reset screens, a code can be requested here without
                // filling in the password fields first.
                getSmsCode();
                break;
            case R.id.set_password_confirm:
                setPassword();
                break;
        }
    }

    /**
     * The checks form an if-else chain, so only the first failure is reported: password length
     * exactly 6, then a match with the confirmation, then a six-character SMS code. Example:
     * '123456' / '123456' with code '1234' reaches the third branch and shows its prompt.
     */
    private void setPassword() {
        if (pwdTextView.length() != 6) {
            ToastUtil.show("请输入6位数字支付密码");
        } else if (!pwdTextView.getText().toString().equals(pwdConfirmTextView.getText().toString())) {
            ToastUtil.show("两次输入的支付密码不相同");
        } else if (smsEditView.getValueEditText().length() != 6){
            ToastUtil.show("请输入您收到的验证码");
        } else
            setPwd();
    }

    /**
     * Requests an SMS code for the wallet pay account; on success the button is held off with
     * disableIn(60).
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
                if (result.isSuccess()) {
                    ToastUtil.show("验证码发送成功，请注意查收短信");
                    getSmsCodeButton.disableIn(60);
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    private void setPwd() {
        // The password is read again from the field and passed through MD5.GetMD5Code; the code is
        // read with getValue.
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/account/setpaypwd")
                .useCookie("https://pay.wallet.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey())
                .addParameter("paypwd", MD5.GetMD5Code(pwdTextView.getText().toString()))
                .addParameter("mcode", smsEditView.getValue())
            , new QDZRequestListener () {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("设置支付密码失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    // isSuccess alone is not enough on this endpoint: the data body's setpwd field
                    // must equal "ok". Any other value shows the failure toast and keeps the
                    // screen open.
                    if (result.getDatabody().getAsJsonObject().get("setpwd").getAsString().equals("ok")) {
                        ToastUtil.show("设置支付密码成功");
                        getActivity().finish();
                    } else {
                        ToastUtil.show("设置支付密码失败");
                    }
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    /**
     * Refreshes the user profile through UserInfoUtil and stores it in AppUser before the phone
     * number is read. On failure or a refused response, only the loading indicator is hidden and
     * the form stays unbound.
     */
    private void getUserInfo() {
        UserInfoUtil.getUserInfo(getBaseActivity(), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    User user = result.convertDataToObject(User.class);
                    AppUser.setUserInfo(user);

                    // a bound phone is required to receive the SMS code
                    if (TextUtils.isEmpty(AppUser.getUser().getPhone())) {
                        // Without a phone the form is never bound. clickNegativeButton opens
                        // BindPhoneFragment through JumpUtil and clickPositiveButton does not;
                        // both finish the current activity.
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("请先绑定手机号", "取消", "确定");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                                getActivity().finish();
                            }

                            @Override
                            public void clickNegativeButton() {
                                JumpUtil.jump(getActivity(), BindPhoneFragment.class.getName(), "绑定手机号码");
                                getActivity().finish();
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    } else
                        findViews();
                }
            }
        });
    }
}
