/*
 * Binds a phone number to the signed-in account, or replaces the bound one. The user types a
 * number, solves an image code in CodeCertifyDialog to request an SMS code, then submits number
 * and SMS code to the bind endpoint. On success the returned user is logged in and the host
 * activity gets RESULTCODE and finishes. If the server says the number already belongs to another
 * account (state 500, errcode 5000), a chain of dialogs opens. It queries that account's contents,
 * then either logs it off and retries the bind, or refuses and offers to sign in with that number
 * instead.
 */
package net.bravivan.yilive.main.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.CodeCertifyDialog;
import net.bravivan.yilive.dialog.TwoButtonWrapDialog;
import net.bravivan.yilive.main.mine.entity.BindEntity;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

public class BindPhoneFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Result code handed to the host activity after a successful bind, with the extra "bindPhone"
     * set to 1.
     */
    public static final int RESULTCODE = 102;

    private EditText phoneEditText;
    private EditText codeEditText;
    private GetSMSCodeButton getSMSCodeButton;

    /**
     * The type argument only picks the commit button label in onCreate: 1 gives the bind label,
     * any other value gives the change label.
     */
    public static void show(Context context, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        JumpUtil.jump(context, BindPhoneFragment.class.getName(), "绑定手机号码", args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_bind_phone_change);
        phoneEditText = (EditText) findView(R.id.change_phone_input);
        codeEditText = (EditText) findView(R.id.change_phone_code);
        getSMSCodeButton = (GetSMSCodeButton) findView(R.id.change_phone_get_code);
        TextView commit = (TextView) findView(R.id.change_phone_commit);
        getSMSCodeButton.setTemplete("%s后重发");
        getSMSCodeButton.setOnClickListener(this);
        commit.setOnClickListener(this);
        // With no arguments the label from the layout is kept.
        if (getArguments() != null) {
            if (getArguments().getInt("type") == 1) {
                commit.setText("绑定手机号码");
            } else {
                commit.setText("更换手机号码");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_get_code:
                // Final because the CodeCertifyDialog callback below captures it.
                final String phone = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show("请输入手机号");
                } else if (phone.length() != 11) {
                    ToastUtil.show("请输入正确的手机号");
                } else {
                    // The SMS code is not requested here directly; the image code the user enters
                    // in this dialog comes back through resultCode and only then is sendSmsCode
                    // called.
                    CodeCertifyDialog codeCertifyDialog = CodeCertifyDialog.CodeCertifyInstance(phone);
                    codeCertifyDialog.show(getFragmentManager(), null);
                    codeCertifyDialog.setResultCode(new CodeCertifyDialog.GetResultCode() {
                        @Override
                        public void resultCode(String imageCode) {
                            // sendSmsCode runs only when InputCheckUtil.isEmpty reports the image
                            // code as non-empty.
                            if (!InputCheckUtil.isEmpty(imageCode, "输入图片验证码为空")) {
                                sendSmsCode(phone, imageCode);
                            }
                        }
                    });

                }
                break;
            case R.id.change_phone_commit:
                checkInput();
                break;
        }
    }

    /**
     * Runs the same phone checks as the SMS path, then requires a non-empty SMS code. The first
     * failing check shows its toast and returns, so the user sees one message at a time.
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
        bindPhone(phone, code);
    }

    /**
     * Posts the phone together with the image code. Server success locks the code button via
     * disableIn(60); a server refusal shows its message; a network failure shows a generic toast.
     */
    private void sendSmsCode(final String phone, String imageCode) {
        String url = "https://api.livestream.example/user/sendMsgCode";
        request(RequestBuilder.post().url(url)
                        .addParameter("phone", phone)
                        .addParameter("code", imageCode),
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
                            ToastUtil.show(response.getMessage());

                        }
                    }
                });

    }

    /**
     * Sends the SMS code as "smscode" with tokenType "APP". bindOffPhone also calls this method
     * again, after the other account has been logged off.
     */
    private void bindPhone(final String phone, final String code) {
        String url = "https://api.livestream.example/user/account/bindphone";
        request(RequestBuilder.post().url(url)
                        .addParameter("phone", phone)
                        .addParameter("tokenType", "APP")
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
                            ToastUtil.show("绑定成功，可以使用新绑定账号登录了");
                            // If the data does not convert to a User, the local login is left as
                            // it was, but the result is still set and the activity still finishes.
                            User user = response.convertDataToObject(User.class);
                            if(user!=null){
                                AppUser.login(user);
                            }
                            Intent result = new Intent();
                            result.putExtra("bindPhone", 1);
                            getActivity().setResult(RESULTCODE, result);
                            getActivity().finish();
                        } else {
                            // Any other errcode under state 500, and any other state, only shows
                            // the server's message.
                            if (response.getState() == 500) {//返回500统一处理
                                switch (response.getErrcode()) {
                                    case 5000://需要解绑
                                        unBindPhone(phone, code);
                                        break;
                                    default:
                                        ToastUtil.show(response.getMessage());

                                }
                            } else {
                                ToastUtil.show(response.getMessage());

                            }

                        }
                    }
                });
    }

    /**
     * Reached only from the positive button of bindEmptyOff. On success it repeats bindPhone with
     * the same phone and SMS code, so a second 5000 answer would start the dialog chain again.
     */
    private void bindOffPhone(final String phone, final String code){
        String url = "https://api.livestream.example/user/account/logoffphone";
        request(RequestBuilder.post().url(url)
                        .addParameter("phone", phone)
                        .addParameter("code", code),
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
                            bindPhone(phone,code);
                        } else {
                                ToastUtil.show(response.getMessage());

                        }
                    }
                });
    }

    /**
     * The positive button does not unbind at once: it first checks what the other account holds
     * through userAccount. The negative button clears the local user and opens login with this
     * phone.
     */
    private void unBindPhone(final String phone, final String code) {
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("手机号码：" + phone + "已注册或绑定其他账号，绑定需要将此账号注销,您确定要继续绑定吗？", "继续绑定", "登录手机账号");
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                userAccount(phone,code);

            }

            @Override
            public void clickNegativeButton() {
                AppUser.clear();
                LoginFragment.login(getContext(), phone, false);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Posts only the phone and converts the data to a BindEntity. Any true flag or positive count
     * routes to bindFullOff; otherwise it routes to bindEmptyOff. For example, cash 0 and live 3
     * blocks the bind.
     */
    private void userAccount(final String phone, final String code){
        String url = "https://api.livestream.example/user/account/amounts";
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
                        ToastUtil.show("手机号码修改失败");
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            BindEntity bindEntity=response.convertDataToObject(BindEntity.class);
                            if(bindEntity.isCircle()||bindEntity.isOperator()||
                                    bindEntity.getBlocked()>0||bindEntity.getCash()>0||
                                    bindEntity.getLive()>0||bindEntity.getOrderCount()>0||
                                    bindEntity.getPacket()>0){
                                //不能绑定
                                bindFullOff(phone,code);
                            }else{
                                bindEmptyOff(phone,code);
                            }
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * Offered when the other account holds nothing. The positive button logs that account off and
     * then rebinds; the negative button passes the phone to BindAccountFragment.setPhone with this
     * fragment.
     */
    private void bindEmptyOff(final String phone, final String code){
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("注销账号后此账号信息将被清除,请谨慎操作！", "注销并绑定", "登录手机账号");
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                bindOffPhone(phone,code);
            }

            @Override
            public void clickNegativeButton() {
                BindAccountFragment.setPhone(BindPhoneFragment.this, phone);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The positive label is empty. Its handler repeats the userAccount query, so a retry re-checks
     * the account. The negative button signs out locally and opens login with the phone, the same
     * as in unBindPhone.
     */
    private void bindFullOff(final String phone, final String code){
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("手机号码：" + phone + "已注册或绑定其他账号，且账号里有个人数据，不允许被绑定。如要处理，请拨打热线：4001234567", "", "登录手机账号");
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {
                        userAccount(phone,code);
                    }

                    @Override
                    public void clickNegativeButton() {
                        AppUser.clear();
                        LoginFragment.login(getContext(), phone, false);

                    }
                });
        dialog.show(getFragmentManager(), null);
    }
}
