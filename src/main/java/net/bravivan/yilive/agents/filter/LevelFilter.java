/*
 * Shows a fixed list of three levels in the filter's RecyclerView. Tapping a row stores its
 * position as the selection, recolours the rows, puts the row's name on the filter button, hides
 * the panel and triggers a rebuild of the conditions through the callback. getConditions turns the
 * selection into a "userclass" entry, leaving it out when nothing is selected or when "all" (id 0)
 * is chosen.
 */
package net.bravivan.yilive.agents.filter;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class LevelFilter extends Filter implements View.OnClickListener {
    /**
     * -1 means no row has been chosen, so no row is highlighted and no condition is added.
     */
    private int selection = -1;
    private List<Level> levels;
    private RecyclerView.Adapter adapter;

    public LevelFilter(View parent, int filterId, int filterButtonId, Callback callBack) {
        super(parent, filterId, filterButtonId, callBack);
        init();
    }

    private void init() {
        levels = new ArrayList<>();
        // Id 0 stands for no restriction. Positions match ids here, but getConditions always reads
        // the id at the selected position.
        levels.add(new Level(0, "全部"));
        levels.add(new Level(1, "直接用户"));
        levels.add(new Level(2, "间接用户"));

        RecyclerView recyclerView = (RecyclerView) filterView;
        recyclerView.setLayoutManager(new LinearLayoutManager(filterView.getContext()));
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), 1));
        adapter = new EasyAdapter(filterView.getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_agent_filter;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                TextView textView = (TextView) holder.itemView;
                // At bind time, each row is forced to the full screen width and a height of 44dp.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(
                        getContext()), ScreenUtil.dip2px(getContext(), 44)));
                // The selected position is drawn orange and the others dark grey; the
                // notifyDataSetChanged call in onClick rebinds every row, so the old highlight is
                // cleared.
                textView.setTextColor(selection == position ? Color.parseColor
                        ("#ff7200") : Color.parseColor("#333333"));
                textView.setText(levels.get(position).getName());
                // onClick reads this position tag to learn which row was tapped.
                textView.setTag(position);
                textView.setOnClickListener(LevelFilter.this);
            }

            @Override
            public int getItemCount() {
                return levels.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public HashMap<String, String> getConditions() {
        HashMap<String, String> map = super.getConditions();
        // Example: tapping "间接用户" at position 2 gives id 2 and the entry userclass="2". Tapping
        // position 0 gives id 0, so nothing is added, the same as never choosing a row.
        if (selection > -1 && levels.size() > selection) {
            int level = levels.get(selection).getId();
            if (level > 0) {
                map.put("userclass", "" + level);
            }
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Integer set in onBindViewHolder; the cast unboxes it.
        selection = (int) v.getTag();
        adapter.notifyDataSetChanged();
        filterButton.setText(levels.get(selection).getName());
        // The panel is hidden and the controller closed before conditions are requested, so
        // getConditions already sees the new selection.
        hide();
        callBack.onHideFilter(filterView.getId());
        callBack.onChangeConditions();
    }

    public final static class Level {
        private int id;
        private String name;

        public Level(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
