/*
 * Holds fields for a price text, a unit and their sizes. A TextPaint is created only by the
 * two-argument constructor, and onMeasure uses View's default measuring.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class PriceView extends View {

    private TextPaint mTextPaint;
    private Layout mTextLayout;
    private Layout mUnitLayout;
    private String mText;
    private String mUnit;
    private int mUnitPosition;
    private int mTextSize;
    private int mUnitSize;

    public PriceView(Context context) {
        super(context);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint = new TextPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
