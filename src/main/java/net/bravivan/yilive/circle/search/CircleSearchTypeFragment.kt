/*
 * Lists the commodity categories of one circle, fetched from the server, and hands the tapped one
 * back as the host activity's result. onCreate reads the arguments and builds the adapter over the
 * shared labels list, then wires the recycler and starts a refresh. refresh empties that list and
 * reaches getData, which sends one GET request. The success callback rebuilds labels with a
 * synthetic leading entry followed by the server rows. Load-more is switched off after every
 * outcome, so the list is always a single page.
 */
package net.bravivan.yilive.circle.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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

    private var circleId = ""

    private var labels: MutableList<CommodityType>? = null
    private var adapter: LabelAdapter? = null
    private var type = CommoditySaleType.COMMODITY_ALL
    private var recyclerView: RefreshableRecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init has to run first, because refresh dereferences labels and adapter with !!, and both
        // are created only in init.
        init()
        setContentView(R.layout.fragment_refreshable_recycler_view)
        findViews()
        refresh()
    }

    private fun init() {
        if (arguments != null) {
            circleId = arguments!!.getString("circleId")
            if (arguments!!.containsKey("commodityType")) {
                // Without this key the type stays COMMODITY_ALL, so the request carries no
                // isWholesale filter.
                type = arguments!!.getSerializable("commodityType") as CommoditySaleType
            }
        } else {
            // The circle id falls back to CircleInfo only when no arguments bundle exists at all.
            circleId = CircleInfo.getCircleId().toString()
        }
        labels = ArrayList()
        adapter = object : LabelAdapter(activity!!) {
            override fun getLabel(position: Int): CommodityType {
                return labels!![position]
            }

            override fun getItemCount(): Int {
                return labels!!.size
            }

            // The tapped row goes back as string extras with RESULT_OK, and the host activity then
            // finishes.
            override fun onItemClick(position: Int) {
                val intent = Intent()
                intent.putExtra("name", labels!![position].name)
                // For the synthetic leading entry this puts the id "-1".
                intent.putExtra("id", labels!![position].id.toString())
                activity!!.setResult(Activity.RESULT_OK, intent)
                activity!!.finish()
            }
        }
    }

    override fun findViews() {
        super.findViews()
        recyclerView = findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView
        recyclerView!!.recyclerView.layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false)
        recyclerView!!.recyclerView.addItemDecoration(DividerItem(activity,
                LinearLayoutManager.VERTICAL, R.drawable.divider_shape,
                ScreenUtil.dip2px(activity, 12f), true))

        initViews()
        registerViews()
    }

    override fun registerViews() {
        recyclerView!!.swipeRefreshLayout.setOnRefreshListener { refresh() }
        // Load-more re-runs the same request, since getData sends no page parameter.
        recyclerView!!.setOnLoadMoreListener { getNextPage() }
    }

    override fun initViews() {
        recyclerView!!.recyclerView.adapter = adapter
    }

    override fun refresh() {
        // Clearing first shows an empty list while the request is in flight.
        labels!!.clear()
        adapter!!.notifyDataSetChanged()
        recyclerView!!.setCanLoadMore(false)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        getData()
    }

    private fun getData() {
        val requestBuilder = RequestBuilder.get().url("https://api.shop-host.example/commodity/findCircleCommodityClassAndCount")
                .addParameter("circleId", circleId)
        // WHOLESALE sends isWholesale=true and RETAIL sends false; any other type leaves the
        // parameter out.
        when (type) {
            CommoditySaleType.COMMODITY_WHOLESALE -> requestBuilder.addParameter("isWholesale", "true")
            CommoditySaleType.COMMODITY_RETAIL -> requestBuilder.addParameter("isWholesale", "false")
            else -> {
            }
        }
        request(requestBuilder, object : RequestListener() {
            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable) {
                finishLoading()
                // On a network failure the spinner stops and the list stays as refresh left it.
                recyclerView!!.setCanLoadMore(false)
            }

            override fun onSuccess(result: Response) {
                finishLoading()
                if (result.isSuccess()) {
                    val list = result.convertDataToList(CommodityType::class.java)
                    // leading "all goods" entry for the whole circle
                    val label = CommodityType(-1, circleId.toInt(), "全部商品", "")
                    // Clearing again means overlapping responses replace the rows rather than
                    // appending to them.
                    labels!!.clear()
                    labels!!.add(label)
                    labels!!.addAll(list)
                    adapter!!.notifyDataSetChanged()
                    recyclerView!!.setCanLoadMore(false)
                    if (labels!!.isEmpty()) {
                        loadingEmpty()
                    }
                } else {
                    // On a server-side error the message is toasted and the list stays empty.
                    ToastUtil.show(result.getMessage())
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
        super.onResume()
        // onCreate has already refreshed, so the first showing sends the request twice; the clear
        // in onSuccess keeps rows from duplicating.
        refresh()
    }

}
