/*
 * Sets a login password from a single field. Submitting runs checkInput, which rejects an empty
 * entry with its own prompt and then applies the shared password rule. Only after both checks pass
 * does setPwd send the value. On server success the hosting activity closes with result code 41
 * and no data; any failure keeps the page open.
 */
package net.bravivan.yilive.user.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.EditTextView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.MD5;
import net.bravivan.yilive.utils.ToastUtil;

public class SetLoginPwdFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditTextView setLoginPwdEditView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_set_pwd);
        findViews();
    }

    @Override
    protected void findViews() {
        // Called from onCreate after setContentView, so the IDs resolve against the loaded layout.
        setLoginPwdEditView = (EditTextView) findView(R.id.set_login_pwd);
        findView(R.id.set_pwd_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set_pwd_submit) {
            checkInput();
        }
    }

    private void checkInput() {
        String pwd = setLoginPwdEditView.getText().toString();
        // The empty check comes first, so an empty field shows this specific prompt rather than
        // whatever the format rule reports.
        if (InputCheckUtil.isEmpty(pwd, "请输入密码")) {
            return;
        }
        if (!InputCheckUtil.isRightPwd(pwd, "")) {
            return;
        }
        setPwd(pwd);
    }

    private void setPwd(String pwd) {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/user/savepassword")
                .addParameter("password", MD5.GetMD5Code(pwd));
        request(builder, new RequestListener() {

            @Override
            public void onStart() {
                // showLoading here is paired with hideLoading in both callbacks, so the indicator
                // clears on every outcome.
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("设置密码失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("设置密码成功");
                    getActivity().setResult(41);
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
