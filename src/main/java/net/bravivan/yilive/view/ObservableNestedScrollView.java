/*
 * NestedScrollView that passes every vertical scroll offset to its listener. It fires
 * onScrollToEnd when the view's bottom edge reaches the bottom of its first child. The atEnd flag
 * remembers whether the previous change ended at the bottom, so the end event fires again only
 * after leaving the bottom and returning.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * NestedScrollView that reports its scroll distance and, while more can be loaded, when its
 * bottom is reached (once per arrival at the bottom).
 */
public class ObservableNestedScrollView extends NestedScrollView {

    private OnScrollListener onScrollListener;
    private boolean canLoadMore = true;
    private boolean atEnd = false;

    public ObservableNestedScrollView(Context context) {
        super(context);
    }

    public ObservableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // Clearing atEnd lets the next scroll change at the bottom fire onScrollToEnd, even if the
        // view never left the bottom.
        atEnd = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null) {
            return;
        }
        onScrollListener.onScroll(t);
        View child = getChildAt(0);
        // For an 800px-high view over a 2000px child, any t of 1200 or more counts as the end.
        boolean end = child != null && t + getHeight() >= child.getMeasuredHeight();
        if (end && !atEnd && canLoadMore) {
            onScrollListener.onScrollToEnd();
        }
        // atEnd is updated even while canLoadMore is false. It is not updated when no listener is
        // set, because of the early return above.
        atEnd = end;
    }

    public interface OnScrollListener extends ObservableScrollView.OnScrollListener {
        void onScrollToEnd();
    }
}
