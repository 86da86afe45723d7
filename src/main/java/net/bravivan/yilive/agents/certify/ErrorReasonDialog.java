/*
 * Collects a non-empty rejection reason in a centered dialog and hands it to a Callback. As the
 * user types, a counter shows the trimmed length against 100. The confirm button either rejects
 * blank input with a toast, or dismisses the dialog and passes the trimmed text on.
 */
package net.bravivan.yilive.agents.certify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

public class ErrorReasonDialog extends BaseDialogFragment
        implements View.OnClickListener, TextWatcher {

    private EditText inputEdit;
    private TextView inputNum;
    private TextView sureBtn;

    /**
     * Set only through newInstance or setCallback. It may be null, and confirming then just closes
     * the dialog.
     */
    private Callback callback;

    public static ErrorReasonDialog newInstance(Callback callback) {
        ErrorReasonDialog dialog = new ErrorReasonDialog();
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error_reason_input);
        inputEdit = (EditText) findView(R.id.et_reason_input);
        inputNum = (TextView) findView(R.id.tv_reason_num);
        sureBtn = (TextView) findView(R.id.tv_reason_sure);

        inputEdit.addTextChangedListener(this);
        sureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reason_sure:
                // The text is trimmed, so input made only of spaces counts as empty; for example,
                // "  late docs " is passed on as "late docs".
                String input = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.show("原因不能为空");
                    return;
                }
                // Dismissal happens before the callback, which receives the same trimmed string
                // that was checked.
                dismiss();
                if (callback != null) {
                    callback.clickSure(input);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter counts the trimmed text, not the raw Editable; for example, " ab  " shows
        // 2/100. The 100 is only displayed here and is not enforced by this code.
        String input = inputEdit.getText().toString().trim();
        inputNum.setText(input.length() + "" + "/" + "100");
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The width is the screen width minus 72dp in pixels. For example, if 72dp converts to
        // 216px on a 1080px-wide screen, the dialog is 864px wide. The height wraps the content.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity())
                - ScreenUtil.dip2px(getActivity(), 72.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void clickSure(String reason);
    }
}
