/*
 * Shows why a store qualification review was rejected and offers two ways forward: a support call
 * or a new submission. The remark arrives in the bundle built by openVerifyFailed, and onCreate
 * reads it before initViews puts it on screen.
 */
package net.bravivan.yilive.circle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.mine.QualificationValidateFragment;

public class VerifyFailedFragment extends BaseNotifyFragment implements View.OnClickListener {

    private String remarkInfo;

    public static void openVerifyFailed(Context context, String remarkInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("remarkInfo", remarkInfo);
        JumpUtil.jump(context, VerifyFailedFragment.class.getName(), "审核状态", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_verify_failed);
        // Read straight from the arguments, so this screen must be opened through openVerifyFailed
        // or with an equivalent bundle.
        remarkInfo = getArguments().getString("remarkInfo");
        initViews();
    }

    @Override
    protected void initViews() {
        TextView failInfoView = findView(R.id.fail_info_view);
        TextView phoneNumView = findView(R.id.phone_num_view);
        TextView subBtn = findView(R.id.sub_btn);

        failInfoView.setText(remarkInfo);

        subBtn.setOnClickListener(this);
        phoneNumView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_num_view:
                // Dials a fixed support number through Utils.call.
                Utils.call(getContext(), "4001234567");
                break;

            case R.id.sub_btn:
                Bundle bundle = new Bundle();
                // Passes flags that the qualification form reads. This screen is finished after
                // the jump, so back does not return to the rejection notice.
                bundle.putInt("getEnterpriseInfo", 1);
                bundle.putInt("conType", 2);
                JumpUtil.jump(getContext(), QualificationValidateFragment.class.getName(), "企业入驻资质", bundle);
                getActivity().finish();
                break;
        }
    }
}
