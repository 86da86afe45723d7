package net.bravivan.yilive.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page dots under the industry pager; the same view as IndicatorView (app:IndicatorView_* attributes).
 */
public class IndustryIndicatorView extends IndicatorView {

    public IndustryIndicatorView(Context context) {
        super(context);
    }

    public IndustryIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
