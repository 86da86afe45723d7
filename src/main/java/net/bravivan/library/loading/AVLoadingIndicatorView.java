package net.bravivan.library.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import net.bravivan.library.R;

/**
 * A loading indicator: three dots in a row that grow and shrink one after another. It animates
 * while it is shown; hide it with setVisibility(GONE). The dots' colour comes from the
 * indicatorColor attribute.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOT_COUNT = 3;
    private static final long PERIOD = 750;
    /** Each dot starts its pulse this much later than the one on its left. */
    private static final long DELAY = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init(null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        int color = ContextCompat.getColor(getContext(), R.color.loading_indicator);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);
            color = typedArray.getColor(R.styleable.AVLoadingIndicatorView_indicatorColor, color);
            typedArray.recycle();
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapped, the indicator is 30dp wide and 10dp high.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (30 * density), widthMeasureSpec),
                resolveSize((int) (10 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / DOT_COUNT;
        float maxRadius = Math.min(cell, height) / 2f * 0.9f;
        float cy = getPaddingTop() + height / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < DOT_COUNT; i++) {
            // 0 to 1 and back over one period; the dot scales between 30% and 100%.
            float phase = ((now - i * DELAY) % PERIOD + PERIOD) % PERIOD / (float) PERIOD;
            float pulse = 1f - Math.abs(2f * phase - 1f);
            float radius = maxRadius * (0.3f + 0.7f * pulse);
            canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), cy, radius, paint);
        }
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
