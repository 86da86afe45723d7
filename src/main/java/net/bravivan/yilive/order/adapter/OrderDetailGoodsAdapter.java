/*
 * Base ListView adapter that renders the goods of one Order. Subclasses supply the count, the
 * items, the context and every click action. getView reuses row holders, resets the optional
 * buttons to hidden, then shows logistics buttons for delivery type 1 and after-sale buttons for
 * order state 4 according to order and goods states. The rebuy button and the goods tap are bound
 * on every row.
 */
package net.bravivan.yilive.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.order.DeliverGoodsFragment;
import net.bravivan.yilive.order.model.Order;
import net.bravivan.yilive.view.NoDoubleClickListener;

public abstract class OrderDetailGoodsAdapter extends BaseAdapter {

    /**
     * The single order whose delivery type, state and role decide which buttons each goods row
     * shows.
     */
    private Order order;

    protected OrderDetailGoodsAdapter(Order order) {
        this.order = order;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem must return Order.Goods, or this cast fails.
        final Order.Goods goods = (Order.Goods) getItem(position);
        ViewHolder holder;
        // A new row gets a holder stored in its tag; a recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_goods, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may still show buttons from another goods item, so they are hidden
            // first and only the checks below reveal them. The service listener is also cleared
            // because only the apply branch sets one.
            holder.handleLayout.setVisibility(View.GONE);
            holder.tv_logistics_update_btn.setVisibility(View.GONE);
            holder.tv_logistics_btn.setVisibility(View.GONE);
            holder.tv_service_btn.setVisibility(View.GONE);
            holder.tv_service_btn.setOnClickListener(null);
        }

        //展示物流信息
        if (order.getDeliverType() == 1) {
            // Logistics appear only when the son order state is 3 and liveorder is not 5, and only
            // for delivery type 1.
            if (goods.getSonOrderState() == 3 && goods.getLiveorder() != 5) {
                holder.handleLayout.setVisibility(View.VISIBLE);
                holder.tv_logistics_btn.setVisibility(View.VISIBLE);
                holder.tv_logistics_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        seeLogistics(goods);
                    }
                });
                // Updating logistics also requires order state 2 or 3 and my-order type 2; it
                // passes the current logistic company, type and number along with the order and
                // goods ids.
                if (order.getOrderState() == 2 || order.getOrderState() == 3) {
                    if (order.getMyOrderType() == 2) {
                        holder.tv_logistics_update_btn.setVisibility(View.VISIBLE);
                        holder.tv_logistics_update_btn.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                //去更新物流
                                DeliverGoodsFragment.update(getContext(), order.getId(),
                                        goods.getLogistic().getCompany(), goods.getLogistic().getCompanyType(),
                                        goods.getLogistic().getNumber(), goods.getId());
                            }
                        });
                    }
                }
            }
        }

        //展现退款按钮
        if (order.getOrderState() == 4) {
            // States 1 and 2 show only a status label with no click action; any other state shows
            // the apply button only when the order allows after-sale and my-order type is 1.
            if (goods.getAfterSaleState() == 1) {
                //申请退款中
                holder.handleLayout.setVisibility(View.VISIBLE);
                holder.tv_service_btn.setVisibility(View.VISIBLE);
                holder.tv_service_btn.setText("申请退款中");
            } else if (goods.getAfterSaleState() == 2) {
                //退款成功
                holder.handleLayout.setVisibility(View.VISIBLE);
                holder.tv_service_btn.setVisibility(View.VISIBLE);
                holder.tv_service_btn.setText("退款成功");
            } else {
                if (order.isAfterSale() && order.getMyOrderType() == 1) {
                    //买家的申请售后
                    holder.handleLayout.setVisibility(View.VISIBLE);
                    holder.tv_service_btn.setVisibility(View.VISIBLE);
                    holder.tv_service_btn.setText("申请售后");
                    holder.tv_service_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //申请售后
                            getService(goods);
                        }
                    });
                }
            }
        }

        holder.showInfo(goods);
        // Visibility and listener are set on every bind, so recycled rows never keep the values
        // from an earlier goods item.
        holder.rebuyButton.setVisibility(showRebuy() ? View.VISIBLE : View.GONE);
        holder.rebuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reBuy(goods);
            }
        });
        holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoodsDetail(goods);
            }
        });
        return convertView;
    }

    private static class ViewHolder {

        private ImageView imageView;
        private TextView nameTextView;
        private TextView attrTextView;
        private TextView countTextView;
        private TextView priceTextView;
        private View goodsLayout;

        private View handleLayout;
        private View rebuyButton;
        private TextView tv_logistics_btn;
        private TextView tv_logistics_update_btn;
        private TextView tv_service_btn;

        /**
         * Looks up the views once per inflated row so that later binds skip findViewById.
         */
        ViewHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.order_goods_image);
            nameTextView = (TextView) convertView.findViewById(R.id.order_goods_name);
            attrTextView = (TextView) convertView.findViewById(R.id.order_goods_attr);
            countTextView = (TextView) convertView.findViewById(R.id.order_goods_count);
            priceTextView = (TextView) convertView.findViewById(R.id.order_goods_price);
            goodsLayout = convertView.findViewById(R.id.goods_layout);

            handleLayout = convertView.findViewById(R.id.handle_layout);
            rebuyButton = convertView.findViewById(R.id.order_goods_rebuy);
            tv_logistics_btn = (TextView) convertView.findViewById(R.id.tv_logistics_btn);
            tv_logistics_update_btn = (TextView) convertView.findViewById(R.id.tv_logistics_update_btn);
            tv_service_btn = (TextView) convertView.findViewById(R.id.tv_service_btn);
        }

        @SuppressLint("SetTextI18n")
        public void showInfo(Order.Goods goods) {
            ImageLoadUtils.loadImage(imageView.getContext(), Utils.getSmallImageUrl(goods.getImg()), imageView);
            nameTextView.setText(goods.getProductName());
            attrTextView.setText(goods.getAttribute());
            // The quantity is shown with a "×" prefix, for example "×2".
            countTextView.setText("×" + goods.getProductQuantity());
            priceTextView.setText(Utils.getRMBMoneyString(goods.getAmount()));
        }

    }

    public abstract Context getContext();

    /**
     * Asked on every row, so it decides rebuy visibility for all rows at once.
     */
    public abstract boolean showRebuy();

    public abstract void seeLogistics(Order.Goods goods);

    public abstract void getService(Order.Goods goods);

    public abstract void reBuy(Order.Goods goods);

    public abstract void showGoodsDetail(Order.Goods goods);

}
