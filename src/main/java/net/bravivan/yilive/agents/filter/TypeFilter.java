/*
 * Shows a fixed list of five user types in the filter's RecyclerView. A tap records the row's
 * position as the selection, rebinds the rows so the highlight moves, shows the row's name on the
 * filter button, closes the panel and asks the callback to rebuild the conditions. getConditions
 * maps the selection to a "userType" entry, except when nothing is chosen or when "all" (id 0) is
 * chosen.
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

public class TypeFilter extends Filter implements View.OnClickListener {
    /**
     * -1 means no type has been chosen yet, so no row is highlighted and no entry is added.
     */
    private int selection = -1;
    private List<Type> types;
    private RecyclerView.Adapter adapter;

    public TypeFilter(View parent, int filterId, int filterButtonId, Callback callBack) {
        super(parent, filterId, filterButtonId, callBack);
        init();
    }

    private void init() {
        types = new ArrayList<>();
        // Id 0 is the "all" choice and adds no condition; ids 1 to 4 are sent as they are.
        types.add(new Type(0, "全部"));
        types.add(new Type(1, "运营商"));
        types.add(new Type(2, "企业认证用户"));
        types.add(new Type(3, "个人认证用户"));
        types.add(new Type(4, "未认证用户"));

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
                // At bind time, each row is stretched to the full screen width and given a fixed
                // height of 44dp.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(
                        getContext()), ScreenUtil.dip2px(getContext(), 44)));
                // The row at the selected position is orange and the rest dark grey; a full
                // notifyDataSetChanged repaints all of them after a tap.
                textView.setTextColor(selection == position ? Color.parseColor
                        ("#ff7200") : Color.parseColor("#333333"));
                textView.setText(types.get(position).getName());
                // onClick uses this position tag to find the tapped type.
                textView.setTag(position);
                textView.setOnClickListener(TypeFilter.this);
            }

            @Override
            public int getItemCount() {
                return types.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public HashMap<String, String> getConditions() {
        HashMap<String, String> map = super.getConditions();
        // Example: tapping "未认证用户" at position 4 yields id 4 and userType="4". Tapping "全部" yields
        // id 0 and adds nothing. The size check guards against a selection beyond the list.
        if (selection > -1 && types.size() > selection) {
            int type = types.get(selection).getId();
            if (type > 0) {
                map.put("userType", "" + type);
            }
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes the Integer tag stored when the row was bound.
        selection = (int) v.getTag();
        adapter.notifyDataSetChanged();
        filterButton.setText(types.get(selection).getName());
        // The panel is hidden and the controller notified first, and the condition rebuild comes
        // last, so the merged map includes the new type.
        hide();
        callBack.onHideFilter(filterView.getId());
        callBack.onChangeConditions();
    }

    public final static class Type {
        private int id;
        private String name;

        public Type(int id, String name) {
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
