/*
 * Shows the pay password management screen with two entries and opens the matching fragment when
 * one is tapped. Each tap hands JumpUtil the activity, the target fragment's class name and the
 * title for that screen.
 */
package net.bravivan.yilive.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

/**
 * 支付密码管理: opened once a pay password is set; leads to changing it or recovering a forgotten one.
 */
public class PwdManageFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the findView calls below, which look up ids that belong to this layout.
        setContentView(R.layout.fragment_money_pwd_manage);
        findView(R.id.pwd_manage_change).setOnClickListener(this);
        findView(R.id.pwd_manage_find).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_manage_change:
                JumpUtil.jump(getActivity(), ChangePayPwdFragment.class.getName(), "修改支付密码");
                break;
            case R.id.pwd_manage_find:
                JumpUtil.jump(getActivity(), FindPayPwdFragment.class.getName(), "找回支付密码");
                break;
            // Any other view id is ignored; only the two entries above register this listener.
            default:
                break;
        }
    }
}
