/*
 * Dialog for entering a new stock amount for one item. newInstance stores the starting text and an
 * id in the arguments and attaches the callback directly. onCreate shows that text, parsed as
 * HTML, in the input with the caret at the end. The right button hands the trimmed input and the
 * id to clickRight, or shows a toast when it is empty; the left button calls clickLeft, and every
 * click, close included, ends with dismiss.
 */
package net.bravivan.yilive.goods.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 库存编辑对话框
 */
public class StokeEditDialog extends BaseDialogFragment implements View.OnClickListener {

    public static StokeEditDialog newInstance(String data,String id, Callback callback) {
        Bundle args = new Bundle();
        args.putString("content", data);
        args.putString("id", id);
        StokeEditDialog fragment = new StokeEditDialog();
        // The callback lives only on this instance, not in the Bundle, so a fragment rebuilt from
        // its arguments alone has no callback.
        fragment.setCallback(callback);
        fragment.setArguments(args);
        return fragment;

    }

    private TextView leftTextView;
    private TextView rightTextView;
    private EditText contentTextView;
    private Callback callback;

    private String content;
    private String Commodifyposition;

    private void init() {
        Bundle bundle = getArguments();

        // Arguments must be present, and content must not be null, because onCreate parses it and
        // takes its length.
        content = bundle.getString("content");

        Commodifyposition = bundle.getString("id");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        setContentView(R.layout.dialog_stoke_edit);
        contentTextView = findView(R.id.content);
        leftTextView = findView(R.id.left);
        rightTextView = findView(R.id.right);

        contentTextView.setText(Html.fromHtml(content));
        contentTextView.setSelection(content.length());
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        findView(R.id.close).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {

        // Width is the screen width minus 64dp as converted by dip2px; the height wraps the
        // content.
        return new ViewGroup.LayoutParams(((ScreenUtil.getScreenWidth(getActivity())) - ScreenUtil.dip2px(getActivity(), 64)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                callback.clickLeft();
                break;
            case R.id.right:
                // Input made only of spaces counts as empty after trim.
                if (!TextUtils.isEmpty(contentTextView.getText().toString().trim())) {
                    callback.clickRight(contentTextView.getText().toString().trim(),Commodifyposition);
                } else {
                    ToastUtil.show("请输入新的库存量");
                }
                break;
        }
        // Runs after every branch, so the dialog also closes after the empty-input toast.
        dismiss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void clickLeft();

        void clickRight(String content,String id);

    }
}
