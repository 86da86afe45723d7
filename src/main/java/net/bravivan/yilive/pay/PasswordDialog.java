/*
 * Shows a bottom sheet that checks and verifies the user's pay password against the pay server.
 * onCreate wires the keyboard to the password view and asks the server whether a pay password
 * exists; only a "yes" reveals the keyboard, otherwise it offers the set-password screen. A
 * completed entry is MD5-hashed and posted for validation. On success the digest and the server's
 * pwdSign go to whichever callbacks were set, and the dialog closes.
 */
package net.bravivan.yilive.pay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.FindPayPwdFragment;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.utils.CenterAlignImageSpan;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.PasswordInputView;
import net.bravivan.yilive.view.PasswordView;

/**
 * 支付密码验证相关弹框
 * 1.提示需要验证支付密码
 * 2.填写支付密码
 */
public class PasswordDialog extends BaseDialogFragment implements PasswordView.OnFinishCallBack, View.OnClickListener {

    /**
     * Used both as the base of each endpoint URL and as the argument to useCookie.
     */
    private static final String PAY_SERVER = "https://pay.paycenter.example";

    /**
     * Shows the dialog at once with the single-argument callback; type stays 0, so no tip text is
     * built.
     */
    public static void inputPassword(FragmentManager fragmentManager, Callback callback) {
        Bundle args = new Bundle();
        PasswordDialog passwordDialog = new PasswordDialog();
        passwordDialog.setArguments(args);
        passwordDialog.setCallback(callback);
        passwordDialog.show(fragmentManager, null);
    }
    /**
     * Unlike inputPassword, this returns the dialog unshown and the caller must call show. Type 1
     * adds the tip text, and callbackNew also receives pwdSign. Type and callbacks live only in
     * fields, not in the arguments Bundle.
     */
    public static PasswordDialog inputPasswordNew(int type,CallbackNew callbackNew) {
        Bundle args = new Bundle();
        PasswordDialog passwordDialog = new PasswordDialog();
        passwordDialog.setArguments(args);
        passwordDialog.setType(type);
        passwordDialog.setCallbackNew(callbackNew);
        return passwordDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd);
        TextView tv_psw_tips = (TextView) findView(R.id.tv_psw_tips);
        loadingView = findView(R.id.pay_pwd_loading);
        passwordView = (PasswordView) findView(R.id.pay_pwd_pwd);
        keyboardView = findView(R.id.pay_pwd_input);
        // Binds the keyboard view to passwordView; passwordView reports a finished entry through
        // onFinishInput below.
        PasswordInputView passwordInputView = new PasswordInputView(keyboardView);
        passwordInputView.setPasswordView(passwordView);
        passwordView.setOnFinishCallBack(this);
        findView(R.id.pay_pwd_forget).setOnClickListener(this);
        // Only type 1 builds the tip: an icon span over one placeholder space, then plain text, a
        // red segment and a segment styled with style_tips_psw, appended in that order.
        if (type==1) {
            tv_psw_tips.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(" ");// 设置一个空格的占位
            Drawable d = getResources().getDrawable(R.mipmap.img_me_sybz);// 获取要显示的图片
            // Both bounds use the x15 dimension, so the icon is square; a Drawable with unset
            // bounds draws at zero size.
            d.setBounds(0, 0, (int)getResources().getDimension(R.dimen.x15), (int) getResources().getDimension(R.dimen.x15));// 设置图标大小
            CenterAlignImageSpan span = new CenterAlignImageSpan(d);// 居中图标
            ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_psw_tips.append(ss);
            tv_psw_tips.append(new SpannableString(" 为保障您的用卡安全，需要先验证您的"));
            SpannableString sslogin = new SpannableString("星河支付密码。");
            sslogin.setSpan(new ForegroundColorSpan(Color.RED), 0, sslogin.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_psw_tips.append(sslogin);
            SpannableString ssUser = new SpannableString(" （而非微信、支付宝密码）");
            ssUser.setSpan(new TextAppearanceSpan(getContext(), R.style.style_tips_psw), 0, ssUser.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_psw_tips.append(ssUser);
        }
        findView(R.id.dialog_close_btn).setOnClickListener(this);
        findView(R.id.pay_pwd_forget).setOnClickListener(this);
        // Runs after every view is found, because its listener uses loadingView and keyboardView.
        checkPwdState();

    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Width is always the full screen width. In landscape the height is the screen height minus
     * dip2px(32), so 1080 minus 96 gives 984 when dip2px returns 96. Portrait uses the fixed y465
     * dimension.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        int orientation = getResources().getConfiguration().orientation;
        int height;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = ScreenUtil.getScreenHeight(getActivity()) - ScreenUtil.dip2px(getActivity(), 32);
        } else {
            height = (int) getResources().getDimension(R.dimen.y465);
        }
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getContext()), height);
    }

    private PasswordView passwordView;
    private Callback callback;
    private CallbackNew callbackNew;
    /**
     * Shown when each request starts and hidden in every outcome.
     */
    private View loadingView;
    private View keyboardView;
    /**
     * Read once in onCreate; only 1 changes anything, and 0 is the default.
     */
    private int type;

    /**
     * The raw digits go no further than this method: checkPwd gets their MD5 digest, and that
     * digest is what both callbacks receive as password.
     */
    @Override
    public void onFinishInput(String strInput) {
        checkPwd(MD5.GetMD5Code(strInput));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                dismiss();
                break;
            case R.id.pay_pwd_forget:
                JumpUtil.jump(getActivity(), FindPayPwdFragment.class.getName(), "找回支付密码");
                dismiss();
                break;
        }
    }


    /**
     * Asks the server whether a pay password is set. A network failure or a non-success response
     * shows a toast and dismisses, so input is never offered while the state is unknown.
     */
    private void checkPwdState() {
        ((BaseActivity) getActivity()).request(RequestBuilder.post().url(PAY_SERVER + "/user/account/isAreadySetPayPwd").useCookie(PAY_SERVER), new QDZRequestListener() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable error) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.show("网络异常，请稍后重试");
                dismiss();
            }

            @Override
            public void onSuccess(Response response) {
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    JsonObject dataBody = response.getDatabody().getAsJsonObject();
                    // Assumes isSet is present; any value other than "yes" counts as not set.
                    if ("yes".equals(dataBody.get("isSet").getAsString())) {
                        keyboardView.setVisibility(View.VISIBLE);
                    } else {
                        TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("为了验证支付安全，您需要设置平台支付密码！", "取消", "去设置");
                        twoButtonDialog.setCancelable(false);
                        twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                            // The positive action only closes this dialog; the negative action
                            // opens the set-password screen and then closes it.
                            @Override
                            public void clickPositiveButton() {
                                dismiss();
                            }

                            @Override
                            public void clickNegativeButton() {
                                JumpUtil.jump(getActivity(), SetPayPwdFragment.class.getName(), "设置支付密码");
                                dismiss();
                            }
                        });
                        twoButtonDialog.show(getFragmentManager(), null);
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                    dismiss();
                }
            }
        });
    }


    /**
     * password is already the MD5 digest. A network failure clears the entry for another try
     * without closing. A rejected password shows the server message with a retry that clears the
     * entry, or a route to password recovery.
     */
    private void checkPwd(final String password) {
        ((BaseActivity) getActivity()).request(RequestBuilder.post().url(PAY_SERVER + "/user/account/validationPwd").useCookie(PAY_SERVER).addParameter("pwd",password), new QDZRequestListener() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable error) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.show("网络异常，请重新输入");
                passwordView.clear();
            }

            @Override
            public void onSuccess(Response response) {
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    JsonObject dataBody = response.getDatabody().getAsJsonObject();
                    // Read before either callback runs; if pwdSign is absent, get returns null and
                    // this throws before any callback fires.
                    String pwdSign = dataBody.get("pwdSign").getAsString();
                    // Both callbacks fire when both are set; the older one gets only the digest.
                    if (callback!=null)
                        callback.onFinishInput(password);
                    if (callbackNew !=null)
                        callbackNew.onFinishInput(password,pwdSign);
                    dismiss();
                } else {
                    TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance(response.getMsg(), "重新输入", "找回密码");
                    twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                            passwordView.clear();
                        }

                        @Override
                        public void clickNegativeButton() {
                            JumpUtil.jump(getActivity(), FindPayPwdFragment.class.getName(), "找回支付密码");
                            dismiss();
                        }
                    });
                    twoButtonDialog.show(getFragmentManager(), null);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * Takes effect only if called before onCreate, since type is read there once.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setCallbackNew(CallbackNew callbackNew) {
        this.callbackNew = callbackNew;
    }



    /**
     * Set by inputPassword; its argument is the hashed value sent to the server.
     */
    public interface Callback {

        void onFinishInput(String password);

    }
    /**
     * Set by inputPasswordNew; sign carries pwdSign from the validation response.
     */
    public interface CallbackNew {

        void onFinishInput(String password,String sign);

    }
}
