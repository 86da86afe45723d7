/*
 * Coordinates three filter panels (date, member and registration) on one page, plus a shared
 * background container, keeping the panels in a SparseArray keyed by their panel view ids. It acts
 * as the callback for each filter. Showing a panel reveals the container and hides the panel open
 * before it. Hiding clears the current id and the container. A condition change merges every
 * filter's getConditions into one map for the outer Callback.
 */
package net.bravivan.yilive.clientele.filter;

import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;

import net.bravivan.yilive.R;

public class FilterController implements net.bravivan.yilive.agents.filter.Filter.Callback {

    private FragmentManager fragmentManager;
    private Callback callback;

    //包含整个筛选布局的view，一般是整个页面
    private View view;
    /**
     * Id of the panel now open, or 0 when none is open. At 0 the SparseArray lookup returns null.
     */
    private int currentFilterId;
    private SparseArray<net.bravivan.yilive.agents.filter.Filter> filters;

    private View filterContainer;

    public FilterController(FragmentManager fragmentManager, View mainView, Callback callBack) {
        this.fragmentManager = fragmentManager;
        this.view = mainView;
        this.callback = callBack;
        init();
    }

    private void init() {
        filterContainer = view.findViewById(R.id.client_content_filter_container);
        filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background hides the open panel, then reuses onHideFilter to reset
                // the id and the container. onHideFilter ignores its argument.
                filters.get(currentFilterId).hide();
                onHideFilter(0);
            }
        });
        filters = new SparseArray<>();
        filters.put(R.id.filter_date, new DateFilter(view, R.id.filter_date, R.id.filter_button_date, this));
        filters.put(R.id.filter_member, new MemberFilter(view, R.id.filter_member, R.id.filter_button_member, this));
        filters.put(R.id.filter_reg, new RegFilter(view, R.id.filter_reg, R.id.filter_button_reg, this));
    }

    @Override
    public void onShowFilter(int filterId) {
        //显示大背景
        if (filterContainer.getVisibility() != View.VISIBLE) {
            filterContainer.setVisibility(View.VISIBLE);
        }
        //隐藏上一个筛选
        net.bravivan.yilive.agents.filter.Filter filter = filters.get(currentFilterId);
        if (filter != null) {
            filter.hide();
        }
        // This is set only after the previous filter is hidden, because the lookup above needs the
        // old id.
        currentFilterId = filterId;
        callback.onShowFilter();
    }

    @Override
    public void onHideFilter(int filterId) {
        currentFilterId = 0;
        filterContainer.setVisibility(View.GONE);
    }

    @Override
    public void onChangeConditions() {
        HashMap<String, String> conditions = new HashMap<>();
        // On equal keys a later putAll overrides an earlier one. The keys these filters put
        // themselves (beginTime and endTime, isGrouped, isActivate) don't overlap.
        conditions.putAll(filters.get(R.id.filter_date).getConditions());
        conditions.putAll(filters.get(R.id.filter_member).getConditions());
        conditions.putAll(filters.get(R.id.filter_reg).getConditions());
        callback.onChangeConditions(conditions);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public interface Callback {

        void onShowFilter();

        void onChangeConditions(HashMap<String, String> conditions);

    }
}
