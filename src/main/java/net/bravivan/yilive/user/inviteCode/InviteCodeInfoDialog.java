/*
 * Shows an invite code and its owner's name, both read from the arguments Bundle, and binds the
 * code to the current user when confirmed. Confirm sends the current user's id with the code to
 * the server, while close and cancel both just dismiss. A successful bind notifies the Callback
 * supplied by the caller; InviteCodeEditDialog uses it to close itself too.
 */
package net.bravivan.yilive.user.inviteCode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

public class InviteCodeInfoDialog extends BaseDialogFragment implements View.OnClickListener {

    private View loadingView;
    /**
     * Copied from the arguments in onCreate. Both the displayed text and the bind request use this
     * value.
     */
    private String code;
    private Callback callback;

    /**
     * name is the text shown after the operator-name label. The callback is not put into the
     * Bundle and is held only in the field.
     */
    public static InviteCodeInfoDialog newInstance(String code, String name, Callback callback) {
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("name", name);
        InviteCodeInfoDialog fragment = new InviteCodeInfoDialog();
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        code = getArguments().getString("code");
        setContentView(R.layout.dialog_user_info_invite_code_info);

        TextView codeView = (TextView) findView(R.id.invite_code);
        TextView ownerView = (TextView) findView(R.id.invite_code_owner);
        loadingView = findView(R.id.invite_code_loading);

        codeView.setText(code);
        // The name is inserted with String.format, so a null name shows as the text "null".
        ownerView.setText(String.format("运营商名称：%s", getArguments().getString("name")));
        findView(R.id.invite_code_close).setOnClickListener(this);
        findView(R.id.invite_code_cancel).setOnClickListener(this);
        findView(R.id.invite_code_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_code_close:
            case R.id.invite_code_cancel:
                dismiss();
                break;
            case R.id.invite_code_confirm:
                // Sends userId and code as GET parameters. AppUser.getUser() is dereferenced
                // without a check, so a user must be present when confirm is tapped.
                bindInviteCode();
                break;
        }
    }

    /**
     * 提交邀请码
     */
    private void bindInviteCode() {
        ((BaseActivity) getActivity()).request(RequestBuilder.get()
                .url("https://api.service.example/user/recommendedcode/setmycode")
                .addParameter("userId", "" + AppUser.getUser().getId())
                .addParameter("code", code), new RequestListener() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable t) {
                // A failed request only hides the spinner, so the dialog stays open and confirm
                // can be tapped again.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response response) {
                loadingView.setVisibility(View.GONE);
                // The callback, when set, runs before dismiss, and only when the server reports success.
                // Otherwise the dialog stays open and shows the message.
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(code);
                    }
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

    /**
     * A single-method listener for a completed bind, receiving the same code that was sent to the
     * server.
     */
    public interface Callback {
        void onSuccess(String code);
    }
}
