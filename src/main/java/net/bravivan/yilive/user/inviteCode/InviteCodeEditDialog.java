/*
 * Collects an invite code, checks it against the server, and on a match opens InviteCodeInfoDialog
 * showing the name the server returned. The confirm click runs the check, and the success
 * response's message carries the owner name, which is handed to the second dialog along with the
 * code. When the second dialog reports a successful bind, the code goes to this dialog's own
 * callback and this dialog closes, so both dialogs go away after a bind.
 */
package net.bravivan.yilive.user.inviteCode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

public class InviteCodeEditDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText codeEditText;
    private View loadingView;
    /**
     * Receives the code only after the second dialog's bind succeeds. It is kept in this field
     * through setCallback, not in the arguments Bundle.
     */
    private InviteCodeInfoDialog.Callback callback;

    public static InviteCodeEditDialog newInstance(InviteCodeInfoDialog.Callback callback) {
        Bundle args = new Bundle();
        InviteCodeEditDialog fragment = new InviteCodeEditDialog();
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below are looked up right after the content is set, because findView needs the
        // inflated layout.
        setContentView(R.layout.dialog_user_info_invite_code);

        codeEditText = (EditText) findView(R.id.invite_code);
        loadingView = findView(R.id.invite_code_loading);
        findView(R.id.invite_code_close).setOnClickListener(this);
        findView(R.id.invite_code_confirm).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Gives a fixed width of 210 dp, converted to pixels for the current screen, and lets the
        // height follow the content.
        return new ViewGroup.LayoutParams(ScreenUtil.dip2px(getActivity(), 210), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCallback(InviteCodeInfoDialog.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_code_close:
                dismiss();
                break;
            case R.id.invite_code_confirm:
                // An empty field stops here with a toast and no request. Whitespace-only input
                // still counts as non-empty and is sent as typed.
                if (codeEditText.length() == 0) {
                    ToastUtil.show("请输入上级邀请码");
                    return;
                }
                getCodeInfo(codeEditText.getText().toString());
                break;
        }
    }

    /**
     * 验证邀请码
     */
    private void getCodeInfo(final String code) {
        // Once a check starts, back press and outside touches no longer dismiss the dialog; the
        // close button still calls dismiss directly.
        setCancelable(false);
        ((BaseActivity) getActivity()).request(RequestBuilder.get()
                .url("https://api.service.example/user/recommendedcode/checkcode")
                .addParameter("code", code), new RequestListener() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable t) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response response) {
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    String message = response.getMessage();
                    // On success the message holds the code owner's name. An empty message or the
                    // literal text "null" means no code matched, so the info dialog is not opened.
                    if (TextUtils.isEmpty(message) || "null".equals(message)) {
                        ToastUtil.show("邀请码不存在！");
                        return;
                    }
                    // The nested callback forwards the bound code outward and then closes this
                    // dialog. The info dialog dismisses itself after calling it.
                    InviteCodeInfoDialog dialog = InviteCodeInfoDialog.newInstance(code, response.getMessage(), new InviteCodeInfoDialog.Callback() {
                        @Override
                        public void onSuccess(String code) {
                            if (callback != null) {
                                callback.onSuccess(code);
                            }
                            dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                } else {
                    // A rejected check shows the server's message and leaves this dialog open for
                    // another try.
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
