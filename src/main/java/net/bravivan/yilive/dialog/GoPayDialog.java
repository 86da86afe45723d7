/*
 * Shows a one-button prompt from the dialog_go_pay layout; tapping the button runs the optional
 * Operator callback and then dismisses the dialog.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.yilive.R;

public class GoPayDialog extends BaseDialogFragment implements View.OnClickListener {
    private Operator operator;

    public static GoPayDialog newInstance() {
        // The arguments are null here, and nothing in this class reads them.
        return newInstance(null);
    }

    public static GoPayDialog newInstance(Bundle bundle) {
        GoPayDialog dialog = new GoPayDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, which looks up the button by id in it.
        setContentView(R.layout.dialog_go_pay);
        findViews();
    }

    @Override
    protected void findViews() {
        TextView button = (TextView) findView(R.id.dialog_button);
        button.setOnClickListener(this);
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button:
                // The callback runs before dismiss, and the dialog is dismissed even when no
                // operator was set.
                if (operator != null) {
                    operator.clickButton();
                }
                dismiss();
                break;
        }
    }

    public interface Operator {
        void clickButton();
    }
}
