/*
 * A bottom sheet asking for a landscape or portrait choice for a company certificate, with a
 * cancel button. It forwards the choice to an Operator supplied through newInstance. Each choice
 * calls the matching Operator method first and then dismisses the dialog; cancel only dismisses.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class CompanyCertificateDialog extends BaseDialogFragment implements View.OnClickListener {

    private Operator operator;

    /**
     * The operator is attached right after construction, so it is in place before the caller shows
     * the dialog.
     */
    public static CompanyCertificateDialog newInstance(Operator operator) {
        CompanyCertificateDialog dialog = new CompanyCertificateDialog();
        dialog.setOperator(operator);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_company_certificate);
        findView(R.id.company_certificate_landscape).setOnClickListener(this);
        findView(R.id.company_certificate_portrait).setOnClickListener(this);
        findView(R.id.company_certificate_cancel).setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The width matches the hosting activity's screen width and the height wraps the content,
        // so the sheet spans edge to edge.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.company_certificate_cancel:
                dismiss();
                break;
            case R.id.company_certificate_landscape:
                // The Operator is called before dismiss, so it runs while the dialog is still
                // attached.
                operator.onLandscape();
                dismiss();
                break;
            case R.id.company_certificate_portrait:
                operator.onPortrait();
                dismiss();
                break;
        }
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * onLandscape follows the landscape option and onPortrait the portrait option; neither takes
     * arguments, and the dialog closes right after either one.
     */
    public interface Operator {
        void onLandscape();

        void onPortrait();
    }

}
