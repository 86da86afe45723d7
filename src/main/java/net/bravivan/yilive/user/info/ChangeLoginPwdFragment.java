/*
 * Changes the account password from three fields: current, new and confirmation. A tap on submit
 * runs checkInput, which stops at the first failing rule. Only after all rules pass does changePwd
 * send the request. On server success AppUser.tokenOut is called with the activity and the hosting
 * activity closes.
 */
package net.bravivan.yilive.user.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;

public class ChangeLoginPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private FormEditsView oldPwdEditView, newPwdEditView, confirmEditView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_change_pwd);
        // Runs after setContentView, which supplies the layout the field IDs are looked up in.
        findViews();
    }

    @Override
    protected void findViews() {
        oldPwdEditView = (FormEditsView) findView(R.id.change_pwd_old);
        newPwdEditView = (FormEditsView) findView(R.id.change_pwd_new);
        confirmEditView = (FormEditsView) findView(R.id.change_pwd_new_confirm);
        findView(R.id.change_pwd_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.change_pwd_submit) {
            checkInput();
        }
    }

    private void checkInput() {
        String oldPwd = oldPwdEditView.getValue();
        // Each field goes through the same InputCheckUtil.isRightPwd rule with an empty second
        // argument; a failure returns without sending anything.
        if (!InputCheckUtil.isRightPwd(oldPwd, "")) {
            return;
        }
        String newPwd = newPwdEditView.getValue();
        if (!InputCheckUtil.isRightPwd(newPwd, "")) {
            return;
        }
        String confirm = confirmEditView.getValue();
        if (!InputCheckUtil.isRightPwd(confirm, "")) {
            return;
        }
        // Compared only after all three fields pass the format rule, so the mismatch toast appears
        // only for well-formed entries.
        if (!confirm.equals(newPwd)) {
            ToastUtil.show("两次输入的密码不相同");
            return;
        }
        changePwd(oldPwd, newPwd);
    }

    private void changePwd(String oldPwd, String newPwd) {
        // Both passwords go through MD5.GetMD5Code before being sent, so the request carries that
        // helper's output and not the typed text.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/user/resetpwd")
                .addParameter("oldpwd", MD5.GetMD5Code(oldPwd))
                .addParameter("newpwd", MD5.GetMD5Code(newPwd));
        request(builder, new RequestListener() {

            @Override
            public void onStart() {
                // Loading is shown on start and hidden in both onFail and onSuccess, so every
                // outcome clears it.
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("修改密码失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // A response that arrives but is not marked successful shows the server's own
                // message and keeps the screen open for another try.
                if (response.isSuccess()) {
                    ToastUtil.show("修改密码成功");
                    AppUser.tokenOut(getActivity());
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
