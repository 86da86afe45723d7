/*
 * Shows the current circle's fans in a paged list that can be refreshed and filtered by name, and
 * offers an SMS share to every loaded fan. refresh() resets pageNo and clears the shared circles
 * list. getNextPage() then raises pageNo and getData() requests that page, and onSuccess appends
 * the rows it gets back. The anonymous FansAdapter reads that same circles list for every row.
 * Swipe-to-refresh, load-more and the search bar callback all lead back into refresh() or
 * getNextPage(), and the loading indicators treat pageNo 1 as the first page.
 */
package net.bravivan.yilive.circle.fans

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.DateUtils
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.adapter.FansAdapter
import net.bravivan.yilive.circle.dialog.CirclePhoneDialog
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.circle.view.CommonSearchBar
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.utils.SmsUtils
import net.bravivan.yilive.utils.ToastUtil

/**
 * 粉丝
 */
class CircleFansFragment : BaseNotifyFragment(), PageLoadView, CommonSearchBar.CallBack {

    /**
     * Last requested page. It is 0 only between refresh() resetting it and getNextPage() raising
     * it, so the first request of each refresh sends pageNo 1.
     */
    private var pageNo: Int = 0
    private lateinit var recyclerView: RefreshableRecyclerView
    private lateinit var adapter: FansAdapter
    /**
     * Holds every fan loaded so far across pages; the adapter rows, the phone dialog, the detail
     * jump and the SMS share all index into this one list.
     */
    private var circles: MutableList<Circle> = ArrayList()
    /**
     * Name filter sent as the name parameter; search() sets it only while the refresh it starts
     * builds its request.
     */
    private var name = ""
    private lateinit var searchBar: CommonSearchBar

    /**
     * init() must run before findViews(), because initViews() attaches the adapter that init()
     * creates, and refresh() needs both the adapter and the list view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setContentView(R.layout.fragment_circle_fans)
        findViews()
        refresh()
    }

    private fun init() {
        circles = ArrayList()
        // The adapter keeps no data of its own: every override reads circles by position, so each
        // change to circles must be followed by notifyDataSetChanged() to keep the rows in step.
        adapter = object : FansAdapter(activity) {
            override fun getCircle(position: Int): Circle {
                return circles.get(position)
            }

            override fun getItemCount(): Int {
                return circles.size
            }

            override fun clickMore(position: Int) {
                val phone = circles.get(position).phone
                CirclePhoneDialog.newInstance(CirclePhoneDialog.PHONE_CALL, phone).show(fragmentManager, null)
            }

            override fun onItemClick(position: Int) {
                val bundle = Bundle()
                // The whole Circle is serialized to JSON under the key "circle" so the detail
                // screen can rebuild it from the bundle.
                bundle.putString("circle", GsonUtil.newGson().toJson(circles.get(position)))
                JumpUtil.jump(activity, CircleFansDetailFragment::class.java.name, "粉丝详情", bundle)
            }
        }
    }

    override fun findViews() {
        super.findViews()
        recyclerView = findView(R.id.manage_contacts_recycler_view) as RefreshableRecyclerView
        searchBar = CommonSearchBar(findView(R.id.common_search_bar))
        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.recyclerView.addItemDecoration(DividerItem(activity, LinearLayoutManager.VERTICAL, R.drawable.divider_shape,
                ScreenUtil.dip2px(activity, 12f), true))
        initViews()
        registerViews()
    }

    override fun registerViews() {
        // Pulling down restarts from page 1, while reaching the end of the list fetches the
        // following page.
        recyclerView.swipeRefreshLayout
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        this@CircleFansFragment.refresh()
                    }
                })
        recyclerView.setOnLoadMoreListener(object : RefreshableRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                this@CircleFansFragment.getNextPage()
            }
        })

        searchBar.setCallBack(this)
    }

    override fun initViews() {
        recyclerView.recyclerView.adapter = adapter
    }

    /**
     * Clears the list before fetching, so the list shows empty while page 1 loads. Turning
     * load-more back on undoes an earlier stop caused by a short page, an error result or a
     * failure.
     */
    override fun refresh() {
        pageNo = 0
        circles.clear()
        adapter.notifyDataSetChanged()
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        pageNo++
        getData()
    }

    private fun getData() {
        // The parameters are added here, so name and pageNo are sent with the values they hold at
        // the moment getData() runs.
        request(RequestBuilder.get()
                .url("https://api.app.example/circle/fans")
                .addParameter("name", name)
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "1000000"),
                object : RequestListener() {
                    override fun onStart() {
                        startLoading()
                    }

                    override fun onFail(e: Throwable) {
                        finishLoading()
                        // After a failure, paging stays off until the next refresh() turns it back
                        // on.
                        recyclerView.setCanLoadMore(false)
                        checkIsEmpty()
                    }

                    override fun onSuccess(result: Response) {
                        finishLoading()
                        if (result.isSuccess) {
                            val list = result.convertDataToList(Circle::class.java)
                            circles.addAll(list)
                            recyclerView.complete()
                            adapter.notifyDataSetChanged()
                            // Shows the search bar on every successful result; checkIsEmpty()
                            // below hides it again if circles is still empty.
                            findView<LinearLayout>(R.id.fragment_circle_search).visibility = View.VISIBLE

                            // A page shorter than 20 rows counts as the last one: 15 rows back
                            // turns load-more off, while exactly 20 leaves it on.
                            if (20 > list.size) {
                                recyclerView.setCanLoadMore(false)
                            }
                            if (circles.isNotEmpty())
                                // The share button is added only once at least one fan is loaded;
                                // showConfirmBtn() clears the action buttons first, so later pages
                                // do not stack copies.
                                showConfirmBtn()
                        } else {
                            ToastUtil.show(result.message)
                            recyclerView.setCanLoadMore(false)
                        }
                        checkIsEmpty()
                    }
                })
    }

    /**
     * Replaces the container's action buttons with a text button that sends one SMS to all loaded
     * fans at click time.
     */
    private fun showConfirmBtn() {
        getContainerActivity()?.clearActionButton()
        getContainerActivity()?.addTextButton("短信分享", resources.getColor(R.color.title_text_btn), View.OnClickListener {
            if (circles.size > 0) {
                var mobile = ""
                (0 until circles.size).forEach {
                    // Joins the numbers with a trailing separator, so two fans give "p1;p2;".
                    mobile += circles[it].phone + ";"
                }
                val currentUser = AppUser.getUser()
                val name = currentUser.realName
                val circleName = CircleInfo.getCircle().name
                val currentTime = DateUtils.getTimeMills()
                val circleId = CircleInfo.getCircleId()
                // The link carries the current time and the circle id. The message puts the user's
                // real name and the circle name before fixed text, with the link at the end.
                val shareUrl = String.format("http://m.app.example/circleShare.html?timeStamp=%s&type=3&circleId=%s", currentTime, circleId)
                val content = "$name" + "分享了易田e家\n$circleName,易田e家特色商品，物美价廉，更有直播购物体验!" + shareUrl
                SmsUtils.sendSms(activity, mobile, content)
            } else {
                ToastUtil.show("没有可以邀请的用户")
            }
        })
    }

    /**
     * Acts only when nothing is loaded: it hides the search bar and shows the empty view, and does
     * nothing otherwise.
     */
    private fun checkIsEmpty() {
        if (circles.isEmpty()) {
            findView<LinearLayout>(R.id.fragment_circle_search).visibility = View.GONE
            loadingEmpty("您还没有任何粉丝客户", "多分享，让粉丝关注店铺动态~")
        }
    }

    override fun startLoading() {
        // Only the first page turns on the pull-down spinner.
        if (pageNo == 1)
            recyclerView.swipeRefreshLayout.isRefreshing = true
    }

    override fun finishLoading() {
        // hideLoading() runs only for page 1, while complete() runs after every page.
        if (pageNo == 1)
            hideLoading()
        recyclerView.complete()
    }

    /**
     * A null input does nothing. Otherwise the term filters only the request built during this
     * refresh(), because name is set back to empty afterwards and later page requests send an
     * empty name.
     */
    override fun search(input: String?) {
        if (input != null) {
            name = input
            refresh()
        }
        name = ""
    }
}
