/*
 * Confirmation dialog fragment that shows an HTML-formatted message, two labelled buttons and a
 * close control. newInstance puts the three strings into the arguments Bundle and sets the
 * callback. onCreate reads the strings back, builds the view and wires the clicks. Every control
 * dismisses the dialog, and left and right first notify Callback if one is set.
 */
package net.bravivan.yilive.clientele.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class ClienteleDelDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView contentTextView, leftTextView, rightTextView;

    private String content;
    private String left;
    private String right;

    private Callback callback;

    /**
     * The texts travel in the arguments, so they survive a fragment being re-created. The callback
     * is a plain field and is not stored in the Bundle, so a re-created instance has a null
     * callback, which onClick tolerates.
     */
    public static ClienteleDelDialog newInstance(String content, String left, String right, Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("left", left);
        bundle.putString("right", right);
        ClienteleDelDialog dialog = new ClienteleDelDialog();
        dialog.setCallback(callback);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * This must run before the text views are filled, because onCreate passes content straight to
     * Html.fromHtml. The arguments exist only when the dialog was built through newInstance.
     */
    private void init() {
        Bundle bundle = getArguments();
        content = bundle.getString("content");
        left = bundle.getString("left");
        right = bundle.getString("right");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.dialog_clientele_del);
        contentTextView = (TextView) findView(R.id.content);
        leftTextView = (TextView) findView(R.id.left);
        rightTextView = (TextView) findView(R.id.right);
        contentTextView.setText(Html.fromHtml(content));
        leftTextView.setText(left);
        rightTextView.setText(right);
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        findView(R.id.close).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the screen width less 64dp and height wraps the content. For example, a
        // 1080px-wide screen at density 3, where 64dp is 192px, gives a width of 888px.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 64), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                if (callback != null) {
                    callback.clickLeft();
                }
                break;
            case R.id.right:
                if (callback != null) {
                    callback.clickRight();
                }
                break;
        }
        // This runs for every click, close included, and after any callback, so the callback fires
        // while the dialog is still showing.
        dismiss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void clickLeft();

        void clickRight();
    }

}
