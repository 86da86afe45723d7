/*
 * Changes the bound phone to a new number and reuses the layout of BindPhoneFragment. After the
 * number passes the empty and length checks, the SMS code is requested directly, with no image
 * code. Commit sends the new number and the code to the change endpoint, and on success hands the
 * number to BindAccountFragment.setPhone. An already used number is caught at the code request:
 * state 500 with errcode 5000 opens a dialog that blocks the change and offers to switch account.
 */
package net.bravivan.yilive.main.mine.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonWrapDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class ChangeBindPhoneFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText codeEditText;
    private GetSMSCodeButton getSMSCodeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_bind_phone_change);
        phoneEditText = (EditText) findView(R.id.change_phone_input);
        codeEditText = (EditText) findView(R.id.change_phone_code);
        getSMSCodeButton = (GetSMSCodeButton) findView(R.id.change_phone_get_code);
        getSMSCodeButton.setTemplete("%s后重发");
        getSMSCodeButton.setOnClickListener(this);
        findView(R.id.change_phone_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_get_code:
                // Same rules as the commit path: the phone must be non-empty and exactly 11
                // characters.
                final String phone = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("请输入手机号");
                } else if (phone.length() != 11) {
                    ToastUtil.show("请输入正确的手机号");
                } else {
                    sendSmsCode(phone);
                }
                break;
            case R.id.change_phone_commit:
                checkInput();
                break;
        }
    }

    /**
     * Checks run in order: empty phone, then length, then empty code. Each failure toasts and
     * returns before changePhone.
     */
    private void checkInput() {
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号");
            return;
        }
        if (phone.length() != 11) {
            ToastUtil.show("请输入正确的手机号码");
            return;
        }
        String code = codeEditText.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return;
        }
        changePhone(phone, code);
    }

    /**
     * Posts only the phone. Unlike BindPhoneFragment, the taken-number answer is handled here
     * rather than when submitting.
     */
    private void sendSmsCode(final String phone) {
        String url = "https://api.livestream.example/user/sendMsg";
        request(RequestBuilder.post().url(url)
                        .addParameter("phone", phone),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show("获取验证码失败");
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            getSMSCodeButton.disableIn(60);
                        } else {
                            // Other errcodes under 500, and all other states, only show the server
                            // message.
                            if(response.getState()==500){//返回500统一处理
                                switch (response.getErrcode()){
                                    case 5000://需要解绑
                                        unBindPhone(phone);
                                        break;
                                    default:
                                        ToastUtil.show(response.getMessage());
                                        break;
                                }
                            }else{
                                ToastUtil.show(response.getMessage());
                            }

                        }
                    }
                });

    }

    /**
     * The positive label is empty and its handler does nothing, so the dialog can only lead on
     * through the negative button, which passes the phone to BindAccountFragment.setPhone.
     */
    private void unBindPhone(final String phone) {
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("手机号码：" + phone + "已注册或绑定其他账号，不允许换绑。", "", "切换账号登录", true);
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                BindAccountFragment.setPhone(ChangeBindPhoneFragment.this, phone);
            }

            @Override
            public void clickPositiveButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Sends only the new number and the SMS code. On success it shows a toast and calls
     * BindAccountFragment.setPhone with the new number; this method does not finish the activity
     * itself.
     */
    private void changePhone(final String newPhone, String code) {
        String url = "https://api.livestream.example/user/changePhone";
        request(RequestBuilder.post().url(url)
                        .addParameter("newPhone", newPhone)
                        .addParameter("smscode", code),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show("手机号码修改失败");
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            ToastUtil.show("手机号码修改成功");
                            BindAccountFragment.setPhone(ChangeBindPhoneFragment.this, newPhone);

                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * Fills the login_notice string resource with the phone. The positive button signs the user
     * out through AppUser.tokenOut and opens login with that phone; the negative button only
     * closes the dialog.
     */
    private void changeLogin(final String phone) {
        final TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance(String.format(getResources().getString(R.string.login_notice), phone), "切换账号登录", "关闭");
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                AppUser.tokenOut(getActivity());
                LoginFragment.login(getActivity(), phone, false);
            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

}
