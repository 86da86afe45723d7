/*
 * Builds a horizontal list row in code: a 19 dp leading icon, a single-line title that fills the
 * remaining width, and a 16 dp trailing icon. Children are centered vertically, with 12 dp padding
 * at both ends. The icons and title come from UserItemView attributes, and drawable defaults are
 * used when attributes are absent.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class UserItemView extends LinearLayout {

    public UserItemView(Context context) {
        super(context);
        init(null);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        int leadIcon;
        String title;
        int nextIcon;
        if (attrs == null) {
            title = "";
            leadIcon = R.drawable.shape_rec_f2f2f2_corner;
            nextIcon = R.mipmap.img_common_white_next;
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable
                    .UserItemView);
            // Missing icons fall back to the same defaults as the no-attribute path.
            leadIcon = array.getResourceId(R.styleable.UserItemView_UserItemView_leadIcon, R.drawable.shape_rec_f2f2f2_corner);
            // A missing title attribute gives null, which shows as empty text.
            title = array.getString(R.styleable.UserItemView_UserItemView_title);
            nextIcon = array.getResourceId(R.styleable.UserItemView_UserItemView_nextIcon, R.mipmap.img_common_white_next);
            array.recycle();
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only horizontal padding is set, so the row height comes from the children or the layout
        // that holds it.
        setPadding(ScreenUtil.dip2px(getContext(), 12), 0, ScreenUtil.dip2px(getContext(), 12), 0);

        ImageView imageLead = new ImageView(getContext());
        imageLead.setLayoutParams(new LayoutParams(ScreenUtil.dip2px(getContext(), 19),
                ScreenUtil.dip2px(getContext(), 19)));
        imageLead.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageLead.setImageResource(leadIcon);
        addView(imageLead);

        TextView textView = new TextView(getContext());
        // Zero width with weight 1 gives the title whatever is left after the icons and margins,
        // e.g. a 360 dp row leaves 360 − 24 − 19 − 16 − 24 = 277 dp.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ScreenUtil.dip2px(getContext(), 12);
        layoutParams.rightMargin = ScreenUtil.dip2px(getContext(), 12);
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);
        // Long titles stay on one line instead of wrapping and making the row taller.
        textView.setSingleLine(true);
        // The size is set in dp, not sp, so it does not follow the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Color.parseColor("#111111"));
        textView.setText(title);
        addView(textView);

        ImageView imageNext = new ImageView(getContext());
        imageNext.setLayoutParams(new LayoutParams(ScreenUtil.dip2px(getContext(), 16),
                ScreenUtil.dip2px(getContext(), 16)));
        imageNext.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageNext.setImageResource(nextIcon);
        addView(imageNext);
    }
}
