/*
 * Drives the change-password screen for a logged-in user, with old, new and confirm fields. On
 * submit, each of the three passwords must pass isRightPwd, and the confirm value must equal the
 * new one. The request then posts both passwords through MD5.GetMD5Code. On success,
 * AppUser.tokenOut runs and the host activity closes.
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

public class ChangePwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private FormEditsView oldPwdEditView;
    private FormEditsView newPwdEditView;
    private FormEditsView confirmEditView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_change_pwd);
        findViews();
    }

    @Override
    protected void findViews() {
        oldPwdEditView = (FormEditsView) findView(R.id.change_pwd_old);
        newPwdEditView = (FormEditsView) findView(R.id.change_pwd_new);
        confirmEditView = (FormEditsView) findView(R.id.change_pwd_new_confirm);
        // The submit button is the only view given a click listener. The three fields are only
        // read when submit is tapped.
        findView(R.id.change_pwd_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pwd_submit:
                checkInput();
                break;
        }
    }

    private void checkInput() {
        String oldPwd = oldPwdEditView.getValue();
        // The confirm field is compared only after all three values pass the password check. The
        // old password is never compared with the new one.
        if (InputCheckUtil.isRightPwd(oldPwd, "")) {
            String newPwd = newPwdEditView.getValue();
            if (InputCheckUtil.isRightPwd(newPwd, "")) {
                String confirmPwd = confirmEditView.getValue();
                if (InputCheckUtil.isRightPwd(confirmPwd, "")) {
                    // The comparison is an exact, case-sensitive String.equals. On a mismatch a
                    // toast is shown and no request is sent.
                    if (!confirmPwd.equals(newPwd)) {
                        ToastUtil.show("两次输入的密码不相同");
                    } else {
                        changePwd(oldPwd, newPwd);
                    }
                }
            }
        }
    }

    private void changePwd(String oldPwd, String newPwd) {
        // Both passwords go through MD5.GetMD5Code. The form's raw values are not added as
        // parameters.
        request(RequestBuilder.post().url("https://api.app.example/user/resetpwd")
                .addParameter("oldpwd", MD5.GetMD5Code(oldPwd))
                .addParameter("newpwd", MD5.GetMD5Code(newPwd)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("修改密码失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();

                if (result.isSuccess()) {
                    ToastUtil.show("修改密码成功");
                    //密码修改成功退出登录
                    AppUser.tokenOut(getActivity());
                    // tokenOut runs before finish, while the activity reference from getActivity
                    // is still current.
                    getActivity().finish();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
}
