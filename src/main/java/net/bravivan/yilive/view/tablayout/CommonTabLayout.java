/*
 * Horizontal LinearLayout that builds one weighted TextView per tab entry and tracks the selected
 * index. Tapping another tab goes through setCurrentTab, which recolours the texts, redraws and
 * notifies the listener; tapping the selected tab only reports a reselect. dispatchDraw then
 * paints a fixed-size bar centred under the selected child.
 */
package net.bravivan.yilive.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.view.tablayout.listener.CustomTabEntity;
import net.bravivan.yilive.view.tablayout.listener.OnTabSelectListener;

/**
 * Row of equally wide text tabs with an underline below the current one.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_SELECTED = Color.parseColor("#E62129");

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentTab;
    private OnTabSelectListener onTabSelectListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (onTabSelectListener != null) {
                            onTabSelectListener.onTabReselect(position);
                        }
                    } else {
                        setCurrentTab(position);
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This keeps the stored index inside the new list: an index of 3 with two new tabs becomes
        // 1, and with no tabs it becomes 0. The listener is not told of this change.
        currentTab = Math.min(currentTab, Math.max(0, tabs.size() - 1));
        updateTabs();
    }

    /**
     * Selects the tab and tells the listener.
     */
    public void setCurrentTab(int currentTab) {
        // Out-of-range indexes are ignored without notifying the listener. Before setTabData there
        // are no children, so every index is ignored.
        if (currentTab < 0 || currentTab >= getChildCount()) {
            return;
        }
        this.currentTab = currentTab;
        updateTabs();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelect(currentTab);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    private void updateTabs() {
        // Every child is cast to TextView, so this layout should only hold the views that
        // setTabData adds.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentTab ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // Invalidating moves the indicator under the new tab on the next draw.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null for an index with no child, so an empty layout draws no bar.
        View tab = getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // The bar is 20dp by 2dp along the bottom edge. For example, at 3x density the width is
        // 60px; a 120px tab at left 240 gives 240 + (120 - 60) / 2 = 270.
        int width = ScreenUtil.dip2px(getContext(), 20);
        int height = ScreenUtil.dip2px(getContext(), 2);
        float left = tab.getLeft() + (tab.getWidth() - width) / 2f;
        canvas.drawRect(left, getHeight() - height, left + width, getHeight(), indicatorPaint);
    }
}
