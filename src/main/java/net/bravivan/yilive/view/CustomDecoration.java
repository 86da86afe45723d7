/*
 * Draws a horizontal divider above every RecyclerView item except the one at adapter position 0.
 * getItemOffsets reserves mDividerHeight pixels above each such item, and onDraw fills exactly
 * that gap, so the two must use the same height and position test. The setters return this so
 * calls can be chained.
 */
package net.bravivan.yilive.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CustomDecoration extends RecyclerView.ItemDecoration {
    private float mDividerHeight = 1;//分割线高度，默认为1px
    private float margin = 0; //分割线,左右两边留白距离
    private Paint mPaint;

    public CustomDecoration() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//设置画笔抗锯齿
        mPaint.setColor(Color.GRAY);
    }

    public CustomDecoration setMargin(float margin) {
        this.margin = margin;
        return this;
    }

    public CustomDecoration setColor(int color) {
        mPaint.setColor(color);
        return this;
    }

    public CustomDecoration setDividerHeight(float mDividerHeight) {
        this.mDividerHeight = mDividerHeight;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position != 0) {
            outRect.top = (int) mDividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                // The rectangle runs from mDividerHeight above the child's top down to its top,
                // and horizontally between the parent's inner padding edges, inset by margin on
                // each side.
                float top = view.getTop()-mDividerHeight;
                float left = parent.getPaddingLeft() + margin;
                float bottom = view.getTop();
                c.drawRect(left, top, parent.getWidth() - parent.getPaddingRight() - margin, bottom, mPaint);
            }
        }
    }
}
