/*
 * A tab built in code from a centered label and a full-width indicator bar along the bottom.
 * setSelected switches the label color and the indicator visibility together. Size, colors, label
 * and a data string come from TabItemView attributes, or from built-in defaults when there are
 * none. setLabel and getLabel work on the displayed text.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class TabItemView extends FrameLayout {

    private TextView textView;
    private View indicatorView;
    private int color;// 字体正常颜色
    private int colorSelected;// 字体选中颜色
    /**
     * Without attributes this holds the Fragment class name. With attributes it is whatever the
     * data attribute holds, or null if that attribute is absent.
     */
    private String data;

    public TabItemView(Context context) {
        super(context);
        init(null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        String label;
        int textSize;
        int indicatorHeight;
        if (attrs == null) {
            label = "";
            // textSize holds pixels and is applied below with COMPLEX_UNIT_PX; the default sp unit
            // would convert it a second time.
            textSize = ScreenUtil.dip2px(getContext(), 10);
            color = Color.parseColor("#555555");
            colorSelected = Color.parseColor("#ff871c");
            indicatorHeight = ScreenUtil.dip2px(getContext(), 2);
            data = Fragment.class.getName();
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable
                    .TabItemView);
            // A missing label attribute yields null, which the TextView shows as empty text.
            label = array.getString(R.styleable.TabItemView_TabItemView_label);
            textSize = array.getDimensionPixelSize(R.styleable.TabItemView_TabItemView_textSize, ScreenUtil.dip2px(getContext(), 10));
            color = array.getColor(R.styleable.TabItemView_TabItemView_color, Color.parseColor("#555555"));
            colorSelected = array.getColor(R.styleable.TabItemView_TabItemView_colorSelected, Color.parseColor("#ff871c"));
            indicatorHeight = array.getDimensionPixelSize(R.styleable.TabItemView_TabItemView_indicatorHeight, ScreenUtil.dip2px(getContext(), 2));
            data = array.getString(R.styleable.TabItemView_TabItemView_data);
            array.recycle();
        }

        textView = new TextView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(label);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        indicatorView = new View(getContext());
        FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, indicatorHeight);
        indicatorLayoutParams.gravity = Gravity.BOTTOM;
        indicatorView.setLayoutParams(indicatorLayoutParams);
        indicatorView.setBackgroundColor(colorSelected);
        // The indicator follows the current selected flag, but the label always starts in the
        // normal color here.
        indicatorView.setVisibility(isSelected() ? VISIBLE : GONE);
        addView(indicatorView);
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so isSelected and the drawable state update before the children are
        // restyled.
        super.setSelected(selected);
        if (selected) {
            textView.setTextColor(colorSelected);
            indicatorView.setVisibility(VISIBLE);
        } else {
            textView.setTextColor(color);
            indicatorView.setVisibility(GONE);
        }
    }

    public void setLabel(String label){
        textView.setText(label);
    }

    public String getLabel(){
        // This returns the displayed text, so it reflects both the attribute label and later
        // setLabel calls.
        return textView.getText().toString();
    }

    public String getData() {
        return data;
    }
}
