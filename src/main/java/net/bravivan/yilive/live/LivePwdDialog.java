package net.bravivan.yilive.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.CodeInputView;

public class LivePwdDialog extends BaseDialogFragment implements View.OnClickListener  {

    private CodeInputView codeInputView;
    private String inviteCode;
    private Callback callback;

    public static LivePwdDialog newInstance(Callback callback) {
        LivePwdDialog dialog = new LivePwdDialog();
        dialog.setCallback(callback);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes the back press so the dialog stays open; all
        // other keys fall through to default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_pwd);
        codeInputView= (CodeInputView) findView(R.id.live_apply_pwd_code);
        // inviteCode stays null until the input view reports a finished code, so partial input is
        // never sent.
        codeInputView.setInputCallBack(new CodeInputView.InputCallBack() {
            @Override
            public void onInputFinish(String code) {
                inviteCode = code;
            }
        });
        findView(R.id.agent_apply_skip).setOnClickListener(this);
        findView(R.id.agent_apply_commit).setOnClickListener(this);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.dip2px(getActivity(), 220), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_apply_commit:
                checkInput();
                break;
            // Skip does not look at the code; the input is cleared before the dialog is dismissed.
            case R.id.agent_apply_skip:
                callback.skip();
                codeInputView.clearResult();
                dismiss();
                break;
        }
    }


    /**
     * A null or empty code shows a toast and returns without calling the callback. Otherwise the
     * code goes to apply, and the dialog is not dismissed here.
     */
    private void checkInput() {
        if (TextUtils.isEmpty(inviteCode)) {
            ToastUtil.show("请输入完整的密码");
            return;
        }
        callback.apply(inviteCode);
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void apply(String inviteCode);

        void skip();
    }

}
