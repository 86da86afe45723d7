/*
 * Shows the amount won from a scanned reward: the formatted value followed by 元, plus a fixed
 * notice that the reward can be spent on the platform but not withdrawn. newInstance stores the
 * amount as a double. onCreate sizes the dialog from the screen, inflates
 * scan_dialog_red_received_money and calls findViews to fill the text, scale the divider and wire
 * close. The proportions match the other red-packet dialogs: the width is derived from the screen
 * and the heights follow the 630-unit design.
 */
package net.bravivan.yilive.live.red.received;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.home.entity.SpannableParams;
import net.bravivan.yilive.main.home.entity.SpannableStringUtil;

public class ScanReceiveRedMoneyDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Computed once in onCreate. findViews and getLayoutParams both depend on it being set first.
     */
    private int dialogWidth;

    public static ScanReceiveRedMoneyDialog newInstance(double scanAmount) {
        Bundle bundle = new Bundle();
        bundle.putDouble("scanAmount", scanAmount);
        ScanReceiveRedMoneyDialog dialog = new ScanReceiveRedMoneyDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is the screen width minus 60dp. Landscape is 80% of the screen height minus
        // 48dp.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            dialogWidth = ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 60f);
        } else {
            //横屏
            dialogWidth = (int) (ScreenUtil.getScreenHeight(getActivity()) * 0.8f) - ScreenUtil.dip2px(getActivity(), 48f);
        }
        // Inflate before findViews so the scan_ view ids can be resolved.
        setContentView(R.layout.scan_dialog_red_received_money);
        findViews();
    }

    @Override
    protected void findViews() {
        // The key matches the one written by newInstance. If the key is absent, the value reads as
        // 0.0.
        double scanAmount = getArguments().getDouble("scanAmount");

        // There are two spans in one TextView: the money string at 36dp and the 元 unit at 13dp,
        // both white.
        SpannableStringUtil.INSTANCE.setText((TextView) findView(R.id.scan_received_amount), new SpannableParams[]{new SpannableParams(Utils.getMoneyString(scanAmount),
                ScreenUtil.dip2px(getActivity(), 36f), Color.WHITE), new SpannableParams("元",
                ScreenUtil.dip2px(getActivity(), 13f), Color.WHITE)});
        View layout = findView(R.id.scan_red_divider);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = dialogWidth;
        // The divider height is width × 92 / 630, so a width of 630 gives 92.
        params.height = (int) (dialogWidth / 630f * 92f);
        layout.setLayoutParams(params);

        findView(R.id.scan_red_close).setOnClickListener(this);
        ((TextView) findView(R.id.scan_red_amount)).setText("扫码奖励金可在平台上消费，不可提现哦！");
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The dialog height is width × 800 / 630, so a width of 630 gives 800.
        return new ViewGroup.LayoutParams(dialogWidth, (int) (dialogWidth / 630f * 800f));
    }

    @Override
    public void onClick(View v) {
        // Only the close view has a listener, so dismissing is the sole click action.
        switch (v.getId()) {
            case R.id.scan_red_close:
                dismiss();
                break;
        }
    }
}
