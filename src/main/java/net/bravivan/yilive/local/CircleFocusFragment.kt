/*
 * Shows a paged list of circles that a given user follows, choosing one of two endpoints by
 * whether the owner id in the arguments matches the logged-in user. onCreate runs init first, so
 * isMine is known before the empty layout, row layout and endpoint are picked. onResume calls
 * refresh, which clears the shared data list and resets pageNo, then getNextPage adds one to
 * pageNo and fetches that page. The fetch callbacks append to data and switch load-more on or off.
 * Star taps call star/unStar for someone else's list and like/unlike for one's own; the latter two
 * reload the list on success.
 */
package net.bravivan.yilive.local

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.circle.BaseCircleFragment
import net.bravivan.yilive.circle.CircleInfoFragment
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.utils.ToastUtil

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

/**
 * Rows come from the shared data list, and the paging state lives in pageNo; both are reset
 * together in refresh.
 */
class CircleFocusFragment : BaseCircleFragment(), PageLoadView {
    /**
     * This list backs the adapter. Both fetch paths append to it, and refresh clears it.
     */
    val data by lazy { ArrayList<Circle>() }
    val recyclerView by lazy { findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView }
    /**
     * This is set once in init. It selects the row layout, the empty layout, the endpoint and how
     * the star icon behaves.
     */
    var isMine = false
    var ownId = ""
    /**
     * A value of 0 means nothing is loaded yet. getNextPage adds one before requesting, so refresh
     * sends page 1. A failed request subtracts one again, so 1 goes back to 0.
     */
    var pageNo: Int = 0
    val adapter: EasyAdapter by lazy {
        object : EasyAdapter(activity) {
            override fun getItemCount(): Int {
                return data.size
            }

            /**
             * The view type is the layout resource id itself, so getItemLayout can return it
             * unchanged. Every row shares one layout because isMine is fixed for the fragment.
             */
            override fun getItemViewType(position: Int): Int {
                return if (isMine) R.layout.item_mine_focus_adapter else R.layout.item_other_focus_adapter
            }

            override fun getItemLayout(viewType: Int): Int {
                return viewType
            }

            override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                val data: Circle = data.get(position)
                ImageLoadUtils.loadRoundImageEX(context, data.head, holder.getImageView(R.id.ivCircleAvatar), 4)
                holder.getTextView(R.id.tvCircleTitle)?.text = data.name
                // The text is a fixed label followed by the fan count, so a fansCount of 12 gives
                // the label and then 12.
                val desc = "粉丝 ${data.fansCount}"
                holder.getTextView(R.id.tvCircleDesc)?.text = desc
                // The position captured at bind time indexes the list when the row is clicked, and
                // its id is passed as circleId to CircleInfoFragment.
                holder.itemView?.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("circleId", this@CircleFocusFragment.data[position].id.toString())
                    JumpUtil.jump(this@CircleFocusFragment.activity, CircleInfoFragment::class.java.name, "店铺首页", bundle)
                }
                // In one's own list the star reflects the favorite flag. Tapping it calls like or
                // unlike, whose success refreshes the whole list, so the icon changes only after
                // the reload.
                if (isMine) {
                    if (data.favorite) {
                        holder.getImageView(R.id.item_iv_star)?.setImageResource(R.mipmap.icon_mine_star)
                    } else {
                        holder.getImageView(R.id.item_iv_star)?.setImageResource(R.mipmap.icon_mine_unstar)
                    }
                    holder.getImageView(R.id.item_iv_star)?.setOnClickListener {
                        if (data.favorite) {
                            unlike(data.id.toString())
                        } else {
                            like(data.id.toString())
                        }
                    }
                } else {
                    holder.itemView?.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("circleId", this@CircleFocusFragment.data[position].id.toString())
                        JumpUtil.jump(this@CircleFocusFragment.activity, CircleInfoFragment::class.java.name, "店铺首页", bundle)
                    }
                    // In another user's list, tapping the star requires a login. isfocus and the
                    // icon flip right after the request is sent, without waiting for its result.
                    holder.getImageView(R.id.item_iv_star)?.setOnClickListener {
                        if (AppUser.isLogin()) {
                            if (data.isfocus) {//取消关注
                                unStar(data.id.toString())
                            } else {//关注
                                star(data.id.toString())
                            }
                            data.isfocus = !data.isfocus
                            if (data.isfocus) {
                                holder.getImageView(R.id.item_iv_star)?.setImageResource(R.mipmap.live_preview_stared)
                            } else {
                                holder.getImageView(R.id.item_iv_star)?.setImageResource(R.mipmap.live_preview_star)
                            }
                        } else {
                            LoginFragment.loginVisitor(this@CircleFocusFragment.activity)
                        }

                    }
                    // Visitors see the unstarred icon whatever isfocus holds.
                    if (!AppUser.isLogin()) {
                        holder.getImageView(R.id.item_iv_star)?.setImageResource(R.mipmap.live_preview_star)
                    } else if (data.isfocus) {
                        holder.getImageView(R.id.item_iv_star)?.setImageResource(R.mipmap.live_preview_stared)
                    } else {
                        holder.getImageView(R.id.item_iv_star)?.setImageResource(R.mipmap.live_preview_star)
                    }
                }


            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before the empty-layout choice below, because it sets isMine from the
        // arguments.
        init()
        setContentView(R.layout.fragment_refreshable_recycler_view)
        if (isMine) {
            setEmptyLayoutId(R.layout.circle_foucus_mine_empty_desc)
        } else {
            setEmptyLayoutId(R.layout.circle_foucus_empty_desc)
        }
        recyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.recyclerView.addItemDecoration(DividerItem(activity, LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(activity, 82f), true))
        recyclerView.recyclerView.adapter = adapter
        recyclerView.setEnabled()
        // Reaching the end of the list asks getNextPage for the following page.
        recyclerView.setOnLoadMoreListener { getNextPage() }
    }

    private fun init() {
        val bundle = arguments
        bundle?.apply {
            ownId = getString("ownId")
        }
        val user = AppUser.getUser()
        // The comparison is on the string form of the user id, matching the check in open.
        isMine = user.id.toString() == ownId
    }

    override fun onResume() {
        super.onResume()
        // The list reloads from page 1 on every resume, for example after returning from a circle
        // page.
        refresh()
    }

    override fun refresh() {
        pageNo = 0
        // Clearing and notifying before the fetch removes stale rows at once, instead of showing
        // them until the response arrives.
        data.clear()
        adapter.notifyDataSetChanged()
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        pageNo++
        if (isMine) {
            getMineData()
        } else {
            getOtherData()
        }
    }

    override fun startLoading() {

    }

    override fun finishLoading() {
        // Only the first page uses the full loading indicator, so it is hidden only there.
        // complete ends the load-more state on every page.
        if (pageNo == 1) {
            hideLoading()
        }
        recyclerView.complete()
        recyclerView.setEnabled()
    }

    /**
     * 获取别人关注的店铺信息
     */
    private fun getOtherData() {
        // This query passes the owner id, the page and a fixed page size of 20000. Its response
        // handling matches getMineData.
        request(RequestBuilder.get()
                .url("https://api.shop-app.example/circle/focusalllist")
                .addParameter("ownerId", ownId)
                .addParameter("pageNo", pageNo.toString())
                .addParameter("pageSize", "20000"),
                object : RequestListener() {
                    override fun onSuccess(result: Response) {
                        if (result.isSuccess) {
                            finishLoading()
                            val list = result.convertDataToList<Circle>(Circle::class.java)
                            data.addAll(list)
                            adapter.notifyDataSetChanged()
                            // A page shorter than the page size is taken as the last one. For
                            // example, 35 rows is fewer than 20000, which turns load-more off;
                            // exactly 20000 rows leaves it on.
                            if (20000 > list.size) {
                                recyclerView.setCanLoadMore(false)
                            } else {
                                recyclerView.setCanLoadMore(true)
                            }
                            // This checks the accumulated list, not just this page, so the empty
                            // layout appears only when nothing has loaded at all.
                            if (data.isEmpty()) {
                                loadingEmpty("")
                            }
                        } else {
                            // A server-side error shows its message and stops further loading, but
                            // keeps pageNo as it is.
                            finishLoading()
                            ToastUtil.show(result.message)
                            recyclerView.setCanLoadMore(false)
                        }
                    }

                    override fun onFail(e: Throwable?) {
                        finishLoading()
                        // On a request failure pageNo rolls back, so the next load-more asks for
                        // the same page again.
                        pageNo--
                    }

                    override fun onStart() {
                    }

                })
    }

    /**
     * 获取我关注的店铺信息
     */
    private fun getMineData() {
        // Unlike getOtherData, this sends no owner parameter; the rest of the handling is the
        // same.
        request(RequestBuilder.get()
                .url("https://api.shop-app.example/circle/cared")
                .addParameter("pageNo", pageNo.toString())
                .addParameter("pageSize", "20000"),
                object : RequestListener() {
                    override fun onSuccess(result: Response) {
                        if (result.isSuccess) {
                            finishLoading()
                            val list = result.convertDataToList<Circle>(Circle::class.java)
                            data.addAll(list)
                            adapter.notifyDataSetChanged()
                            if (20000 > list.size) {
                                recyclerView.setCanLoadMore(false)
                            } else {
                                recyclerView.setCanLoadMore(true)
                            }
                            if (data.isEmpty()) {
                                loadingEmpty("")
                            }
                        } else {
                            finishLoading()
                            ToastUtil.show(result.message)
                            recyclerView.setCanLoadMore(false)
                        }
                    }

                    override fun onFail(e: Throwable?) {
                        finishLoading()
                        pageNo--
                    }

                    override fun onStart() {
                    }

                })
    }

    /**
     * An update simply reloads from page 1.
     */
    override fun update() {
        refresh()
    }

    /**
     * 取消关注
     */
    internal fun unStar(circleId: String) {
        // On success this broadcasts mine_del_follow for other receivers. The row's isfocus was
        // already flipped by the adapter, so this only reports failures.
        request(RequestBuilder.get()
                .url("https://api.shop-app.example/circle/cancelfocus")
                .addParameter("circleid", circleId),
                object : RequestListener() {
                    override fun onStart() {
                        showLoading()
                    }

                    override fun onFail(e: Throwable?) {
                        hideLoading()
                    }

                    override fun onSuccess(result: Response) {
                        hideLoading()
                        if (result.isSuccess) {
                            // This throws if the fragment no longer has a context when the
                            // response arrives.
                            context!!.sendBroadcast(Intent("mine_del_follow"))
                        } else {
                            ToastUtil.show(result.message)
                        }
                    }
                })
    }

    /**
     * 关注
     */
    internal fun star(circleId: String) {
        // This mirrors unStar but calls the follow endpoint and broadcasts mine_add_follow.
        request(RequestBuilder.get()
                .url("https://api.shop-app.example/circle/focus")
                .addParameter("circleid", circleId),
                object : RequestListener() {
                    override fun onStart() {
                        showLoading()
                    }

                    override fun onFail(e: Throwable?) {
                        hideLoading()
                    }

                    override fun onSuccess(result: Response) {
                        hideLoading()
                        if (result.isSuccess) {
                            context!!.sendBroadcast(Intent("mine_add_follow"))
                        } else {
                            ToastUtil.show(result.message)
                        }
                    }
                })
    }

    /**
     * This POSTs the circle id to clear its favorite flag. Success calls refresh, so the star icon
     * is redrawn from server data.
     */
    internal fun unlike(circleId: String) {
        request(RequestBuilder.post()
                .url("https://api.shop-app.example/circle/cared/cancelfavorite")
                .addParameter("id", circleId),
                object : RequestListener() {
                    override fun onStart() {
                        showLoading()
                    }

                    override fun onFail(e: Throwable?) {
                        hideLoading()
                    }

                    override fun onSuccess(result: Response) {
                        hideLoading()
                        if (result.isSuccess) {
                            refresh()
                        } else {
                            ToastUtil.show(result.message)
                        }
                    }
                })
    }

    /**
     * This mirrors unlike but sets the favorite flag.
     */
    internal fun like(circleId: String) {
        request(RequestBuilder.post()
                .url("https://api.shop-app.example/circle/cared/favorite")
                .addParameter("id", circleId),
                object : RequestListener() {
                    override fun onStart() {
                        showLoading()
                    }

                    override fun onFail(e: Throwable?) {
                        hideLoading()
                    }

                    override fun onSuccess(result: Response) {
                        hideLoading()
                        if (result.isSuccess) {
                            refresh()
                        } else {
                            ToastUtil.show(result.message)
                        }
                    }
                })
    }

    companion object {
        /**
         * The page title depends on whether ownId is the logged-in user's id. The ownId bundle
         * entry is what init later reads.
         */
        fun open(context: Context, ownId: String) {
            val user = AppUser.getUser()
            val name: String
            if (user.id.toString() == ownId) {
                name = "我关注的店铺"
            } else {
                name = "ta关注的店铺"
            }
            val bundle = Bundle()
            bundle.putString("ownId", ownId)
            JumpUtil.jump(context, CircleFocusFragment::class.java.name, name, bundle)
        }
    }
}
