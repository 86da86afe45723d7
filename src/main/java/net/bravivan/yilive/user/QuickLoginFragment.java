/*
 * Lets a user sign in with a phone number and an SMS code. Typing in the phone field enables the
 * code button only while the number passes the mobile check. Tapping that button opens a
 * picture-code dialog, and a non-empty code from it is posted with the phone to request an SMS;
 * success locks the button for 60. Tapping login checks phone and code, posts them, and on success
 * stores the returned user, sets result 40 on the host activity and finishes it. Each request
 * shows the loading indicator on start and hides it on fail or success.
 */
package net.bravivan.yilive.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

/**
 * 快捷登录
 */
public class QuickLoginFragment extends BaseNotifyFragment implements View.OnClickListener, TextWatcher {
    // 返回
    private ImageView backBtn;
    // 手机号
    private EditTextView phoneEditText;
    // 验证码
    private EditTextView codeEditText;
    // 获取验证码
    private GetSMSCodeButton getSMSCodeButton;
    // 登录
    private TextView loginTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            // Pan mode is set on the host window before the layout is inflated, so the keyboard
            // shifts the form rather than resizing it; the step is skipped when
            // getContainerActivity returns null.
            containerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        hideNavigationBar();
        setContentView(R.layout.fragment_account_quick_login);
        // findViews must run after setContentView, since it looks up views in this layout.
        findViews();
    }

    @Override
    protected void findViews() {
        backBtn = (ImageView) findViewById(R.id.back_ql);
        phoneEditText = (EditTextView) findViewById(R.id.phone_ql);
        codeEditText = (EditTextView) findViewById(R.id.code_ql);
        getSMSCodeButton = (GetSMSCodeButton) findViewById(R.id.get_code_ql);
        loginTextView = (TextView) findViewById(R.id.login_ql);
        // initViews and registerViews run only after every lookup, so no listener is attached to
        // an unassigned field.
        initViews();
        registerViews();
    }

    @Override
    protected void registerViews() {
        backBtn.setOnClickListener(this);
        // Only the phone field is watched; the code field is read only when login is tapped.
        phoneEditText.addTextChangedListener(this);
        getSMSCodeButton.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ql:
                // Back finishes the whole host activity with no result set, not just this
                // fragment.
                getActivity().finish();
                break;
            case R.id.get_code_ql:
                getMessageCode();
                break;
            case R.id.login_ql:
                checkInput();
                break;
        }
    }

    /**
     * The phone is checked first, so with both fields wrong only the phone toast appears; a false
     * result from the code check also returns before any request is made.
     */
    private void checkInput() {
        String phone = phoneEditText.getText().toString();
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtil.show("请输入正确的手机号");
            return;
        }
        String code = codeEditText.getText().toString();
        if (!InputCheckUtil.isRightSmsCode(code, "请输入正确的验证码")) return;
        quickLogin(phone, code);
    }

    private void getMessageCode() {
        // The phone is read once at tap time and captured as final, so the dialog callback sends
        // that number even if the field is edited while the dialog is open.
        final String phone = phoneEditText.getText().toString();
        CodeCertifyDialog dialog = CodeCertifyDialog.CodeCertifyInstance(phone);
        dialog.setResultCode(new CodeCertifyDialog.GetResultCode() {
            @Override
            public void resultCode(String code) {
                // Only a non-empty picture code leads to the SMS request; isEmpty is given the
                // message for the empty case.
                if (!InputCheckUtil.isEmpty(code, "输入图片验证码为空")) {
                    sendSmsCode(phone, code);
                }
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Posts the phone with the picture code. The button is locked only on a successful response,
     * so a failed or rejected request leaves it usable for another try.
     */
    private void sendSmsCode(String phone, String code) {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://api.shop-app.example/user/forgotpasswordsendMsgCode")
                .addParameter("phone", phone)
                .addParameter("code", code);
        request(requestBuilder, new RequestListener() {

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
                    // 开始计时
                    getSMSCodeButton.disableIn(60);
                } else {
                    // A rejected SMS request is routed through quickLoginTip, which can offer
                    // registration for an unregistered number.
                    quickLoginTip(response);
                }
            }
        });
    }

    /**
     * Posts the phone with the SMS code under the name smscode; a rejected login shows the server
     * message and never offers registration.
     */
    private void quickLogin(String phone, String code) {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://api.shop-app.example/user/loginSendMsg")
                .addParameter("phone", phone)
                .addParameter("smscode", code);
        request(requestBuilder, new RequestListener() {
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
                    quickLoginSuccess(response);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * State 500 with errcode 5001 offers registration. Every other state or errcode shows the
     * server message.
     */
    private void quickLoginTip(Response response) {
        int state = response.getState();
        int errcode = response.getErrcode();
        if (state == 500) { // 失败
            switch (errcode) {
                case 0: // 业务错误
                    String message = response.getMessage();
                    ToastUtil.show(message);
                    break;
                case 5001: // 未注册
                    notRegisterTip();
                    break;
                default:
                    ToastUtil.show(response.getMessage());
                    break;
            }
        } else {
            ToastUtil.show(response.getMessage());
        }
    }

    /**
     * Asks whether to register; the positive choice opens LogonFragment titled for phone
     * registration through jumpForResult with request code 18, and cancel only closes the dialog.
     */
    private void notRegisterTip() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("该手机号未注册过易田e家，前往手机注册？", "手机注册", "取消");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                // 跳转到 手机注册页
                JumpUtil.jumpForResult(QuickLoginFragment.this, LogonFragment.class.getName(), "手机注册", 18);
            }

            @Override
            public void clickNegativeButton() {
                // 取消
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * AppUser.login runs before result 40 is set and the activity finished, so the login is
     * recorded before the caller receives that result.
     */
    private void quickLoginSuccess(Response response) {
        ToastUtil.show("登录成功");
        User user = response.convertDataToObject(User.class);
        AppUser.login(user);
        getActivity().setResult(40);
        getActivity().finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-runs the mobile check on every edit; for example, deleting one digit from a valid
        // number disables the code button again. The two other watcher callbacks are left empty.
        String phone = phoneEditText.getText().toString();
        boolean isEnable = RegexUtils.isMobileSimple(phone);
        getSMSCodeButton.setEnabled(isEnable);
    }
}
