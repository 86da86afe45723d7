/*
 * Shows each commodity row of a list of goods not on sale and passes the row's actions to abstract
 * callbacks that a subclass supplies. bindItem gets the row's Commodity from getCommodity and
 * fills the Item holder's views. The shelf, price, change-stock and goods-change buttons share the
 * adapter's own onClick, which reads the row position from the view's tag. The store-change and
 * delete buttons use listeners that capture the position. The "more" view slides a button panel in
 * or out, and each bind collapses that panel again.
 */
package net.bravivan.yilive.goods.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import net.bravivan.library.base.BaseAdapter
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.goods.entity.Commodity

/**
 * 待售商品的适配器
 */

abstract class CommodityUnShelfAdapter(context: Context) : BaseAdapter<CommodityUnShelfAdapter.Item>(context), View.OnClickListener {
    /**
     * bindItem's only source of data: the subclass maps the adapter position to its own list.
     */
    abstract fun getCommodity(position: Int): Commodity

    /**
     * Called from onClick when the shelf button, labelled "上架" in bindItem, is tapped.
     */
    abstract fun unshelfCommodity(position: Int)

    /**
     * Called from onClick for both the price button and the change-stock button.
     */
    abstract fun priceChange(position: Int)

    abstract fun goodsChange(position: Int)

    abstract fun storeChange(position: Int)

    /**
     * Called after the panel's hide animation has started, so the panel may still be visible while
     * this runs.
     */
    abstract fun goodsDel(position: Int)

    @SuppressLint("SetTextI18n")
    override fun bindItem(commodityItem: Item, position: Int) {
        val commodity: Commodity = getCommodity(position)
        if (!commodity.images.isNullOrEmpty()) {
            // Only the first entry of the comma-separated images string is loaded: "a.jpg,b.jpg"
            // loads "a.jpg". A null or empty string skips loading.
            ImageLoadUtils.loadImage(context, commodity.images.split(",")[0], commodityItem.commodityIcon)

        }
        commodityItem.commodityTitle.text = commodity.name
        // The row shows minPrice, formatted as a money string by Utils.getRMBMoneyString.
        commodityItem.commodityPrice.text = Utils.getRMBMoneyString(commodity.minPrice)
        commodityItem.commodityStoke.text = "库存 : ${commodity.stock}"
        commodityItem.commodityUnShelf.text = "上架"
        commodityItem.commodityUnShelf.setOnClickListener(this)
        // The shared onClick below reads the position back from the tag, so it must be reset on
        // each bind as views are recycled.
        commodityItem.commodityUnShelf.tag = position
        commodityItem.commodityPriceChange.setOnClickListener(this)
        commodityItem.commodityPriceChange.tag = position
        commodityItem.commodityGoodsChange.setOnClickListener(this)
        commodityItem.commodityGoodsChange.tag = position
        commodityItem.commodityGoodsChangeStock.setOnClickListener(this)
        commodityItem.commodityGoodsChangeStock.tag = position
        // An enabled commodity shows the shelf button and hides the notice. A disabled one shows
        // the notice instead, so it cannot be put on sale from this row.
        if (commodity.enable) {
            commodityItem.commodityNotify.visibility = View.GONE
            commodityItem.commodityUnShelf.visibility = View.VISIBLE
        } else {
            commodityItem.commodityNotify.visibility = View.VISIBLE
            commodityItem.commodityUnShelf.visibility = View.GONE
        }
        commodityItem.commodityMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles on the panel's current visibility, which showGoods and hideGoods change
                // only when their animations end.
                if (commodityItem.commodityBtnView.visibility == View.VISIBLE) {
                    hideGoods(commodityItem.commodityBtnView)
                } else {
                    showGoods(commodityItem.commodityBtnView)
                }
            }
        })
        commodityItem.commodityMore.setTag(position)

        // Unlike the tagged buttons, these listeners capture position and commodity in a closure.
        // Each bind replaces them, so a recycled view never keeps an old row's position.
        commodityItem.commodityStoreChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                storeChange(position)
            }
        })
        commodityItem.commodityGoodsDel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideGoods(commodityItem.commodityBtnView)
                goodsDel(position)
            }
        })
        // Collapses the panel on every bind so that a recycled view does not carry another row's
        // expanded panel.
        commodityItem.commodityBtnView.visibility = View.GONE
        commodityItem.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null or empty id makes the tap do nothing. Otherwise the detail screen opens
                // with an empty string as its second argument.
                if (!TextUtils.isEmpty(commodity.id)) {
                    GoodsDetailFragment.showGoodsDetail(commodityItem.itemView.context, "", commodity.id)
                }
            }
        })
    }

    /**
     * Public, unlike hideGoods. Plays the in animation on the panel and makes it visible only in
     * onAnimationEnd.
     */
    fun showGoods(goods: View) {
        val anim = AnimationUtils.loadAnimation(context, R.anim.anim_goods_in)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            // Visibility flips only when the animation ends, so the button view's visibility check in
            // bindItem still sees the old state while it runs.
            override fun onAnimationEnd(p0: Animation?) {
                goods.visibility = View.VISIBLE
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        goods.startAnimation(anim)
    }

    /**
     * Plays the out animation on the panel and sets it to GONE only when the animation ends, so it
     * stays visible while the animation runs.
     */
    private fun hideGoods(goods: View) {
        val anim = AnimationUtils.loadAnimation(context, R.anim.anim_goods_out)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                goods.visibility = View.GONE
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        goods.startAnimation(anim)
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied. The row's size then comes from its parent's defaults.
        return Item(context, LayoutInflater.from(getContext()).inflate(R.layout.list_item_product_unshelf, null))
    }

    /**
     * Looks up every child view once when the holder is created. Each cast throws if the layout
     * lacks the id or if the id belongs to another view type.
     */
    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {
        internal val commodityIcon = itemView.findViewById(R.id.item_commodity_shelf_iv_icon) as ImageView
        internal val commodityTitle = itemView.findViewById(R.id.item_commodity_shelf_tv_name) as TextView
        internal val commodityPrice = itemView.findViewById(R.id.item_commodity_shelf_tv_price) as TextView
        internal val commodityStoke = itemView.findViewById(R.id.item_commodity_shelf_tv_stoke) as TextView
        internal val commodityNotify = itemView.findViewById(R.id.item_commodity_shelf_tv_unshelf_notice) as TextView
        internal val commodityMore = itemView.findViewById(R.id.item_commodity_shelf_tv_more) as TextView
        internal val commodityUnShelf = itemView.findViewById(R.id.item_commodity_shelf_tv_shelf) as TextView
        internal val commodityGoodsChange = itemView.findViewById(R.id.item_commodity_shelf_tv_goods_change) as TextView
        internal val commodityGoodsChangeStock = itemView.findViewById(R.id.item_commodity_shelf_tv_goods_change_stock) as TextView
        internal val commodityStoreChange = itemView.findViewById(R.id.item_commodity_shelf_tv_store_change) as TextView
        internal val commodityGoodsDel = itemView.findViewById(R.id.item_commodity_shelf_tv_goods_del) as TextView
        /**
         * The action panel that holds the store-change and delete buttons, among others. The
         * "more" view shows and hides it.
         */
        internal val commodityBtnView: View = itemView.findViewById(R.id.commodify_show)
        internal val commodityPriceChange = itemView.findViewById(R.id.item_commodity_price_tv_shelf) as TextView
    }

    /**
     * Only the shelf, price (and change-stock, which opens the same price screen) and goods-change
     * ids are routed here; other views that register this listener fall through without a
     * callback.
     */
    override fun onClick(v: View?) {
        // Throws if called with a null view. Each branch casts the tag that bindItem set to an
        // Int.
        when (v!!.id) {
            R.id.item_commodity_shelf_tv_shelf -> {
                unshelfCommodity(v.tag as Int)
            }
            R.id.item_commodity_price_tv_shelf, R.id.item_commodity_shelf_tv_goods_change_stock->{
                priceChange(v.tag as Int)
            }
            R.id.item_commodity_shelf_tv_goods_change->{
                goodsChange(v.tag as Int)
            }
        }
    }

}
