/*
 * Reads screen size and density from a Resources' display metrics, and converts dp values to
 * pixels.
 */
package win.smartown.library.easyAdapter;

import android.content.res.Resources;
import android.support.annotation.NonNull;

public class Utils {

    public static int getScreenHeight(@NonNull Resources resources) {
        return resources.getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(@NonNull Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }

    public static float getDensity(@NonNull Resources resources) {
        return resources.getDisplayMetrics().density;
    }

    /**
     * The cast truncates rather than rounds: density 1.5 and 3 dp give 4.5, returned as 4.
     */
    public static int dp2Px(@NonNull Resources resources, int dpValue) {
        return (int) (getDensity(resources) * dpValue);
    }

}
