/*
 * Shows a paged list of the user's commodity recommendation applications for the current circle,
 * fetched from a remote list endpoint with isApplyPublic set to true. refresh sets pageNo to 0 and
 * calls getNextPage, which increments it and calls getData, so a reload always starts at page 1;
 * load-more calls getNextPage again. Loaded items live in data, which the anonymous adapter reads
 * for its rows and count. Row actions open TwoButtonDialog instances, one showing the item's
 * postil and one confirming withdrawal, which sends a request and then reloads the list.
 */
package net.bravivan.yilive.goods

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager

import net.bravivan.library.base.BaseLazyFragment
import net.bravivan.library.request.PageData
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.dialog.TwoButtonDialog
import net.bravivan.yilive.goods.adapter.CommodityApplyAdapter
import net.bravivan.yilive.goods.entity.Commodity
import net.bravivan.yilive.utils.ToastUtil

/**
 * 描述：  我的申请
 */
class CommodityApplyFragment() : BaseLazyFragment(), PageLoadView {
    /**
     * Holds the last requested 1-based page; startLoading, finishLoading and the success handler
     * test pageNo == 1 to tell a first load from a load-more.
     */
    var pageNo = 0
    /**
     * Backs the adapter; cleared and refilled on page 1, appended to on later pages.
     */
    val data by lazy { ArrayList<Commodity>() }
    val recyclerView by lazy { findView<RefreshableRecyclerView>(R.id.refreshable_recycler_view) }
    val adapter by lazy {

        // activity!! throws if the adapter is first read while the fragment has no activity;
        // onCreate is where it is first read.
        object : CommodityApplyAdapter(activity!!) {
            override fun onItemClick(position: Int) {

            }

            override fun getCommodity(position: Int): Commodity {
                return data.get(position)
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun scanResult(position: Int) {
                showApplyReason(position)
            }

            override fun exitApply(position: Int) {
                exitsApplyDialog(position)
            }
        }

    }

    private fun showApplyReason(position: Int) {
        // This dialog gets no operator, unlike the withdrawal dialog below.
        var dialog = TwoButtonDialog.newInstance(data[position].postil, "取消", "确定")

        dialog.show(fragmentManager, null)
    }

    /**
     * The commodity is captured now so the click handler can find it again by id.
     */
    private fun exitsApplyDialog(position: Int) {
        val commodity = data[position]
        val dialog = TwoButtonDialog.newInstance("确定取消申请推荐吗?", "取消", "确定")
        dialog.setOperator(object : TwoButtonDialog.Operator {
            override fun clickPositiveButton() {
            }

            override fun clickNegativeButton() {
                // The index is looked up again because data may have been reloaded while the
                // dialog was open; if the item is gone, no request is sent.
                val current = data.indexOfFirst { it.id == commodity.id }
                if (current >= 0) exitsApply(current)
            }
        })

        dialog.show(fragmentManager, null)
    }

    private fun exitsApply(position: Int) {
        // Captured before the request so onSuccess removes this exact object even if indexes shift
        // meanwhile.
        val commodity = data.get(position)

        request(RequestBuilder.get().url("https://api.mall.example/commodity/checkCommodityApplyPublicNo")
                .addParameter("commodityId", commodity.id)
                , object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    // Removing locally updates the list at once; refresh then reloads it from page
                    // 1.
                    data.remove(commodity).also {
                        adapter.notifyDataSetChanged()
                        ToastUtil.show("提交取消推荐成功")
                        refresh()
                    }
                } else {
                    ToastUtil.show(result.message)
                }
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                ToastUtil.show("网络异常，请稍后重试")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_refreshable_recycler_view)
        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.getRecyclerView().adapter = adapter
        // Pull-to-refresh is disabled; the SwipeRefreshLayout still serves as the first-page
        // loading indicator in startLoading.
        recyclerView.getSwipeRefreshLayout().isEnabled = false
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })
        recyclerView.setOnLoadMoreListener(object : RefreshableRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                getNextPage()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Re-enables load-more, which a short page or a server error may have turned off.
     */
    override fun refresh() {
        pageNo = 0
        recyclerView.canLoadMore = true
        resetLoading()
        getNextPage()

    }

    override fun getNextPage() {
        pageNo++
        getData()
    }

    override fun startLoading() {
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().isRefreshing = true
        }
    }


    /**
     * recyclerView.complete() runs for every page, hideLoading only for page 1.
     */
    override fun finishLoading() {

        if (pageNo == 1) {
            hideLoading()
        }
        recyclerView.complete()
    }

    fun getData() {
        // The page size of 20 sent here is also the threshold checked after each successful load.
        request(RequestBuilder.get().url("https://api.mall.example/commodity/listCircleCommodityInfo")
                .addParameter("pageNo", pageNo.toString())
                .addParameter("pageSize", 20.toString())
                .addParameter("circleId", CircleInfo.getCircleId().toString())
                .addParameter("isApplyPublic", "true")
                .addParameter("commodityName", "")
                , object : RequestListener() {

            override fun onStart() {
                startLoading()
            }

            override fun onSuccess(result: Response) {
                finishLoading()
                if (result.isSuccess) {
                    result.convertDataToObject(PageData::class.java)
                            .let {
                                it.convertData(Commodity::class.java)
                                        .also {
                                            if (pageNo == 1) data.clear()
                                            data.addAll(it)
                                            adapter.notifyDataSetChanged()

                                            // For example, a page of 12 items means no more pages,
                                            // so load-more stops; a full page of 20 keeps it on,
                                            // and the next page may come back empty.
                                            if (20 > it.size) {
                                                recyclerView.canLoadMore = false
                                            }

                                            // Only shows the empty state when nothing at all has
                                            // been loaded, not merely an empty later page.
                                            if (data.isEmpty()) {

                                                loadingEmpty("您还没有申请过首页推荐商品", "申请首页推荐，让更多人购买")

                                            }
                                        }
                            }


                } else {
                    ToastUtil.show(result.message)
                    // A server-side failure stops further load-more until the next refresh.
                    recyclerView.canLoadMore = false
                }


            }

            override fun onFail(e: Throwable) {
                finishLoading()
                // Undoes the increment so a retry asks for the same page: if loading page 3 fails,
                // pageNo returns to 2 and the next getNextPage requests page 3 again.
                pageNo--
                ToastUtil.show("网络异常，请稍后重试")
            }
        })


    }


    /**
     * Runs the same full reload from page 1 as onResume.
     */
    override fun lazyLoad() {
        refresh()
    }

}
