/*
 * Binds commodity review records to list rows and turns taps into calls on abstract hooks that a
 * subclass implements. bindItem gets the record for a position through getCommodity, fills the
 * icon, name, price and stock, then sets the status label and action buttons from checkState. Taps
 * are routed back by position: the change button goes to cancelApply or updateGood, the reason
 * button goes through its view tag to lookReason, and a row tap opens the goods detail screen.
 */
package net.bravivan.yilive.goods.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.bravivan.library.base.BaseAdapter
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.goods.entity.Commodity

abstract class CommodityVerifyAdapter(context: Context) : BaseAdapter<CommodityVerifyAdapter.Item>(context) {

    /**
     * The row's views are looked up once when the holder is created, so bindItem only sets text,
     * visibility and listeners.
     */
    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {

        internal val commodityVerifyIcon: ImageView = itemView.findViewById(R.id.item_commodity_verify_iv_icon) as ImageView
        internal val commodityVerifyName: TextView = itemView.findViewById(R.id.item_commodity_verify_tv_name) as TextView
        internal val commodityVerifyPrice: TextView = itemView.findViewById(R.id.item_commodity_verify_tv_price) as TextView
        internal val commodityVerifyStoke: TextView = itemView.findViewById(R.id.item_commodity_verify_tv_stoke) as TextView
        internal val commodityVerifyNotify: TextView = itemView.findViewById(R.id.item_commodity_verify_tv_notice) as TextView
        internal var commodityVerifyChange: TextView = itemView.findViewById(R.id.item_commodity_verify_tv_change) as TextView
        internal var commodityVerifyReason: TextView = itemView.findViewById(R.id.item_commodity_verify_tv_reason) as TextView
        internal var commodityVerifyLayout: LinearLayout = itemView.findViewById(R.id.item_commodity_verify_layout) as LinearLayout
    }

    @SuppressLint("SetTextI18n")
    override fun bindItem(item: Item, position: Int) {
        val model = getCommodity(position)

        // images holds comma-separated URLs and only the first is loaded, e.g. "a.jpg,b.jpg" loads
        // a.jpg; an empty value leaves the icon as it is.
        if (!TextUtils.isEmpty(model.images)) {
            ImageLoadUtils.loadImage(context, model.images.split(",")[0], item.commodityVerifyIcon)
        }
        item.commodityVerifyName.text = model.name
        item.commodityVerifyPrice.text = Utils.getRMBMoneyString(model.minPrice)
        item.commodityVerifyStoke.text = "库存 : " + model.stock
        // A checkState outside 1 to 4 matches no branch, so the status text and buttons keep their
        // current values.
        when (model.checkState) {
            1 //待审核
            -> {
                item.commodityVerifyNotify.text = "待审核"
                item.commodityVerifyChange.text = "取消申请"
                item.commodityVerifyLayout.visibility = View.VISIBLE
                item.commodityVerifyChange.visibility = View.VISIBLE
                item.commodityVerifyReason.visibility = View.GONE
            }
            // Approved records hide the whole action layout, which also hides the change and
            // reason buttons inside it.
            2//已通过
            -> {
                item.commodityVerifyNotify.text = "已通过"
                item.commodityVerifyLayout.visibility = View.GONE
            }
            3//未通过
            -> {
                item.commodityVerifyNotify.text = "未通过"
                item.commodityVerifyReason.text = "查看原因"
                item.commodityVerifyChange.text = "修改商品"
                item.commodityVerifyLayout.visibility = View.VISIBLE
                item.commodityVerifyReason.visibility = View.VISIBLE
                item.commodityVerifyChange.visibility = View.VISIBLE
            }
            4 //已取消
            -> {
                item.commodityVerifyNotify.text = "已取消"
                item.commodityVerifyChange.text = "修改商品"
                item.commodityVerifyLayout.visibility = View.VISIBLE
                item.commodityVerifyReason.visibility = View.GONE
                item.commodityVerifyChange.visibility = View.VISIBLE
            }
        }

        // The listener is replaced on every bind and captures this model and position. The tap
        // checks checkState again, so state 1 cancels, states 3 and 4 go to editing, and state 2
        // does nothing.
        item.commodityVerifyChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (model.checkState == 1) {
                    cancelApply(position)
                } else if(model.checkState == 3 || model.checkState == 4){
                    updateGood(position)
                }
            }
        })
        // The reason button shares the adapter-level onClick, which reads the row position from
        // the tag set just below.
        item.commodityVerifyReason.setOnClickListener(this)

        item.commodityVerifyReason.tag = position

        // A row tap opens the detail screen only when the record has a non-empty id, and it passes
        // the record's checkState along.
        item.itemView.setOnClickListener {
            if (!TextUtils.isEmpty(model.id)) {
                GoodsDetailFragment.showGoodsDetailByVerify(item.itemView.context, "", model.id,model.checkState,true)
            }
        }
    }

    /**
     * Every position reports its own view type, so the viewType given to onCreateViewHolder equals
     * the row position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Dispatches by view id. The reason button carries its row position as an Int tag, which is
     * forwarded to lookReason.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.item_commodity_verify_tv_reason -> {
                var position = view.tag
                lookReason(position as Int)
            }
        }
    }
    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        // The row is inflated without a parent view and is not attached here.
        return Item(context, LayoutInflater.from(context).inflate(R.layout.list_item_product_verify, null))
    }
    /**
     * Subclasses supply the record for a position and handle the three row actions; each hook
     * receives the position given to bindItem.
     */
    abstract fun getCommodity(position: Int): Commodity
    abstract fun lookReason(position: Int)
    abstract fun updateGood(position: Int)
    abstract fun cancelApply(position: Int)
}
