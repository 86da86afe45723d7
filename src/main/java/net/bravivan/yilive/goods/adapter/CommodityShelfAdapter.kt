/*
 * Binds each commodity shelf row from a Commodity that the subclass supplies through getCommodity,
 * and routes taps on the row's buttons to abstract callbacks keyed by position. The shelf, price
 * and goods-change buttons share this adapter's onClick, which reads the position back from the
 * view's tag. The store-change and delete listeners capture the position directly. A "more" button
 * toggles a button panel with in and out animations, and every bind resets that panel to GONE.
 * Tapping the row itself opens goods detail when the commodity has an id.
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

abstract class CommodityShelfAdapter(context: Context) : BaseAdapter<CommodityShelfAdapter.Item>(context) {

    /**
     * Looks up each row view by id once per inflated row, so that bindItem can reuse the
     * references on every rebind.
     */
    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {
        internal val commodityIcon: ImageView = itemView.findViewById(R.id.item_commodity_shelf_iv_icon) as ImageView
        internal val commodityTitle: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_name) as TextView
        internal val commodityPrice: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_price) as TextView
        internal val commodityStoke: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_stoke) as TextView
        internal val commodityMore: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_more) as TextView
        internal val commodityShelf: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_shelf) as TextView
        internal val commodityGoodsChange: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_goods_change) as TextView
        internal val commodityStoreChange: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_store_change) as TextView
        internal val commodityGoodsChangeStock: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_goods_change_stock) as TextView
        internal val commodityGoodsDel: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_goods_del) as TextView
        internal val commodityType: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_type) as TextView
        internal val commodityBtnView: View = itemView.findViewById(R.id.commodify_show)
        internal val commodityWholePrice: TextView = itemView.findViewById(R.id.item_commodity_price_tv_shelf) as TextView
    }

    /**
     * Called once at the start of each bindItem to fetch the commodity for that row.
     */
    abstract fun getCommodity(position: Int): Commodity

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        // Inflates with a null parent, which the lint suppression covers. The XML root's layout
        // params are therefore not resolved against the list.
        return Item(context, LayoutInflater.from(context).inflate(R.layout.list_item_product_shelf, null))
    }

    @SuppressLint("SetTextI18n")
    override fun bindItem(item: Item, position: Int) {
        val commodity = getCommodity(position)
        if (!TextUtils.isEmpty(commodity.images)) {
            // images is treated as a comma-separated list and only the first entry is loaded, so
            // "a.jpg,b.jpg" loads "a.jpg". When images is empty, no load is started.
            ImageLoadUtils.loadImage(context, commodity.images.split(",")[0], item.commodityIcon)
        }
        item.commodityTitle.text = commodity.name
        item.commodityPrice.text = Utils.getRMBMoneyString(commodity.minPrice)
        item.commodityStoke.text = "库存 : ${commodity.stock}"
        item.commodityType.text = if (commodity.isWholesale) "批发" else "零售"
        item.commodityShelf.text = "下架"
        item.commodityWholePrice.setOnClickListener(this)
        // The shared onClick casts the tag to Int, so every view routed there must carry the row
        // position as its tag.
        item.commodityWholePrice.tag = position
        item.commodityShelf.setOnClickListener(this)
        item.commodityShelf.tag = position
        item.commodityGoodsChange.setOnClickListener(this)
        item.commodityGoodsChange.tag = position
        item.commodityGoodsChangeStock.setOnClickListener(this)
        item.commodityGoodsChangeStock.tag = position
        // The store-change and delete views get tags here, but their listeners below use the
        // captured position instead.
        item.commodityStoreChange.tag = position
        item.commodityGoodsDel.tag = position
        item.commodityMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The panel's visibility only changes when an animation ends, so this check sees
                // the state from before any animation that is still running.
                if (item.commodityBtnView.visibility == View.VISIBLE) {
                    hideGoods(item.commodityBtnView)
                } else {
                    showGoods(item.commodityBtnView)
                }

            }
        })
        item.commodityMore.tag = position
        item.commodityStoreChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                storeChange(position)
            }
        })
        item.commodityGoodsDel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Collapses the panel before the delete callback runs.
                hideGoods(item.commodityBtnView)
                goodsDel(position)
            }
        })

        // Resets the panel on every bind so that a reused row does not appear already expanded.
        item.commodityBtnView.visibility = View.GONE
        item.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty id skips navigation. Otherwise the detail screen is opened with an
                // empty first argument and the commodity id.
                if (!TextUtils.isEmpty(commodity.id)) {
                    GoodsDetailFragment.showGoodsDetail(item.itemView.context, "", commodity.id)
                }
            }
        })
    }

    abstract fun storeChange(position: Int)
    abstract fun goodsChange(position: Int)
    abstract fun goodsDel(position: Int)

    override fun onClick(v: View?) {
        // Dispatches on view id and throws if the view is null. Clicks from views with any other
        // id fall through without effect.
        when (v!!.id) {
            R.id.item_commodity_shelf_tv_shelf -> shelfCommodity(v.tag as Int)

            // The stock-change button and the price button both lead to priceChange.
            R.id.item_commodity_shelf_tv_goods_change_stock, R.id.item_commodity_price_tv_shelf -> priceChange(v.tag as Int)

            R.id.item_commodity_shelf_tv_goods_change -> goodsChange(v.tag as Int)
        }

    }

    abstract fun shelfCommodity(position: Int)
    abstract fun goodsApply(position: Int)
    abstract fun priceChange(position: Int)
    abstract fun shareCommodity(position: Int)

    private fun hideGoods(view: View) {
        // Loads a fresh animation on each call. The view is set to GONE only in onAnimationEnd, so
        // it stays visible while the out animation plays.
        val goods_out = AnimationUtils.loadAnimation(context, R.anim.anim_goods_out)
        goods_out.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {}
            override fun onAnimationRepeat(arg0: Animation) {}
            override fun onAnimationEnd(arg0: Animation) {
                view.visibility = View.GONE
            }
        })
        view.startAnimation(goods_out)
    }

    fun showGoods(view: View) {
        // The view becomes VISIBLE only in onAnimationEnd, after the in animation has finished.
        val goods_in = AnimationUtils.loadAnimation(context, R.anim.anim_goods_in)
        goods_in.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {}
            override fun onAnimationRepeat(arg0: Animation) {}
            override fun onAnimationEnd(arg0: Animation) {
                view.visibility = View.VISIBLE
            }
        })
        view.startAnimation(goods_in)
    }
}
