/*
 * Shows the result of a finished verification. onCreate reads name, ID card and time from the
 * fragment arguments, inflates the layout, then findViews binds the views and at once calls
 * initViews to fill them. The container activity's title picks the mode. With the
 * enterprise-verification title, the address, code and person rows get fixed text. Otherwise those
 * rows are hidden and the label switches to the real-name wording. init must run before initViews,
 * because initViews reads the fields and activity that init sets.
 */
package net.bravivan.yilive.circle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.utils.RegexUtils;
import net.bravivan.yilive.R;

/**
 * 认证成功
 */

public class VerifySuccessFragment extends BaseFragment {
    private TextView tvEnterpriseName, tvEnterpriseAddress, tvEnterpriseCode, tvEnterprisePerson,
            tvEnterpriseCard, tvVerifyName, tvVerifyTime;
    private LinearLayout enterpriseAddressLayout, enterpriseCodeLayout, enterprisePersonLayout;
    private ContainerActivity activity;

    /**
     * These default to empty strings, so setText still gets these values when a key, or the whole
     * argument bundle, is absent.
     */
    private String name = "";
    private String idCard = "";
    private String time = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_verify_success);
        findViews();
    }

    /**
     * Runs before setContentView in onCreate. It returns early on a null bundle, which leaves
     * activity set but the three strings at their defaults.
     */
    private void init() {
        activity = getContainerActivity();
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        if (bundle.containsKey("name"))
            name = bundle.getString("name");
        if (bundle.containsKey("idCard"))
            idCard = bundle.getString("idCard");
        if (bundle.containsKey("time"))
            time = bundle.getString("time");
    }

    @Override
    protected void findViews() {
        tvEnterpriseName = (TextView) findView(R.id.tv_enterprise_name);
        tvEnterpriseAddress = (TextView) findView(R.id.tv_enterprise_address);
        tvEnterpriseCode = (TextView) findView(R.id.tv_enterprise_code);
        tvEnterprisePerson = (TextView) findView(R.id.tv_enterprise_person);
        tvEnterpriseCard = (TextView) findView(R.id.tv_enterprise_card);
        tvVerifyName = (TextView) findView(R.id.tv_verify_name);
        tvVerifyTime = (TextView) findView(R.id.tv_verify_time);
        enterpriseAddressLayout = (LinearLayout) findView(R.id.enterprise_address_layout);
        enterpriseCodeLayout = (LinearLayout) findView(R.id.enterprise_code_layout);
        enterprisePersonLayout = (LinearLayout) findView(R.id.enterprise_person_layout);
        initViews();
    }

    @Override
    protected void initViews() {
        // Without the container activity the title can't be read, so no view is filled and every
        // row keeps its layout text.
        if (activity == null) return;
        // Mode is chosen only by an exact match of the activity title. Any other title, including
        // null, takes the personal branch.
        if ("企业认证".equals(activity.getTitleText())) {
            tvVerifyName.setText("企业名称：");
            tvEnterpriseAddress.setText("示例省示例市示例区示例路1号");
            String enterpriseCode = RegexUtils.getStarString("91000000000000000X", 1, 1);
            tvEnterpriseCode.setText(enterpriseCode);
            String enterprisePerson = RegexUtils.getStarString("张三", 0, 1);
            tvEnterprisePerson.setText(enterprisePerson);
        } else {
            // The three enterprise-only rows are hidden entirely rather than left blank.
            enterpriseAddressLayout.setVisibility(View.GONE);
            enterpriseCodeLayout.setVisibility(View.GONE);
            enterprisePersonLayout.setVisibility(View.GONE);
            tvVerifyName.setText("真实姓名：");
        }
        tvVerifyTime.setText(time);
        tvEnterpriseName.setText(name);
        // The ID card goes through RegexUtils.getFriendId before display in both modes. Time and
        // name are shown as received.
        String enterpriseCard = RegexUtils.getFriendId(idCard);
        tvEnterpriseCard.setText(enterpriseCard);
    }
}
