/*
 * Shows products in a list with pull-to-refresh and load-more, backed by the fragment's own data
 * list, which the adapter reads by position. onCreate wires the list widget. onViewCreated adds an
 * "添加" title button that opens ProductSelectFragment, then calls refresh. refresh clears the list
 * and pageNo before asking for the next page. Each page request increments pageNo, and
 * startLoading and finishLoading act on the refresh spinner and base loading view only when pageNo
 * is 1.
 */
package net.bravivan.yilive.product

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.product.adapter.ProductRecommendAdapter
import net.bravivan.yilive.product.model.ProductDetailsModel

/**
 * 推荐的商品
 */

class ProductRecommendFragment : BaseNotifyFragment(), PageLoadView {
    val data: ArrayList<ProductDetailsModel> by lazy { ArrayList<ProductDetailsModel>() }

    val recyclerView: RefreshableRecyclerView by lazy { findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView }

    val adapter: ProductRecommendAdapter by lazy {
        object : ProductRecommendAdapter(activity) {
            override fun onItemClick(position: Int) {

            }

            override fun getProduct(position: Int): ProductDetailsModel {
                return data[position]
            }

            override fun getItemCount() = data.size
        }
    }

    /**
     * Last requested page, 0 before any request; refresh resets it so the following getNextPage
     * requests page 1.
     */
    var pageNo = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_product_recommend)

        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.recyclerView.adapter = adapter
        recyclerView.swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.setOnLoadMoreListener { getNextPage() }
    }

    /**
     * 重新加载数据
     */
    override fun refresh() {
        pageNo = 0
        data.clear()
        // Notifies the adapter right after clearing, so it stops showing rows whose positions no
        // longer exist in data.
        adapter.notifyDataSetChanged()
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        pageNo++
        getData()
    }

    fun getData() {

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerActivity?.addTextButton("添加", resources.getColor(R.color.title_text_btn), View.OnClickListener {
            JumpUtil.jump(activity, ProductSelectFragment::class.java.name, "选择商品")
        })
        refresh()
    }


    override fun startLoading() {
        if (pageNo == 1) {
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    override fun finishLoading() {
        if (pageNo == 1) {
            hideLoading()
        }
        // Runs for every page, while the base class's hideLoading is only called for page 1.
        recyclerView.complete()
    }

}
