/*
 * Shows the commodity types from the R.array.commodity_type string resource as a divided vertical
 * list. Tapping any row opens the commodity edit screen titled "添加商品" (add commodity) and closes
 * this screen. init builds both the data array and the adapter, so it must run before the adapter
 * is attached in onCreate.
 */
package net.bravivan.yilive.goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.adapter.DividerItem;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CommoditySelectFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private EasyAdapter adapter;
    private String[] data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_recycler_view);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItem(getContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 12), false));
        recyclerView.setAdapter(adapter);
    }

    private void init() {
        // The adapter's row count is the length of this array, so adding resource entries adds
        // rows.
        data = getResources().getStringArray(R.array.commodity_type);
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                holder.getTextView(R.id.tv_commodity_select).setText(data[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row's text is not passed on, so every row opens the same edit
                        // screen with an empty last argument.
                        CommodityEditFragment.commodityEdit(getContext(), "添加商品", "");
                        // Finishing the host activity takes this list off the back stack once the
                        // edit screen has opened.
                        getActivity().finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return data.length;
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_commodity_select;
            }
        };
    }

}
