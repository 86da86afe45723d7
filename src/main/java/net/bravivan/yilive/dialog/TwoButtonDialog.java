/*
 * Confirmation dialog with an HTML-formatted message and two labelled buttons. The factory methods
 * pack the text into the arguments Bundle, and onCreate reads it back in init before inflating the
 * layout and binding views, so that order must hold. Either button calls the matching Operator
 * method when one is set and then dismisses.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

public class TwoButtonDialog extends BaseDialogFragment implements View.OnClickListener {

    private Operator operator;
    private String content;
    private String positiveLabel;
    private String negativeLabel;

    public static TwoButtonDialog newInstance(String content) {
        // Defaults the labels to "好" for the positive button and "取消" for the negative one.
        return newInstance(content, "好", "取消");
    }

    public static TwoButtonDialog newInstance(String content, String positiveLabel, String negativeLabel) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("content", content)
                .putString("positiveLabel", positiveLabel)
                .putString("negativeLabel", negativeLabel)
                .getBundle());
    }

    /**
     * The Bundle is expected to hold the keys content, positiveLabel and negativeLabel; a missing
     * key reads back as null.
     */
    public static TwoButtonDialog newInstance(Bundle arguments) {
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog();
        twoButtonDialog.setArguments(arguments);
        return twoButtonDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before findViews, because findViews sets the texts from the fields that init fills.
        init();
        setContentView(R.layout.dialog_two_button);
        findViews();
    }

    private void init() {
        // Depends on arguments having been set through newInstance.
        Bundle bundle = getArguments();
        content = bundle.getString("content");
        positiveLabel = bundle.getString("positiveLabel");
        negativeLabel = bundle.getString("negativeLabel");
    }

    @Override
    protected void findViews() {
        TextView tvContent = (TextView) findView(R.id.dialog_content);
        TextView btnPositive = (TextView) findView(R.id.dialog_positive_button);
        TextView btnNegative = (TextView) findView(R.id.dialog_negative_button);
        // Parsed as HTML, so content such as "<b>x</b>" shows x in bold and literal angle brackets
        // must be escaped.
        tvContent.setText(Html.fromHtml(content));
        btnPositive.setText(positiveLabel);
        btnNegative.setText(negativeLabel);
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    // Kotlin callers set the operator as a property (dialog.operator = …), which needs this getter.
    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * Callback for the two buttons, set separately from the arguments through setOperator.
     */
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
                // Dismisses whether or not an operator was set, after the callback has run.
                dismiss();
                break;
            case R.id.dialog_negative_button:
                if (operator != null) {
                    operator.clickNegativeButton();
                }
                dismiss();
                break;
        }
    }
}
