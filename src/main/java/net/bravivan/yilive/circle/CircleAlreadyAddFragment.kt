/*
 * Shows a paged, vertically scrolling list of circles from the "joined" endpoint, twenty per
 * request, and opens a circle's home page when a row is tapped. State is shared through the data
 * list, which the adapter reads directly, and through pageNo. refresh resets both and calls
 * getNextPage, which increments pageNo and calls getData. The response handler then appends rows,
 * calls finishLoading and decides whether more pages may load. The view's load-more callback
 * re-enters getNextPage, so pages are requested in order.
 */
package net.bravivan.yilive.circle

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.adapter.CircleAdapter
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.utils.ToastUtil

class CircleAlreadyAddFragment : BaseCircleFragment(), PageLoadView {
    /**
     * The adapter keeps no copy of this list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    val data by lazy { ArrayList<Circle>() }

    val recyclerView by lazy { findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView }

    val adapter by lazy {
        // activity!! needs the fragment attached when this lazy is first read, which happens in
        // onCreate.
        object : CircleAdapter(activity!!) {
            override fun onItemClick(position: Int) {
                val bundle = Bundle()
                bundle.putString("circleId", data[position].id.toString())
                JumpUtil.jump(activity, CircleInfoFragment::class.java.name, "圈子首页", bundle)
            }

            override fun getCircle(position: Int): Circle {
                return data[position]
            }

            override fun getItemCount(): Int {
                return data.size
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_refreshable_recycler_view)
        setEmptyLayoutId(R.layout.socail_circle_empty_desc)
        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.recyclerView.addItemDecoration(DividerItem(activity, LinearLayoutManager.VERTICAL,
                R.drawable.divider_shape, ScreenUtil.dip2px(activity, 82f), true))
        recyclerView.recyclerView.adapter = adapter
        recyclerView.isEnabled = false
        recyclerView.setOnLoadMoreListener(object : RefreshableRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                getNextPage()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refresh()
    }

    override fun startLoading() {

    }

    var pageNo: Int = 0

    override fun refresh() {
        // Setting pageNo to 0 makes the following getNextPage request page 1. Clearing and
        // notifying first keeps old rows from showing during the reload, and setCanLoadMore(true)
        // turns paging back on after an earlier short page switched it off.
        pageNo = 0
        data.clear()
        adapter.notifyDataSetChanged()
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        pageNo++
        getData()
    }

    override fun finishLoading() {
        // Only the first page calls hideLoading; later pages just end the view's load-more through
        // complete.
        if (pageNo == 1) {
            hideLoading()
        }
        recyclerView.complete()
        recyclerView.isEnabled = false
    }

    override fun update() {
        refresh()
    }

    fun getData() {

        request(RequestBuilder.get()
                .url("https://api.service.example/circle/joined")
                .addParameter("pageNo", "$pageNo")
                .addParameter("pageSize", "20"),
                object : RequestListener() {
                    override fun onStart() {
                    }

                    override fun onSuccess(result: Response) {
                        if (result.isSuccess) {
                            finishLoading()
                            val list = result.convertDataToList(Circle::class.java)
                            data.addAll(list)
                            adapter.notifyDataSetChanged()
                            // A page shorter than pageSize ends paging. With 45 results, pages 1
                            // and 2 bring 20 each, page 3 brings 5, and load-more is turned off. A
                            // full page leaves the flag as refresh set it.
                            if (20 > list.size) {
                                recyclerView.setCanLoadMore(false)
                            }
                            if (data.isEmpty()) {
                                loadingEmpty("")
                            }
                        } else {
                            ToastUtil.show(result.message)
                            finishLoading()
                            recyclerView.setCanLoadMore(false)
                        }
                    }

                    override fun onFail(e: Throwable) {
                        finishLoading()
                        // Rolls pageNo back so the next load-more asks for the same page, e.g. a
                        // failed page 3 leaves pageNo at 2. A response with isSuccess false keeps
                        // the incremented value.
                        pageNo--
                    }
                })
    }


}
