/*
 * Shows a red-packet dialog with only the circleHead avatar, the circleName text and a close
 * button, using the layout dialog_red_received_none. newInstance stores the two strings in the
 * arguments. onCreate computes the width, inflates the layout and calls findViews, which reads the
 * strings back, sizes the divider and wires close. The sizing follows the same 630-unit-wide
 * proportions as the other received dialogs.
 */
package net.bravivan.yilive.live.red.received;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;

public class ReceiveRedEmptyDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set in onCreate before findViews and getLayoutParams use it.
     */
    private int dialogWidth;

    public static ReceiveRedEmptyDialog newInstance(String circleHead, String circleName) {
        Bundle bundle = new Bundle();
        bundle.putString("circleHead", circleHead);
        bundle.putString("circleName", circleName);
        ReceiveRedEmptyDialog dialog = new ReceiveRedEmptyDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait subtracts 60dp from the screen width. Landscape takes 80% of the screen height
        // and subtracts 48dp.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            dialogWidth = ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 60f);
        } else {
            //横屏
            dialogWidth = (int) (ScreenUtil.getScreenHeight(getActivity()) * 0.8f) - ScreenUtil.dip2px(getActivity(), 48f);
        }
        // Inflate before findViews so the view lookups find their targets.
        setContentView(R.layout.dialog_red_received_none);
        findViews();
    }

    @Override
    protected void findViews() {
        String circleHead = getArguments().getString("circleHead");
        String circleName = getArguments().getString("circleName");

        ImageLoadUtils.loadCircleImage(getActivity(), Utils.getSmallImageUrl(circleHead), (ImageView) findView(R.id.red_user_head));
        ((TextView) findView(R.id.red_user_name)).setText(circleName);
        // The divider is scaled to the 630:92 ratio. A width of 630 gives a height of exactly 92.
        View layout = findView(R.id.red_dialog_divider);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = dialogWidth;
        params.height = (int) (dialogWidth / 630f * 92f);
        layout.setLayoutParams(params);

        findView(R.id.red_dialog_close).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // A width of 630 px gives a height of 800 px, and any other width scales in the same
        // ratio.
        return new ViewGroup.LayoutParams(dialogWidth, (int) (dialogWidth / 630f * 800f));
    }

    @Override
    public void onClick(View v) {
        // Close is the only view with a listener, so the dialog has no other click action.
        switch (v.getId()) {
            case R.id.red_dialog_close:
                dismiss();
                break;
        }
    }
}
