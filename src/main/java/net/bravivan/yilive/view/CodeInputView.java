/*
 * Draws a row of mNum rounded boxes and collects one digit per box from the hardware or soft
 * keyboard. onMeasure turns the measured size into a box side length, kept in mHeight, and a left
 * offset. The three draw passes use these with the result list to paint the box outlines, the
 * entered digits and a highlight on the next empty box. Soft keyboard input arrives through
 * MyInputConnection as key events, and MyKeyListener turns them into additions to or removals from
 * result. Once result holds mNum digits, ensureFinishInput hides the keyboard and passes the
 * digits as one string to the InputCallBack.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

/**
 * 自定义的简单版验证码View
 */

public class CodeInputView extends View {
    /**
     * Size defaults pass through ScreenUtil.dip2px or sp2px before use; the color defaults are
     * ARGB ints.
     */
    private static final int DEFAULT_STROKE_WIDTH = 1;
    private static final int DEFAULT_NORMAL_COLOR = 0xffeaeaea;
    private static final int DEFAULT_SOLID_COLOR = 0xffffffff;
    private static final int DEFAULT_SELECT_COLOR = 0xffffab4b;
    private static final int DEFAULT_RADIUS_WIDTH = 2;
    private static final int DEFAULT_TEXT_SIZE = 12;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final int DEFAULT_INPUT_NUM = 4;
    private static final int DEFAULT_PADDING = 8;

    private float mStrokeWidth;
    private int mStrokeNormalColor;
    private int mStrokeSelectColor;
    private int mStrokeSolidColor;
    private float mStrokeRadius;

    private float mTextSize;
    private int mTextColor;
    private int mNum;//验证码数量

    private float mPadding;

    private Paint mStorkePaint;//画笔，用于画控件边界
    private Paint mTextPaint;
    private Paint.FontMetrics mFontMetrics;

    /**
     * After onMeasure, mHeight no longer holds the view height but the side length of each box,
     * which every draw method uses for both box width and height.
     */
    private int mWidth;
    private int mHeight;
    private int left = 0; //当验证码可以绘制在一行时，左侧的位移不变，当不可以绘制在一行的时候，左边相应自动适配
    private int minLeft = 4;
    private int mCurrentLeft = 0; //绘制时实时更新的left
    private int mTop = 2;//防止被切边

    /**
     * Digits 0 to 9 in entry order; its size is the index of the next box to fill, and the key
     * listener never lets it grow past mNum.
     */
    private ArrayList<Integer> result; //结果集
    private InputCallBack inputCallBack; //输入成功回调
    private InputMethodManager input;

    public CodeInputView(Context context) {
        super(context);
        initial(null);
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(attrs);
    }

    /**
     * 初始化View，读取自定义属性
     *
     * @param attrs
     */
    private void initial(AttributeSet attrs) {
        result = new ArrayList<>();
        input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Without attributes, as when built from code, every value comes from the defaults; with
        // attributes, each one falls back to the same default when absent.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CodeInputView);
            mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.CodeInputView_CodeInputView_strokeWidth,
                    ScreenUtil.dip2px(getContext(), DEFAULT_STROKE_WIDTH));
            mStrokeNormalColor = typedArray.getColor(R.styleable.CodeInputView_CodeInputView_strokeNormalColor, DEFAULT_NORMAL_COLOR);
            mStrokeSelectColor = typedArray.getColor(R.styleable.CodeInputView_CodeInputView_strokeSelectColor, DEFAULT_SELECT_COLOR);
            mStrokeSolidColor = typedArray.getColor(R.styleable.CodeInputView_CodeInputView_strokeSolidColor, DEFAULT_SOLID_COLOR);
            mStrokeRadius = typedArray.getDimensionPixelSize(R.styleable.CodeInputView_CodeInputView_strokeRadius, ScreenUtil.dip2px(getContext(), DEFAULT_RADIUS_WIDTH));

            mTextSize = typedArray.getDimensionPixelSize(R.styleable.CodeInputView_CodeInputView_textSize,
                    ScreenUtil.sp2px(getContext(), DEFAULT_TEXT_SIZE));
            mTextColor = typedArray.getColor(R.styleable.CodeInputView_CodeInputView_textColor, DEFAULT_TEXT_COLOR);
            mNum = typedArray.getInt(R.styleable.CodeInputView_CodeInputView_inputNum, DEFAULT_INPUT_NUM);
            mPadding = typedArray.getDimensionPixelSize(R.styleable.CodeInputView_CodeInputView_padding,
                    ScreenUtil.dip2px(getContext(), DEFAULT_PADDING));
            typedArray.recycle();
        } else {
            mStrokeWidth = ScreenUtil.dip2px(getContext(), DEFAULT_STROKE_WIDTH);
            mStrokeNormalColor = DEFAULT_NORMAL_COLOR;
            mStrokeSelectColor = DEFAULT_SELECT_COLOR;
            mStrokeSolidColor = DEFAULT_SOLID_COLOR;
            mStrokeRadius = ScreenUtil.dip2px(getContext(), DEFAULT_RADIUS_WIDTH);

            mTextSize = ScreenUtil.sp2px(getContext(), DEFAULT_TEXT_SIZE);
            mTextColor = DEFAULT_TEXT_COLOR;
            mNum = DEFAULT_INPUT_NUM;
            mPadding = ScreenUtil.dip2px(getContext(), DEFAULT_PADDING);
        }

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(DEFAULT_TEXT_COLOR);
        mTextPaint.setTextSize(mTextSize);
        // Metrics are read after the final text size is set, so the baseline centering in
        // drawTextInput matches the size actually drawn; a later change to mTextSize would need
        // this refreshed too.
        mFontMetrics = mTextPaint.getFontMetrics();

        mStorkePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStorkePaint.setStyle(Paint.Style.STROKE);
        mStorkePaint.setStrokeWidth(mStrokeWidth);
        mStorkePaint.setColor(mStrokeNormalColor);

        // Routes key events, including the DEL events synthesized by MyInputConnection, to
        // MyKeyListener.
        setOnKeyListener(new MyKeyListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置控件宽高
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();
        // When boxes at full height plus gaps and a minLeft margin on each side are wider than the
        // view, the side shrinks to fit and left is pinned to minLeft; otherwise the side is the
        // height less mTop and the row is centered. With padding 8 and mNum 4: width 300 and
        // height 60 give 240+24+8=272, which fits, so the side is 58 and left is
        // (300-232-24)/2=22; width 200 does not fit, so the side is (200-24-8)/4=42 and left is 4.
        if (mNum > 0) {
            if ((mHeight * mNum + mPadding * (mNum - 1) + minLeft * 2) > mWidth) {
                mHeight = (int) ((mWidth - mPadding * (mNum - 1) - minLeft * 2) / mNum);
                left = minLeft;
            } else {
                mHeight -= mTop;
                left = (int) (mWidth - (mHeight) * mNum - mPadding * (mNum - 1)) / 2;
            }
        } else {
            mHeight = mHeight - mTop;
            left = (mWidth - mHeight) / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN keeps the rest of the gesture on this view; requesting focus first
        // makes this view the target of the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            input.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Keyboard visibility follows focus: it is shown when this view gains focus and hidden
        // when it loses it.
        if (gainFocus) {
            input.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        } else {
            input.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            input.hideSoftInputFromWindow(getWindowToken(), 0);//隐藏软键盘
        } else {
            input.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the select outline is drawn last so it covers the normal outline of the
        // next empty box.
        drawRectInput(canvas);
        drawTextInput(canvas);
        drawRectSelect(canvas);
    }

    /**
     * 绘制输入框
     *
     * @param canvas
     */
    private void drawRectInput(Canvas canvas) {
        // mCurrentLeft restarts at left each frame; the color reset undoes the select color that
        // drawRectSelect left on the shared paint in the previous frame.
        mCurrentLeft = left;
        mStorkePaint.setColor(mStrokeNormalColor);
        for (int i = 0; i < mNum; i++) {
            // Each box spans from mTop down to the side minus twice the stroke width, and the next
            // box starts the side plus mPadding further right.
            RectF rectInput = new RectF(mCurrentLeft, mTop, mCurrentLeft + mHeight, mHeight - mStrokeWidth * 2);
            mCurrentLeft += (mHeight + mPadding);
            canvas.drawRoundRect(rectInput, mStrokeRadius, mStrokeRadius, mStorkePaint);
        }
    }

    /**
     * 根据输入的内容填充输入框中的文字
     *
     * @param canvas
     */
    private void drawTextInput(Canvas canvas) {
        for (int i = 0; i < result.size(); i++) {
            // The x position is the horizontal center of box i, using the same spacing as
            // drawRectInput, and center alignment puts the digit there. The baseline is side/2
            // minus the midpoint of the font's top and bottom, and since top is negative this
            // centers the glyphs vertically around side/2.
            String text = String.valueOf(result.get(i));
            canvas.drawText(text,
                    left + mHeight * i + mHeight * 0.5f + mPadding * i - text.length() / 2,
                    mHeight / 2 - (mFontMetrics.top + mFontMetrics.bottom) / 2f,
                    mTextPaint);
        }
    }

    /**
     * 绘制选中框
     *
     * @param canvas
     */
    private void drawRectSelect(Canvas canvas) {
        if (result.size() < mNum) {
            mStorkePaint.setColor(mStrokeSelectColor);
            // The highlight goes on the box at index result.size(), which is the next one to fill;
            // when all mNum boxes are filled, none is drawn.
            float selectLeft = left + result.size() * mHeight + mPadding * result.size();
            RectF rectSelect = new RectF(selectLeft, mTop, selectLeft + mHeight, mHeight - mStrokeWidth * 2);
            canvas.drawRoundRect(rectSelect, mStrokeRadius, mStrokeRadius, mStorkePaint);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the keyboard for a numeric layout with a Done action.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // With fullEditor false, BaseInputConnection works in a fallback mode that turns committed
        // text into key events sent to this view, so typed digits reach MyKeyListener.
        return new MyInputConnection(this, false);
    }

    public interface InputCallBack {
        void onInputFinish(String result);
    }

    /**
     * 设置输入完成的回调
     *
     * @param inputCallBack
     */
    public void setInputCallBack(InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }

    /**
     * 清空结果
     */
    public void clearResult() {
        // Entry restarts at the first box; a completed entry never clears result, so callers use
        // this to let the user retry.
        result.clear();
        invalidate();
    }

    /**
     * 如果结果集包含全部数据，则通知上层
     */
    void ensureFinishInput() {
        // Runs after each added digit and on Enter; with digits [1, 2, 3, 4] and mNum 4 it builds
        // "1234". Without a callback it does nothing, not even hide the keyboard. Enter on a full
        // row calls the callback again with the same string.
        if (result.size() == mNum) {
            if (inputCallBack != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < result.size(); i++) {
                    sb.append(result.get(i));
                }
                // The keyboard is hidden before the callback runs.
                input.hideSoftInputFromWindow(getWindowToken(), 0); //隐藏软键盘
                inputCallBack.onInputFinish(sb.toString());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        input.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    class MyKeyListener implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down is handled; key-up and other actions fall through to the final return
            // false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 按键按下的处理事件
                if (event.isShiftPressed()) {
                    // 交给系统处理
                    return false;
                }
                // A digit key maps to its value by its offset from KEYCODE_0, so KEYCODE_7 gives
                // 7. When the row is full the key is still consumed but ignored.
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    if (result.size() < mNum) {
                        result.add(keyCode - KeyEvent.KEYCODE_0);
                        invalidate();
                        ensureFinishInput();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // DEL removes the last digit; on an empty row it is consumed with no effect.
                    if (!result.isEmpty()) {
                        result.remove(result.size() - 1);
                        invalidate();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter only retries completion; it adds no digit.
                    ensureFinishInput();
                    return true;
                }
            }
            // Unhandled keys return false so the system can process them.
            return false;
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reporting this view as a text editor lets the input method attach to it even though it
        // is a plain View.
        return true;
    }

    class MyInputConnection extends BaseInputConnection {

        public MyInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // 监听del键的按下事件
            if (beforeLength == 1 && afterLength == 0) {
                // A one-character backward delete becomes a DEL key-down and key-up pair, so
                // MyKeyListener removes the last digit; it returns true only when both sends
                // succeed.
                return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
