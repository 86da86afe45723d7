/*
 * Lets the user pick company or personal certification, after first loading their current
 * certification status from the server. The status request starts in onCreate and stores its
 * result in info. Until that request succeeds, onClick refuses to open either validation screen.
 * Each button checks the status before opening its screen with the request code in state. When a
 * screen returns RESULT_OK, onActivityResult uses from to choose between closing the host activity
 * and reloading both the user profile and the status.
 */
package net.bravivan.yilive.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import net.bravivan.yilive.agents.AgentsUtil;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.user.entity.CompanyValidateInfo;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.utils.ToastUtil;

public class CertificationFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Tappable layouts for the company and personal options; they must be found in initViews
     * before registerViews attaches listeners to them.
     */
    private View mEnCertification, mPeCertification;

    /**
     * Certification status from the init request. It is null until that request succeeds and is
     * reset to null on network failure, which makes onClick show a retry toast.
     */
    private CompanyValidateInfo info;

    /**
     * Request code used by both jumpForResult calls, and matched again in onActivityResult.
     */
    private static final int state = 19;

    /**
     * Caller tag read from the "from" argument; it stays null when no argument was passed, and it
     * decides whether a successful result closes the activity.
     */
    private String from;

    public static void from(Context context, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        // The bundle key "from" must match the key onCreate reads back.
        JumpUtil.jump(context, CertificationFragment.class.getName(), "认证", bundle);
    }

    public static void showCompanyValidateInfo(Context context) {
        JumpUtil.jump(context, CompanyValidateFragment.class.getName(), "企业认证");
    }

    public static void showPersonalValidateInfo(Context context) {
        JumpUtil.jump(context, PersonalValidateFragment.class.getName(), "个人认证");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments may be missing or may lack the key; then from stays null and onActivityResult
        // takes the refresh branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                from = bundle.getString("from");
            }
        }

        // The order matters: initViews needs the layout, registerViews needs the found views, and
        // the status request is started last.
        setContentView(R.layout.fragment_certification_select);
        initViews();
        registerViews();
        initialData();
    }

    @Override
    protected void initViews() {
        //企业认证按钮
        mEnCertification = findView(R.id.certify_enter_layout);
        //个人认证按钮
        mPeCertification = findView(R.id.certify_per_layout);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        mEnCertification.setOnClickListener(this);
        mPeCertification.setOnClickListener(this);
    }

    private void initialData() {
        getInitialCertification();
    }

    @Override
    public void onClick(View v) {
        // Blocks both buttons while the status is unknown, either because the request has not
        // finished or because it failed.
        if (info == null) {
            ToastUtil.show("获取认证状态失败，请重新进入试试。");
            return;
        }
        switch (v.getId()) {
            case R.id.certify_enter_layout:
                //当前已提交个人认证，不能进行企业认证

                if (AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_PERSONAL_ING) {
                    TwoButtonDialog.newInstance("当前已提交个人认证，不能进行企业认证")
                            .show(getFragmentManager(), null);
                } else {
                    // Passes this fragment's own arguments on, including "from", so the validation
                    // screen receives the same caller tag.
                    JumpUtil.jumpForResult(this, CompanyValidateFragment.class.getName(), "企业认证", getArguments(), state);
                }
                break;
            case R.id.certify_per_layout:
                //当前已提交企业认证，不能进行个人认证
                if (AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_COMPANY_ING ||
                        AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_UPDATE_ING) {
                    TwoButtonDialog.newInstance("当前已提交企业认证，不能进行个人认证")
                            .show(getFragmentManager(), null);
                } else if (AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_COMPANY_SUCCESS) {
                    TwoButtonDialog.newInstance("已完成企业认证，不需要个人认证")
                            .show(getFragmentManager(), null);
                } else {
                    JumpUtil.jumpForResult(this, PersonalValidateFragment.class.getName(), "个人认证", getArguments(), state);
                }
                break;
        }
    }

    /**
     * 获取公司验证信息状态
     */
    private void getInitialCertification() {

        // The loading indicator is shown on start and hidden in both outcomes, so it never stays
        // on screen.
        request(RequestBuilder.post().url("https://api.service.example/certification/init"), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                info = null;
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    info = response.convertDataToObject(CompanyValidateInfo.class);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for this fragment's request code is handled; cancelled results and
        // other codes are ignored.
        if (requestCode == state && resultCode == Activity.RESULT_OK) {
            //从 NotActivedFragment 进入时直接关闭，否则重新获取信息
            if ("NotActivedFragment".equals(from)) {
                getActivity().finish();
            } else {
                // Reloads both the cached user and the status, so later taps are checked against
                // the newly submitted certification.
                getUserInfo();
                getInitialCertification();
            }
        }
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        // Refreshes the cached AppUser in the background, with no loading indicator. Failures and
        // non-success responses are ignored.
        UserInfoUtil.getUserInfo(getBaseActivity(), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    User user = response.convertDataToObject(User.class);
                    AppUser.setUserInfo(user);
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }
}
