/*
 * Two-button dialog with plain-text content, an extra cancel view and an option to hide the
 * positive button. Factory methods pack the text and the "one" flag into the arguments Bundle, and
 * init reads them back before the layout is inflated and bound. The positive and negative buttons
 * call the optional Operator and then dismiss, while the cancel view only dismisses.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

public class TwoButtonWrapDialog extends BaseDialogFragment implements View.OnClickListener {

    private Operator operator;
    private String content;
    private String positiveLabel;
    private String negativeLabel;


    /**
     * When true the positive button is made invisible, leaving only the negative and cancel
     * controls usable.
     */
    private boolean showOne = false;

    public static TwoButtonWrapDialog newInstance(String content) {
        // Defaults the labels to "好" and "取消" and keeps both buttons.
        return newInstance(content, "好", "取消");
    }

    public static TwoButtonWrapDialog newInstance(String content, String positiveLabel, String negativeLabel) {
        // Writes "one" as false explicitly, giving the same result as the four-argument overload
        // with showOne false.
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("content", content)
                .putString("positiveLabel", positiveLabel)
                .putString("negativeLabel", negativeLabel)
                .putBoolean("one", false)
                .getBundle());
    }

    public static TwoButtonWrapDialog newInstance(String content, String positiveLabel, String negativeLabel, boolean showOne) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("content", content)
                .putString("positiveLabel", positiveLabel)
                .putString("negativeLabel", negativeLabel)
                .putBoolean("one", showOne)
                .getBundle());
    }

    public static TwoButtonWrapDialog newInstance(Bundle arguments) {
        TwoButtonWrapDialog twoButtonDialog = new TwoButtonWrapDialog();
        twoButtonDialog.setArguments(arguments);
        return twoButtonDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.dialog_wrap_two_button);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        content = bundle.getString("content");
        positiveLabel = bundle.getString("positiveLabel");
        negativeLabel = bundle.getString("negativeLabel");
        // Bundle.getBoolean returns false for a missing key, so a Bundle built without "one" shows
        // both buttons.
        showOne = bundle.getBoolean("one");
    }

    @Override
    protected void findViews() {
        TextView tvContent = (TextView) findView(R.id.dialog_content);
        TextView btnPositive = (TextView) findView(R.id.dialog_positive_button);
        TextView btnNegative = (TextView) findView(R.id.dialog_negative_button);
        View cancelButton = findView(R.id.dialog_cancel);
        if (showOne) {
            // INVISIBLE rather than GONE, so the button keeps its place in the layout and the
            // negative button does not shift.
            btnPositive.setVisibility(View.INVISIBLE);
        }
        // Set as plain text, so any markup in content shows literally.
        tvContent.setText(content);
        btnPositive.setText(positiveLabel);
        btnNegative.setText(negativeLabel);
        cancelButton.setOnClickListener(this);
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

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
                if (operator != null) {
                    operator.clickPositiveButton();
                }
                dismiss();
                break;
            case R.id.dialog_negative_button:
                if (operator != null) {
                    operator.clickNegativeButton();
                }
                dismiss();
                break;
            // Closes without telling the operator, unlike the two labelled buttons.
            case R.id.dialog_cancel:
                dismiss();
                break;
        }
    }
}
