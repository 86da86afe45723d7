/*
 * Shows a pending company certification audit, with buttons to refuse or pass it. Loading works
 * the same way: the id from the arguments drives a GET of the audit detail, whose response fills
 * the company fields and images. Refuse opens a dialog for a reason and posts it with the id. Pass
 * posts the id alone. After either succeeds, showNotice shows a short toast, then opens the result
 * screen for the same id and finishes this screen's activity. A failure shows a toast and stays on
 * this screen.
 */
package net.bravivan.yilive.agents.certify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.certify.entity.AgentValidateUser;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 企业认证信息
 */

public class AgentCompanyValidateFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView tvCompanyName, tvCompanyArea;
    private ImageView ivCompanyLicense;
    private TextView tvCompanyLicenseName, tvCompanyLicenseCard;
    private ImageView ivCompanyCardFont, ivCompanyCardBack;

    private TextView tvValidateRefuse, tvValidateAccess;

    /**
     * Parsed audit detail; only updateUser reads it.
     */
    private AgentValidateUser user;

    /**
     * Audit id read from the arguments; both the actions and showNotice use this field.
     */
    private String id;

    public static void open(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        JumpUtil.jump(context, AgentCompanyValidateFragment.class.getName(), "认证信息", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_agent_cp_validate);
        initViews();
        // registerViews attaches listeners to views found by initViews, so it must come after it.
        registerViews();
        getValidate();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("id")) {
            id = bundle.getString("id");
        }
    }

    @Override
    protected void initViews() {
        tvCompanyName = (TextView) findView(R.id.tv_company_name);
        tvCompanyArea = (TextView) findView(R.id.tv_company_area);
        ivCompanyLicense = (ImageView) findView(R.id.iv_company_license);
        tvCompanyLicenseName = (TextView) findView(R.id.tv_company_license_name);
        tvCompanyLicenseCard = (TextView) findView(R.id.tv_company_license_card);
        ivCompanyCardFont = (ImageView) findView(R.id.ci_company_card_front);
        ivCompanyCardBack = (ImageView) findView(R.id.ci_company_card_back);
        tvValidateRefuse = (TextView) findView(R.id.tv_validate_refuse);
        tvValidateAccess = (TextView) findView(R.id.tv_validate_access);
    }

    @Override
    protected void registerViews() {
        tvValidateRefuse.setOnClickListener(this);
        tvValidateAccess.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_validate_refuse:
                // The reason reaches validateRefuse only when the dialog calls clickSure.
                final ErrorReasonDialog dialog = ErrorReasonDialog.newInstance(new ErrorReasonDialog.Callback() {
                    @Override
                    public void clickSure(String reason) {
                        validateRefuse(id, reason);
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
            case R.id.tv_validate_access:
                // Passes the audit immediately, with no confirmation step.
                validateAccess(id);
                break;
        }
    }

    private void getValidate() {
        request(RequestBuilder.get()
                        .url("https://api.livehub.example/user/auditDetail")
                        .addParameter("id", id),
                new RequestListener() {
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
                            user = result.convertDataToObject(AgentValidateUser.class);
                            updateUser();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    private void updateUser() {
        tvCompanyName.setText(user.getCompanyName());
        tvCompanyArea.setText(user.getCompanyArea());
        tvCompanyLicenseName.setText(user.getLegalName());
        tvCompanyLicenseCard.setText(user.getIdCard());
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(user.getLicensePic()), ivCompanyLicense);
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(user.getCardPic()), ivCompanyCardFont);
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(user.getCardBackPic()), ivCompanyCardBack);

    }

    /**
     * The parameter shadows the field; both callers pass the field itself.
     */
    private void validateRefuse(final String id, String reason) {
        request(RequestBuilder.post()
                        .url("https://api.livehub.example/audit/refuse")
                        .addParameter("id", id)
                        .addParameter("reason", reason),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    // Network failure: the screen stays open so the action can be retried.
                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show("提交失败");
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // Only a success response moves on to the result screen, through
                            // showNotice.
                            showNotice("反馈成功");
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    private void validateAccess(String id) {
        request(RequestBuilder.post()
                        .url("https://api.livehub.example/audit/pass")
                        .addParameter("id", id),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show("提交失败");
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            showNotice("审核通过");
                        } else {
                            // A reply that is not a success shows the server message and keeps
                            // this screen open.
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    private void showNotice(String notice) {
        // The toast lasts 1000 ms; the screen switch happens in its cancel callback, so the notice
        // is seen before the page changes.
        AgentToastUtil.makeToast(getContext(), notice, 1000, new AgentToastUtil.ToastListener() {
            @Override
            public void toastCancel() {
                // The result screen is opened first, then the hosting activity is finished, so the
                // review screen is removed and the result screen remains.
                AgentCompanyResultFragment.open(getContext(), id);
                getActivity().finish();
            }
        });
    }
}
