/*
 * Shows store search results as a paged list that can be pulled to refresh, taking them from one
 * of two sources picked by the holder's farmAreaStoreDetail flag. refresh() resets pageNo, raises
 * searchGeneration and clears the active list, then calls getNextPage(), which raises pageNo and
 * sends the request that matches the flag; scrolling to load more calls getNextPage() directly.
 * Each response handler checks that it still belongs to the current generation, appends its page
 * and stops loading more once a page is short. The adapter reads the same flag on every call, so
 * the flag must match the list that was filled.
 */
package net.bravivan.yilive.search

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout

import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.Utils
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.HolderGetter
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.CircleInfoFragment
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.main.farm.entity.AreaCircleList

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

/**
 * 商家搜索结果
 */
class StoreSearchResultView(val view: View, val holderGetter: HolderGetter<SearchFragment>) : PageLoadView {

    /**
     * Holds the last page requested. It is 0 before any request, rises before each request and
     * drops back on failure so that the same page is asked for again; startLoading and
     * finishLoading treat page 1 as the first load.
     */
    var pageNo = 0//页号

    /**
     * Raised by refresh(), so answers still in flight for an earlier search are dropped.
     */
    private var searchGeneration = 0

    val noDataView: View by lazy {
        view.findViewById(R.id.store_search_no_data) as LinearLayout
    }

    val recyclerView: RefreshableRecyclerView by lazy {
        view.findViewById(R.id.search_store_result_list) as RefreshableRecyclerView
    }

    /**
     * Backing list while farmAreaStoreDetail is set; tempShopsSearch appends to it and refresh
     * clears it.
     */
    val tempResult: MutableList<AreaCircleList.AreaCircle> by lazy {
        arrayListOf<AreaCircleList.AreaCircle>()
    }

    /**
     * Backing list while the flag is clear; normalShopsSearch appends to it.
     */
    val normalResult: MutableList<Circle> by lazy {
        arrayListOf<Circle>()
    }

    val adapter: EasyAdapter by lazy {
        object : EasyAdapter(view.context) {

            /**
             * The count follows the flag at call time, so both the count and onBindViewHolder read
             * whichever list the flag currently selects.
             */
            override fun getItemCount(): Int {
                return if (holderGetter.holder.farmAreaStoreDetail)
                    tempResult.size
                else
                    normalResult.size
            }

            override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                if (holderGetter.holder.farmAreaStoreDetail) {
                    val data = tempResult[position]
                    // The background comes from the first entry of imageList, while the Circle
                    // branch below uses head.
                    ImageLoadUtils.loadRoundImageEX(context, Utils.getMiddleImageUrl(data.imageList!![0]), holder.getImageView(R.id.store_back), 2)//背景
                    holder.getTextView(R.id.store_name)?.text = data.name //店铺姓名
                    val numsStr = "粉丝：" + data.fansCount//粉丝数
                    holder.getTextView(R.id.store_industry)?.text = numsStr
                    holder.itemView?.setOnClickListener {
                        // Opens the circle detail with the id of the item bound at this position,
                        // as a string; the holder's context is asserted non-null.
                        CircleInfoFragment.Open.showCircleInfo(holderGetter.holder.context!!, data.id.toString())

                    }
                } else {
                    val data = normalResult[position]
                    ImageLoadUtils.loadRoundImageEX(context, Utils.getMiddleImageUrl(data.head), holder.getImageView(R.id.store_back), 2)//背景
                    holder.getTextView(R.id.store_name)?.text = data.name //店铺姓名
                    val numsStr = "粉丝：" + data.fansCount //粉丝数
                    holder.getTextView(R.id.store_industry)?.text = numsStr
                    holder.itemView?.setOnClickListener {
                        CircleInfoFragment.Open.showCircleInfo(holderGetter.holder.context!!, data.id.toString())

                    }
                }
            }

            override fun getItemLayout(viewType: Int): Int {
                return R.layout.item_stores_search
            }
        }
    }

    init {
        // Pulling down restarts at page 1, and reaching the end of the list fetches the next page.
        recyclerView.swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.setOnLoadMoreListener { getNextPage() }

        recyclerView.recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayout.VERTICAL, false)
        recyclerView.recyclerView.addItemDecoration(DividerItem(holderGetter.holder.activity, LinearLayoutManager.VERTICAL, R.drawable.divider_shape, 0, false))
        recyclerView.recyclerView.adapter = adapter
    }

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    override fun refresh() {
        noDataView.visibility = View.GONE
        pageNo = 0
        // Any listener created before this point now sees a stale generation and drops its result,
        // so a slow page from the old words is never appended to the list that was just cleared.
        searchGeneration++
        if (holderGetter.holder.farmAreaStoreDetail)
            // Only the list selected by the current flag is cleared.
            tempResult.clear() else normalResult.clear()
        adapter.notifyDataSetChanged()
        // Turns load-more back on, because a short page in the previous search may have turned it
        // off.
        recyclerView.setCanLoadMore(true)
        getNextPage()
    }

    override fun getNextPage() {
        // Raised before the request, so the first request after refresh sends page 1 (0 to 1).
        pageNo++
        if (holderGetter.holder.farmAreaStoreDetail)
            tempShopsSearch()
        else
            normalShopsSearch()
    }

    /**
     * 搜索 普通商家
     */
    private fun normalShopsSearch() {
        // Captured when the request is sent and compared in the callbacks against the value at
        // answer time.
        val generation = searchGeneration
        holderGetter.holder.request(
                RequestBuilder.get()
                        .url("https://api.marketapp.example/index/store/search")
                        .addParameter("pageNo", pageNo.toString())
                        .addParameter("pageSize", "20")
                        .addParameter("name", holderGetter.holder.words),
                object : RequestListener() {
                    override fun onStart() {
                        startLoading()
                    }

                    override fun onFail(e: Throwable?) {
                        if (generation != searchGeneration) return
                        finishLoading()
                        // Rolling back means the next load-more asks for this same page again.
                        pageNo--

                    }

                    override fun onSuccess(result: Response?) {
                        if (generation != searchGeneration) return
                        finishLoading()
                        if (result!!.isSuccess == true) {
                            val data = result.convertDataToList(Circle::class.java)
                            normalResult.addAll(data)
                            // This checks the whole accumulated list, so the no-data view appears
                            // only when the first page is empty; an empty later page falls to the
                            // else branch and only stops further loading.
                            if (normalResult.isEmpty()) {
                                noDataView.visibility = View.VISIBLE
                                recyclerView.setCanLoadMore(false)
                            } else {
                                adapter.notifyDataSetChanged()
                                // A short page marks the end: 20 items keep load-more on and 13
                                // turn it off. When the last page is exactly full, one more
                                // request returns 0 items and then turns it off.
                                if (data.size < 20) recyclerView.setCanLoadMore(false)
                            }
                        } else {
                            // A failure reported by the server rolls back pageNo just as a network
                            // failure does.
                            pageNo--
                        }
                    }
                }
        )
    }

    /**
     * 搜索 店铺
     */
    private fun tempShopsSearch() {
        val generation = searchGeneration
        holderGetter.holder.request(
                RequestBuilder.get()
                        .url("https://api.marketapp.example/areaShop/findAreaShopCircleList")
                        .addParameter("pageNo", pageNo.toString())
                        .addParameter("pageSize", "20")
                        .addParameter("id", holderGetter.holder.areaStoreId)
                        .addParameter("circleName", holderGetter.holder.words),
                object : RequestListener() {
                    override fun onStart() {
                        startLoading()
                    }

                    override fun onFail(e: Throwable?) {
                        if (generation != searchGeneration) return
                        finishLoading()
                        pageNo--
                    }

                    override fun onSuccess(result: Response?) {
                        if (generation != searchGeneration) return
                        finishLoading()
                        if (result!!.isSuccess == true) {
                            // Here the items are the data field of an AreaCircleList wrapper
                            // rather than a bare list.
                            val data = (result.convertDataToObject(AreaCircleList::class.java) as AreaCircleList).data
                            tempResult.addAll(data)
                            if (tempResult.isEmpty()) {
                                noDataView.visibility = View.VISIBLE
                                recyclerView.setCanLoadMore(false)
                            } else {
                                adapter.notifyDataSetChanged()
                                if (data.size < 20) recyclerView.setCanLoadMore(false)
                            }
                        } else {
                            pageNo--
                        }
                    }
                }
        )
    }

    override fun startLoading() {
        // Only the first page shows the holder's loading indicator and the swipe spinner.
        if (pageNo == 1) {
            holderGetter.holder.showLoading()
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    override fun finishLoading() {
        if (pageNo == 1) {
            holderGetter.holder.hideLoading()
        }
        // complete() runs for every page, ending whichever refresh or load-more state the list is
        // in.
        recyclerView.complete()
    }


}
