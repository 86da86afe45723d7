/*
 * Abstract row adapter for editable product lists. Subclasses supply each Commodity through
 * getCommodity and handle removal in delCommodity. bindItem fills the image, name, price range and
 * stock, and shows the delete icon only while edit mode is on. A single shown flag controls that
 * icon for every row. showFun switches the flag and rebinds all rows.
 */
package net.bravivan.yilive.goods.circle.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import net.bravivan.library.base.BaseAdapter
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.yilive.R
import net.bravivan.yilive.goods.entity.Commodity

abstract class CommodityEditAdapter(context: Context) : BaseAdapter<CommodityEditAdapter.Item>(context) {

    /**
     * Edit-mode flag shared by all rows; change it only through showFun so the visible rows are
     * rebound.
     */
    private var shown = false

    abstract fun delCommodity(position: Int)

    abstract fun getCommodity(position: Int): Commodity

    @SuppressLint("SetTextI18n")
    override fun bindItem(item: Item, position: Int) {
        val commodity = getCommodity(position)
        if (!TextUtils.isEmpty(commodity.images)) {
            // images holds comma-separated URLs, and only the first one is loaded.
            ImageLoadUtils.loadImage(context,
                    commodity.images.split(",")[0], item.commodityIcon)
        } else {
            // Clearing the drawable stops a recycled row from keeping the previous product's
            // image.
            item.commodityIcon.setImageDrawable(null)
        }
        item.commodityTitle.text = commodity.name
        // Shown as min and max joined by a dash; for example, minPrice 10 and maxPrice 20 display
        // as "10-20".
        item.commodityPrice.text = commodity.minPrice.toString() + "-" + commodity.maxPrice
        item.commodityStoke.text = "库存" + commodity.stock
        item.commodityDel.visibility = if (shown) View.VISIBLE else View.GONE
        // The listener is set again on every bind, so it captures the position the view currently
        // shows.
        item.commodityDel.setOnClickListener { view -> delCommodity(position) }
    }

    /**
     * Tapping the row itself does nothing; only the delete icon reacts.
     */
    override fun onItemClick(position: Int) {
    }

    fun showFun(shown: Boolean) {
        this.shown = shown
        notifyDataSetChanged()
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        val context = context
        // Inflating with a null parent means the root layout params in the item layout are not
        // applied against the RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_product, null)
        return Item(context, view)
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {
        internal val commodityIcon: ImageView = itemView.findViewById(R.id.item_commodity_iv_icon) as ImageView
        internal val commodityTitle: TextView = itemView.findViewById(R.id.item_commodity_tv_name) as TextView
        internal val commodityPrice: TextView = itemView.findViewById(R.id.item_commodity_tv_price) as TextView
        internal val commodityStoke: TextView = itemView.findViewById(R.id.item_commodity_tv_stoke) as TextView
        internal val commodityDel: ImageView = itemView.findViewById(R.id.item_commodity_iv_del) as ImageView

    }
}
