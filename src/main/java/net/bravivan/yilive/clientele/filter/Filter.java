/*
 * Base for a filter panel paired with a FilterButton. The constructor finds both in a parent view
 * and makes a button tap switch the panel between shown and hidden, reporting the panel's view id
 * to Callback. Subclasses supply query conditions by overriding getConditions, which here returns
 * a new empty map.
 */
package net.bravivan.yilive.clientele.filter;

import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.HashMap;

import net.bravivan.yilive.view.FilterButton;

public class Filter {

    protected View filterView;
    protected FilterButton filterButton;
    protected Callback callBack;

    public Filter(View parentView, int filterId, int filterButtonId, Callback callback) {
        filterView = parentView.findViewById(filterId);
        filterButton = (FilterButton) parentView.findViewById(filterButtonId);
        callBack = callback;
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's visibility, not a separate flag, decides the toggle, so show and
                // hide must keep the button state and the visibility in step.
                if (filterView.getVisibility() == View.VISIBLE) {
                    hide();
                    callBack.onHideFilter(filterView.getId());
                } else {
                    show();
                    callBack.onShowFilter(filterView.getId());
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
        return new HashMap<>();
    }

    public void show() {
        filterButton.open();
        filterView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        filterButton.close();
        filterView.setVisibility(View.GONE);
    }

    public interface Callback {

        void onShowFilter(int filterId);

        void onHideFilter(int filterId);

        void onChangeConditions();

        FragmentManager getFragmentManager();

    }

}
