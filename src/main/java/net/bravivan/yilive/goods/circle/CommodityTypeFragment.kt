/*
 * Shows the list of commodity categories for one circle and lets the user open a category for
 * editing or create a new one. onCreate runs init, which picks the circle id and builds a
 * LabelAdapter that reads straight from the labels list. It then runs findViews, which sets up the
 * recycler, attaches that adapter and wires the refresh and load-more listeners. Every onResume
 * calls refresh, which clears the list and goes through getNextPage to getData. getData fetches
 * the whole list in one request, replaces labels, and always turns load-more off afterwards.
 */
package net.bravivan.yilive.goods.circle

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.goods.circle.adapter.LabelAdapter
import net.bravivan.yilive.goods.circle.entity.CommodityType
import net.bravivan.yilive.utils.ToastUtil

class CommodityTypeFragment : BaseNotifyFragment(), PageLoadView {

    private var recyclerView: RefreshableRecyclerView? = null
    private var adapter: LabelAdapter? = null
    /**
     * Backing list for the adapter; getLabel and getItemCount index into it directly, so every
     * change must be followed by notifyDataSetChanged.
     */
    private var labels: MutableList<CommodityType>? = null
    /**
     * Taken from the "circleId" argument when present, otherwise from CircleInfo's current circle;
     * it is sent as the only request parameter.
     */
    private var circleId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init has to run before findViews, because initViews attaches the adapter that init
        // creates; in the other order the recycler would be given a null adapter.
        init()
        setContentView(R.layout.fragment_refreshable_recycler_view)
        findViews()
    }

    private fun init() {
        circleId = arguments?.getString("circleId")
                ?: CircleInfo.getCircleId().toString()
        labels = ArrayList()
        adapter = object : LabelAdapter(activity!!) {
            override fun getLabel(position: Int): CommodityType {
                return labels!![position]
            }

            override fun getItemCount(): Int {
                return labels!!.size
            }

            override fun onItemClick(position: Int) {
                val bundle = Bundle()
                // The edit screen receives the category id converted to a string and its name,
                // under the keys "id" and "name".
                bundle.putString("id", getLabel(position).id.toString())
                bundle.putString("name", getLabel(position).name)
                JumpUtil.jump(context, CommodityLabelEditFragment::class.java.name,
                        "编辑分类", bundle)
            }
        }
    }

    override fun findViews() {
        super.findViews()
        recyclerView = findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView
        // Vertical list whose divider gets a 12dp spacing, converted to pixels for the current
        // screen.
        recyclerView!!.recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.recyclerView.addItemDecoration(
                DividerItem(activity, LinearLayoutManager.VERTICAL,
                        R.drawable.divider_shape,
                        ScreenUtil.dip2px(activity, 12f),
                        true))
        // initViews attaches the adapter before registerViews wires the listeners that can trigger
        // loading.
        initViews()
        registerViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The create button is added only when the listed circle equals CircleInfo's current
        // circle, so a fragment opened with another circle id has no create action.
        if (circleId == CircleInfo.getCircleId().toString())
            getContainerActivity().addTextButton("新建",
                    resources.getColor(R.color.title_text_btn),
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            JumpUtil.jump(context,
                                    CommodityLabelEditFragment::class.java.name,
                                    "新建分类")
                        }
                    })
    }

    override fun registerViews() {
        recyclerView!!.swipeRefreshLayout
                .setOnRefreshListener { this@CommodityTypeFragment.refresh() }
        // getData sends no page parameter and always disables load-more, so if load-more fires it
        // simply repeats the full request.
        recyclerView!!.setOnLoadMoreListener { this@CommodityTypeFragment.getNextPage() }
    }

    override fun initViews() {
        recyclerView!!.recyclerView.adapter = adapter
    }


    override fun refresh() {
        // The list is emptied first, so stale categories are not shown while the new request is in
        // flight, and load-more is disabled until the response arrives.
        labels!!.clear()
        adapter!!.notifyDataSetChanged()
        recyclerView!!.canLoadMore = false
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        getData()
    }


    private fun getData() {
        request(RequestBuilder.get().url("https://api.shop.example/commodity/findCommodityClassAndCount")
                .addParameter("circleId", circleId)
                , object : RequestListener() {
            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable) {
                finishLoading()
                // On failure the list stays as refresh left it, which is empty, and no empty-state
                // message is shown.
                recyclerView!!.canLoadMore = false
            }

            override fun onSuccess(result: Response) {
                finishLoading()
                if (result.isSuccess) {
                    val list = result.convertDataToList(CommodityType::class.java)
                    // Clearing before addAll means a repeated request replaces the list rather
                    // than appending duplicate categories.
                    labels!!.clear()
                    labels!!.addAll(list)
                    adapter!!.notifyDataSetChanged()
                    recyclerView!!.canLoadMore = false
                    // The empty-state text appears only for a successful response with zero
                    // categories.
                    if (labels!!.isEmpty()) {
                        loadingEmpty("您还没有任何商品分类",
                                "让客户快速找到想要的商品")
                    }
                } else {
                    // A response the server marks as unsuccessful shows its message as a toast and
                    // leaves the list unchanged.
                    ToastUtil.show(result.message)
                    recyclerView!!.canLoadMore = false
                }
            }
        })
    }

    override fun startLoading() {
        // The swipe indicator shows as soon as a request starts.
        recyclerView!!.swipeRefreshLayout.isRefreshing = true
    }

    override fun finishLoading() {
        // Ends loading in two places: the base class's loading view and the recycler's own refresh
        // or load-more state.
        hideLoading()
        recyclerView!!.complete()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume means changes made on the edit or create screen appear on
        // return.
        refresh()
    }
}
