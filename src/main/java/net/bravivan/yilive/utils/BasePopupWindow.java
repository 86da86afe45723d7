package net.bravivan.yilive.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup sized to its content that takes focus and closes on a touch outside it or on Back.
 * Subclasses set their own content view.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for outside touches and Back to dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
