/*
 * Reads a top-up amount from a text field, starts an account-charge payment for it through
 * PayFragment, and on a successful result hands that result to the host activity and closes it.
 * The confirm button drives checkInput, and PayFragment.pay leads back to onActivityResult.
 */
package net.bravivan.yilive.money;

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

public class AccountChargeFragment extends BaseNotifyFragment {
    private EditText editText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_charge);
        editText = (EditText) findView(R.id.account_charge_amount);
        findView(R.id.account_charge_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInput();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; success is decided only by PayFragment.paySuccess, and on
        // failure the screen stays open with no message.
        if (PayFragment.paySuccess(data)) {
            // Forwarding resultCode and data lets whatever opened this activity see the payment
            // result.
            getActivity().setResult(resultCode, data);
            ToastUtil.show("充值成功");
            getActivity().finish();
        }
    }

    private void checkInput() {
        // Empty input is caught here before parsing, with the same prompt used below for text that
        // is not a number.
        if (editText.length() == 0) {
            ToastUtil.show("请输入充值金额");
            return;
        }
        String text = editText.getText().toString();
        // Non-numeric text makes parseDouble throw. No payment starts and the user is asked for
        // the amount again.
        try {
            double amount = Double.parseDouble(text);
            // Only empty and non-numeric text are rejected; the parsed value goes to PayInfo
            // unchanged, and one formatted amount with a 元 suffix fills both entries of the daifu
            // array.
            PayFragment.pay(this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_ACCOUNT_CHARGE)
                    .setAmount(amount)
                    .setDaifuInfo(new String[]{Utils.getMoneyString(amount) + "元", Utils.getMoneyString(amount) + "元"}), "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.show("请输入充值金额");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
