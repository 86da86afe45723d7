package net.bravivan.library.utils;

import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.Display;

/**
 * Window size helpers for screens that resize around the keyboard and system bars.
 */
public class AndroidBug5497Workaround {

    /**
     * Height in pixels of the navigation bar the activity's display shows at the bottom: the
     * display's real height minus the height apps may use; 0 when there is no bar.
     */
    public static int getNavigationBarHeight(FragmentActivity activity) {
        if (activity == null) return 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point usable = new Point();
        Point real = new Point();
        display.getSize(usable);
        display.getRealSize(real);
        return Math.max(0, real.y - usable.y);
    }
}
