/*
 * Bottom-anchored, screen-wide text input for chat. replyTo() stores a userName argument that
 * becomes the hint "回复 <name>", while edit() opens it empty; in both cases the caller's Operator
 * receives the text. The send button and the keyboard's send action both lead to sendMessage(),
 * which rejects blank input and otherwise closes the keyboard, passes the text on and dismisses.
 * show() opens the keyboard 300 ms later through the app-wide handler.
 */
package net.bravivan.yilive.live.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 聊天编辑对话框
 */
public class ChatEditDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface Operator {

        /**
         * Called at most once per dialog, with the entered text, and only when a non-blank message
         * is sent; dismissing without sending never calls it.
         */
        void finishInput(String text);
    }

    /**
     * Held only as a field, not in the arguments Bundle as userName is.
     */
    private Operator operator;
    private EditText editText;
    private String userName;

    /**
     * 回复某人
     */
    public static void replyTo(FragmentManager fm, String userName, Operator operator) {
        ChatEditDialog chatEditDialog = new ChatEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        chatEditDialog.setArguments(bundle);
        chatEditDialog.setOperator(operator);
        chatEditDialog.show(fm, null);
    }

    /**
     * 编辑
     */
    public static void edit(FragmentManager fm, Operator operator) {
        ChatEditDialog chatEditDialog = new ChatEditDialog();
        chatEditDialog.setOperator(operator);
        chatEditDialog.show(fm, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("userName")) {
            userName = bundle.getString("userName");
        }
        // Changes the soft-input mode of the hosting activity's window, not the dialog's: no
        // resize for the keyboard, and a request to show it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.dialog_live_chat_edit);
        editText = (EditText) findView(R.id.chat_edit);
        TextView sendBtn = (TextView) findView(R.id.chat_send);
        // Without a userName, as on the edit() path, the layout's own hint stays.
        if (!TextUtils.isEmpty(userName))
            editText.setHint("回复 " + userName);
        sendBtn.setOnClickListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                // Returning false leaves the action to default handling after the send attempt.
                return false;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Utils.closeInputMethod(getActivity(), editText);
        super.onDismiss(dialog);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                // The button fires the keyboard send action, so both inputs share the same code
                // path.
                editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
                break;
        }
    }

    /**
     * 发送信息
     */
    private void sendMessage() {
        String text = editText.getText().toString();
        // replaceBlank is applied before the emptiness check, so whitespace-only input counts as
        // empty: the field is cleared, a toast asks for input, and the dialog stays open.
        if (TextUtils.isEmpty(Utils.replaceBlank(text))) {
            ToastUtil.show("请输入");
            editText.setText("");
        } else {
            Utils.closeInputMethod(getActivity(), editText);
            if (operator != null) {
                // The raw field text is passed on, with any surrounding whitespace kept.
                operator.finishInput(editText.getText().toString());
            }
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // If editText is still null when this runs, showKeyBoard does nothing and the keyboard is
        // not opened.
        BravivanApp.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyBoard();
            }
        }, 300);
    }

    private void showKeyBoard() {
        if (editText != null) {
            // The field is made focusable and focused before openInputMethod is asked to target
            // it.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            Utils.openInputMethod(getActivity(), editText);
        }
    }
}
