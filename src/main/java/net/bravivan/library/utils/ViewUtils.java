package net.bravivan.library.utils;

import android.content.Context;
import android.view.View;

/**
 * View ids and system bar sizes.
 */
public class ViewUtils {

    /**
     * A fresh id for a view made in code, one that aapt never hands out.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Height of the status bar in pixels; 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
