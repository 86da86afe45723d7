/*
 * Asks for a reservation amount in a dialog that neither the back key nor an outside tap can
 * close. Cancel tells the operator, hides the keyboard and dismisses. Confirm hides the keyboard,
 * rejects an empty amount and passes the parsed number to the operator before dismissing.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.view.NumberEditText;
import net.bravivan.yilive.view.ViewUtil;

/**
 * 输入预约金额的对话框
 *
 */
public class LiveMoneyDialog extends BaseDialogFragment implements View.OnClickListener {
    private NumberEditText etMoney;
    /**
     * Optional listener, set with setOperator after creation; each call is guarded against null.
     */
    private Operator operator;

    public interface Operator {
        /**
         * Called only after the amount passed the non-empty check.
         */
        void clickPositiveButton(double money);

        void clickNegativeButton();
    }

    public static LiveMoneyDialog newInstance() {
        return new LiveMoneyDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_money);
        findViews();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, so the dialog stays until a button
                // is pressed.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    @Override
    protected void findViews() {
        etMoney = (NumberEditText) findView(R.id.et_money);
        findView(R.id.btn_cancel).setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (operator != null)
                    operator.clickNegativeButton();
                // The keyboard is closed while etMoney is still attached, before dismiss removes
                // it.
                Utils.closeInputMethod(getContext(), etMoney);
                dismiss();
                break;
            case R.id.btn_sure:
                Utils.closeInputMethod(getContext(), etMoney);
                submit();
                break;
        }
    }

    private void submit() {
        // An empty trimmed amount stops here and the dialog stays open; the text passed is the
        // message for that case.
        if (InputCheckUtil.isEmpty(ViewUtil.getTrimText(etMoney), "预约金额不能为空！"))
            return;
        if (operator != null) {
            operator.clickPositiveButton(etMoney.getNumber());
        }
        dismiss();
    }
}
