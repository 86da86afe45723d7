/*
 * Completes sign-up for a WeChat account by pairing it with a phone number confirmed through an
 * SMS code. The WeChat profile arrives as a serializable under "wechat". Its nickname prefills an
 * editable name field, and its head image URL goes to WeChatHeaderView, whose callback stores the
 * URL that is later sent. SmsCodeButtonView sends the SMS code and drives the shared loading
 * indicator. On confirm the inputs are checked and an enrollment request is posted; on success the
 * hosting activity receives the same profile with RESULT_OK and finishes.
 */
package net.bravivan.yilive.user.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.view.EditTextView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.user.entity.ModelWeiChat;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.GetSMSCodeButton;

import org.jetbrains.annotations.NotNull;

public class WetChatRegisterFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditTextView phoneEditText;
    private EditTextView codeEditText;
    private GetSMSCodeButton smsButton;
    private SmsCodeButtonView smsView;
    private TextView confirmButton;
    /**
     * Must be present before findViews runs, since the nickname and head image URL are read from
     * it there without a null check.
     */
    private ModelWeiChat mModelWechat;
    private EditTextView mWeChatText;
    /**
     * Set only by WeChatHeaderView's callback and null until that fires. Whatever value it holds
     * at submit time is sent as weChatImg.
     */
    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("wechat")) {
            mModelWechat = (ModelWeiChat) extras.getSerializable("wechat");
        }
        setContentView(R.layout.fragment_wechatregister);
        // Called explicitly after setContentView because the lookups need the inflated layout.
        findViews();
    }

    @Override
    protected void findViews() {
        phoneEditText = (EditTextView) findViewById(R.id.user_register_phone);
        codeEditText = (EditTextView) findViewById(R.id.user_register_code);
        smsButton = (GetSMSCodeButton) findViewById(R.id.user_register_sms);
        smsView = new SmsCodeButtonView(smsButton, this);
        mWeChatText = (EditTextView) findViewById(R.id.weichat_register_name);
        confirmButton = (TextView) findViewById(R.id.user_register_confirm);
        mWeChatText.setText(mModelWechat.getNickname());
        // Puts the cursor at the end of the prefilled nickname, e.g. after all 5 characters of a
        // 5-character name.
        mWeChatText.setSelection(mModelWechat.getNickname().length());
        initialView();
        registerViews();
    }

    private void initialView() {
        new WeChatHeaderView(findViewById(R.id.view_lin_wechat_content), mModelWechat.getHeadimgurl(), new WeChatHeaderView.CallBack() {
            @Override
            public void getHeaderUrl(@NotNull String url) {
                imageUrl = url;
            }
        });
        // Routes the SMS helper's loading state to this fragment's own indicator, the same one
        // shown during enrollment.
        smsView.setCallBack(new SmsCodeButtonView.CallBack() {
            @Override
            public void showDialog() {
                showLoading();
            }

            @Override
            public void hideDialog() {
                hideLoading();
            }
        });
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        smsButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_register_sms:
                registerSms();
                break;
            case R.id.user_register_confirm:
                register();
                break;
        }
    }

    /**
     * 发送短信
     */
    private void registerSms() {
        // isPhoneNumber gets an empty message here. An invalid number makes the method return
        // without requesting an SMS.
        if (!InputCheckUtil.isPhoneNumber(phoneEditText.getText().toString(), "")) {
            return;
        }
        smsView.showAuthorDialog(phoneEditText.getText().toString(), "https://api.service.example/wxuser/weixincode");
    }

    /**
     * 校验数据
     */
    private void register() {
        if (InputCheckUtil.isEmpty(mWeChatText.getText().toString(), "昵称不能为空")) {
            return;
        }
        if (!InputCheckUtil.isPhoneNumber(phoneEditText.getText().toString(), "")) {
            return;
        }
        // The code must be exactly 6 characters. For example, a 5- or 7-character entry is
        // rejected with a toast before any request is sent.
        if (codeEditText.length() != 6) {
            ToastUtil.show("验证码有误，请检查验证码");
            return;
        }
        registerUser();
    }

    /**
     * 注册新用户
     */
    private void registerUser() {
        // Enrollment sends the WeChat openid and unionid together with the possibly edited
        // nickname, the stored image URL, the phone and the SMS code as POST parameters.
        RequestBuilder builder = RequestBuilder.post().url("https://api.service.example/wxuser/weixinenroll")
                .addParameter("openid", mModelWechat.getOpenid())
                .addParameter("unionid", mModelWechat.getUnionid())
                .addParameter("weChatName", mWeChatText.getText().toString())
                .addParameter("weChatImg", imageUrl)
                .addParameter("phone", phoneEditText.getText().toString())
                .addParameter("smscode", codeEditText.getText().toString());
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    Intent resultIntent = new Intent();
                    Bundle resultBundle = new Bundle();
                    // The caller gets back the same profile it passed in, under the same "wechat"
                    // key.
                    resultBundle.putSerializable("wechat", mModelWechat);
                    resultIntent.putExtras(resultBundle);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                } else {
                    // On a rejected enrollment the server's message is shown and the form stays
                    // filled, so the user can correct it and confirm again.
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
