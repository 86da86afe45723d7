/*
 * Entry screen for a payment code that has not been activated. It shows an activate button and an
 * agreement line; tapping the line opens the agreement page in a web view. Activating needs a
 * login: logged-out users are sent to visitor login, while logged-in users are forwarded to
 * ActiveFragment with this fragment's own arguments, and the activity is finished. getUserInfo
 * holds a stricter path. It refreshes the user into AppUser and forwards only certified users;
 * others are told to wait for review or to start certification.
 */
package net.bravivan.yilive.shouqianbao;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.main.home.entity.SpannableParams;
import net.bravivan.yilive.main.home.entity.SpannableStringUtil;
import net.bravivan.yilive.user.CertificationFragment;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.user.info.UserInfoUtil;

public class NotActivedFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Passed to CertificationFragment.from to mark this screen as the origin of the certification
     * flow.
     */
    public static String FROM_TAG = "NotActivedFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shouqianbao_not_active);
        findView(R.id.shouqianbao_active).setOnClickListener(this);
        TextView license = (TextView) findView(R.id.shouqianbao_active_license);
        // Two 12 dp spans, grey consent text followed by the orange agreement title; the click
        // listener is set on the whole TextView, not on the title span alone.
        SpannableStringUtil.INSTANCE.setText(license, new SpannableParams("同意", ScreenUtil.dip2px(getActivity(), 12f), Color.parseColor("#888888")),
                new SpannableParams("《示例应用收款码协议》", ScreenUtil.dip2px(getActivity(), 12f), Color.parseColor("#ff7200")));
        license.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shouqianbao_active:
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                } else {
                    // getArguments() is forwarded unchanged, so the "number" bundle that
                    // ScanResultFragment builds reaches ActiveFragment. Finishing afterwards means
                    // back navigation does not return here.
                    JumpUtil.jump(getActivity(), ActiveFragment.class.getName(), "收款码激活", getArguments());
                    getActivity().finish();
                }
                break;
            case R.id.shouqianbao_active_license:
                WebViewFragment.openUrl(getActivity(), "《示例应用收款码协议》", "https://api.example/web/html/paymentAgreement.html", false);
                break;
        }
    }

    private void getUserInfo() {
        UserInfoUtil.getUserInfo(getBaseActivity(), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                // A failed result only hides the loading indicator; no message is shown.
                if (result.isSuccess()) {
                    // The fresh user is stored before isCertified is read, so the checks below use
                    // the server's data rather than the earlier cached AppUser.
                    AppUser.setUserInfo(result.convertDataToObject(User.class));
                    // Three outcomes: a certified user goes to ActiveFragment; authentication == 1
                    // gets an information dialog whose callbacks do nothing; any other value gets
                    // a dialog whose negative callback opens certification.
                    if (AppUser.getUser().isCertified()) {
                        JumpUtil.jump(getActivity(), ActiveFragment.class.getName(), "收款码激活", getArguments());
                        getActivity().finish();
                    } else {
                        //该用户没有认证
                        if (AppUser.getUser().getAuthentication() == 1) {
                            //用户正在认证中
                            TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("您的认证尚在审核中，约一个工作日内完成，请您耐心等待…", "取消", "确定");
                            twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {
                                }

                                @Override
                                public void clickNegativeButton() {
                                }
                            });
                            twoButtonDialog.show(getFragmentManager(), null);
                        } else {
                            //需要去认证
                            TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("请完成认证！", "取消", "确定");
                            twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {
                                }

                                @Override
                                public void clickNegativeButton() {
                                    CertificationFragment.from(getActivity(), FROM_TAG);
                                }
                            });
                            twoButtonDialog.show(getFragmentManager(), null);
                        }
                    }
                }
            }
        });
    }
}
