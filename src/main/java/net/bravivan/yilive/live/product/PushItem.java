/*
 * Row holder for the publisher's goods not yet on sale (view type 3). It adds the reveal button,
 * whose product_publish id routes clicks to publishPrice.
 */
package net.bravivan.yilive.live.product;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.R;

/**
 * 发布者的商品列表Item
 *
 */
public class PushItem extends ProductItem {
    public TextView publishButton;

    public PushItem(Context context, View itemView) {
        super(context, itemView);
        publishButton = (TextView) itemView.findViewById(R.id.product_publish);
    }
}
