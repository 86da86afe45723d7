/*
 * Shows a summary of the user's real-name certification and offers entry points for company and
 * personal certification. The status is fetched again on every onResume and stored in info. A
 * successful fetch redraws the summary: a name, a masked ID number and a verified badge, or a
 * prompt when nothing is certified. The company button is refused only while a personal
 * certification is pending. The personal button has no action.
 */
package net.bravivan.yilive.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.RegexUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.AgentsUtil;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.main.mine.QualificationValidateFragment;
import net.bravivan.yilive.user.entity.CompanyValidateInfo;
import net.bravivan.yilive.utils.ToastUtil;

public class CertificationNewFragment extends BaseNotifyFragment implements View.OnClickListener {
    private TextView tvEnterpriseName, tvEnterpriseCode;

    private ImageView ivRealSign;

    /**
     * Null until a fetch succeeds, and set back to null on failure or on a non-success response;
     * onClick shows a retry toast while it is null.
     */
    private CompanyValidateInfo info;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_certification_new);
        // findViews calls registerViews itself, so onCreate needs only this call.
        findViews();
    }

    @Override
    protected void findViews() {
        ivRealSign = (ImageView) findView(R.id.iv_real_sign);
        tvEnterpriseName = (TextView) findView(R.id.tv_enterprise_name);
        tvEnterpriseCode = (TextView) findView(R.id.tv_enterprise_code);
        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.tv_company_identification).setOnClickListener(this);
        findView(R.id.tv_person_identification).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume updates the summary after the user returns from the validation
        // screen, which is opened without a result callback.
        getInitialCertification();
    }

    /**
     * 获取公司验证信息状态
     */
    private void getInitialCertification() {

        request(RequestBuilder.post().url("https://api.service.example/certification/init"), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                info = null;
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    info = response.convertDataToObject(CompanyValidateInfo.class);
                    // Rendering happens only after a successful conversion, because
                    // showCertificationInfo reads info without a null check.
                    showCertificationInfo();
                } else {
                    ToastUtil.show(response.getMessage());
                    info = null;
                }
            }
        });
    }

    private void showCertificationInfo() {
        // The name shown depends on the status: company success shows the company name, and
        // personal success shows the real name. Both success statuses share the badge and the
        // masked ID line.
        if (AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_PERSONAL_SUCCESS || AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_COMPANY_SUCCESS) {
            if (AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_COMPANY_SUCCESS) {//企业已认证
                tvEnterpriseName.setText(info.getCompanyName());
            } else if (AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_PERSONAL_SUCCESS) {//个人已认证
                tvEnterpriseName.setText(info.getRealName());
            }
            ivRealSign.setVisibility(View.VISIBLE);
            // The ID card value is masked by RegexUtils.getStarString with arguments 1 and 1
            // before it is displayed.
            String code = RegexUtils.getStarString(info.getIdCard(), 1, 1);
            tvEnterpriseCode.setText(code);
            tvEnterpriseCode.setVisibility(View.VISIBLE);
        } else {
            ivRealSign.setVisibility(View.GONE);
            tvEnterpriseCode.setVisibility(View.GONE);
            // Any status other than the two success values hides the badge and code and shows the
            // not-certified prompt in the name field.
            tvEnterpriseName.setText("您还未任何实名认证");
        }
    }

    @Override
    public void onClick(View v) {
        if (info == null) {
            ToastUtil.show("获取认证状态失败，请重新进入试试。");
            return;
        }
        switch (v.getId()) {
            case R.id.tv_company_identification://企业认证
                if (AgentsUtil.getCertification(info.getType()) == AgentsUtil.CERTIFICATION_PERSONAL_ING) {
                    TwoButtonDialog.newInstance("当前已提交个人认证，不能进行企业认证")
                            .show(getFragmentManager(), null);
                }else {
                    // This is a plain jump, not one for a result; the summary is refreshed by
                    // onResume when the user comes back.
                    JumpUtil.jump(getContext(), QualificationValidateFragment.class.getName(), "企业认证");
                }
                break;
            case R.id.tv_person_identification://个人认证
                // The personal option passes the null check and then does nothing.
                break;
        }
    }
}
