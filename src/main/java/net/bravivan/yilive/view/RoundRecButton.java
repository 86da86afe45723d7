/*
 * A TextView that paints its own rounded-rectangle background before drawing its text. On every
 * draw it picks one of three colors from the enabled and pressed state. The radius and colors come
 * from the RoundRecButton styleable attributes. Without attributes they are all 0, and color 0 is
 * fully transparent, so no background shows.
 */
package net.bravivan.yilive.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import net.bravivan.yilive.R;

@SuppressLint("AppCompatCustomView")
public class RoundRecButton extends TextView {

    private Paint mPaint;// 画笔
    private int mNormalColor;// 按钮正常状态颜色
    private int mSelectedColor;// 按钮点击状态颜色
    private int mDisableColor;// 按钮不可用状态颜色
    private int mCornerRadius;// 圆角
    /**
     * This rectangle is reused on older API levels so onDraw does not allocate on every frame.
     */
    private RectF rectF;

    public RoundRecButton(Context context) {
        super(context);
        init(null);
    }

    public RoundRecButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundRecButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        rectF = new RectF();
        if (attrs == null) {
            mCornerRadius = 0;
            mNormalColor = 0;
            mSelectedColor = 0;
            mDisableColor = 0;
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable
                    .RoundRecButton);
            // Any attribute left out falls back to 0, a square corner or a transparent color.
            mCornerRadius = array.getDimensionPixelSize(R.styleable.RoundRecButton_RoundRecButton_cornerRadius, 0);
            mNormalColor = array.getColor(R.styleable.RoundRecButton_RoundRecButton_normalColor, 0);
            mSelectedColor = array.getColor(R.styleable.RoundRecButton_RoundRecButton_selectedColor, 0);
            mDisableColor = array.getColor(R.styleable.RoundRecButton_RoundRecButton_disableColor, 0);
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The disabled color wins over pressed, so a disabled button never shows the pressed
        // color.
        if (isEnabled()) {
            if (isPressed()) {
                mPaint.setColor(mSelectedColor);
            } else {
                mPaint.setColor(mNormalColor);
            }
        } else {
            mPaint.setColor(mDisableColor);
        }
        // The float-coordinate drawRoundRect overload exists only from API 21, so older releases
        // fill the shared RectF and use the RectF form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), mCornerRadius, mCornerRadius,
                    mPaint);
        } else {
            rectF.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius, mPaint);
        }
        // super runs after the fill, so the text is drawn on top of the background rather than
        // hidden by it.
        super.onDraw(canvas);
    }

}
