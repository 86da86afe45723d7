/*
 * A dialog anchored at the bottom of the screen that shows one caller-supplied action label above
 * a cancel control. Tapping the label passes its text to the listener and closes the dialog;
 * tapping cancel only closes it. The label travels in the arguments Bundle, but the listener is
 * held only in a field set by newInstance.
 */
package net.bravivan.yilive.main.local;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class LocalOptionDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * May be null; onClick checks it before calling, so the dialog still closes when no listener
     * is set.
     */
    private OnOperateListener onOperateListener;

    public interface OnOperateListener{
        void onOperate(String option);
    }

    public static LocalOptionDialog newInstance(String option, OnOperateListener onOperateListener) {
        Bundle args = new Bundle();
        args.putString("option", option);
        LocalOptionDialog fragment = new LocalOptionDialog();
        fragment.setArguments(args);
        fragment.setOnOperateListener(onOperateListener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, since getArguments() returns null when no
        // arguments were set.
        String option = getArguments().getString("option");
        setContentView(R.layout.dialog_local_option);
        TextView localActionText = (TextView) findView(R.id.local_action);
        localActionText.setText(option);
        localActionText.setOnClickListener(this);
        findView(R.id.local_action_cancel).setOnClickListener(this);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // getWindow() can return null before the dialog is attached, so the animation is only
        // applied when a window exists.
        if (dialog.getWindow() != null){
            dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the full screen width and height follows content, giving a strip across the
        // bottom together with getGravity.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.local_action:
                if (onOperateListener != null) {
                    // The label's text is the option string set in onCreate, so the listener
                    // receives the same string that was passed to newInstance.
                    onOperateListener.onOperate(((TextView)v).getText().toString());
                }
                // Dismisses even when no listener is set.
                dismiss();
                break;
            case R.id.local_action_cancel:
                dismiss();
                break;
        }
    }

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
