/*
 * getItemOffsets reserves a gap after each item that takes a divider: below it in a vertical list,
 * at its right in a horizontal one. The gap is the drawable's intrinsic height or width. onDraw
 * then paints the drawable into that gap. Both methods ask hasDivider, so reserved space and drawn
 * lines always agree. Any orientation value other than LinearLayoutManager.VERTICAL is treated as
 * horizontal.
 */
package net.bravivan.yilive.clientele.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the items of a linear list. For a vertical list the line starts inset
 * pixels from the left edge (e.g. to line up with text beside an avatar); for a horizontal one it
 * starts inset pixels from the top. drawLast also puts a line after the last item.
 */
public class DividerItem extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int inset;
    private final boolean drawLast;

    public DividerItem(Context context, int orientation, @DrawableRes int drawableRes, int inset, boolean drawLast) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.orientation = orientation;
        this.inset = inset;
        this.drawLast = drawLast;
    }

    /**
     * Views with no adapter position get no divider. The last item gets one only with drawLast:
     * with 5 items, count - 1 is 4, so positions 0 to 3 always qualify and 4 only with drawLast.
     * With no adapter, count is 0 and only drawLast can give a line.
     */
    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && (drawLast || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            // Items without a divider reserve no space, so the list has no empty gap after the
            // last item.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts below the child's bottom margin and follows translationY, so it
                // moves with items that are being animated.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // The line runs from the left padding plus inset to the right padding edge. For
                // example, with paddingLeft 0 and inset 72, it starts at x = 72.
                divider.setBounds(parent.getPaddingLeft() + inset, top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                // Same rule turned sideways: the line starts after the right margin, follows
                // translationX and is inset from the top padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop() + inset,
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
