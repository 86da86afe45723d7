/*
 * Shows a paged list of upcoming live previews that a logged-in user can book or unbook. The
 * fragment owns the data list, and the adapter reads it directly for both count and binding.
 * refresh clears the list and starts again from page 1; getNextPage raises pageNo before each
 * request and lowers it again if the request fails. Pages hold 20 entries, and a shorter page ends
 * loading more. subscribe and unSubscribe post a request and, on success, change the row's invited
 * flag locally, which changes the button label that the click handler later reads.
 */
package net.bravivan.yilive.main.home

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Html
import android.view.View

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.PageData
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.Utils
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.live.PreviewFragment
import net.bravivan.yilive.main.home.entity.PreviewListItem
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.utils.ToastUtil

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

class RecommendPreviewFragment : BaseNotifyFragment(), PageLoadView {

    /**
     * Lazy, so the view is first looked up in onCreate, after setContentView has set the layout.
     */
    private val recyclerView by lazy { findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView }
    private val data: MutableList<PreviewListItem> by lazy { ArrayList<PreviewListItem>() }
    private val adapter: EasyAdapter by lazy {
        object : EasyAdapter(activity) {

            override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {

                // position indexes the fragment's data list directly; getItemCount returns that
                // list's size.
                val preview = data[position]
                ImageLoadUtils.loadCircleImage(activity, Utils.getSmallImageUrl(preview.head), holder.getImageView(R.id.live_holder_head))
                holder.getTextView(R.id.live_name).setText(preview.name)
                // The description is rendered as HTML.
                holder.getTextView(R.id.live_desc).setText(Html.fromHtml(preview.description))
                // invited 1 shows the row as booked; any other value shows the booking button.
                if (preview.invited == 1) {
                    holder.getTextView(R.id.live_subscribe).setText("已预约")
                    holder.getTextView(R.id.live_subscribe).setBackgroundResource(R.drawable.shape_unsubscribe)
                } else {
                    holder.getTextView(R.id.live_subscribe).setText("开播预约")
                    holder.getTextView(R.id.live_subscribe).setBackgroundResource(R.drawable.shape_subscribe)
                }
                // The owner of the preview cannot subscribe to it
                holder.getTextView(R.id.live_subscribe).setVisibility(if (AppUser.isLogin() && AppUser.getUser().id .toString()== preview.userId ) View.GONE else View.VISIBLE)
                holder.getTextView(R.id.live_subscribe).setOnClickListener(object : View.OnClickListener {
                    override  fun onClick(view: View) {
                        if (AppUser.isLogin()) {
                            // The action is chosen from the label set during binding, so the label
                            // and the invited flag must stay in step.
                            when (holder.getTextView(R.id.live_subscribe).text.toString()) {
                                "已预约" -> unSubscribe(position)
                                "开播预约" -> subscribe(position)
                            }
                        } else {
                            // A visitor who is not logged in is sent to login instead of booking.
                            LoginFragment.loginVisitor(activity)
                        }
                    }

                })
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // A tap on the row opens the preview detail for this entry's id.
                        PreviewFragment.open(context, preview.id)
                    }

                })
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun getItemLayout(viewType: Int): Int {
                return R.layout.item_live_recommend_preview
            }

        }
    }
    /**
     * Number of the last page requested; 0 means no page has been requested since the last
     * refresh.
     */
    private var pageNo: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_refreshable_recycler_view)
        recyclerView.recyclerView.adapter = adapter
        recyclerView.swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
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

    /**
     * Reloads from the first page each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * The list is cleared and redrawn empty before page 1 is fetched, and load-more is turned back
     * on in case a short page turned it off.
     */
    override fun refresh() {
        data.clear()
        pageNo = 0
        adapter.notifyDataSetChanged()
        recyclerView.setCanLoadMore(true)
        resetLoading()
        getNextPage()

    }

    override fun getNextPage() {
        // Raised before the request so that startLoading sees 1 for the first page.
        pageNo++
        request(RequestBuilder.get()
                .url("https://api.demo-live.example/liveBooking/liveBooking")
                .addParameter("pageNo", "" + pageNo.toString())
                .addParameter("pageSize", "20"), object : RequestListener() {

            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable) {
                // Rolls back the page count so the next load asks for the same page again.
                pageNo--
                finishLoading()
            }

            override fun onSuccess(result: Response) {
                finishLoading()
                if (result.isSuccess) {
                    val previews = result.convertDataToObject(PageData::class.java).convertData(PreviewListItem::class.java)
                    data.addAll(previews)
                    adapter.notifyDataSetChanged()
                    // A page of fewer than 20 ends paging; e.g. 45 entries arrive as 20, 20 and 5,
                    // and the third page turns load-more off.
                    if (previews.size < 20) {
                        recyclerView.setCanLoadMore(false)
                    }
                    // The list is still empty after adding, so no previews exist at all.
                    if (data.isEmpty()) {
                        loadingEmpty()
                    }
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    override fun startLoading() {
        // The pull-to-refresh spinner is shown only for the first page.
        if (pageNo == 1) {
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    override fun finishLoading() {
        // Called on both success and failure, so the loading indicators are always closed.
        recyclerView.complete()
    }

    /**
     * position is the adapter position captured when the row was bound, used to find the meeting
     * id.
     */
    fun subscribe(position: Int) {
        request(RequestBuilder.post()
                .url("https://api.demo-live.example/liveBooking/add ")
                .addParameter("meetingId", data[position].id)
                .addParameter("id", AppUser.getUser().id.toString()), object : RequestListener() {

            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                ToastUtil.show("预约失败")
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    ToastUtil.show("预约成功")
                    // The flag is changed locally rather than reloaded, and rebinding switches the
                    // label to the booked text.
                    data[position].invited = 1
                    adapter.notifyDataSetChanged()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * Sends the meeting id under the parameter name "meeting", unlike subscribe, which uses
     * "meetingId".
     */
    fun unSubscribe(position: Int) {
        request(RequestBuilder.post()
                .url("https://api.demo-live.example/liveBooking/delete")
                .addParameter("meeting", data[position].id)
                , object : RequestListener() {

            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                ToastUtil.show("取消预约失败")
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    ToastUtil.show("取消预约成功")
                    // Setting 0 makes the next bind show the booking button again.
                    data[position].invited = 0
                    adapter.notifyDataSetChanged()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }
}
