/*
 * Shows the host's end-of-live summary. onCreate reads the "data" argument into a
 * SettleView.SettleInfo with Gson and fills in the audience upper limit, the duration and the like
 * count. When the nested data is present it also shows the rewarded and remaining red-packet
 * totals, formatted by Utils.getMoneyString. The only click, fee_action, closes the activity.
 */
package net.bravivan.yilive.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;

/**
 * 直播结束，数据结算页面
 */
public class RecorderFinishFragment extends BaseNotifyFragment implements View.OnClickListener, HolderGetter<RecorderFinishFragment> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_finish_live);
        findView(R.id.fee_action).setOnClickListener(this);
        SettleView.SettleInfo info = GsonUtil.newGson().fromJson(getArguments().getString("data"), SettleView.SettleInfo.class);
        ((TextView) findView(R.id.fee_member)).setText(info.getUpperLimit() + "人");

        if (!TextUtils.isEmpty(info.getMinutes())) {    // 显示时长
            ((TextView) findView(R.id.fee_time)).setText(info.getMinutes() + "分钟");
        }

        ((TextView) findView(R.id.fee_star)).setText(getDZCountText(info.getThumUp()));    // 显示点赞数量

        // Without nested data, both money fields keep whatever text the layout gives them.
        if (info.getData() != null) {
            ((TextView) findView(R.id.fee_money)).setText(Utils.getMoneyString(info.getData().getRewardRedPacketAmount()) + "元");    // 显示回馈红包总额
            ((TextView) findView(R.id.fee_red)).setText(Utils.getMoneyString(info.getData().getSurplusRedPacketAmount()) + "元");    // 显示剩余红包总额
        }

    }


    /**
     * Same ten-thousand formatting as the viewer summary, for example 23456 gives "2.3万", but it
     * uses the device's default locale for the decimal separator.
     */
    private String getDZCountText(int count) {
        if (count > 9999) {
            return String.format("%.1f", count / 10000.0) + "万";
        } else {
            return "" + count;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fee_action:
                getActivity().finish();
                break;
        }
    }

    @Override
    public RecorderFinishFragment getHolder() {
        return this;
    }
}
