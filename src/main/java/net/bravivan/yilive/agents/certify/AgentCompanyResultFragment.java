/*
 * Shows the result of a company certification audit, without any actions. open packs the audit id
 * into a bundle and lets JumpUtil host this fragment under the given title. onCreate reads the id,
 * inflates the layout, binds the views and then requests the audit detail. On success, updateUser
 * fills in the company fields, the three images, the pass or no-pass flag and the first review
 * record.
 */
package net.bravivan.yilive.agents.certify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.certify.entity.AgentValidateUser;
import net.bravivan.yilive.agents.certify.entity.AudioBean;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 企业认证信息
 */

public class AgentCompanyResultFragment extends BaseNotifyFragment {


    private TextView tvCompanyName, tvCompanyArea;
    private ImageView ivCompanyLicense;
    private TextView tvCompanyLicenseName, tvCompanyLicenseCard;
    private ImageView ivCompanyCardFont, ivCompanyCardBack;

    private TextView tvResultFlag;
    private ImageView ivResultFlag;
    private TextView tvReasonMark, tvReasonControl, tvReasonDate;
    private View linReasonMark;

    /**
     * Holds the parsed response; updateUser reads only from this field.
     */
    private AgentValidateUser user;

    /**
     * Audit id from the arguments; it stays null when the bundle has no "id" key.
     */
    private String id;

    public static void open(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        JumpUtil.jump(context, AgentCompanyResultFragment.class.getName(), "认证信息", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be read before getValidate sends it, and the views must be bound before a
        // response can reach updateUser.
        init();
        setContentView(R.layout.fragment_agent_cp_result);
        initViews();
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
        tvResultFlag = (TextView) findView(R.id.tv_result_flag);
        ivResultFlag = (ImageView) findView(R.id.iv_result_flag);
        linReasonMark = findView(R.id.lin_reason_mark);
        tvReasonMark = (TextView) findView(R.id.tv_reason_mark);
        tvReasonControl = (TextView) findView(R.id.tv_reason_control_person);
        tvReasonDate = (TextView) findView(R.id.tv_reason_control_date);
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
                        // A failed request only hides the loading state, leaving the views as the
                        // layout set them.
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
        // Images are loaded at full size through getBigImageUrl.
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(user.getLicensePic()), ivCompanyLicense);
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(user.getCardPic()), ivCompanyCardFont);
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(user.getCardBackPic()), ivCompanyCardBack);
        // Status 2 shows "已通过" (passed) and hides the reason block. Both -1 and 5 show "未通过" (not
        // passed) and keep the block visible. Any other status leaves the flag views and the block
        // as the layout set them.
        if (user.getAuthentication() == 2) {
            ivResultFlag.setImageResource(R.mipmap.icon_validate_suc);
            linReasonMark.setVisibility(View.GONE);
            tvResultFlag.setText("已通过");
        } else if (user.getAuthentication() == -1 || user.getAuthentication() == 5) {
            ivResultFlag.setImageResource(R.mipmap.icon_validate_nopass);
            tvResultFlag.setText("未通过");
        }

        List<AudioBean> datas = user.getRecord();
        // Mark, operator and date all come from the first record. An empty or null list leaves
        // these fields unchanged.
        if (datas != null && datas.size() > 0) {
            tvReasonMark.setText(datas.get(0).getMark());
            tvReasonControl.setText(datas.get(0).getOperation_username());
            tvReasonDate.setText(DateUtils.getTimeString(datas.get(0).getAddTime()));
        }
    }


}
