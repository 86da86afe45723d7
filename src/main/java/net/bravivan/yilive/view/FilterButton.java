/*
 * Builds a horizontally centered filter label: a TextView followed by a 14dp icon with a 4dp gap,
 * both created in init, which every constructor calls. open() switches to the highlight text color
 * and the open icon. close() restores the text color and closed icon that init sets, so the closed
 * look is the starting state. The button keeps no open or closed flag, so callers track which
 * state they last set.
 */
package net.bravivan.yilive.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class FilterButton extends LinearLayout {
    private TextView textView;
    private ImageView imageView;

    public FilterButton(Context context) {
        super(context);
        init(null);
    }

    public FilterButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FilterButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        textView = new TextView(getContext());
        // The size is in dip, so it does not follow the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Color.parseColor("#333333"));
        imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(ScreenUtil.dip2px(getContext(), 14), ScreenUtil.dip2px(getContext(), 14));
        layoutParams.leftMargin = ScreenUtil.dip2px(getContext(), 4);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.mipmap.yys_filter_close);
        addView(textView);
        addView(imageView);
        if (attrs != null) {
            // The label text is set only when XML attributes are given.
            TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.FilterButton);
            textView.setText(typedArray.getText(R.styleable.FilterButton_FilterButton_text));
            typedArray.recycle();
        }
    }

    /**
     * Replaces the label, including one set from XML.
     */
    public void setText(String text) {
        textView.setText(text);
    }

    public void open() {
        textView.setTextColor(Color.parseColor("#ff9600"));
        imageView.setImageResource(R.mipmap.yys_filter_open);
    }

    public void close() {
        textView.setTextColor(Color.parseColor("#333333"));
        imageView.setImageResource(R.mipmap.yys_filter_close);
    }
}
