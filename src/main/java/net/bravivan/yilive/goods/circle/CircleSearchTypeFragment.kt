/*
 * Loads the commodity categories of one circle, shows them in a pull-to-refresh list, and hands
 * the tapped category back to the hosting activity as a result. onCreate runs init, which reads
 * the circle id and sale type and builds an adapter over the shared labels list. findViews then
 * attaches that adapter, and refresh starts the first load. Refresh, swipe-to-refresh and
 * load-more all end in getData, whose success callback replaces labels and notifies the adapter.
 * Load-more is switched off on every path, so the list only changes through full reloads.
 */
package net.bravivan.yilive.goods.circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.goods.circle.adapter.LabelAdapter
import net.bravivan.yilive.goods.circle.entity.CommodityType
import net.bravivan.yilive.goods.entity.CommoditySaleType
import net.bravivan.yilive.utils.ToastUtil

class CircleSearchTypeFragment : BaseNotifyFragment(), PageLoadView {

    private var recyclerView: RefreshableRecyclerView? = null
    private var adapter : LabelAdapter? = null
    /**
     * Shared by the adapter and the request callback. The adapter reads it directly, so every
     * change here must be followed by notifyDataSetChanged to reach the screen.
     */
    private var labels : MutableList<CommodityType>? = null
    private var circleId : String = ""
    /**
     * Stays COMMODITY_ALL unless the arguments carry a commodityType.
     */
    private var type = CommoditySaleType.COMMODITY_ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init must run before findViews, because initViews assigns the adapter that init creates.
        init()
        setContentView(R.layout.fragment_refreshable_recycler_view)
        findViews()
        refresh()
    }

    private fun init() {
        val args = arguments
        if (args != null) {
            circleId = args.getString("circleId")
            if(args.containsKey("commodityType")){
                type = args.getSerializable("commodityType") as CommoditySaleType
            }
        } else {
            // Without arguments, the circle id comes from CircleInfo instead.
            circleId = CircleInfo.getCircleId().toString()
        }
        labels = ArrayList<CommodityType>()
        adapter = object : LabelAdapter(activity!!) {

            override fun getLabel(position: Int): CommodityType {
                return  labels!![position]
            }

            override fun getItemCount(): Int {
                return labels!!.size
            }

            // Returns the tapped entry's name and its id as a string under RESULT_OK, then
            // finishes the activity so the caller receives the choice right away.
            override fun onItemClick(position: Int) {
                val intent =  Intent()
                intent.putExtra("name" , labels!![position].name)
                intent.putExtra("id", labels!![position].id.toString())
                activity!!.setResult(Activity.RESULT_OK , intent)
                activity!!.finish()
            }
        }
    }

    override fun findViews() {
        super.findViews()
        recyclerView = findView(R.id.refreshable_recycler_view)
        recyclerView!!.recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.recyclerView.addItemDecoration(DividerItem(activity, LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(activity, 12f), true))
        initViews()
        registerViews()
    }

    override fun registerViews() {
        recyclerView!!.swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })
        recyclerView!!.setOnLoadMoreListener(object : RefreshableRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                getNextPage()
            }
        })
    }

    override fun initViews() {
        recyclerView!!.recyclerView.adapter = adapter
    }

    override fun refresh() {
        // Clearing and notifying first keeps old categories off screen while the new request runs.
        labels!!.clear()
        adapter!!.notifyDataSetChanged()

        recyclerView!!.setCanLoadMore(false)
        resetLoading()
        getNextPage()
    }

    /**
     * There is no paging here: asking for a next page repeats the same full request.
     */
    override fun getNextPage() {
        getData()
    }

    private fun getData(){
        var requestBuidler = RequestBuilder.get()
                .url("https://api.shop.example/commodity/findCircleCommodityClassAndCount")
                .addParameter("circleId" , circleId)
        // Wholesale sends isWholesale=true and retail sends false. Any other type, such as the
        // default COMMODITY_ALL, sends no such parameter.
        when(type){
            CommoditySaleType.COMMODITY_WHOLESALE -> requestBuidler!!.addParameter("isWholesale", "true")
            CommoditySaleType.COMMODITY_RETAIL -> requestBuidler!!.addParameter("isWholesale", "false")
            else -> {}
        }
        request(requestBuidler, object : RequestListener() {
            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable) {

                // The loading state is also ended on failure; otherwise the refresh indicator set
                // in onStart would keep spinning.
                finishLoading()
                recyclerView!!.setCanLoadMore(false)
            }

            override fun onSuccess(result: Response) {
                finishLoading()
                if (result.isSuccess) {

                    var beanList = result.convertDataToList(CommodityType::class.java)

                    // leading entry that stands for all commodities of the circle
                    var  type = CommodityType(-1 , circleId.toInt() , "全部商品" , "")

                    // The synthetic entry with id -1 always sits at position 0, ahead of the
                    // server's categories. If the server returns three categories, the list holds
                    // four, and a tap on index 0 returns the id "-1".
                    labels!!.clear()
                    labels!!.add(type)
                    labels!!.addAll(beanList)
                    adapter!!.notifyDataSetChanged()
                    recyclerView!!.setCanLoadMore(false)
                    if (labels!!.isEmpty()) {
                        loadingEmpty()
                    }
                } else {
                    // Shows the server's message and leaves labels as they were, which after a
                    // refresh means empty.
                    ToastUtil.show(result.message)
                    recyclerView!!.setCanLoadMore(false)
                }
            }
        })
    }

    override fun startLoading() {
        recyclerView!!.swipeRefreshLayout.isRefreshing = true
    }

    override fun finishLoading() {
        hideLoading()
        recyclerView!!.complete()
    }

    override fun onResume() {
        // Reloads whenever the fragment resumes, so on first display the load started in onCreate
        // is followed by another.
        super.onResume()
        refresh()
    }
}
