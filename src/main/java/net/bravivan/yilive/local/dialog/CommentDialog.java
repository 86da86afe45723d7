/*
 * A text input dialog anchored to the bottom of the screen, which hands the typed comment to an
 * Operator. replyTo passes a userName that becomes the hint, while edit passes none and returns
 * the dialog to the caller. show() schedules the keyboard for 200 ms later. onCreate builds the
 * views and keeps the send button enabled only for non-blank text. sendMessage either rejects
 * blank input with a toast, or closes the keyboard, calls finishInput with the text and dismisses.
 */
package net.bravivan.yilive.local.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

public class CommentDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText editText;

    private TextView sendButton;

    private String userName;

    /**
     * Set directly rather than through the arguments; sendMessage skips the callback when it is
     * null.
     */
    private Operator operator;

    public static void replyTo(FragmentManager fragmentManager, String userName, Operator operator) {
        CommentDialog dialog = new CommentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        dialog.setArguments(bundle);
        dialog.setOperator(operator);
        dialog.show(fragmentManager, null);
    }

    public static CommentDialog edit(FragmentManager fragmentManager, Operator operator) {
        CommentDialog dialog = new CommentDialog();
        dialog.setOperator(operator);
        dialog.show(fragmentManager, null);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("userName")) {
                userName = bundle.getString("userName");
            }
        }
        // Changes the soft input mode of the host activity's window, not the dialog's: the
        // keyboard is shown, and the layout is neither resized nor panned.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.dialog_comment_input);
        editText = (EditText) findView(R.id.chat_edit);
        sendButton = (TextView) findView(R.id.chat_send);
        if (!TextUtils.isEmpty(userName)) editText.setHint("回复 " + userName);
        sendButton.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For text made only of spaces, trim gives length 0 and the button stays disabled.
                if (editText.getText().toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard before the base dismissal runs, whichever way the dialog is closed.
        Utils.closeInputMethod(getActivity(), editText);
        super.onDismiss(dialog);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Full screen width, with the height fitted to the content.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        // Blank input is cleared back to empty after the toast. Accepted input reaches finishInput
        // untrimmed, exactly as typed.
        if (TextUtils.isEmpty(Utils.replaceBlank(editText.getText().toString()))) {
            ToastUtil.show("请输入");
            editText.setText("");
        } else {
            Utils.closeInputMethod(getActivity(), editText);
            if (operator != null) operator.finishInput(editText.getText().toString());
            dismiss();
        }
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public interface Operator {

        void finishInput(String content);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // show() only commits the fragment transaction, so the views may not exist yet; the delay
        // gives onCreate time to run, and showKeyBoard still checks editText for null. new
        // Handler() binds to the calling thread's looper, so show must run on a looper thread such
        // as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyBoard();
            }
        }, 200);

    }

    private void showKeyBoard() {
        if (editText != null) {
            // The field is made focusable and given focus before the input method is opened for
            // it.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            Utils.openInputMethod(getActivity(), editText);
        }
    }
}
