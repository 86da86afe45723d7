/*
 * Dialog with a close icon and a positive button; each calls its matching Operator callback and
 * then dismisses. onCreate sets the layout first, and then findViews routes both views to onClick.
 */
package net.bravivan.yilive.chat.dialog;

import android.os.Bundle;
import android.view.View;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.yilive.R;

public class GroupCreateSucDialog extends BaseDialogFragment implements View.OnClickListener {

    public static GroupCreateSucDialog newInstance() {
        return new GroupCreateSucDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_group);
        findViews();
    }

    @Override
    protected void findViews() {
        findView(R.id.dialog_iv_close).setOnClickListener(this);
        findView(R.id.dialog_positive_button).setOnClickListener(this);
    }

    private Operator operator;

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public interface Operator {
        void clickPositiveButton();

        void clickNegativeButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_positive_button:
                operator.clickPositiveButton();
                dismiss();
                break;
            // The close icon counts as the negative choice, so it runs clickNegativeButton. An
            // Operator must be set before either view is tapped.
            case R.id.dialog_iv_close:

                operator.clickNegativeButton();
                dismiss();
                break;
        }
    }
}
