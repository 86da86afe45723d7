/*
 * Abstract row adapter for recommended products. Subclasses provide the data through getCommodity
 * and the actions through delCommodity and topCommodity. Every row's delete and top buttons use
 * the adapter itself as their click listener. bindItem stores the row position in each button's
 * tag, and onClick picks the action from the view id and passes that tag as the position.
 */
package net.bravivan.yilive.goods.circle.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import net.bravivan.library.base.BaseAdapter
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.goods.entity.Commodity

abstract class CommodityRecommendAdapter(context: Context?) : BaseAdapter<CommodityRecommendAdapter.Item>(context) {
    abstract fun delCommodity(position: Int)

    abstract fun topCommodity(position: Int)

    override fun bindItem(item: Item?, position: Int) {
        val commodity = getCommodity(position)
        if (!TextUtils.isEmpty(commodity.images)) {
            // Only the first of the comma-separated image URLs is shown.
            ImageLoadUtils.loadImage(context,
                    commodity.images.split(",")[0], item!!.recommendIcon)
        } else {
            // Rows without images get a placeholder shape, so recycled rows do not keep an old
            // picture.
            item!!.recommendIcon.setImageResource(R.drawable.shape_rec_f2f2f2_corner)
        }
        // The move-to-top button is hidden on position 0 and visible on every other row.
        if (position == 0)
            item.recomendTop.visibility = View.GONE
        else
            item.recomendTop.visibility = View.VISIBLE
        item.recommendName.text = commodity.name
        // Only minPrice is shown, formatted through Utils.getRMBMoneyString, unlike the min-max
        // range in the edit list.
        item.recomendPrice.text = Utils.getRMBMoneyString(commodity.minPrice)
        item.recomendNum.text = "库存" + commodity.stock
        // One listener serves all rows; the tag carries the position and is rewritten on each
        // bind, so a recycled view points to its new row.
        item.recomendDel.setOnClickListener(this)
        item.recomendDel.tag = position
        item.recomendTop.setOnClickListener(this)
        item.recomendTop.tag = position
    }


    abstract fun getCommodity(position: Int): Commodity

    override fun onClick(v: View?) {
        super.onClick(v)
        // Each tag must be the Int set in bindItem; the switch on view id decides whether the row
        // is deleted or moved to the top.
        when (v!!.id) {
            R.id.item_tv_recommend_del -> delCommodity(v.tag as Int)
            R.id.item_tv_recommend_top -> topCommodity(v.tag as Int)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        val context = context
        // With a null parent, the RecyclerView does not apply the item layout's root layout
        // params.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_product_recommend, null)
        return Item(context, view)
    }

    /**
     * Holds each row's view references, looked up once at inflation.
     */
    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {
        internal val recommendIcon: ImageView = itemView.findViewById(R.id.item_iv_recommend_icon) as ImageView
        internal val recommendName: TextView = itemView.findViewById(R.id.item_tv_recommend_name) as TextView
        internal val recomendPrice: TextView = itemView.findViewById(R.id.item_tv_recommend_price) as TextView
        internal val recomendNum: TextView = itemView.findViewById(R.id.item_tv_recommend_num) as TextView
        internal val recomendDel: TextView = itemView.findViewById(R.id.item_tv_recommend_del) as TextView
        internal val recomendTop: TextView = itemView.findViewById(R.id.item_tv_recommend_top) as TextView

    }
}
