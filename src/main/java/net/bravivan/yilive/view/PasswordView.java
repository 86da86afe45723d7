/*
 * Draws a bordered row of `length` square cells and fills one dot per entered character. The
 * entered text lives in pwd and leaves the view only through OnFinishCallBack. onMeasure fixes the
 * cell width, the view height and the left edge of each cell, and onDraw uses those edges to draw
 * the lines and dots. input, delete and clear change pwd and redraw, and input hands pwd to the
 * callback whenever its length equals length.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class PasswordView extends View {

    private OnFinishCallBack onFinishCallBack;
    private float lineWidth;
    private int lineColor;
    private float pointWidth;
    private int pointColor;
    /**
     * Number of cells, 6 unless set by attribute.
     */
    private int length;
    /**
     * Width of one cell, also used as the view height so cells are square.
     */
    private float unitWidth;
    private Paint paint;
    private String pwd = "";
    /**
     * Left x of each cell. Filled in by calculateColumns during onMeasure, so drawing depends on a
     * prior measure.
     */
    private float[] columnLefts;

    public PasswordView(Context context) {
        super(context);
        init(null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordView);
            length = array.getInteger(R.styleable.PasswordView_PasswordView_length, 6);
            lineColor = array.getColor(R.styleable.PasswordView_PasswordView_lineColor, Color.parseColor("#E1E1E1"));
            // The default is 1 px, not 1 dp.
            lineWidth = array.getDimensionPixelSize(R.styleable.PasswordView_PasswordView_lineWidth, 1);
            pointWidth = array.getDimensionPixelSize(R.styleable.PasswordView_PasswordView_pointWidth, ScreenUtil.dip2px(getContext(), 8));
            pointColor = array.getColor(R.styleable.PasswordView_PasswordView_pointColor, Color.BLACK);
            array.recycle();
        } else {
            length = 6;
            lineColor = Color.parseColor("#E1E1E1");
            lineWidth = 1;
            pointWidth = ScreenUtil.dip2px(getContext(), 8);
            pointColor = Color.BLACK;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = getMeasuredWidth();
        // Example: 600 px across with 6 cells gives 100 px cells and a 100 px tall view.
        unitWidth = width / length;
        // Replaces whatever height the parent's spec allowed with one cell width.
        setMeasuredDimension((int) width, (int) unitWidth);
        calculateColumns();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFramework(canvas);
        drawPoint(canvas);
    }

    /**
     * 计算分割线位置
     */
    private void calculateColumns() {
        columnLefts = new float[length];
        for (int i = 0; i < length; i++) {
            columnLefts[i] = unitWidth * i;
        }
    }

    /**
     * 绘制边框
     *
     * @param canvas Canvas
     */
    private void drawFramework(Canvas canvas) {
        paint.setColor(lineColor);
        // Draws length + 1 vertical lines: one at each cell's left edge plus a closing one flush
        // with the right edge, e.g. 7 lines for 6 cells.
        for (int i = 0; i < length + 1; i++) {
            if (i == length) {
                canvas.drawRect(getWidth() - lineWidth, 0, getWidth(), getHeight(), paint);
            } else {
                canvas.drawRect(columnLefts[i], 0, columnLefts[i] + lineWidth, getHeight(), paint);
            }
        }
        // Top and bottom borders span the full width, closing every cell.
        canvas.drawRect(0, 0, getWidth(), lineWidth, paint);
        canvas.drawRect(0, getHeight() - lineWidth, getWidth(), getHeight(), paint);
    }

    /**
     * 绘制密码点
     *
     * @param canvas Canvas
     */
    private void drawPoint(Canvas canvas) {
        paint.setColor(pointColor);
        for (int i = 0; i < pwd.length(); i++) {
            // Dot i is centred in cell i. With 100 px cells the centres are at x = 50, 150 and so
            // on. getHeight() / 2 is integer division.
            canvas.drawCircle(columnLefts[i] + unitWidth / 2, getHeight() / 2, pointWidth / 2, paint);
        }
    }

    /**
     * 输入
     *
     * @param value 输入的值
     */
    public void input(String value) {
        // Characters past the limit are dropped without any effect.
        if (pwd.length() < length) {
            pwd += value;
            invalidate();
        }
        // This check is outside the length guard, so the callback fires again on every further
        // input while pwd stays full.
        if (onFinishCallBack != null && pwd.length() == length) {
            onFinishCallBack.onFinishInput(pwd);
        }
    }

    /**
     * 删除
     */
    public void delete() {
        // Deleting from an empty password does nothing.
        if (pwd.length() > 0) {
            pwd = pwd.substring(0, pwd.length() - 1);
            invalidate();
        }
    }

    /**
     * Resets without firing the callback.
     */
    public void clear() {
        pwd = "";
        invalidate();
    }

    public void setOnFinishCallBack(OnFinishCallBack onFinishCallBack) {
        this.onFinishCallBack = onFinishCallBack;
    }

    public interface OnFinishCallBack {

        /**
         * 密码输入完成回调
         *
         * @param pwd String
         */
        void onFinishInput(String pwd);
    }
}
