/*
 * Binds rows of a commodity-apply list: subclasses supply the Commodity for each position and
 * handle the two row actions, while this adapter inflates the row, fills its image, name, price
 * range and stock, and shows the review state. Clicks on the scan-result and exit-apply views come
 * back to the adapter's onClick, which reads the row position stored in the clicked view's tag and
 * passes it to scanResult or exitApply. bindItem must set that tag before any click, because
 * onClick casts it straight to Int.
 */
package net.bravivan.yilive.goods.adapter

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

abstract class CommodityApplyAdapter(context: Context) : BaseAdapter<CommodityApplyAdapter.Item>(context) {

    /**
     * Looks up each child view once per inflated row, so bindItem only has to set content on
     * recycled rows.
     */
    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {

        internal val commodityIcon: ImageView = itemView.findViewById(R.id.item_commodity_shelf_iv_icon) as ImageView
        internal val commodityTitle: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_name) as TextView
        internal val commodityPrice: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_price) as TextView
        internal val commodityStoke: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_stoke) as TextView
        internal val commodityNotice: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_apply_notice) as TextView
        internal val commodityScan: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_scan_result) as TextView
        internal val commodityExit: TextView = itemView.findViewById(R.id.item_commodity_shelf_tv_exit_apply) as TextView
    }

    /**
     * Called by bindItem with the adapter position; the subclass decides where the Commodity comes
     * from.
     */
    abstract fun getCommodity(position: Int): Commodity

    @SuppressLint("SetTextI18n")
    override fun bindItem(item: Item, position: Int) {
        val model = getCommodity(position)
        // Only the first entry of the comma-separated image list is loaded, e.g. "a.jpg,b.jpg"
        // loads "a.jpg".
        if (!TextUtils.isEmpty(model.images)) {
            ImageLoadUtils.loadImage(context, model.images.split(",")[0], item.commodityIcon)
        }
        item.commodityTitle.text = model.name
        // Shows a price range, e.g. minPrice 10 and maxPrice 25 give "10-25".
        item.commodityPrice.text = model.minPrice.toString() + "-" + model.maxPrice
        item.commodityStoke.text = "库存 : " + model.stock
        // The adapter itself listens to both action views, and the tags are rewritten on every
        // bind so a recycled view reports its current position.
        item.commodityScan.setOnClickListener(this)
        item.commodityScan.tag = position
        item.commodityExit.setOnClickListener(this)
        item.commodityExit.tag = position
        // The scan-result view is visible only for state 3; states 1 and 2 hide it, and any other
        // value leaves the notice text and visibility unchanged.
        if (model.checkState == 1) {
            item.commodityNotice.text = "审核中"
            item.commodityScan.visibility = View.GONE
        } else if (model.checkState == 2) {
            item.commodityNotice.text = "审核通过"
            item.commodityScan.visibility = View.GONE
        } else if (model.checkState == 3) {
            item.commodityNotice.text = "未通过"
            item.commodityScan.visibility = View.VISIBLE
        }
    }

    public override fun onClick(view: View?) {
        // Clicks from view ids other than the two action views are ignored.
        when (view!!.id) {
            R.id.item_commodity_shelf_tv_scan_result -> scanResult(view.getTag() as Int)
            R.id.item_commodity_shelf_tv_exit_apply -> exitApply(view.getTag() as Int)
        }
    }

    @SuppressLint("InflateParams")
    public override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CommodityApplyAdapter.Item {
        // The row is inflated without a parent view group.
        return Item(context, LayoutInflater.from(context).inflate(R.layout.list_item_product_apply, null))
    }

    abstract fun exitApply(position: Int)

    abstract fun scanResult(position: Int)
}
