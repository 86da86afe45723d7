/*
 * Shows the agent earnings layout as a dialog centred on screen. The dialog is as wide as the
 * screen less a 16dp margin on each side, and its height wraps its content.
 */
package net.bravivan.yilive.agents;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class AgentEarnDialog extends BaseDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agent_earn);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Example: if the 16dp margin converts to 48px on a 1080px-wide screen, the dialog is 1080
        // - 2 * 48 = 984px wide.
        int margin = ScreenUtil.dip2px(getActivity(), 16);
        int width = ScreenUtil.getScreenWidth(getActivity());
        return new ViewGroup.LayoutParams(width - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
