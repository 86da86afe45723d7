/*
 * Base for a filter panel paired with a toggle button. Clicking the button flips the panel's
 * visibility, switches the button between open and closed, and reports the panel's view id to the
 * Callback. Subclasses supply their query conditions through getConditions, which here returns an
 * empty map.
 */
package net.bravivan.yilive.agents.filter;

import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.HashMap;

import net.bravivan.yilive.view.FilterButton;

/**
 * 类描述：过滤操作基类
 */

public class Filter {

    protected View filterView;
    protected FilterButton filterButton;
    protected Callback callBack;

    /**
     * Both ids must resolve under root, and btID must be a FilterButton, or the cast or the
     * listener setup fails.
     */
    public Filter(View root, int viewID, int btID, Callback callBack) {
        filterView = root.findViewById(viewID);
        filterButton = (FilterButton) root.findViewById(btID);
        this.callBack = callBack;
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision uses the panel's current visibility, so a panel shown or hidden
                // through show() or hide() stays in step with the next click.
                if (filterView.getVisibility() == View.VISIBLE) {
                    hide();
                    Filter.this.callBack.onHideFilter(filterView.getId());
                } else {
                    show();
                    Filter.this.callBack.onShowFilter(filterView.getId());
                }
            }
        });
    }

    public FilterButton getFilterButton() {
        return filterButton;
    }

    /**
     * 获取查询条件
     */
    public HashMap<String, String> getConditions() {
        // A new empty map on each call, so callers may fill it without affecting later calls.
        return new HashMap<>();
    }

    public void show() {
        filterButton.open();
        filterView.setVisibility(View.VISIBLE);
    }

    /**
     * Called directly, show() and hide() only change the views; the Callback is notified only from
     * the button click.
     */
    public void hide() {
        filterButton.close();
        filterView.setVisibility(View.GONE);
    }

    /**
     * 类描述：事件回调
     */

    public interface Callback {

        void onShowFilter(int viewID);

        void onHideFilter(int viewID);

        FragmentManager getFragmentManager();

        void onChangeConditions();
    }
}
