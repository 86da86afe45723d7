package net.bravivan.yilive.view;

import android.view.View;

/**
 * Passes a click on to onNoDoubleClick only if more than 1000 ms have passed since the last click
 * that was passed on. Dropped clicks do not restart that window, and each listener instance keeps
 * its own timestamp.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
