/*
 * Row holder for on-sale goods (view type 1). It adds the countdown, the price-tier list and the
 * buy button, which ProductAdapter binds.
 */
package net.bravivan.yilive.live.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.countdown.CountdownView;
import net.bravivan.yilive.R;

/**
 * 已开售商品的列表Item
 *
 */
public class PublishItem extends ProductItem {
    public CountdownView countDownView;
    public RecyclerView recyclerView;
    /**
     * Its id is product_buy, which ProductAdapter.onClick matches to call buy with the position
     * tag.
     */
    public TextView buyButton;

    public PublishItem(Context context, View itemView) {
        super(context, itemView);
        countDownView = (CountdownView) itemView.findViewById(R.id.product_detail_countdownView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_product_detail_price_section);
        buyButton = (TextView) itemView.findViewById(R.id.product_buy);
    }
}
