package net.bravivan.yilive.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import net.bravivan.library.utils.ScreenUtil;

/**
 * Notices about the remaining live time: a dark rounded toast at the top of the screen.
 */
public class LiveTimeNotifyUtils {

    /**
     * duration is in milliseconds; a toast can only stay short (2 s) or long (3.5 s), so anything
     * above 2000 shows long.
     */
    public static Toast makeText(Context context, String text, int duration) {
        int padding = ScreenUtil.dip2px(context, 12);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B3000000"));
        background.setCornerRadius(padding / 2f);
        textView.setBackground(background);
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ScreenUtil.dip2px(context, 80));
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return toast;
    }
}
