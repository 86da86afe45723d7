/*
 * Signs a user in with phone number and password. After the input checks, the password is
 * MD5-hashed into a login request, and a successful reply stores the user through AppUser and
 * closes the container activity with result 40. containerActivity is captured in onViewCreated and
 * reused on success. Failed replies with state 500 show the server message for errcode 0, or a
 * dialog offering phone registration for 5001 or SMS login for 5011; other replies show nothing.
 * The fragment is its own TextWatcher, showing the eye toggle only while a password is typed.
 */
package net.bravivan.yilive.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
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
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 密码登录页面
 */
public class PasswordLoginFragment extends BaseNotifyFragment implements View.OnClickListener,TextWatcher {

    private ImageView backBtn; // 返回
    private ImageView eyeBtn; // 眼睛
    private EditTextView phoneEditText; // 手机号
    private EditTextView passwordEditText; // 密码
    private TextView loginBtn; // 登录
    private TextView forgetPwdBtn; // 忘记密码
    /**
     * Set in onViewCreated and null when the fragment has no container. In that case
     * pwdLoginSuccess still logs the user in but cannot close the page.
     */
    private ContainerActivity containerActivity;

    /**
     * True while the password is masked; only showPassword and hidePassword change it.
     */
    private boolean isHideFirst = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_password_login);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // The navigation bar is hidden through the activity, and only when one exists.
            containerActivity.hideNavigationBar();
        }
    }

    @Override
    protected void findViews() {

        backBtn = (ImageView) findViewById(R.id.back_pl);
        eyeBtn = (ImageView) findViewById(R.id.pl_state);
        phoneEditText = (EditTextView) findViewById(R.id.phone_pl);
        passwordEditText = (EditTextView) findViewById(R.id.password_pl);
        loginBtn = (TextView) findViewById(R.id.login_pl);
        forgetPwdBtn = (TextView) findViewById(R.id.forget_pl);
        // Listeners are attached right after the lookups, so every field used in registerViews is
        // already assigned.
        registerViews();

    }

    @Override
    protected void registerViews() {

        backBtn.setOnClickListener(this);
        eyeBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        // Only the password field is watched, and this fragment itself receives the three
        // callbacks below.
        passwordEditText.addTextChangedListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_pl:
                getActivity().finish();
                break;
            case R.id.pl_state:
                passwordStateChange();
                break;
            case R.id.login_pl:
                checkInput();
                break;
            case R.id.forget_pl:
                // Uses the same request code 18 as the other jumps between login pages.
                JumpUtil.jumpForResult( this, FindLoginPwdFragment.class.getName(), "忘记密码", 18);
                break;

        }

    }

    // 登录内容校验
    private void checkInput() {

        String phone = phoneEditText.getText().toString();
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtil.show("请输入正确的手机号");
            return;
        }
        String password = passwordEditText.getText().toString();
        // Only emptiness is checked here, not the 8-12 character format the registration page
        // demands, so any non-empty password is sent.
        if (InputCheckUtil.isEmpty(password, "请输入密码")) {
            return;
        }
        passwordLogin(phone, password);

    }

    // 密码输入状态改变
    private void passwordStateChange() {

        if (isHideFirst) {
            showPassword();
        } else {
            hidePassword();
        }
        int index = passwordEditText.getText().toString().length();
        passwordEditText.setSelection(index);

    }

    // 显示密码
    private void showPassword() {

        eyeBtn.setImageResource(R.mipmap.eye_open);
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

    // 密码直接登录
    private void passwordLogin(String phone, String password) {

        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/user/login")
                .addParameter("username", phone)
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
                ToastUtil.show("登录失败，请稍后重试");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    pwdLoginSuccess(response);
                } else {
                    passwordLoginTip(response);
                }
            }
        });

    }

    private void pwdLoginSuccess(Response response) {

        ToastUtil.show("登录成功");
        AppUser.login(response.convertDataToObject(User.class));
        // AppUser.login has already run, so a null containerActivity leaves the user logged in
        // with this page still shown.
        if (containerActivity == null) {
            return;
        }
        containerActivity.setResult(40);
        containerActivity.finish();

    }

    // 直接登录检查
    private void passwordLoginTip(Response response) {

        int state = response.getState();
        int errorCode = response.getErrcode();
        // Failures whose state is not 500 return without any message. Within 500, errcodes other
        // than 0, 5001 and 5011 are silent too.
        if (state != 500) {
            return;
        }
        switch (errorCode) {
            case 0:
                ToastUtil.show(response.getMessage());
                break;
            case 5001:
                notRegisterTip();
                break;
            case 5011:
                notSetPasswordTip();
                break;
        }


    }

    // 该手机号未注册过
    private void notRegisterTip() {

        TwoButtonDialog dialog = TwoButtonDialog.newInstance("该手机号未注册过示例应用，前往手机注册？", "手机注册", "取消");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

                // Opens registration with request code 18. LogonFragment can in turn offer a jump
                // back here when the phone is already registered.
                JumpUtil.jumpForResult(PasswordLoginFragment.this, LogonFragment.class.getName(), "手机注册", 18);

            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);

    }

    // 该手机号未设置密码
    private void notSetPasswordTip() {

        TwoButtonDialog dialog = TwoButtonDialog.newInstance("该手机号未设置登录密码，请使用短信登录", "短信登录", "取消");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

                // Opens SMS login with request code 18, the only login route offered when no
                // password is set.
                JumpUtil.jumpForResult(PasswordLoginFragment.this, QuickLoginFragment.class.getName(), "短信登录", 18);

            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Reads the field rather than the editable argument; both hold the same text because only
        // passwordEditText is watched. An empty field hides the eye, but the masking state is
        // kept.
        String password = passwordEditText.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            eyeBtn.setVisibility(View.VISIBLE);
        } else {
            eyeBtn.setVisibility(View.GONE);
        }

    }

}
