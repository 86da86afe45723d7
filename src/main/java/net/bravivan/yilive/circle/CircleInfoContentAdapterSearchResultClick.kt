/*
 * Click listener that opens goods detail for a search result's id; data must be a SearchResult,
 * otherwise the cast throws.
 */
package net.bravivan.yilive.circle

import android.view.View

import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.search.SearchResult

class CircleInfoContentAdapterSearchResultClick(private val adapter: CircleInfoFragment.ContentAdapter, private val data: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        GoodsDetailFragment.showGoodsDetail(adapter.context, "", (data as SearchResult).id)
    }
}
