/*
 * Binds a list of goods to three row layouts picked per position. Goods on sale get a countdown, a
 * price-tier list and a buy button. Goods not on sale show the viewer a market price with an
 * expired marker, or show the publisher a reveal button. getItemViewType picks the type from
 * getGoods(position).isSale() and isWatch, onCreateViewHolder builds the matching holder, and
 * bindItem fills it by casting to that holder's class. Button clicks come back through onClick to
 * the abstract buy and publishPrice, using the tag set during binding. Subclasses supply the goods
 * and these actions.
 */
package net.bravivan.yilive.live.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseAdapter;
import net.bravivan.library.countdown.CountdownView;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.TimeUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.product.adapter.ProductDetailsPricesAdapter;
import net.bravivan.yilive.product.model.Goods;

/**
 * 会场商品列表适配器的抽象类
 *
 */

public abstract class ProductAdapter extends BaseAdapter<ProductItem> implements CountdownView.OnCountdownEndListener {
    /**
     * True on the viewer side. For goods not on sale it picks type 2 over type 3, and on sale
     * goods it decides whether the buy button is shown.
     */
    private boolean isWatch;

    public ProductAdapter(Context context, boolean isWatch) {
        super(context);
        this.isWatch = isWatch;
    }

    @Override
    public void bindItem(ProductItem item, int position) {
        // 商品信息
        Goods goods = getGoods(position);

        // 商品图片
        String image;
        // A null or empty image list falls back to an empty path, which still goes through
        // getSmallImageUrl and loadImage.
        if (goods.getImages() != null && !goods.getImages().isEmpty()) {
            Goods.Image goodsImage = goods.getImages().get(0);
            image = goodsImage.getPath();
        } else {
            image = "";
        }

        // 设置图片,商品名称,商品规格
        ImageLoadUtils.loadImage(getContext(), Utils.getSmallImageUrl(image), item.imageView);
        item.nameTextView.setText(goods.getName());
        item.attrTextView.setText("商品规格 " + goods.getNorm());

        // 不同视图设置不同的文本
        switch (getItemViewType(position)) {
            case 1:
                item.priceTextView.setText(Utils.getRMBMoneyString(goods.getMarketPrice()));
                PublishItem publishItem = (PublishItem) item;
                publishItem.countDownView.setOnCountdownEndListener(this);
                // The remaining time is invalidTime parsed as a long minus TimeUtil's current
                // time, for example 10000 − 4000 = 6000. parseLong throws if invalidTime is null
                // or not numeric.
                publishItem.countDownView.start(Long.parseLong(goods.getInvalidTime()) - TimeUtil.getInstance().getCurrentTime(getContext()));
                publishItem.recyclerView.setAdapter(new ProductDetailsPricesAdapter(getContext(), goods.getPrices()));
                // Holders are reused, so each branch sets visibility, text and enabled state
                // explicitly. An expired item shows a disabled label whatever isWatch is.
                if (goods.isDisable(getContext())) {
                    publishItem.buyButton.setVisibility(View.VISIBLE);
                    publishItem.buyButton.setText("已失效");
                    publishItem.buyButton.setEnabled(false);
                } else {
                    if (isWatch) {
                        publishItem.buyButton.setVisibility(View.VISIBLE);
                        publishItem.buyButton.setText("立即购买");
                        publishItem.buyButton.setEnabled(true);
                        // The tag holds the position as an Integer, which onClick unboxes with an
                        // (int) cast. It is the position at bind time.
                        publishItem.buyButton.setTag(position);
                        publishItem.buyButton.setOnClickListener(this);
                    } else {
                        // 不是观众端时,直接隐藏购买按钮
                        publishItem.buyButton.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                item.priceTextView.setText("市场价：" + Utils.getRMBMoneyString(goods.getMarketPrice()));

                // 显示或隐藏失效标记
                if (goods.isDisable(getContext())) {
                    // The product_disabled view is looked up on every bind, because only the
                    // watch_hide layout has it and ProductItem keeps no field for it.
                    item.itemView.findViewById(R.id.product_disabled).setVisibility(View.VISIBLE);
                } else {
                    item.itemView.findViewById(R.id.product_disabled).setVisibility(View.GONE);
                }
                break;
            case 3:
                item.priceTextView.setText(Utils.getRMBMoneyString(goods.getMarketPrice()));
                PushItem pushItem = (PushItem) item;
                // The id is stored as a String to match the (String) cast in onClick.
                pushItem.publishButton.setTag(goods.getId() + "");
                pushItem.publishButton.setOnClickListener(this);
                if (goods.isDisable(getContext())) {
                    pushItem.publishButton.setEnabled(false);
                    pushItem.publishButton.setText("已失效");
                } else {
                    pushItem.publishButton.setEnabled(true);
                    pushItem.publishButton.setText("揭晓惊爆价");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. Any other view falls back to BaseAdapter's handling.
        switch (v.getId()) {
            case R.id.product_buy:
                buy((int) v.getTag());
                break;
            case R.id.product_publish:
                publishPrice((String) v.getTag());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 立即购买
     */
    public abstract void buy(int position);

    /**
     * 进入商品详情
     */
    @Override
    public void onItemClick(int position) {
        // Row clicks open the detail through the subclass, using the same position.
        showDetail(position);
    }

    public abstract void showDetail(int position);

    /**
     * 揭晓商品折扣价
     */
    public abstract void publishPrice(String id);

    /**
     * 获取商品信息
     */
    public abstract Goods getGoods(int position);

    @Override
    public ProductItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts are inflated with a null parent, so the XML root's layout attributes are not
        // applied. The default case reuses the on-sale layout, but getItemViewType only returns 1
        // to 3.
        switch (viewType) {
            case 1:
                return new PublishItem(getContext(),
                        LayoutInflater.from(getContext()).inflate(R.layout.item_meeting_product_watch_show, null));
            case 2:
                return new ProductItem(getContext(),
                        LayoutInflater.from(getContext()).inflate(R.layout.item_meeting_product_watch_hide, null));
            case 3:
                return new PushItem(getContext(),
                        LayoutInflater.from(getContext()).inflate(R.layout.item_meeting_product_publish, null));
            default:
                return new PublishItem(getContext(),
                        LayoutInflater.from(getContext()).inflate(R.layout.item_meeting_product_watch_show, null));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // On-sale goods give 1 whatever isWatch is. Unsold goods give 2 when isWatch is true and 3
        // otherwise. These numbers must match the cases in onCreateViewHolder and bindItem, since
        // bindItem casts the holder by type.
        return getGoods(position).isSale() ? 1 : isWatch ? 2 : 3;
    }
}
