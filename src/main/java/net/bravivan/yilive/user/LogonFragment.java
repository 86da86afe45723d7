/*
 * Drives phone-number registration. The user enters a phone number, fetches an SMS code through an
 * image-code dialog, and submits phone, code and password. The registration request sends the
 * password MD5-hashed. On success, the same phone and plain password go straight into a login
 * request, and a successful login stores the user through AppUser and closes the activity with
 * result 40. A failed registration with state 500 and errcode 5000 or 5010 offers a jump to the
 * password or SMS login page. Text watchers keep the SMS button enabled only for a number that
 * passes isMobileSimple, and show the eye toggle only while a password is typed.
 */
package net.bravivan.yilive.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.dialog.CodeCertifyDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

/**
 * 注册页面
 */

public class LogonFragment extends BaseNotifyFragment implements View.OnClickListener {

    private ImageView backBtn; // 返回
    private ImageView eyeBtn; // 眼睛
    private EditTextView phoneEditText; // 手机号
    private EditTextView codeEditText; // 验证码
    private EditTextView passwordEditText; // 密码
    private GetSMSCodeButton getSMSCodeButton; // 获取验证码
    private TextView logonBtn; // 注册
    private TextView protocolTextView; // 注册协议
    /**
     * True while the password is masked. passwordStateChange reads it to pick the next state, and
     * only showPassword and hidePassword write it.
     */
    private boolean isHideFirst = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_logon);
        // findViews runs right after the layout is set, so the view lookups below target this
        // layout.
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            // ADJUST_PAN pans the window instead of resizing it when the keyboard opens. It is
            // skipped when the fragment has no container activity.
            containerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        hideNavigationBar();
    }

    @Override
    protected void findViews() {

        backBtn = (ImageView) findViewById(R.id.back_ul);
        eyeBtn = (ImageView) findViewById(R.id.ul_state);
        phoneEditText = (EditTextView) findViewById(R.id.phone_ul);
        codeEditText = (EditTextView) findViewById(R.id.code_ul);
        passwordEditText = (EditTextView) findViewById(R.id.password_ul);
        getSMSCodeButton = (GetSMSCodeButton) findViewById(R.id.get_code_ul);
        logonBtn = (TextView) findViewById(R.id.logon_ul);
        protocolTextView = (TextView) findViewById(R.id.protocol_ul);
        // initViews and registerViews run only here, after every view field is assigned, so no
        // listener is attached to an unassigned field.
        initViews();
        registerViews();

    }

    @Override
    protected void initViews() {

        // Html.fromHtml turns the two font tags into coloured spans in one TextView: a grey
        // lead-in followed by the red agreement title. The whole view is clickable, not just the
        // title.
        protocolTextView.setText(Html.fromHtml("<font color = \"#9e9e9e\">创建账户，代表我同意</font>" + "<font color = \"#e6231b\">《注册协议》</font>"));

    }

    @Override
    protected void registerViews() {

        backBtn.setOnClickListener(this);
        eyeBtn.setOnClickListener(this);
        // Only the phone and password fields are watched; the SMS code field has no watcher.
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        passwordEditText.addTextChangedListener(passwordTextWatcher);
        getSMSCodeButton.setOnClickListener(this);
        logonBtn.setOnClickListener(this);
        protocolTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_ul:
                // Finishes without setResult, so the caller gets the default cancelled result
                // rather than 40.
                getActivity().finish();
                break;
            case R.id.ul_state:
                passwordStateChange();
                break;
            case R.id.get_code_ul:
                getMessageCode();
                break;
            case R.id.logon_ul:
                checkInput();
                break;
            case R.id.protocol_ul:
                // Opens the registration agreement page in a WebViewFragment with the title shown
                // as the page heading.
                WebViewFragment.openUrl(getContext(), "注册协议", "https://api.app.example/web/html/registerAgreement.html", false);
                break;
        }

    }

    // 注册输入内容校验
    private void checkInput() {

        // Checks run in the order phone, SMS code, password and stop at the first rejection, so at
        // most one error is reported per tap. The InputCheckUtil helpers receive their own error
        // text and return false on bad input.
        String phone = phoneEditText.getText().toString();
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtil.show("请输入正确的手机号");
            return;
        }
        String code = codeEditText.getText().toString();
        if (!InputCheckUtil.isRightSmsCode(code, "请输入正确的验证码")) {
            return;
        }
        String password = passwordEditText.getText().toString();
        if (!InputCheckUtil.isRightPwd(password, "密码格式为8-12个字符，必须为数字和字母组合")) {
            return;
        }
        // Receives the plain password; hashing happens inside each request builder.
        logon(phone, code, password);

    }

    // 获取验证码
    private void getMessageCode() {

        // The phone is read once here, and this final copy is what the dialog callback sends, even
        // if the field is edited while the dialog is open. There is no format check here; the
        // button is enabled only while checkPhoneInput sees a match.
        final String phone = phoneEditText.getText().toString();
        CodeCertifyDialog dialog = CodeCertifyDialog.CodeCertifyInstance(phone);
        dialog.setResultCode(new CodeCertifyDialog.GetResultCode() {
            @Override
            public void resultCode(String code) {
                // An empty image code ends the flow here without sending a request.
                if (InputCheckUtil.isEmpty(code, "输入图片验证码为空")) {
                    return;
                }
                sendSmsCode(phone, code);
            }
        });
        dialog.show(getFragmentManager(), null);

    }

    // 发送验证码
    private void sendSmsCode(String phone, String code) {

        // Posts the phone together with the image code from the dialog. The loading indicator is
        // shown on start and hidden on both failure and success.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/user/sendMsgCode")
                .addParameter("phone", phone)
                .addParameter("code", code);
        request(builder, new RequestListener() {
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
                    // Only a successful reply calls disableIn(60) to block repeated sends. A
                    // server-side rejection shows the server message and leaves the button usable.
                    getSMSCodeButton.disableIn(60);
                    return;
                }
                ToastUtil.show(response.getMessage());
            }
        });

    }

    // 注册
    private void logon(final String phone, String smsCode, final String pwd) {

        // Only pwd is hashed; phone and smscode are sent as typed.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/user/reg")
                .addParameter("phone", phone)
                .addParameter("smscode", smsCode)
                .addParameter("pwd", MD5.GetMD5Code(pwd));
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

                showLoading();

            }

            @Override
            public void onFail(Throwable e) {

                hideLoading();
                ToastUtil.show("注册失败");

            }

            @Override
            public void onSuccess(Response response) {

                hideLoading();
                if (response.isSuccess()) {
                    // The plain password is passed on because directLogin hashes it itself.
                    // Passing the hash would send an MD5 of the MD5 instead of the value sent at
                    // registration.
                    directLogin(phone, pwd);
                } else {
                    phoneRegister(response);
                }

            }
        });

    }

    // 注册成功然后调登录
    private void directLogin(final String username, final String password) {

        // Same request shape as the password-login page: the phone is the username, the password
        // is MD5-hashed, and v is fixed at 280.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/user/login")
                .addParameter("username", username)
                .addParameter("password", MD5.GetMD5Code(password))
                .addParameter("v", "280");
        request(builder, new RequestListener() {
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
                    logonSuccess(response);
                } else {
                    // Registration has already succeeded at this point, so a login rejection
                    // leaves the account created but this page still open.
                    ToastUtil.show(response.getMessage());
                }

            }
        });

    }

    // 手机号注册检查
    private void phoneRegister(Response response) {

        int state = response.getState();
        int errorCode = response.getErrcode();
        // Any state other than 500 only shows the server message. Within 500, errcodes 5000 and
        // 5010 open the dialog, while 0 and every other code show the message. For example, state
        // 500 with errcode 42 falls to default.
        if (state != 500) {
            ToastUtil.show(response.getMessage());
            return;
        }
        switch (errorCode) {
            case 0:
                ToastUtil.show(response.getMessage());
                break;
            case 5000:
                dialogTip(errorCode);
                break;
            case 5010:
                dialogTip(errorCode);
                break;
            default:
                ToastUtil.show(response.getMessage());
                break;
        }

    }

    // 当前手机号注册过弹框
    private void dialogTip(final int errorCode) {

        TwoButtonDialog dialog = TwoButtonDialog.newInstance("该手机号已经注册过示例应用，直接登录？", "直接登录", "取消");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

                // errorCode picks the target: 5000 opens PasswordLoginFragment and 5010 opens
                // QuickLoginFragment, both with request code 18. phoneRegister never passes any
                // other code.
                switch (errorCode) {

                    case 5000:
                        JumpUtil.jumpForResult(LogonFragment.this, PasswordLoginFragment.class.getName(), "密码登录", 18);
                        break;
                    case 5010:
                        JumpUtil.jumpForResult(LogonFragment.this, QuickLoginFragment.class.getName(), "短信登录", 18);
                        break;

                }

            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);

    }

    // 注册成功
    private void logonSuccess(Response response) {

        ToastUtil.show("注册成功");
        // Stores the user parsed from the login response's data. The result 40 is set before
        // finish so the calling screen receives it.
        AppUser.login(response.convertDataToObject(User.class));
        getActivity().setResult(40);
        getActivity().finish();

    }

    // 密码输入状态改变
    private void passwordStateChange() {

        if (isHideFirst) {
            showPassword();
        } else {
            hidePassword();
        }
        // After the transformation method is swapped, the selection is set to the text length, so
        // the cursor sits after the last character and typing continues at the end.
        int index = passwordEditText.getText().toString().length();
        passwordEditText.setSelection(index);

    }

    // 显示密码
    private void showPassword() {

        eyeBtn.setImageResource(R.mipmap.eye_open);
        // HideReturnsTransformationMethod shows the characters plainly, whereas hidePassword
        // installs PasswordTransformationMethod to mask them.
        HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
        passwordEditText.setTransformationMethod(method);
        isHideFirst = false;

    }

    // 隐藏密码
    private void hidePassword() {

        eyeBtn.setImageResource(R.mipmap.eye_close);
        PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
        passwordEditText.setTransformationMethod(method);
        isHideFirst = true;

    }

    /**
     * TextWatcher
     *
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Runs after every edit, so the SMS button always tracks the current number.
            checkPhoneInput();

        }
    };

    TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            checkPasswordInput();

        }
    };

    // 检查手机号输入
    private void checkPhoneInput() {

        String phone = phoneEditText.getText().toString();
        boolean isEnabled = RegexUtils.isMobileSimple(phone);
        // A number that passes isMobileSimple enables the button, and any edit that breaks the
        // match disables it again.
        getSMSCodeButton.setEnabled(isEnabled);

    }

    // 有密码时显示眼睛按钮
    private void checkPasswordInput() {

        String password = passwordEditText.getText().toString();
        // The eye disappears when the field is cleared, but isHideFirst keeps its value, so the
        // masking mode survives until toggled.
        if (!TextUtils.isEmpty(password)) {
            eyeBtn.setVisibility(View.VISIBLE);
        } else {
            eyeBtn.setVisibility(View.GONE);
        }

    }

}
