/*
 * Shows a product's tiered prices as a row of cells, one cell per Goods.Price. Each cell holds a
 * formatted price and the minimum quantity for that tier. Cell width is fixed at a quarter of the
 * screen, and clicks do nothing.
 */
package net.bravivan.yilive.product.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.product.model.Goods;

public class ProductDetailsPricesAdapter extends BaseAdapter<BaseAdapter.Item>{

    /**
     * The caller's list is stored by reference, so later changes to it appear on the next bind; a
     * null list makes getItemCount throw.
     */
    private List<Goods.Price> mPricesBeanList;

    public ProductDetailsPricesAdapter(Context context, List<Goods.Price> priceses) {

        super(context);

        this.mPricesBeanList = priceses;

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bindItem(BaseAdapter.Item viewHolder,int position) {

        Item item = (Item) viewHolder;

        // The price text comes from Utils.getRMBMoneyString; position indexes the same list that
        // getItemCount sizes.
        item.tvPrice.setText(Utils.getRMBMoneyString(mPricesBeanList.get(position).getPrice()));

        // The tier's minimum quantity is prefixed with ≥, so a Price with min 10 shows "≥10".
        item.tvNum.setText("≥"+mPricesBeanList.get(position).getMin());

    }
    @Override
    public int getItemCount() {

        return mPricesBeanList.size();
    }

    @Override
    public void onItemClick(int position) {


    }

    @Override
    @SuppressLint("InflateParams")
    public Item onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent drops the XML root's layout params, so the holder sets its
        // own.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_price_section,null);

        return new Item(getContext(),view);

    }

    class Item extends BaseAdapter.Item{

        private  TextView tvPrice,tvNum;

        Item(Context context, View view) {

            super(context, view);
            tvPrice = (TextView) view.findViewById(R.id.item_price);
            tvNum = (TextView) view.findViewById(R.id.item_count);
            // Each cell is a quarter of the screen width with wrapped height; on a 1080 px wide
            // screen that gives 270 px per cell.
            view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(context)/4, LinearLayout.LayoutParams.WRAP_CONTENT));

        }
    }
}
