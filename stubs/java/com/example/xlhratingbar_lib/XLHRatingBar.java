// Stand-in for the XLHRatingBar widget (not served by any registry): a row of five stars; tapping
// a star selects every star up to it.
package com.example.xlhratingbar_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XLHRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_SELECTED = 0xFFFFB400;
    private static final int COLOR_UNSELECTED = 0xFFDDDDDD;

    private int countSelected;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int count = i + 1;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            star.setOnClickListener(v -> setCountSelected(count));
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setCountSelected(0);
    }

    public void setCountSelected(int countSelected) {
        this.countSelected = Math.max(0, Math.min(STAR_COUNT, countSelected));
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < this.countSelected ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
    }

    public int getCountSelected() {
        return countSelected;
    }
}
