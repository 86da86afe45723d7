/*
 * Shows a paged list of commodities under review (isCheck true) for the current circle, fetched 20
 * per page into the shared `data` list that the adapter reads by position. `refresh` sets `pageNo`
 * to 0 and `getNextPage` increments it before calling `getData`, so the first request is for page
 * 1. Page 1 replaces the list and later pages append to it. `onResume`, a "good_manage_verify"
 * broadcast and a successful cancel all trigger `refresh`. The receiver registered in `onCreate`
 * is unregistered in `onDestroy`.
 */
package net.bravivan.yilive.goods

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.PageData
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.dialog.OneButtonDialog
import net.bravivan.yilive.goods.adapter.CommodityVerifyAdapter
import net.bravivan.yilive.goods.entity.Commodity
import net.bravivan.yilive.utils.ToastUtil

class CommodityVerifyFragment : BaseNotifyFragment(), PageLoadView {

    /**
     * The adapter's `getCommodity` and `getItemCount` read this list directly, so every change to
     * it must be followed by `notifyDataSetChanged`.
     */
    val data: ArrayList<Commodity> by lazy { ArrayList<Commodity>() }
    val recyclerView: RefreshableRecyclerView by lazy {
        findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView
    }
    /**
     * Each row callback receives an index into `data`, which it uses either to read the item or to
     * forward to a fragment method.
     */
    val adapter: CommodityVerifyAdapter by lazy {
        object : CommodityVerifyAdapter(activity!!) {
            override fun onItemClick(position: Int) {

            }

            override fun getCommodity(position: Int): Commodity {
                return data[position]
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun cancelApply(position: Int) {
                checkCancelCommodity(position)
            }

            override fun updateGood(position: Int) {
                jumpCommodifyEdit(position)
            }

            override fun lookReason(position: Int) {
                OneButtonDialog.newInstance(data[position].postil, "知道了").show(fragmentManager, null)
            }

        }
    }

    /**
     * A value of 0 means no page has been requested yet; because `getNextPage` increments before
     * requesting, pages are 1-based.
     */
    var pageNo = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_refreshable_recycler_view)
        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.recyclerView.adapter = adapter
        // The pull gesture is turned off, so reloads come only from `onResume`, the broadcast or a
        // cancel; `startLoading` still sets `isRefreshing` to show the spinner.
        recyclerView.swipeRefreshLayout.isEnabled = false
        recyclerView.swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.setOnLoadMoreListener { getNextPage() }
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                intent?.action?.let {
                    when (it) {
                        "good_manage_verify" -> refresh()
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction("good_manage_verify")
        }
        // On API 33 and later, the receiver is registered with RECEIVER_NOT_EXPORTED so broadcasts
        // from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity!!.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity!!.registerReceiver(broadcastReceiver, filter)
        }
    }
    /**
     * This is assigned in `onCreate`, and the null check in `onDestroy` only unregisters it when
     * it was set.
     */
    private var broadcastReceiver: BroadcastReceiver? = null //定义广播接收的实例

    override fun onResume() {
        super.onResume()
        // Returning to the fragment, for example from the edit screen, reloads the list from page
        // 1.
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (broadcastReceiver != null) {
            activity!!.unregisterReceiver(broadcastReceiver)
        }
    }

    /**
     * Load-more is re-enabled here because a short page or a failure turns it off.
     */
    override fun refresh() {
        pageNo = 0
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        pageNo++
        getData()
    }

    /**
     * The spinner is shown only for the first page.
     */
    override fun startLoading() {
        if (pageNo == 1) {
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    /**
     * `complete()` runs for every page, while `hideLoading` runs only for page 1.
     */
    override fun finishLoading() {
        if (pageNo == 1) {
            hideLoading()
        }
        recyclerView.complete()
    }

    fun getData() {
        // Captured so `onSuccess` can drop stale answers: if page 2 is in flight and `refresh`
        // sets `pageNo` back to 1, the page-2 reply has `requestPage` 2, which is not 1, so it is
        // ignored.
        val requestPage = pageNo
        request(RequestBuilder.get().url("https://api.shop.example/commodity/listCircleCommodityInfo")
                .addParameter("pageNo", pageNo.toString())
                .addParameter("pageSize", 20.toString())
                .addParameter("circleId", CircleInfo.getCircleId().toString())
                .addParameter("isCheck", "true")
                .addParameter("commodityName", ""),
                object : RequestListener() {
                    override fun onStart() {
                        startLoading()
                    }

                    override fun onFail(e: Throwable) {
                        recyclerView.setCanLoadMore(false)
                        finishLoading()
                    }

                    override fun onSuccess(result: Response) {
                        // An answer for a page other than the current one belongs to an earlier load.
                        if (requestPage != pageNo) return
                        finishLoading()
                        if (result.isSuccess) {
                            val list = result.convertDataToObject(PageData::class.java).convertData(Commodity::class.java)
                            // Clearing only on page 1 lets a refresh replace the list while later
                            // pages append.
                            if (pageNo == 1) {
                                data.clear()
                            }
                            data.addAll(list)
                            adapter.notifyDataSetChanged()
                            // A page with fewer than 20 items is treated as the last one. For
                            // example, with 27 items, page 2 returns 7 and paging stops. With
                            // exactly 40 items, page 3 returns 0 before paging stops.
                            if (20 > list.size) {
                                recyclerView.setCanLoadMore(false)
                            }
                            // The empty state appears only when nothing has been accumulated,
                            // which in practice means page 1 returned no items.
                            if (data.isEmpty()) {
                                loadingEmpty("您还没有发布过商品", "点击右上角发布您的商品吧~")
                            }
                        } else {
                            ToastUtil.show(result.getMessage())
                            // When the server reports an error, its message is shown and further
                            // paging stops.
                            recyclerView.setCanLoadMore(false)
                        }
                    }
                })
    }

    /**
     * Posts the cancel request for the row's `spuId`; on success, `refresh` reloads from page 1 so
     * the item's status is updated.
     */
    fun checkCancelCommodity(position: Int) {
        // 取消申请
        request(RequestBuilder.post().url("https://api.shop.example/commodity/checkCancelCommodity")
                .addParameter("spuId", data[position].id),
                object : RequestListener() {
                    override fun onStart() {
                        showLoading()
                    }

                    override fun onFail(e: Throwable) {
                        hideLoading()
                    }

                    override fun onSuccess(result: Response) {
                        hideLoading()
                        if (result.isSuccess) {
                            ToastUtil.show("取消申请成功")
                            refresh()
                        } else {
                            ToastUtil.show(result.getMessage())
                        }
                    }
                })
    }

    /**
     * Opens `CommodityEditFragment` with the row's id as "productId" and "isCheck" set to true.
     */
    internal fun jumpCommodifyEdit(position: Int) {
        val bundle = Bundle()
        bundle.putString("productId", data[position].id)
        bundle.putBoolean("isCheck", true)
        JumpUtil.jump(activity, CommodityEditFragment::class.java.name, "修改商品", bundle)
    }
}
