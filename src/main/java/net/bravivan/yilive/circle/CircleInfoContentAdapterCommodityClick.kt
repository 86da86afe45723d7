/*
 * Click listener for a recommended commodity that opens its goods detail page, using the context
 * of the adapter fragment's view.
 */
package net.bravivan.yilive.circle

import android.text.TextUtils
import android.view.View

import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.goods.circle.entity.RecomendCommodity

class CircleInfoContentAdapterCommodityClick(private val adapter: CircleInfoFragment.ContentAdapter, private val data: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        // data must be a RecomendCommodity or the cast throws; a null or empty commodityId makes
        // the click do nothing.
        if (!TextUtils.isEmpty((data as RecomendCommodity).commodityId)) {
            GoodsDetailFragment.showGoodsDetail(adapter.fragment.view!!.context, "", data.commodityId)
        }
    }
}
