/*
 * Shows a paged list of circles from the "cared" endpoint, twenty per request, with every row
 * reported as starred, and opens a circle's home page on tap. The adapter reads the shared data
 * list directly, and pageNo tracks the last page requested. refresh clears both and calls
 * getNextPage, which increments pageNo before getData sends the request. The response handler
 * appends rows, calls finishLoading and sets load-more on or off. The view's load-more callback
 * re-enters getNextPage, and a network failure shows a toast and rolls pageNo back.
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

class CircleFocusedFragment : BaseCircleFragment(), PageLoadView {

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

            /**
             * Reports true for every row; the joined list does not override this.
             */
            override fun isStared(): Boolean {
                return true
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
        recyclerView.setEnabled()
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
        // notifying first keeps old rows from showing, and setCanLoadMore(true) turns paging back
        // on after a short page turned it off.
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
        recyclerView.setEnabled()
    }

    override fun update() {
        refresh()
    }

    fun getData() {

        request(RequestBuilder.get()
                .url("https://api.service.example/circle/cared")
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
                            // Load-more is set explicitly either way, so each page decides it.
                            // With 45 results, pages 1 and 2 bring 20 and keep it on, and page 3
                            // brings 5 and turns it off.
                            if (20 > list.size) {
                                recyclerView.setCanLoadMore(false)
                            } else {
                                recyclerView.setCanLoadMore(true)
                            }
                            // Reached only when no page has yielded any rows.
                            if (data.isEmpty()) {
                                loadingEmpty("")
                            }
                        } else {
                            finishLoading()
                            ToastUtil.show(result.message)
                            recyclerView.setCanLoadMore(false)
                        }
                    }

                    override fun onFail(e: Throwable) {
                        finishLoading()
                        // Rolls pageNo back so the next load-more retries the same page, e.g. a
                        // failed page 3 leaves pageNo at 2. A response with isSuccess false keeps
                        // the incremented value.
                        pageNo--
                        ToastUtil.show(e.message ?: "")
                    }
                })
    }


}
