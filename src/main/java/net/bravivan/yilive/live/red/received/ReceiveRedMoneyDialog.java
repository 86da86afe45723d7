/*
 * Shows the result of a claimed red packet: the circleHead avatar, circleName, and the amount
 * followed by 元. newInstance puts both strings and the amount into the arguments. onCreate sizes
 * the dialog, inflates dialog_red_received_money and calls findViews, which reads them back,
 * builds the styled amount text, scales the divider and wires the close button. The amount comes
 * in as a double and is formatted only for display, through Utils.getMoneyString.
 */
package net.bravivan.yilive.live.red.received;

import android.content.res.Configuration;
import android.graphics.Color;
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
import net.bravivan.yilive.main.home.entity.SpannableParams;
import net.bravivan.yilive.main.home.entity.SpannableStringUtil;

public class ReceiveRedMoneyDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Derived from screen size in onCreate. The divider and the overall dialog size are both
     * proportional to it.
     */
    private int dialogWidth;

    public static ReceiveRedMoneyDialog newInstance(String circleHead, String circleName, double amount) {
        Bundle bundle = new Bundle();
        bundle.putString("circleHead", circleHead);
        bundle.putString("circleName", circleName);
        // Passed as a double, so findViews reads it with getDouble. A missing key would read as
        // 0.0.
        bundle.putDouble("amount", amount);
        ReceiveRedMoneyDialog dialog = new ReceiveRedMoneyDialog();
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
        // Inflation has to come before findViews for the findView lookups to work.
        setContentView(R.layout.dialog_red_received_money);
        findViews();
    }

    @Override
    protected void findViews() {
        String circleHead = getArguments().getString("circleHead");
        String circleName = getArguments().getString("circleName");
        double amount = getArguments().getDouble("amount");

        ImageLoadUtils.loadCircleImage(getActivity(), Utils.getSmallImageUrl(circleHead), (ImageView) findView(R.id.red_user_head));
        ((TextView) findView(R.id.red_user_name)).setText(circleName);
        // The text is built from two spans: the formatted amount at 36dp and the unit 元 at 13dp,
        // both white. SpannableStringUtil joins them into one TextView.
        SpannableStringUtil.INSTANCE.setText((TextView) findView(R.id.red_received_amount), new SpannableParams[]{new SpannableParams(Utils.getMoneyString(amount),
                ScreenUtil.dip2px(getActivity(), 36f), Color.WHITE), new SpannableParams("元",
                ScreenUtil.dip2px(getActivity(), 13f), Color.WHITE)});
        View layout = findView(R.id.red_dialog_divider);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = dialogWidth;
        // With a width of 900, the divider height is 900 × 92 / 630, truncated to 131.
        params.height = (int) (dialogWidth / 630f * 92f);
        layout.setLayoutParams(params);

        findView(R.id.red_dialog_close).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The height follows the 630:800 ratio, so a width of 900 gives 1142.
        return new ViewGroup.LayoutParams(dialogWidth, (int) (dialogWidth / 630f * 800f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_dialog_close:
                dismiss();
                break;
        }
    }
}
