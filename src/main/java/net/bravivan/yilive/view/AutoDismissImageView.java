/*
 * Hides the image on a timer that restarts each time the view is made visible, using a Runnable
 * posted to the view's own message queue.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that hides itself again a few seconds after it is made visible (a short animation
 * overlay).
 */
public class AutoDismissImageView extends ImageView {

    /**
     * How long the image stays visible, in milliseconds.
     */
    private static final long SHOW_TIME = 3000;

    /**
     * This goes back through the overridden setVisibility, which clears pending callbacks and,
     * because the value is GONE, posts no new one.
     */
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public AutoDismissImageView(Context context) {
        super(context);
    }

    public AutoDismissImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Cancelling first means showing the view again restarts the full delay, and hiding it
        // early cancels the pending hide.
        removeCallbacks(dismiss);
        if (visibility == VISIBLE) {
            postDelayed(dismiss, SHOW_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending hide so it doesn't run after the view leaves its window.
        removeCallbacks(dismiss);
        super.onDetachedFromWindow();
    }
}
