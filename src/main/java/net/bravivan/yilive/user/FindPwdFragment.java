/*
 * Drives the forgot-password screen, which has a phone field, an SMS code field, a new-password
 * field, a send-code button and a submit button. Tapping send-code validates the phone number and
 * opens CodeCertifyDialog to collect an image code. Only a non-empty image code leads to the SMS
 * request. Tapping submit checks the phone, SMS code and new password in turn, then posts them
 * with the password passed through MD5.GetMD5Code. The host activity is closed once the server
 * reports success.
 */
package net.bravivan.yilive.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.CodeCertifyDialog;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class FindPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private FormEditsView phoneEditView;
    private FormEditsView codeEditView;
    private FormEditsView pwdEditView;
    private GetSMSCodeButton codeButton;
    private TextView submitButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findViews runs, so the id lookups happen against this screen's
        // views.
        setContentView(R.layout.fragment_user_find_pwd);
        findViews();
    }

    @Override
    protected void findViews() {
        phoneEditView = (FormEditsView) findView(R.id.find_pwd_phone);
        codeEditView = (FormEditsView) findView(R.id.find_pwd_code);
        pwdEditView = (FormEditsView) findView(R.id.find_pwd_new);
        codeButton = (GetSMSCodeButton) findView(R.id.find_pwd_get_code);
        submitButton = (TextView) findView(R.id.find_pwd_submit);
        // Listeners are attached only after every field is assigned, so onClick never sees an
        // unset view.
        registerViews();
    }

    @Override
    protected void registerViews() {
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through and does nothing.
        switch (v.getId()) {
            case R.id.find_pwd_get_code:
                getResultCode();
                break;
            case R.id.find_pwd_submit:
                checkInput();
                break;
        }
    }

    private void getResultCode() {
        // If the phone number is invalid, no dialog is shown and nothing is requested.
        if (InputCheckUtil.isPhoneNumber(phoneEditView.getValue(), "")) {
            //验证码对话框
            CodeCertifyDialog mCodeCertifyDialog = CodeCertifyDialog.CodeCertifyInstance(phoneEditView.getValue());
            mCodeCertifyDialog.show(getFragmentManager(), null);
            // The callback is attached after show. It receives the image code the user typed in
            // the dialog.
            mCodeCertifyDialog.setResultCode(new CodeCertifyDialog.GetResultCode() {
                @Override
                public void resultCode(String s) {
                    // An empty image code stops here, so no SMS request is sent without one.
                    if (!InputCheckUtil.isEmpty(s, "输入图片验证码为空")) {
                        getSmsCode(s);
                    }
                }
            });
        }
    }

    private void checkInput() {
        String phone = phoneEditView.getValue();
        // Checks run in the order phone, SMS code, password. The first failure stops the chain,
        // and changePwd runs only when all three pass.
        if (InputCheckUtil.isPhoneNumber(phone, "")) {
            String code = codeEditView.getValue();
            if (InputCheckUtil.isRightSmsCode(code, "")) {
                String pwd = pwdEditView.getValue();
                if (InputCheckUtil.isRightPwd(pwd, "")) {
                    changePwd(phone, code, pwd);
                }
            }
        }
    }

    private void getSmsCode(String code) {
        // The phone is checked again because the field may have been edited while the dialog was
        // open. The request reads the field's current value, not the one the dialog was opened
        // with.
        if (InputCheckUtil.isPhoneNumber(phoneEditView.getValue(), "")) {
            request(RequestBuilder.post().url("https://api.app.example/user/forgotpasswordsendMsgCode").addParameter("phone", phoneEditView.getValue()).addParameter("code", code), new RequestListener() {
                @Override
                public void onStart() {
                    // Every path through onFail and onSuccess calls hideLoading, so the indicator
                    // shown here is always dismissed.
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
                        // disableIn(60) runs only when the server reports success. A failed or
                        // rejected send leaves the button as it was.
                        codeButton.disableIn(60);
                        ToastUtil.show("验证码发送成功");
                    } else {
                        ToastUtil.show(result.getMessage());
                    }
                }
            });
        }
    }

    private void changePwd(String phone, String code, String pwd) {
        // The password goes through MD5.GetMD5Code before it is added. Phone and code are sent as
        // entered.
        request(RequestBuilder.post().url("https://api.app.example/user/forgotpassword").addParameter("phone", phone).addParameter("code", code).addParameter("pwd", MD5.GetMD5Code(pwd)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("找回密码失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("找回密码成功");
                    // The host activity is closed only on success. On a rejection the server's
                    // message is shown and the form stays filled in.
                    getActivity().finish();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
}
