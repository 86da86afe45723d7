/*
 * Single-choice filter listing three registration options in the panel view. A row's tag holds its
 * list position. A tap records it in selection, rebinds the list to move the highlight, closes the
 * panel and asks the callback to collect conditions again. getConditions maps the selection to an
 * isActivate value, or adds no key for the first option or when nothing is chosen.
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

public class RegFilter extends net.bravivan.yilive.agents.filter.Filter implements View.OnClickListener {

    private List<Type> types;
    /**
     * This is a list position into types and stays -1 until a row is tapped. It matches the Type
     * id only because the ids follow list order.
     */
    private int selection = -1;//选中第几项
    private RecyclerView.Adapter adapter;

    public RegFilter(View mainView, int filterId, int filterButtonId, Callback callBack) {
        super(mainView, filterId, filterButtonId, callBack);
        init();
    }

    private void init() {
        types = new ArrayList<>();
        types.add(new Type(0, "全部", false));
        types.add(new Type(1, "已注册", true));
        types.add(new Type(2, "未注册", false));

        // filterView must be a RecyclerView in the layout, or this cast throws ClassCastException.
        RecyclerView recyclerView = (RecyclerView) filterView;
        recyclerView.setLayoutManager(new LinearLayoutManager(filterView.getContext()));
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), 1));
        adapter = new EasyAdapter(filterView.getContext()) {
            @Override
            public int getItemCount() {
                return types.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_agent_filter;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, int position) {
                TextView textView = (TextView) viewHolder.itemView;
                // Each bind resets the row to the full screen width and a height of 44dp.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getContext()), ScreenUtil.dip2px(getContext(), 44)));
                // The highlight depends only on selection, which is why onClick calls
                // notifyDataSetChanged after changing it.
                textView.setTextColor(Color.parseColor(selection == position ? "#ff7200" : "#333333"));
                textView.setText(types.get(position).getName());
                textView.setTag(position);
                textView.setOnClickListener(RegFilter.this);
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
        // The range check keeps a negative or out-of-range index away from types.get. Taking the
        // second row (selection 1, Type id 1, select true) yields isActivate "true".
        if (selection > 0 && types.size() > selection) {
            //0全部 1已注册 2未注册
            //不是全部的情况下传值，且1：已注册（isActivate=true） 2：未注册（isActivate=false）
            if (types.get(selection).getId() > 0) {
                conditions.put("isActivate", String.valueOf(types.get(selection).isSelect()));
            }
        }
        return conditions;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set during binding.
        selection = (int) v.getTag();
        adapter.notifyDataSetChanged();
        hide();
        callBack.onHideFilter(filterView.getId());
        callBack.onChangeConditions();
    }

    /**
     * One option row: id names the choice, with 0 meaning all; name is the displayed label; select
     * is the boolean sent as isActivate.
     */
    public static final class Type {
        private int id;
        private String name;
        //传给服务器的参数值，未注册时为false
        private boolean select;

        public Type(int id, String name, boolean select) {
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
