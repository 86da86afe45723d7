/*
 * A summary screen shown after a live session ends, built from a settlement record passed as JSON
 * under the "data" argument. It shows the total fee, member limit, minutes and clarity, plus the
 * remaining red-packet amount when it is positive. A secondary line either shows the discount that
 * was applied or invites the user to become an operator. Clicks open the pricing rules, finish the
 * activity, or route the user through certification to the operator application.
 */
package net.bravivan.yilive.live;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.agents.AgentsDesFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.user.CertificationFragment;

public class FinishLiveFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_finish_live);

        findView(R.id.fee_action).setOnClickListener(this);
        findView(R.id.fee_rule).setOnClickListener(this);

        // The arguments must contain a "data" string in SettleInfo JSON form; every field shown
        // below is read from this parsed object.
        SettleView.SettleInfo info = GsonUtil.newGson().fromJson(getArguments().getString("data"), SettleView.SettleInfo.class);
        ((TextView) findView(R.id.fee_total)).setText(Utils.getMoneyString(info.getData().getMeetPayAmount()));
        ((TextView) findView(R.id.fee_member)).setText(info.getUpperLimit() + "人");
        ((TextView) findView(R.id.fee_time)).setText(info.getMinutes() + "分钟");
        ((TextView) findView(R.id.fee_clear)).setText(info.getClarity() == 1 ? "高清" : "标清");
        double red = info.getData().getSurplusRedPacketAmount();
        // The red-packet row is shown only for a positive amount; zero or a negative amount keeps
        // the layout's default visibility.
        if (red > 0) {
            findView(R.id.fee_red_layout).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.fee_red)).setText(Utils.getMoneyString(red) + "元");
        }
        TextView addition = (TextView) findView(R.id.fee_total_addition);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        double ratio = info.getData().getDiscountRatio();
        // With a nonzero ratio the line reads as the original amount struck through, then "x",
        // then the ratio in the accent colour, showing how the total was reduced.
        if (ratio != 0) {
            SpannableString originString = new SpannableString(Utils.getMoneyString(info
                    .getData().getOriginalAmount()));
            // The span covers the whole string, so the complete original amount is struck through.
            originString.setSpan(new StrikethroughSpan(), 0, originString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableString ratioString = new SpannableString(Utils.getMoneyString(ratio));
            ratioString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff892a")), 0, ratioString.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(originString);
            builder.append("x");
            builder.append(ratioString);
        } else {
            // With no discount, the first clause is coloured and followed by a prompt advertising
            // the operator discount on live fees.
            SpannableString additionString = new SpannableString("申请成为运营商，");
            additionString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff892a")), 0, additionString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(additionString);
            builder.append("享受直播费用8.5折！");
            // Only this branch makes the line clickable, so the fee_total_addition click case can
            // only occur when the ratio is 0.
            addition.setOnClickListener(this);
        }
        addition.setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fee_rule:
                // Opens the pricing-rules page inside the in-app web view.
                WebViewFragment.openUrl(getActivity(), "计价规则", "https://api.streamhost.example/web/html/operating/operating" +
                        ".html");
                break;
            case R.id.fee_action:
                // Leaves the summary by finishing the host activity.
                getActivity().finish();
                break;
            case R.id.fee_total_addition:
                // Uncertified users first confirm in a two-button dialog whose positive button
                // opens certification; the negative button takes no extra action. Certified users
                // go straight to the operator application.
                if (!AppUser.getUser().isCertified()) {
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("申请成为运营商需要先进行认证，是否去认证",
                            "确定", "取消");
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                            JumpUtil.jump(getActivity(), CertificationFragment.class.getName(), "认证");
                        }

                        @Override
                        public void clickNegativeButton() {

                        }
                    });
                    dialog.show(getFragmentManager(), null);
                } else {
                    JumpUtil.jump(getActivity(), AgentsDesFragment.class.getName(), "申请成为运营商");
                }
                break;
        }
    }
}
