/*
 * Order variant of the DaifuDialog panel. It shows the order number and amount from the info
 * array. Unlike the other variants, it puts the PayInfo's own order number into the shared link's
 * orderNumber parameter.
 */
package net.bravivan.yilive.pay;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.share.ShareUtils;

public class OrderDaifuInfoView implements DaifuDialog.DaifuInfoView {

    @Override
    public int getLayoutId() {
        return R.layout.dialog_daifu_order;
    }

    @Override
    public void onCreateView(View view, String[] info) {
        ((TextView)view.findViewById(R.id.daifu_order_number)).setText(info[0]);
        ((TextView)view.findViewById(R.id.daifu_order_amount)).setText(info[1]);
    }

    @Override
    public void 代付(Activity activity, PayInfo payInfo) {
        ShareUtils.找人代付(activity, String.format("http://m.sharehost.example/share.html?timeStamp=%s&orderNumber=%s&orderNumberType=%s&amount=%s&serviceId=%s", DateUtils.getTimeMills(), payInfo.getOrderNumber(), "" + payInfo.getPayType(), "" + payInfo.getAmount(), AppUser.getUser().getNumber()));
    }
}
