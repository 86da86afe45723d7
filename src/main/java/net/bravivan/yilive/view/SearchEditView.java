/*
 * An EditText with a left icon and a clear icon on the right. The clear icon shows only while the
 * field has focus and non-blank text. A TextWatcher and a focus listener both call updateState.
 * onTouchEvent clears the text when a touch lifts over the right icon, and that change runs the
 * watcher again, which hides the icon. The optional Callback is told after every text change.
 */
package net.bravivan.yilive.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.bravivan.yilive.R;

@SuppressLint("ALL")
public class SearchEditView extends EditText {

    private Drawable mLeftDrawable;
    private Drawable mRightDrawable;
    private Callback mCallback;// 文本改变回调

    public SearchEditView(Context context) {
        this(context, null);
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attributes, each drawable comes from the styleable and is null if unset. Only the
        // attribute-less path uses the mipmap defaults.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchEditView,
                    defStyleAttr, 0);
            mLeftDrawable = array.getDrawable(R.styleable.SearchEditView_SearchEditView_leftDrawable);
            mRightDrawable = array.getDrawable(R.styleable.SearchEditView_SearchEditView_rightDrawable);
            array.recycle();
        } else {
            mLeftDrawable = context.getResources().getDrawable(R.mipmap.yys_search);
            mRightDrawable = context.getResources().getDrawable(R.mipmap.icon_search_del);
        }
        // updateState is not called during construction, so these icons are not applied until the
        // first text or focus change.
        initEdit();
    }

    private void initEdit() {
        mCallback = null;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length counts whitespace-only text such as "   " as 0, which keeps
                // the clear icon hidden.
                updateState(getLength(), hasFocus());
                if (mCallback != null) {
                    mCallback.handleMoreChanged();
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateState(getLength(), hasFocus);
            }
        });
    }

    private int getLength() {
        return getText().toString().trim().length();
    }

    /**
     * 按钮状态
     */
    private void updateState(int count, boolean focus) {
        if (count > 0 && focus) {
            setCompoundDrawablesWithIntrinsicBounds(mLeftDrawable, null, mRightDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(mLeftDrawable, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable in left-top-right-bottom order. It is null whenever
        // updateState hid it, so taps then do nothing special.
        Drawable rightDrawable = getCompoundDrawables()[2];
        if (rightDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The hit zone is the strip holding the icon at the right edge, e.g. width 600, right
            // padding 20 and icon width 48 give dx = 532, so a release at x ≥ 532 clears the
            // field.
            int dx = getWidth() - getPaddingRight() - rightDrawable.getBounds().width();
            float x = event.getX();
            if (x >= dx) {
                setText("");
            }
        }
        // The event still goes to super, so normal cursor and keyboard handling also runs after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        mLeftDrawable = null;
        mRightDrawable = null;
        super.finalize();
    }

    public interface Callback {
        void handleMoreChanged();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

}
