/*
 * A form for sending a red packet from a cash balance passed in as an argument. onCreate reads the
 * balance, sizes the dialog, inflates the layout and wires the views. On send, checkInput checks
 * the amount and count against the balance and fixed limits, then hands the values to the
 * Callback. A short balance opens a TwoButtonDialog, and the charge button or that dialog's
 * negative button replaces this dialog with ChargeRedDialog.
 */
package net.bravivan.yilive.live.red.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 发送红包
 */
public class SendRedDialog extends BaseDialogFragment implements
        View.OnClickListener {

    private double remainAmount;
    private int dialogWidth;

    private EditText amountEditText, countEditText, wordsEditText;

    /**
     * Not kept in the arguments, so it is set only through newInstance or setCallback. If it is
     * null at send time, a valid send just closes the dialog.
     */
    private Callback callback;

    public static SendRedDialog newInstance(double remainAmount, Callback callback) {
        Bundle args = new Bundle();
        args.putDouble("remainAmount", remainAmount);
        SendRedDialog fragment = new SendRedDialog();
        fragment.setCallback(callback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remainAmount = getArguments().getDouble("remainAmount");
        dialogWidth = Math.min(ScreenUtil.getScreenWidth(getActivity()), ScreenUtil.getScreenHeight(getActivity())) - ScreenUtil.dip2px(getActivity(), 32);
        setContentView(R.layout.dialog_red_send);
        findViews();
    }

    @Override
    protected void findViews() {
        amountEditText = (EditText) findView(R.id.red_send_amount);
        countEditText = (EditText) findView(R.id.red_send_count);
        wordsEditText = (EditText) findView(R.id.red_send_words);

        ((TextView) findView(R.id.red_send_balance)).setText("现金余额:" + Utils.getRMBMoneyString(remainAmount));

        int padding = ScreenUtil.dip2px(getActivity(), 12);

        View divider = findView(R.id.red_dialog_divider);
        LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
        dividerParams.width = dialogWidth;
        dividerParams.height = (int) (dialogWidth / 1029f * 72);
        divider.setLayoutParams(dividerParams);

        findView(R.id.red_dialog_close).setOnClickListener(this);
        findView(R.id.red_send_charge).setOnClickListener(this);
        findView(R.id.red_send_send).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_send_send:
                checkInput();
                break;
            case R.id.red_send_charge:
                showChargeDialog();
                break;
            case R.id.red_dialog_close:
                dismiss();
                break;
        }
    }

    private void checkInput() {
        double amount;
        int count;
        try {
            // A zero or negative balance goes straight to the low-balance prompt before any field
            // is read.
            if (remainAmount <= 0) {
                noEnoughMoney();
                return;
            }

            if (amountEditText.length() <= 0) {
                ToastUtil.show("请输入红包金额");
                return;
            } else {
                amount = Double.parseDouble(amountEditText.getText().toString().trim());
                // The amount must lie in 0..1000 inclusive and not exceed the balance; e.g. with
                // balance 50, an amount of 60 opens the low-balance prompt rather than a toast.
                if (amount < 0 || amount > 1000) {
                    ToastUtil.show("请输入正确的金额");
                    return;
                }
                if (amount > remainAmount) {
                    noEnoughMoney();
                    return;
                }
            }

            if (countEditText.length() <= 0) {
                ToastUtil.show("请输入红包个数");
                return;
            } else {
                // The count must be 1..200. Non-numeric text in either field throws and falls into
                // the catch below with the generic 输入有误 toast.
                count = Integer.parseInt(countEditText.getText().toString().trim());
                if (count <= 0 || count > 200) {
                    ToastUtil.show("请输入正确的红包个数");
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("输入有误");
            return;
        }
        try {
            // Each packet's share must be at least 0.01. Amount 1 with count 200 gives 0.005 and
            // is rejected, while 2 with 200 gives exactly 0.01 and passes; an amount of 0 always
            // fails here.
            if (amount / (double)count < 0.01) {
                ToastUtil.show("单个红包金额不可低于0.01元");
                return;
            }
            if (callback == null) {
                dismiss();
                return;
            }
            // Empty words fall back to a default greeting. The words are not trimmed, so text made
            // only of spaces is sent as is.
            callback.send(amount, count, wordsEditText.length() > 0 ? wordsEditText.getText().toString() : "恭喜发财，大吉大利！");
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("输入有误");
        }
    }

    /**
     * 余额不足
     */
    private void noEnoughMoney() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("您的现金账户余额不足！\n请及时充值！", "取消", "充值");
        // The positive handler is empty; only clickNegativeButton leads on to the charge dialog.
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                showChargeDialog();
            }

            @Override
            public void clickPositiveButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void showChargeDialog() {
        // The charge dialog is shown first and this one is then dismissed, so the user moves from
        // the send form to the top-up form.
        ChargeRedDialog.newInstance().show(getFragmentManager(), null);
        dismiss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * send receives an amount between 0 and 1000 that does not exceed the balance, a count of 1 to
     * 200 with a share of at least 0.01, and non-empty words.
     */
    public interface Callback {
        void send(double amount, int count, String words);
    }
}
