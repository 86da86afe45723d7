/*
 * ScrollView that forwards each vertical scroll offset t to an optional listener after the
 * superclass has handled the change. The horizontal and old offsets are dropped.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll distance.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }

    /**
     * ObservableNestedScrollView.OnScrollListener extends this interface, so a listener of either
     * view can handle onScroll the same way.
     */
    public interface OnScrollListener {
        /**
         * @param distance pixels scrolled from the top
         */
        void onScroll(int distance);
    }
}
