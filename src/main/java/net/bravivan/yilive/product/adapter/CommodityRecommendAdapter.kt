/*
 * Shows recommended commodities as list rows, each with a picture, name, price, stock, a delete
 * button and a pin-to-top button. Subclasses supply the commodity for each position and decide
 * what delete and pin-to-top do. bindItem fills a row and tags both buttons with the row's
 * position. onClick reads that tag back and passes it to the matching abstract handler.
 */
package net.bravivan.yilive.product.adapter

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

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Item {
        return Item(context, LayoutInflater.from(context).inflate(R.layout.list_item_product_recommend, null))
    }

    public override fun bindItem(item: Item?, position: Int) {
        val commodity = getCommodity(position)
        if (!TextUtils.isEmpty(commodity.images)) {
            // Images hold a comma-separated list and only the first entry is shown, so
            // "a.jpg,b.jpg" loads "a.jpg"; with no images a grey placeholder shape is shown
            // instead.
            ImageLoadUtils.loadImage(context, commodity.images.split(",")[0], item!!.recommendIcon)
        } else {
            item!!.recommendIcon.setImageResource(R.drawable.shape_rec_f2f2f2_corner)
        }
        // The first row is already at the top, so it gets no pin-to-top button. Visibility is set
        // in both branches so a row view bound again for another position does not keep the old
        // state.
        if (0 == position) {
            item.recomendTop.visibility = View.GONE
        } else {
            item.recomendTop.visibility = View.VISIBLE
        }
        item.recommendName.text = commodity.name
        item.recomendPrice.text = Utils.getRMBMoneyString(commodity.minPrice)
        item.recomendNum.text = "库存" + commodity.stock
        // The adapter itself listens to both buttons, and the position stored in each tag is how
        // onClick knows which row was tapped.
        item.recomendDel.setOnClickListener(this)
        item.recomendDel.tag = position

        item.recomendTop.setOnClickListener(this)
        item.recomendTop.tag = position
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Clicks are told apart by view id. Any other id is ignored after the base handling.
        when (v!!.id) {
            R.id.item_tv_recommend_del -> delCommodity(v.tag as Int)
            R.id.item_tv_recommend_top -> topCommodity(v.tag as Int)
            else -> {
            }
        }
    }

    abstract fun delCommodity(position: Int)

    abstract fun getCommodity(position: Int): Commodity

    abstract fun topCommodity(position: Int)

    /**
     * Looks up the row's child views once so bindItem can reuse them.
     */
    class Item(context: Context, itemView: View) : BaseAdapter.Item(context, itemView) {

        internal val recommendIcon: ImageView      //宝贝图片
        internal val recommendName: TextView       //宝贝名称
        internal val recomendPrice: TextView       //宝贝售价
        internal val recomendNum: TextView         //宝贝库存
        internal val recomendDel: TextView         //宝贝删除
        internal val recomendTop: TextView         //宝贝置顶
        init {
            recommendIcon = itemView.findViewById(R.id.item_iv_recommend_icon) as ImageView
            recommendName = itemView.findViewById(R.id.item_tv_recommend_name) as TextView
            recomendPrice = itemView.findViewById(R.id.item_tv_recommend_price) as TextView
            recomendNum = itemView.findViewById(R.id.item_tv_recommend_num) as TextView
            recomendDel = itemView.findViewById(R.id.item_tv_recommend_del) as TextView
            recomendTop = itemView.findViewById(R.id.item_tv_recommend_top) as TextView
        }
    }
}
