/*
 * Shows a message and one button whose label both come from the arguments. Clicking the button
 * notifies the optional operator, then dismisses the dialog.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

/**
 * 带提示信息和一个按钮的对话框
 *
 */
public class OneButtonDialog extends BaseDialogFragment implements View.OnClickListener {
    private String content;
    private String label;
    private Operator operator;

    public interface Operator {
        void clickButton();
    }

    public static OneButtonDialog newInstance(String content, String label) {
        // The "content" and "label" keys are the ones init reads back.
        return newInstance(JumpUtil.BundleBuilder.newBuilder().putString("content", content)
                .putString("label", label)
                .getBundle());
    }

    public static OneButtonDialog newInstance(Bundle args) {
        OneButtonDialog dialog = new OneButtonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read before findViews so the message and label are available to set.
        init();
        setContentView(R.layout.dialog_one_button);
        findViews();
    }

    private void init() {
        Bundle args = getArguments();
        content = args.getString("content");
        label = args.getString("label");
    }

    @Override
    protected void findViews() {
        TextView tvContent = (TextView) findView(R.id.dialog_content);
        TextView btnText = (TextView) findView(R.id.dialog_button);
        tvContent.setText(content);
        btnText.setText(label);
        btnText.setOnClickListener(this);
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button:
                if (operator != null)
                    operator.clickButton();
                dismiss();
                break;
        }
    }
}
