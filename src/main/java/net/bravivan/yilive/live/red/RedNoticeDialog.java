/*
 * A two-button notice dialog whose message and button labels come from the arguments bundle built
 * in newInstance. onCreate reads those strings in init, fills the three text views and routes
 * every click to onClick. onClick forwards left and right taps to the Callback and then dismisses.
 * The width is the screen width minus 64dp.
 */
package net.bravivan.yilive.live.red;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

/**
 * 红包弹框通知弹框
 */
public class RedNoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The three texts go into the arguments so they survive recreation. The callback is kept only
     * in a field and is lost if the system rebuilds the dialog.
     */
    public static RedNoticeDialog newInstance(String content,String left,String right,Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("left", left);
        bundle.putString("right", right);
        RedNoticeDialog dialog = new RedNoticeDialog();
        dialog.setCallback(callback);
        dialog.setArguments(bundle);
        return dialog;
    }

    private TextView contentTextView;
    private TextView leftTextView;
    private TextView rightTextView;
    private String content;
    private String left;
    private String right;

    /**
     * Must run before onCreate fills the views. A missing key leaves the matching field null, and
     * the text view is then set to null.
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
        setContentView(R.layout.dialog_red_notice);
        contentTextView = (TextView) findView(R.id.content);
        leftTextView = (TextView) findView(R.id.left);
        rightTextView = (TextView) findView(R.id.right);
        contentTextView.setText(content);
        leftTextView.setText(left);
        rightTextView.setText(right);
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        findView(R.id.close).setOnClickListener(this);
    }



    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // 64dp is taken off the full screen width, and the height wraps the content.
        return new ViewGroup.LayoutParams(
                ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 64),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // The left and right buttons run the callback when one is set. The close button matches
        // neither case, so it only dismisses and no callback runs.
        switch (v.getId()) {
            case R.id.left:
                if (callback != null) callback.clickLeft();
                break;
            case R.id.right:
                if (callback != null) callback.clickRight();
                break;
        }
        // Runs after every click, so the callback always fires before the dialog is dismissed.
        this.dismiss();
    }

    public interface Callback {
        /**
         * 左侧按钮点击事件
         */
        void clickLeft();

        /**
         * 右侧按钮点击事件
         */
        void clickRight();
    }

    /**
     * Null when newInstance was given null, which is why each call in onClick is checked first.
     */
    private Callback callback;

    public void setCallback(Callback callback){
        this.callback = callback;
    }
}
