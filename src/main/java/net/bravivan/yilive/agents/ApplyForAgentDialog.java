/*
 * Dialog that collects an invite code for the agent application and reports the result through a
 * Callback. inviteCode changes only when CodeInputView calls onInputFinish. Skip calls
 * callback.skip and closes the dialog. Commit passes the last finished code to callback.apply and
 * closes, or, if no code has been finished, shows a toast and keeps the dialog open.
 */
package net.bravivan.yilive.agents;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.CodeInputView;

/**
 * 类描述：申请成为代理见弹框
 */
public class ApplyForAgentDialog extends BaseDialogFragment implements View.OnClickListener {

    private Callback callback;
    private CodeInputView codeInputView;
    private String inviteCode;

    /**
     * The callback is required, because onClick calls it without a null check.
     */
    public static ApplyForAgentDialog newInstance(Callback callback) {
        ApplyForAgentDialog dialog = new ApplyForAgentDialog();
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agent_apply);
        codeInputView = (CodeInputView) findView(R.id.agent_apply_invite_code);
        codeInputView.setInputCallBack(new CodeInputView.InputCallBack() {
            @Override
            public void onInputFinish(String mCode) {
                inviteCode = mCode;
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
        // The width is fixed at 220dp converted to pixels for this screen, and the height wraps
        // the content.
        return new ViewGroup.LayoutParams(ScreenUtil.dip2px(getActivity(), 220), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_apply_skip:
                callback.skip();
                dismiss();
                break;
            case R.id.agent_apply_commit:
                checkInput();
                break;
        }
    }

    private void checkInput() {
        // Blocks an empty or never-finished code, and the dialog stays open so the user can finish
        // typing.
        if (TextUtils.isEmpty(inviteCode)) {
            ToastUtil.show("请填写邀请码");
            return;
        }
        // The callback runs before dismiss, so the host starts its code check while the dialog is
        // still attached.
        callback.apply(inviteCode);
        dismiss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {

        void skip();

        void apply(String code);
    }
}
