/*
 * Converts between dp, sp and pixels and reads the screen size; each call fetches the context's
 * display metrics afresh.
 */
package net.bravivan.library.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions and screen size, from the context's display metrics.
 */
public class ScreenUtil {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static float dip2pxbyFloat(Context context, float dp) {
        return dp * metrics(context).density;
    }

    public static float px2dip(Context context, float px) {
        return px / metrics(context).density;
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also follows the user's font size setting, so sp values grow with it.
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        return px / metrics(context).scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }
}
