/*
 * Bottom-anchored dialog with one report action and a cancel button. onCreate sets the layout and
 * routes both buttons to onClick. onCreateDialog adds the bottom window animation, and
 * getLayoutParams and getGravity give the base class full screen width, wrapped height and bottom
 * placement. Report calls the Operator given to setOperator and then dismisses; cancel only
 * dismisses.
 */
package net.bravivan.yilive.chat.dialog;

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

public class ChatReportDialog extends BaseDialogFragment implements View.OnClickListener {

    public static ChatReportDialog newInstance() {
        return new ChatReportDialog();
    }

    private Operator operator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before findView runs, because the buttons are looked up
        // inside it.
        setContentView(R.layout.dialog_select_report);
        findView(R.id.tv_chat_report).setOnClickListener(this);
        findView(R.id.choose_image_cancel).setOnClickListener(this);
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
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chat_report:
                // setOperator must have been called before the report button is tapped; the
                // callback runs before the dialog dismisses.
                operator.onReport();
                dismiss();
                break;
            case R.id.choose_image_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public interface Operator {

        void onReport();
    }
}
