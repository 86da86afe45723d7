/*
 * A top-up dialog for the red-packet flow. onCreate sizes the dialog from the shorter screen side,
 * inflates the layout and wires the views, and getLayoutParams returns that same width. Tapping
 * confirm parses the typed amount, hands an account-charge PayInfo to PayFragment.pay and then
 * dismisses; tapping close only dismisses.
 */
package net.bravivan.yilive.live.red.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 红包充值
 */
public class ChargeRedDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The shorter screen side minus 32dp, so the width is the same in portrait and landscape. It
     * is computed before findViews, which reads it to size the divider.
     */
    private int dialogWidth;

    private EditText amountEditText;

    public static ChargeRedDialog newInstance() {
        Bundle args = new Bundle();
        ChargeRedDialog fragment = new ChargeRedDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogWidth = Math.min(ScreenUtil.getScreenWidth(getActivity()), ScreenUtil.getScreenHeight(getActivity())) - ScreenUtil.dip2px(getActivity(), 32);
        setContentView(R.layout.dialog_red_charge);
        findViews();
    }

    @Override
    protected void findViews() {
        amountEditText = (EditText) findView(R.id.red_charge_amount);

        View divider = findView(R.id.red_dialog_divider);
        LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
        dividerParams.width = dialogWidth;
        // Keeps the divider at a 1029:72 width-to-height ratio; e.g. a 1000px dialog gives
        // (int)(1000/1029f*72) = 69px.
        dividerParams.height = (int) (dialogWidth / 1029f * 72);
        divider.setLayoutParams(dividerParams);

        findView(R.id.red_dialog_close).setOnClickListener(this);
        findView(R.id.red_charge_confirm).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_charge_confirm:
                checkInput();
                break;
            case R.id.red_dialog_close:
                dismiss();
                break;
        }
    }

    /**
     * Empty input only shows a toast. Whitespace-only or non-numeric text passes the length check,
     * fails to parse and shows the same toast, so the dialog stays open.
     */
    private void checkInput() {
        try {
            if (amountEditText.length() <= 0) {
                ToastUtil.show("请输入充值金额");
                return;
            }
            double amount = Double.parseDouble(amountEditText.getText().toString().trim());
            // setDaifuInfo gets two identical strings, each the amount formatted by
            // Utils.getMoneyString with 元 appended. dismiss runs only if pay returns without
            // throwing.
            PayFragment.pay(this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_ACCOUNT_CHARGE).setAmount(amount).setDaifuInfo(new String[]{Utils.getMoneyString(amount) + "元", Utils.getMoneyString(amount) + "元"}), "");
            dismiss();
        } catch (NumberFormatException e) {
            ToastUtil.show("请输入充值金额");
        } catch (Exception e) {
            // Any other failure from the pay call is only logged, and the dialog stays open.
            e.printStackTrace();
        }
    }
}
