/*
 * Decorates a RecyclerView whose positions index straight into mDatas, so the list must stay in
 * the adapter's order. getItemOffsets opens a headerHeight gap above every item where startsGroup
 * is true. onDraw paints the band and tag into that gap, beneath the items. onDrawOver then paints
 * the tag of the first child on top of everything. All three get tags only through tagAt, so an
 * item whose isShowSuspension is false, or a position outside the list, counts as untagged and
 * gets no header.
 */
package net.bravivan.yilive.clientele.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import net.bravivan.yilive.clientele.sidebar.inter.ISuspensionInterface;

import java.util.List;

/**
 * Group headers for a list sorted by index tag: a header band with the tag above the first item of
 * each group, and the current group's header pinned to the top of the list while scrolling (pushed
 * up by the next one).
 */
public class SuspensDecoration extends RecyclerView.ItemDecoration {

    /**
     * May be null, or replaced through setmDatas; tagAt treats null as a list with no tags, so no
     * header is drawn and no gap is reserved.
     */
    private List<? extends ISuspensionInterface> mDatas;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converted to pixels once, from 28dp for the band height and 15dp for the text inset, using
     * the display metrics of the constructor's context.
     */
    private final int headerHeight;
    private final int textPadding;

    public SuspensDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        backgroundPaint.setColor(Color.parseColor("#F2F2F2"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    /**
     * Only swaps the reference and returns this for chaining; offsets already laid out stay until
     * the RecyclerView lays out again.
     */
    public SuspensDecoration setmDatas(List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        return this;
    }

    /**
     * Returns null for a position outside the list (for example position - 1 at the top) and for
     * an item that hides its suspension, so callers treat these alike.
     */
    private String tagAt(int position) {
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return null;
        }
        ISuspensionInterface item = mDatas.get(position);
        return item.isShowSuspension() ? item.getSuspensionTag() : null;
    }

    /**
     * True when the item at position starts a group, so a header goes above it.
     */
    private boolean startsGroup(int position) {
        String tag = tagAt(position);
        // Example: tags A, A, B at positions 0 to 2 start groups at 0 and 2; an item after an
        // untagged one also starts a group, since tag.equals(null) is false.
        return !TextUtils.isEmpty(tag) && (position == 0 || !tag.equals(tagAt(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Only the top edge is offset, and only for the first item of a group; every other item
        // gets no extra space.
        outRect.set(0, startsGroup(position) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (startsGroup(position)) {
                // The header ends at the child's top less its top margin, so it fills the gap
                // opened by getItemOffsets and does not overlap the margin.
                int bottom = child.getTop() - params.topMargin;
                drawHeader(c, tagAt(position), left, bottom - headerHeight, right, bottom);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is taken as the topmost visible row, which holds for a vertical layout laid out
        // from the top.
        View first = parent.getChildAt(0);
        int position = ((RecyclerView.LayoutParams) first.getLayoutParams()).getViewLayoutPosition();
        String tag = tagAt(position);
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next group's header pushes this one up as it arrives.
        if (startsGroup(position + 1) && first.getBottom() < top + headerHeight) {
            // Example: with a headerHeight of 84px, top padding 0 and a first row whose bottom is
            // at 50, top becomes -34 and the pinned band spans -34 to 50, so its bottom edge
            // follows the row as it scrolls out.
            top = first.getBottom() - headerHeight;
        }
        drawHeader(c, tag, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + headerHeight);
    }

    private void drawHeader(Canvas c, String tag, int left, int top, int right, int bottom) {
        c.drawRect(left, top, right, bottom, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so with a band from 0 to 84, ascent -30
        // and descent 8 the baseline is 42 + 11 = 53.
        float baseline = (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2;
        c.drawText(tag, left + textPadding, baseline, textPaint);
    }
}
