/*
 * Shows a list of goods in a three-column grid inside a RecyclerView that this LinearLayout
 * inflates. setData stores the list and sizes the grid to one row of 165 dp, or to two rows when
 * there are four or more goods. It then attaches a new adapter, which reads the stored list each
 * time it binds. Each cell shows the first image, the name and a price of its goods item. A tap on
 * a cell opens the goods detail page.
 */
package net.bravivan.yilive.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.home.entity.BuyGood;
import net.bravivan.yilive.utils.Thumbnail;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class GoodColumnView extends LinearLayout {
    private RecyclerView recyclerView;
    /**
     * Field initializers run after the superclass constructor, so getContext() is available here;
     * the value is the height of one grid row.
     */
    private int mItemHeight = ScreenUtil.dip2px(getContext(), 165);
    private List<BuyGood.Goods> goodsList;
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
    /**
     * Twice the row height, which is enough for two rows of three cells.
     */
    private LinearLayout.LayoutParams layoutParamsTwo = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight * 2);

    public GoodColumnView(Context context) {
        super(context);
        initialView(context);
    }

    public GoodColumnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialView(context);
    }

    public GoodColumnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialView(context);
    }

    @SuppressLint("InflateParams")
    private void initialView(Context context) {
        // Inflated with a null parent, so it is given its layout parameters later in setData.
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.fragment_recycler_view, null);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The decoration gets the same column count of 3 as the grid layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.x6), false));
        addView(recyclerView);
    }

    public void setData(List<BuyGood.Goods> goodsList) {
        this.goodsList = goodsList;
        // On a null or empty list the field is still replaced, but the layout and adapter are left
        // as they were.
        if (goodsList == null || goodsList.isEmpty()) {
            return;
        }
        // For example, 3 goods fill a single row and fit 165 dp, while 5 goods need a second row
        // and get 330 dp.
        if (goodsList.size() >= 4) {
            recyclerView.setLayoutParams(layoutParamsTwo);
        } else {
            recyclerView.setLayoutParams(layoutParams);
        }
        GoodColumnAdapter adapter = new GoodColumnAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private class GoodColumnAdapter extends EasyAdapter {
        private Context context;

        private GoodColumnAdapter(Context mContext) {
            super(mContext);
            context = mContext;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            // Reads the outer goodsList field at bind time, so it always binds the most recently
            // stored list.
            final BuyGood.Goods goods = goodsList.get(position);
            // Only the first image is used, which means each goods item needs at least one image;
            // 224 and 224 are passed to Thumbnail.getHWThumb.
            String tempStr = Thumbnail.getHWThumb(goods.getImageList().get(0), 224, 224);
            ImageLoadUtils.loadImage(context, tempStr, holder.getImageView(R.id.img_good));
            holder.getTextView(R.id.good_name).setText(goods.getName());
            TextView goodPrice = holder.getTextView(R.id.good_price);

            double maxPrice = goods.getMaxPrice();
            double minPrice = goods.getMinPrice();
            // Shows the minimum price only when it is positive and no greater than the maximum.
            // For example, min 50 and max 99 show 50, while min 0 and max 99 show 99, and min 120
            // and max 99 also show 99.
            if (minPrice > 0 && minPrice <= maxPrice) {
                goodPrice.setText(Utils.getRMBMoneyString(minPrice));
            } else {
                goodPrice.setText(Utils.getRMBMoneyString(maxPrice));
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes an empty string as the second argument and the goods id turned into a
                    // string.
                    GoodsDetailFragment.showGoodsDetail(context, "", goods.getId() + "");
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports 0 cells while no list has been stored.
            return goodsList == null ? 0 : goodsList.size();
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_buy_good_column_data;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
