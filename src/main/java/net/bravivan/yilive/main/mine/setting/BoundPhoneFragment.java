/*
 * Shows the phone currently bound to the user and guards changing it behind the login password.
 * Commit opens the nested VerifyPasswordDialog, which is available only when the user has a
 * password. Once the server accepts the password, verifiedCallback opens ChangeBindPhoneFragment
 * for a result with request code 18. That result either forwards the new phone to
 * BindAccountFragment.setPhone or closes the activity. The callback object is kept in this
 * fragment so it can be attached again to a dialog that the FragmentManager recreated.
 */
package net.bravivan.yilive.main.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;

public class BoundPhoneFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * The same tag shows the dialog and finds it again after recreation, so both uses must stay
     * equal.
     */
    private static final String VERIFY_DIALOG_TAG = "verify_password_dialog";

    /**
     * Request code 18 must match the check in onActivityResult.
     */
    private final VerifyPasswordDialog.Callback verifiedCallback = new VerifyPasswordDialog.Callback() {
        @Override
        public void onVerified() {
            JumpUtil.jumpForResult(BoundPhoneFragment.this, ChangeBindPhoneFragment.class.getName(), "验证手机号码", 18);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored by the FragmentManager is rebuilt through its no-argument constructor,
        // so its callback field comes back null. It is set again here so a later successful
        // verification can still reach onVerified.
        if (savedInstanceState != null) {
            Object dialog = getFragmentManager().findFragmentByTag(VERIFY_DIALOG_TAG);
            if (dialog instanceof VerifyPasswordDialog) {
                ((VerifyPasswordDialog) dialog).setCallback(verifiedCallback);
            }
        }
        setContentView(R.layout.fragment_account_bind_phone);
        ((TextView)findView(R.id.change_phone_current)).setText(AppUser.getUser().getPhone());
        findView(R.id.change_phone_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_commit:
                // Users without a password only get a toast; there is no other path to the change
                // screen here.
                if (AppUser.getUser().isExistpassword()) {
                    VerifyPasswordDialog.newInstance(verifiedCallback).show(getFragmentManager(), VERIFY_DIALOG_TAG);
                } else {
                    ToastUtil.show("需要验证登录密码，你暂未设置");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 18 with RESULT_OK forwards the "PHONE" extra. A cancelled result, or any
        // other request code, closes the activity.
        if (requestCode == 18) {
            if (getActivity().RESULT_OK == resultCode) {
                BindAccountFragment.setPhone(this, data.getStringExtra("PHONE"));
            } else {
                getActivity().finish();
            }
        } else{
            getActivity().finish();
        }
    }

    /**
     * Collects the login password, sends its MD5 digest with the current phone, and on server
     * success calls the callback and then dismisses. A refused or failed check leaves the dialog
     * open for another try.
     */
    public static final class VerifyPasswordDialog extends BaseDialogFragment implements View.OnClickListener {

        private EditText editText;
        private View loadingView;
        private Callback callback;

        public static VerifyPasswordDialog newInstance(Callback callback) {
            VerifyPasswordDialog dialog = new VerifyPasswordDialog();
            dialog.setCallback(callback);
            return dialog;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_verify_password);
            editText = (EditText) findView(R.id.verify_password_input);
            loadingView = findView(R.id.verify_password_loading);
            findView(R.id.verify_password_cancel).setOnClickListener(this);
            findView(R.id.verify_password_confirm).setOnClickListener(this);
        }

        @Override
        public ViewGroup.LayoutParams getLayoutParams() {
            // The width is the screen width less ScreenUtil.dip2px(80), and the height wraps its
            // content. If that call gives 240 on a 1080-pixel-wide screen, the dialog is 840
            // pixels wide.
            return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 80), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.verify_password_cancel:
                    dismiss();
                    break;
                case R.id.verify_password_confirm:
                    checkPassword();
                    break;
            }
        }

        private void checkPassword() {
            String password = editText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show("请输入登录密码");
                return;
            }
            // Only the digest goes to the server, never the typed text.
            verify(MD5.GetMD5Code(password));
        }

        private void verify(String md5Password) {
            // The request is run through the host activity, so the dialog must be shown inside a
            // BaseActivity for the cast to hold.
            String url = "https://api.livestream.example/user/validatePhone";
            ((BaseActivity) getActivity()).request(RequestBuilder.post().url(url)
                            .addParameter("oldPhone", AppUser.getUser().getPhone())
                            .addParameter("oldpwd", md5Password),
                    new RequestListener() {
                        @Override
                        public void onStart() {
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // A network failure only hides the spinner and shows no message.
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(Response response) {
                            loadingView.setVisibility(View.GONE);
                            if (response.isSuccess()) {
                                // The callback runs before dismiss, while the dialog is still
                                // attached.
                                callback.onVerified();
                                dismiss();
                            } else {
                                ToastUtil.show(response.getMessage());
                            }
                        }
                    });
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        public interface Callback {
            void onVerified();
        }
    }
}
