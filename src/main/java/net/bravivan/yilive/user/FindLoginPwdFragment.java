/*
 * Resets a forgotten login password through the phone number and then logs the user in with the
 * new password. Typing a valid phone number enables the SMS button. Tapping it opens a captcha
 * dialog, and the code the user enters there is sent along with the SMS request. Submitting
 * validates phone, SMS code and new password in turn, then posts the reset. A successful reset
 * triggers a login request; its user is stored through AppUser.login, and the activity finishes
 * with result 40. The eye button switches the new-password field between masked and plain text,
 * with isHideFirst holding the current mode.
 */
package net.bravivan.yilive.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.RegexUtils;
import net.bravivan.library.view.EditTextView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.CodeCertifyDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class FindLoginPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private ImageView backBtn, eyeBtn;
    private GetSMSCodeButton getSMSCodeButton;
    private EditTextView phoneEditText, codeEditText, newPwdEditText;
    private TextView submitBtn;

    /**
     * True while the new password is masked; only showPassword and hidePassword change it, and the
     * eye click reads it.
     */
    private boolean isHideFirst = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_find_pwd);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            // Adjust-pan makes the window pan to keep the focused field above the keyboard instead
            // of resizing the layout.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        hideNavigationBar();
    }

    @Override
    protected void findViews() {
        backBtn = (ImageView) findViewById(R.id.back_fp);
        eyeBtn = (ImageView) findViewById(R.id.fp_state);
        phoneEditText = (EditTextView) findViewById(R.id.phone_fp);
        codeEditText = (EditTextView) findViewById(R.id.code_fp);
        newPwdEditText = (EditTextView) findViewById(R.id.new_pwd_fp);
        getSMSCodeButton = (GetSMSCodeButton) findViewById(R.id.get_code_fp);
        submitBtn = (TextView) findViewById(R.id.confirm_fp);

        registerViews();
    }

    @Override
    protected void registerViews() {
        backBtn.setOnClickListener(this);
        eyeBtn.setOnClickListener(this);

        // The watchers are field initializers, so they already exist when onCreate reaches this
        // point through findViews.
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        newPwdEditText.addTextChangedListener(passwordTextWatcher);
        getSMSCodeButton.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_fp:
                getActivity().finish();
                break;
            case R.id.fp_state:
                passwordStateChange();
                break;
            case R.id.get_code_fp:
                getMessageCode();
                break;
            case R.id.confirm_fp:
                checkInput();
                break;
        }
    }

    /**
     * Checks stop at the first failure, in a fixed order: phone, then SMS code, then password. For
     * example, a valid phone with an empty code never reaches the password check. The code and
     * password helpers receive the message to use on failure.
     */
    private void checkInput() {
        String phone = phoneEditText.getText().toString();
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtil.show("请输入正确的手机号");
            return;
        }
        String code = codeEditText.getText().toString();
        if (!InputCheckUtil.isRightSmsCode(code, "请输入正确的验证码")) {
            return;
        }

        String newPwd = newPwdEditText.getText().toString();
        if (!InputCheckUtil.isRightPwd(newPwd, "密码格式为8-12个字符，必须为数字和字母组合")) {
            return;
        }

        findPassword(phone, code, newPwd);
    }

    private void getMessageCode() {
        // The phone is not re-validated here; the button is enabled only while checkPhoneInput
        // finds the number valid.
        final String phone = phoneEditText.getText().toString();
        //图形验证码
        final CodeCertifyDialog codeCertifyDialog = CodeCertifyDialog.CodeCertifyInstance(phone);
        codeCertifyDialog.setResultCode(new CodeCertifyDialog.GetResultCode() {
            @Override
            public void resultCode(String resultCode) {
                // An empty captcha entry stops here; any non-empty text starts the SMS request.
                if(!InputCheckUtil.isEmpty(resultCode,"输入图片验证码为空")){
                    //请求发送短信验证码
                    sendSmsCode(phone, resultCode);
                }
            }
        });
        codeCertifyDialog.show(getFragmentManager(), null);
    }

    /**
     * graphicMsgId holds the captcha text typed in the dialog and is sent as the "code" parameter.
     */
    private void sendSmsCode(String phone, String graphicMsgId) {
        request(RequestBuilder.post().url("https://api.service.example/user/forgotpasswordsendMsgCode")
                .addParameter("phone", phone)
                .addParameter("code", graphicMsgId), new RequestListener() {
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
                    // Locks the SMS button through disableIn(60) after a successful send.
                    getSMSCodeButton.disableIn(60);
                } else {
                    // Server-side refusals are sorted by findPasswordTip, which can offer
                    // registration for an unknown number.
                    findPasswordTip(response);
                }
            }
        });
    }

    /**
     * Reached only after the follow-up login succeeds; the login response carries the user, and
     * the caller receives result code 40.
     */
    private void findPwdSuccess(Response response) {
        ToastUtil.show("找回密码成功");

        User user = response.convertDataToObject(User.class);
        AppUser.login(user);

        getActivity().setResult(40);
        getActivity().finish();
    }

    private void findPassword(String phone, String code, String newPwd) {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://api.service.example/user/forgotpassword")
                .addParameter("phone", phone)
                .addParameter("code", code)
                .addParameter("pwd", MD5.GetMD5Code(newPwd));

        request(requestBuilder, new RequestListener() {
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
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // The reset response does not log the user in, so a second request logs in
                    // with the phone and the new password.
                    directLogin(phone, newPwd);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * password arrives as plain text and is hashed here in the same way as the reset request.
     */
    private void directLogin(final String phone, String password) {
        request(RequestBuilder.post().url("https://api.service.example/user/login")
                .addParameter("username", phone)
                .addParameter("password", MD5.GetMD5Code(password))
                .addParameter("v", "280"), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("登录失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    findPwdSuccess(response);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Only state 500 with errcode 5001 opens the registration prompt. Any other pair, for example
     * state 500 with errcode 0, shows the server message.
     */
    private void findPasswordTip(Response response) {
        int state = response.getState();
        int errCode = response.getErrcode();
        if (state == 500) {
            if (errCode == 0) {
                ToastUtil.show(response.getMessage());
            } else if (errCode == 5001) {
                notRegisterTip();
            } else {
                ToastUtil.show(response.getMessage());
            }
        } else {
            ToastUtil.show(response.getMessage());
        }
    }

    private void notRegisterTip() {
        TwoButtonDialog dlg = TwoButtonDialog.newInstance("该手机号未注册过示例App，前往手机注册？", "手机注册", "取消");
        dlg.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                // Opens the phone registration screen for a result, using request code 18.
                JumpUtil.jumpForResult(FindLoginPwdFragment.this, LogonFragment.class.getName(), "手机注册", 18);
            }

            @Override
            public void clickNegativeButton() {
            }
        });
        dlg.show(getFragmentManager(), null);
    }

    //眼睛 修改密码框显示状态
    private void passwordStateChange() {
        if (isHideFirst == true) {
            showPassword();
        } else {
            hidePassword();
        }
        //光标显示在编辑框末端
        int pos = newPwdEditText.getText().toString().length();
        newPwdEditText.setSelection(pos);
    }

    //眼睛显示
    private void showPassword() {
        eyeBtn.setImageResource(R.mipmap.eye_open);
        TransformationMethod method = HideReturnsTransformationMethod.getInstance();
        newPwdEditText.setTransformationMethod(method);
        isHideFirst = false;
    }

    //眼睛隐藏
    private void hidePassword() {
        eyeBtn.setImageResource(R.mipmap.eye_close);
        TransformationMethod method = PasswordTransformationMethod.getInstance();
        newPwdEditText.setTransformationMethod(method);
        isHideFirst = true;
    }

    //输入手机号码
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluates the SMS button after every edit of the phone field.
            checkPhoneInput();
        }
    };


    //手机号格式正确时才可获取验证码
    private void checkPhoneInput() {
        boolean isSimpleMobile = RegexUtils.isMobileSimple(phoneEditText.getText().toString());
        // The button follows the phone check on each edit; a partial number disables it until the
        // input passes isMobileSimple again.
        getSMSCodeButton.setEnabled(isSimpleMobile);
    }

    //新密码
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            checkPasswordInput();
        }
    };

    /**
     * The eye button is shown only while the password field has text. Clearing the field hides the
     * button but keeps the current mode in isHideFirst.
     */
    private void checkPasswordInput() {
        String password = newPwdEditText.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            eyeBtn.setVisibility(View.VISIBLE);
        } else {
            eyeBtn.setVisibility(View.GONE);
        }
    }

}
