/*
 * Holds the views every goods row shares (image, name, spec and price), looked up by id when the
 * holder is built. The adapter fills them and subclasses add layout-specific views. The row is
 * painted white and gets RecyclerView layout params sized to the screen.
 */
package net.bravivan.yilive.live.product;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

public class ProductItem extends BaseAdapter.Item {
    public ImageView imageView;
    /**
     * The adapter sets priceTextView's text per view type, with a "市场价：" prefix only for type 2.
     */
    public TextView nameTextView, attrTextView, priceTextView;

    public ProductItem(Context context, View itemView) {
        super(context, itemView);
        itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        imageView = (ImageView) itemView.findViewById(R.id.product_image);
        nameTextView = (TextView) itemView.findViewById(R.id.product_name);
        attrTextView = (TextView) itemView.findViewById(R.id.product_attr);
        priceTextView = (TextView) itemView.findViewById(R.id.product_price);
    }

    @Override
    public ViewGroup.LayoutParams getItemParams(Context context) {
        // The width is the full screen width in pixels and the height wraps the row's content.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ScreenUtil.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // An 8dp margin, converted to pixels for the device density, separates consecutive rows.
        params.bottomMargin = ScreenUtil.dip2px(context, 8.0F);
        return params;
    }
}
