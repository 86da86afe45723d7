/*
 * Draws a row of indicatorCount round dots, each indicatorWidth across, with a one-dot gap between
 * them. The dot at currentIndicator uses the selected color. Changing the count triggers a new
 * layout, because the width depends on it. Changing the selection only redraws.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.bravivan.yilive.R;

public class IndicatorView extends View {

    private Paint paint;

    //指示器颜色
    private int indicatorColor;

    //指示器选中的颜色
    private int indicatorColorSelected;

    //指示器大小
    private int indicatorWidth;

    //指示器个数
    private int indicatorCount;

    //当前选中的指示器
    private int currentIndicator;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        indicatorCount = 3;
        currentIndicator = 0;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            indicatorColor = typedArray.getColor(R.styleable.IndicatorView_IndicatorView_indicatorColor, Color.rgb(0, 0, 0));
            indicatorColorSelected = typedArray.getColor(R.styleable.IndicatorView_IndicatorView_indicatorColorSelected, Color.rgb(0, 0, 0));
            indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.IndicatorView_IndicatorView_indicatorWidth, 0);
            typedArray.recycle();
        } else {
            indicatorColor = Color.rgb(0, 0, 0);
            indicatorColorSelected = Color.rgb(0, 0, 0);
            indicatorWidth = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored. For n dots of width w the width is (2n - 1) * w, e.g. 3 dots
        // of 10 px give 50 px.
        int width = (indicatorCount * 2 - 1) * indicatorWidth;
        int height = indicatorWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A count of zero or less draws nothing.
        if (indicatorCount <= 0) {
            return;
        }

        int x = 0;
        for (int i = 0; i < indicatorCount; i++) {
            // A currentIndicator outside 0..count-1 leaves every dot in the normal color.
            if (i == currentIndicator) {
                paint.setColor(indicatorColorSelected);
            } else {
                paint.setColor(indicatorColor);
            }
            // Dot i starts at 2 * i * w, so with w = 10 the dots start at 0, 20 and 40.
            x = i * indicatorWidth * 2;
            canvas.drawOval(new RectF(x, 0, x + indicatorWidth, indicatorWidth), paint);
        }
    }

    public void setIndicatorCount(int indicatorCount) {
        this.indicatorCount = indicatorCount;
        // Width depends on the count, so a new measure pass is needed, not just a redraw.
        requestLayout();
    }

    public void setCurrentIndicator(int currentIndicator) {
        this.currentIndicator = currentIndicator;
        // Size is unchanged, so a redraw is enough. postInvalidate also works when called off the
        // UI thread.
        postInvalidate();
    }
}
