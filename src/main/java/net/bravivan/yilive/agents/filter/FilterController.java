/*
 * Creates the date, level and type filters over the same view, stores them in a SparseArray keyed
 * by their panel ids, and serves as their shared callback. When a filter shows itself, the
 * controller makes the overlay container visible, hides the filter that was open before and
 * records the new id. Tapping the container hides the current filter. On any change to the
 * conditions, it merges the maps of all three filters and passes the result to its own callback.
 */
package net.bravivan.yilive.agents.filter;

import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;

import net.bravivan.library.entity.AppUser;
import net.bravivan.yilive.R;

/**
 * Description：代理商列表筛选控制器
 * <p>
 */
public class FilterController implements Filter.Callback {
    private View view;
    private View filterContainer;
    private SparseArray<Filter> filters;
    /**
     * Zero means no filter is open; SparseArray.get(0) then returns null.
     */
    private int currentFilterId;
    private FragmentManager fragmentManager;
    private Callback callback;
    private boolean isAgents=false;

    public FilterController(FragmentManager fragmentManager, View view, Callback callback) {
        this.fragmentManager = fragmentManager;
        this.view = view;
        this.callback = callback;
        this.isAgents = AppUser.getUser().isAgent();
        init();
    }

    private void init() {
        filterContainer = view.findViewById(R.id.agent_content_filter_container);
        filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.get(currentFilterId).hide();
                // Passes 0 because onHideFilter ignores its argument.
                onHideFilter(0);
            }
        });
        filters = new SparseArray<>();
        filters.put(R.id.filter_date, new DateFilter(view, R.id.filter_date,
                R.id.filter_button_date, this));
        filters.put(R.id.filter_level, new LevelFilter(view, R.id.filter_level,
                R.id.filter_button_level, this));
        filters.put(R.id.filter_type, new TypeFilter(view, R.id.filter_type,
                R.id.filter_button_type, this));
        // For users who are not agents, only the level button is hidden; the level filter still
        // exists and still adds its conditions to the merged map.
        if(!isAgents){
            filters.get(R.id.filter_level).getFilterButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowFilter(int filterId) {
        if (filterContainer.getVisibility() != View.VISIBLE) {
            filterContainer.setVisibility(View.VISIBLE);
        }

        // On the first show, currentFilterId is 0 and the lookup returns null, which is why the
        // null check is needed.
        Filter filter = filters.get(currentFilterId);
        if (filter != null) {
            filter.hide();
        }

        currentFilterId = filterId;

        callback.onShowFilter();
    }

    @Override
    public void onHideFilter(int filterId) {
        // The id argument is ignored: whichever filter closes, the state resets to no filter open.
        currentFilterId = 0;
        filterContainer.setVisibility(View.GONE);
    }

    @Override
    public void onChangeConditions() {
        // The maps are merged in the order date, level, type, so a later filter's value wins if a
        // key appears twice.
        HashMap<String, String> map = new HashMap<>();
        map.putAll(filters.get(R.id.filter_date).getConditions());
        map.putAll(filters.get(R.id.filter_level).getConditions());
        map.putAll(filters.get(R.id.filter_type).getConditions());

        callback.onChangeConditions(map);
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
