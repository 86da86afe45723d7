package net.bravivan.yilive.view;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Small helpers for text views.
 */
public class ViewUtil {

    /**
     * The view's text without leading and trailing blanks.
     */
    public static String getTrimText(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * Underlines the text, keeping anti-aliasing.
     */
    public static void setUnderline(TextView textView) {
        textView.getPaint().setFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.invalidate();
    }
}
