/*
 * Shows ClassificationGood items in a four-column grid and opens the classify screen when one is
 * tapped. The view holds one RecyclerView, which starts out two 90dp rows tall. setData stores two
 * lists: the adapter draws only subList, and each click sends the whole dataList on as JSON.
 * setData does not refresh the grid, so callers notify the adapter returned by
 * getClassificationAdapter() afterwards. Callers can also resize the grid with the one-row or
 * two-row LayoutParams getters.
 */
package net.bravivan.yilive.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.home.GoodClassifyFragment;
import net.bravivan.yilive.main.home.entity.ClassificationGood;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class GoodClassificationView extends LinearLayout {

    /**
     * Field initializers run after super(context) returns, so getContext() already works here. At
     * density 2 this gives 180 px.
     */
    private int mItemHeight = ScreenUtil.dip2px(getContext(), 90);
    /**
     * Height of a single grid row. Every item view shares this one instance.
     */
    private LayoutParams layoutParamsOne = new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
    /**
     * Two rows tall. With four spans this fits eight items before the grid has to scroll.
     */
    private LayoutParams layoutParamsTwo = new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight * 2);
    private RecyclerView recyclerView;
    private ClassificationAdapter classificationAdapter;
    private List<ClassificationGood> dataList;
    private List<ClassificationGood> subList;
    /**
     * One Bundle is reused for every click. Each click overwrites the same three keys before
     * jumping.
     */
    private Bundle bundleData;

    public GoodClassificationView(Context context) {
        super(context);
        initialView(context);
    }

    public GoodClassificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialView(context);
    }

    public GoodClassificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialView(context);
    }

    @SuppressLint("InflateParams")
    private void initialView(Context context) {
        bundleData = new Bundle();

        // Inflated with a null root, so the layout's own params are dropped and replaced on the
        // next line.
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.fragment_recycler_view, null);
        recyclerView.setLayoutParams(layoutParamsTwo);
        // Four items per row, so item n sits in row n / 4.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        addView(recyclerView);

        classificationAdapter = new ClassificationAdapter(context);
        recyclerView.setAdapter(classificationAdapter);
    }

    /**
     * Only stores the lists and does not refresh the grid; callers notify through
     * getClassificationAdapter(). Until it runs, the adapter reports no items, since
     * subList is read there.
     */
    public void setData(List<ClassificationGood> dataList, List<ClassificationGood> subList) {
        this.dataList = dataList;
        this.subList = subList;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LayoutParams getLayoutParamsOne() {
        return layoutParamsOne;
    }

    public LayoutParams getLayoutParamsTwo() {
        return layoutParamsTwo;
    }

    public ClassificationAdapter getClassificationAdapter() {
        return classificationAdapter;
    }

    public class ClassificationAdapter extends EasyAdapter {

        private Context context;

        private ClassificationAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, final int pos) {
            // Forces every cell to one row height, whatever the item layout declares.
            holder.itemView.setLayoutParams(layoutParamsOne);

            // pos indexes subList, while the click below passes the full dataList together with
            // this same pos.
            final ClassificationGood classificationGood = subList.get(pos);
            ImageLoadUtils.loadImage(context, classificationGood.getImg(), holder.getImageView(R.id.item_good_img));
            holder.getTextView(R.id.item_good_name).setText(classificationGood.getName());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is serialized at click time, so the jump carries the lists as they
                    // stand after the latest setData.
                    bundleData.putString("classificationGoodList", GsonUtil.newGson().toJson(dataList));
                    bundleData.putInt("pos", pos);
                    bundleData.putInt("currentId", classificationGood.getId());
                    JumpUtil.jump(getContext(), GoodClassifyFragment.class.getName(), "", bundleData);

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null subList means an empty grid, so the adapter can bind before setData runs.
            return subList == null ? 0 : subList.size();
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions, so an id follows the slot, not the item in it.
            return position;
        }

        @Override
        public int getItemLayout(int position) {
            return R.layout.item_buy_good_ten_data;
        }
    }
}
