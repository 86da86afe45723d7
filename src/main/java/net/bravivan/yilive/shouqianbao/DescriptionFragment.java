/*
 * Entry screen for payment codes with two buttons: one shows OperateExplainDialog, the other
 * starts an application. Applying walks a chain of checks: login, then a freshly fetched user
 * profile, then certification, then a server isShow query that decides whether AppliedDialog
 * appears before ApplyFragment opens. Each failed step shows a TwoButtonDialog, and the login and
 * certification screens are opened with FROM_TAG.
 */
package net.bravivan.yilive.shouqianbao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.user.CertificationFragment;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 收钱吧
 */

public class DescriptionFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Tag passed to LoginFragment.loginFrom and CertificationFragment.from when this screen sends
     * the user there.
     */
    public static String FROM_TAG="DescriptionFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shouqianbao_description);
        findView(R.id.description_apply).setOnClickListener(this);
        findView(R.id.description_explain).setOnClickListener(this);
    }

    /**
     * Fetches the profile fresh instead of relying on the cached user, stores it in AppUser, and
     * then branches on its certification state.
     */
    private void getUserInfo(){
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
                if (result.isSuccess()) {
                    AppUser.setUserInfo(result.convertDataToObject(User.class));
                    // Only a certified user reaches the server check; anyone else gets one of two
                    // dialogs depending on authentication.
                    if (AppUser.getUser().isCertified())
                        checkShowShouqianma();
                    else {
                        // An authentication value of 1 gets the under-review message, and both of
                        // its callbacks are empty.
                        if (AppUser.getUser().getAuthentication() == 1) {
                            TwoButtonDialog dialog = TwoButtonDialog.newInstance("您的认证尚在审核中，约一个工作日内完成，请您耐心等待…", "取消", "确定");
                            dialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {
                                }

                                @Override
                                public void clickNegativeButton() {
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        } else {
                            // Any other uncertified state prompts certification, and the negative
                            // callback opens CertificationFragment.
                            TwoButtonDialog dialog = TwoButtonDialog.newInstance("请完成认证！", "取消", "确定");
                            dialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {
                                }

                                @Override
                                public void clickNegativeButton() {
                                    CertificationFragment.from(getActivity(),FROM_TAG);
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts to the isShow endpoint with the wallet host's saved cookie; a true body routes the
     * user through AppliedDialog, whose apply callback opens ApplyFragment, while false opens
     * ApplyFragment directly.
     */
    private void checkShowShouqianma(){
        request(RequestBuilder.post().url("https://pay.wallet.example/api/QRCodeGenerator/isShow")
                        .useCookie("https://pay.wallet.example")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response result) {
                        hideLoading();
                        // Only a successful response leads on to ApplyFragment; a failure shows
                        // the server message and opens nothing.
                        if (result.isSuccess()) {
                            if (result.getDatabody().getAsBoolean())
                                AppliedDialog.newInstance(new AppliedDialog.Callback() {
                                    @Override
                                    public void apply() {
                                        JumpUtil.jump(getActivity(), ApplyFragment.class.getName(), "申请收款码");
                                    }
                                }).show(getFragmentManager(), null);
                            else
                                JumpUtil.jump(getActivity(), ApplyFragment.class.getName(), "申请收款码");
                        }else
                            ToastUtil.show(result.getMsg());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.description_apply:
                // A logged-in user goes through the profile refresh; a guest is offered login,
                // which the negative callback opens.
                if (AppUser.isLogin()) {
                    getUserInfo();
                } else {
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("请先登录", "取消", "确定");
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                        }

                        @Override
                        public void clickNegativeButton() {
                            LoginFragment.loginFrom(getActivity(),FROM_TAG);
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
                break;
            case R.id.description_explain:
                // The explain button shows OperateExplainDialog and needs no login.
                new OperateExplainDialog().show(getFragmentManager(), null);
                break;
        }
    }
}
