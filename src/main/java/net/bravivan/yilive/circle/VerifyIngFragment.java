/*
 * Shows that a review is still pending. It is opened for a result with request code 18. The
 * toolbar back button and the hardware back key both set result 21 before closing, so the caller
 * can tell this exit apart from others. The only other action is a support call.
 */
package net.bravivan.yilive.circle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public class VerifyIngFragment extends BaseNotifyFragment implements View.OnClickListener {

    public static void openVerifyIng(Fragment fragment) {
        JumpUtil.jumpForResult(fragment, VerifyIngFragment.class.getName(), "审核状态", 18);
    }

    private ContainerActivity containerActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerActivity = getContainerActivity();
        setContentView(R.layout.fragment_verify_ing);
        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.phone_call_view).setOnClickListener(this);

        // Without a container host, neither back handler is installed, so back keeps its default
        // handling and no result code is set.
        if (containerActivity != null) {
            containerActivity.onBackButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    containerActivity.setResult(21);
                    containerActivity.finish();
                }
            });

            containerActivity.setOnKeyDownListener(new OnKeyDownListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    // Returning true consumes the key, so the default back handling does not run
                    // after the result is set.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        containerActivity.setResult(21);
                        containerActivity.finish();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the phone view registers this listener, so any click dials the support number.
        Utils.call(getContext(), "4001234567");
    }
}
