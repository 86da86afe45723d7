/*
 * Fills the red charge variant of the DaifuDialog panel from a two-entry info array. On commit it
 * shares a link whose query holds a timestamp, an empty order number, the pay type, the amount and
 * the current user's number.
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

public class ChargeRedDaifuInfoView implements DaifuDialog.DaifuInfoView {

    @Override
    public int getLayoutId() {
        return R.layout.dialog_daifu_charge_red;
    }

    @Override
    public void onCreateView(View view, String[] info) {
        ((TextView)view.findViewById(R.id.daifu_charge_amount)).setText(info[0]);
        ((TextView)view.findViewById(R.id.daifu_charge_pay)).setText(info[1]);
    }

    @Override
    public void 代付(Activity activity, PayInfo payInfo) {
        ShareUtils.找人代付(activity, String.format("http://m.sharehost.example/share.html?timeStamp=%s&orderNumber=%s&orderNumberType=%s&amount=%s&serviceId=%s", DateUtils.getTimeMills(), "", "" + payInfo.getPayType(), "" + payInfo.getAmount(), AppUser.getUser().getNumber()));
    }
}
