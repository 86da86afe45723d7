/*
 * Asks the input method manager to hide the soft keyboard, using a window token from one of an
 * activity's views.
 */
package net.bravivan.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard control.
 */
public class SoftKeyBoardUtils {

    /**
     * Hides the keyboard, whichever view of the activity holds it.
     */
    public static void closeSoftInput(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View focus = activity.getCurrentFocus();
        // Any view in the window gives the same window token, so the decor view works when no view
        // has focus.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
