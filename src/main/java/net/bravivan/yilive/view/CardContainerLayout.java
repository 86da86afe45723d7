package net.bravivan.yilive.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.bravivan.library.utils.ScreenUtil;

/**
 * Bank card frame: a rounded rectangle in the bank's colour.
 */
public class CardContainerLayout extends FrameLayout {

    private final GradientDrawable background = new GradientDrawable();

    public CardContainerLayout(Context context) {
        this(context, null);
    }

    public CardContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(ScreenUtil.dip2px(context, 6));
        background.setColor(Color.parseColor("#E62129"));
        setBackground(background);
    }

    /**
     * color is a colour string such as "#3F8CE6"; an empty or malformed one keeps the current
     * colour.
     */
    public void setColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            background.setColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
            invalidate();
        } catch (IllegalArgumentException ignored) {
            // not a colour: keep the current one
        }
    }
}
