/*
 * LinearLayout that collects its direct TabItemView children after inflation and turns taps or
 * selectTab calls into a selection. The listener may veto a selection; otherwise every item's
 * selected state is updated and a FragmentSwitcher shows the fragment named by the item's data.
 * setFragmentManager must be called first, because the switcher does nothing without a manager.
 */
package net.bravivan.yilive.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of TabItemViews (its direct children) that switches the fragment shown in the container
 * given to setFragmentManager; each item's data is the fragment's class name.
 */
public class TabView extends LinearLayout {

    private final List<TabItemView> items = new ArrayList<>();
    private final FragmentSwitcher switcher = new FragmentSwitcher();
    private OnTabItemSelectListener onTabItemSelectListener;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clearing first stops items from doubling if inflation finishes twice. Children that are
        // not TabItemViews are skipped, so selectTab indexes count tab items only.
        items.clear();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TabItemView) {
                final TabItemView item = (TabItemView) getChildAt(i);
                items.add(item);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(item);
                    }
                });
            }
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager, int containerId) {
        switcher.setFragmentManager(fragmentManager, containerId);
    }

    public void setOnTabItemSelectListener(OnTabItemSelectListener onTabItemSelectListener) {
        this.onTabItemSelectListener = onTabItemSelectListener;
    }

    public void selectTab(int index) {
        if (index >= 0 && index < items.size()) {
            select(items.get(index));
        }
    }

    private void select(TabItemView item) {
        // When the listener returns true, the method stops here and neither the highlight nor the
        // shown fragment changes.
        if (onTabItemSelectListener != null && onTabItemSelectListener.onTabItemSelected(item)) {
            return;
        }
        for (TabItemView other : items) {
            other.setSelected(other == item);
        }
        // Reselecting the current tab still reaches the switcher, which ignores the name it
        // already shows.
        switcher.show(getContext(), item.getData());
    }

    public interface OnTabItemSelectListener {
        /**
         * @return true when the selection is handled here and the tab must not switch
         */
        boolean onTabItemSelected(TabItemView itemView);
    }
}
