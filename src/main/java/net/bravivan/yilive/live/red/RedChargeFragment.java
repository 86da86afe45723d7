/*
 * Lets the user type a charge amount and starts an account-charge payment through PayFragment. It
 * closes the hosting activity once the payment result reports success. The confirm button runs
 * checkInput, which validates the text and builds a PayInfo. PayFragment.pay then hands the
 * outcome back through onActivityResult.
 */
package net.bravivan.yilive.live.red;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 充值现金
 */

public class RedChargeFragment extends BaseNotifyFragment {

    private EditText editText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_red_charge);
        editText = (EditText) findView(R.id.red_charge_amount);
        findView(R.id.red_charge_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that paySuccess accepts acts. Any other result leaves this screen open so
        // the user can try again.
        if (PayFragment.paySuccess(data)) {
            ToastUtil.show("充值成功");
            getActivity().finish();
        }
    }

    private void checkInput() {
        // An empty field is rejected before any parsing, with its own prompt distinct from the
        // invalid-number message.
        if (editText.length() == 0) {
            ToastUtil.show("请输入充值金额");
            return;
        }
        String amount = editText.getText().toString();
        // Text that is not a number is caught and the user is prompted. No payment starts.
        try {
            final double money = Double.parseDouble(amount);
            // Both entries of the daifu info array get the same text: the amount formatted by
            // Utils.getMoneyString, followed by 元. The final argument passed to pay is an empty
            // string.
            PayFragment.pay(this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_ACCOUNT_CHARGE).setAmount(money)
                            .setDaifuInfo(new String[]{Utils.getMoneyString(money) + "元", Utils.getMoneyString(money) + "元"}),
                    "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.show("请输入正确的充值金额");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
