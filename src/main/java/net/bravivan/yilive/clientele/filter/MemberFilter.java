/*
 * Single-choice filter listing three grouping options in the panel view. Each row's tag holds its
 * list position. A tap stores that position in selection, rebinds the rows so the chosen one is
 * highlighted, closes the panel and asks the callback to collect conditions again. getConditions
 * turns the selection into an isGrouped value, or adds no key for the first option or when nothing
 * is chosen.
 */
package net.bravivan.yilive.clientele.filter;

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

public class MemberFilter extends net.bravivan.yilive.agents.filter.Filter implements View.OnClickListener {

    private List<Level> levels;
    /**
     * This is an index into levels and stays -1 until the first tap. It is a list position, not a
     * Level id, though the two match for this list.
     */
    private int selection = -1;//选中第几项
    private RecyclerView.Adapter adapter;

    public MemberFilter(View mainView, int filterId, int filterButtonId, Callback callBack) {
        super(mainView, filterId, filterButtonId, callBack);
        init();
    }

    private void init() {
        levels = new ArrayList<>();
        levels.add(new Level(0, "全部", false));
        levels.add(new Level(1, "已分组", true));
        levels.add(new Level(2, "未分组", false));

        // The cast ties this class to a layout in which the filter id names a RecyclerView; any
        // other view type throws ClassCastException here.
        RecyclerView recyclerView = (RecyclerView) filterView;
        recyclerView.setLayoutManager(new LinearLayoutManager(filterView.getContext()));
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), 1));
        adapter = new EasyAdapter(filterView.getContext()) {
            @Override
            public int getItemCount() {
                return levels.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_agent_filter;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, int position) {
                TextView textView = (TextView) viewHolder.itemView;
                // Each bind sizes the row to the full screen width and a height of 44dp.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getContext()), ScreenUtil.dip2px(getContext(), 44)));
                // The chosen row is orange and the others dark grey. Only selection is compared
                // here, so the notifyDataSetChanged call in onClick is what moves the highlight.
                textView.setTextColor(Color.parseColor(selection == position ? "#ff7200" : "#333333"));
                textView.setText(levels.get(position).getName());
                textView.setTag(position);
                textView.setOnClickListener(MemberFilter.this);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * 获取查询条件
     */
    @Override
    public HashMap<String, String> getConditions() {
        HashMap<String, String> conditions = super.getConditions();
        // The range check keeps a stale or negative index out of levels.get. The value sent is the
        // Level's select flag, not its id, so a tap on the third row (selection 2) yields
        // isGrouped "false".
        if (selection > 0 && levels.size() > selection) {
            //0全部 1已分组 2未分组
            //不是全部的情况下传值，且1：已分组（isGrouped=true） 2：未分组（isGrouped=false）
            if (levels.get(selection).getId() > 0) {
                conditions.put("isGrouped", String.valueOf(levels.get(selection).isSelect()));
            }
        }
        return conditions;
    }

    @Override
    public void onClick(View v) {
        // onBindViewHolder sets the tag, so it holds the position of the row that was tapped.
        selection = (int) v.getTag();
        adapter.notifyDataSetChanged();
        hide();
        callBack.onHideFilter(filterView.getId());
        callBack.onChangeConditions();
    }

    /**
     * One option row: id names the choice, with 0 meaning all; name is the row label; select is
     * the boolean sent as isGrouped.
     */
    public static final class Level {
        private int id;
        private String name;
        //传给服务器的参数值，未分组时为false
        private boolean select;

        public Level(int id, String name, boolean select) {
            this.id = id;
            this.name = name;
            this.select = select;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return select;
        }
    }

}
