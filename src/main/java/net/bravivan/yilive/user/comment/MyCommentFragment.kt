/*
 * Shows the user's own product reviews as a paged, pull-to-refresh list and lets each one be
 * edited or deleted. refresh resets the page counter and list, then getNextPage fetches pages of
 * 20 and appends them to commentList, which the anonymous adapter reads directly. Each review row
 * builds one GoodsItem per reviewed product. Its action button opens MoreActionDialog, whose
 * Callback leads to the edit screen or to a confirm dialog and then deleteComment. A successful
 * delete reloads from page one and sends a broadcast.
 */
package net.bravivan.yilive.user.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.bravivan.library.base.BaseDialogFragment
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.PageData
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.dialog.TwoButtonDialog
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.goods.adapter.CommentAdapter
import net.bravivan.yilive.product.BigImageFragment
import net.bravivan.yilive.user.comment.entity.MyComment
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.view.FixedGridRecyclerView

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

class MyCommentFragment : BaseNotifyFragment(), PageLoadView {
    /**
     * Number of the last page requested, with 0 meaning none yet. getNextPage raises it before the
     * request and both failure paths lower it again, so a retry asks for the same page.
     */
    private var pageNo = 0
    /**
     * Order of the row whose action button was tapped last. The dialog callbacks read this field
     * when they run, not a value captured per row.
     */
    var orderId = ""
    private val recyclerView: RefreshableRecyclerView by lazy { findView(R.id.refreshable_recycler_view) as RefreshableRecyclerView }
    /**
     * Backing list for commentAdapter. Pages are appended to it, and only refresh clears it.
     */
    internal val commentList by lazy { ArrayList<MyComment>() }
    private val commentAdapter by lazy {
        object : EasyAdapter(activity) {
            override fun getItemCount(): Int = commentList.size

            override fun getItemLayout(viewType: Int): Int = R.layout.item_my_comment

            override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                commentList[position].let { comment ->
                    holder.getTextView(R.id.comment_time).text = CommentAdapter.getCommentTime(comment.addTime)
                    // update reopens CommitCommentFragment for this order. delete asks for
                    // confirmation first.
                    holder.getView(R.id.comment_action).setOnClickListener {
                        orderId = comment.orderId
                        MoreActionDialog.newInstance(object : MoreActionDialog.Callback {
                            override fun update() {
                                CommitCommentFragment.comment(activity!!, orderId)
                            }

                            override fun delete() {
                                val dialog = TwoButtonDialog.newInstance("确定删除评价", "取消", "确定")
                                dialog.operator = object : TwoButtonDialog.Operator {
                                    override fun clickNegativeButton() {
                                        deleteComment(orderId)
                                    }

                                    override fun clickPositiveButton() {
                                    }
                                }
                                dialog.show(fragmentManager, null)
                            }
                        }).show(fragmentManager, null)
                    }
                    // Rows are recycled, so the goods container is emptied before one GoodsItem
                    // view is added per evaluation. Without removeAllViews, a reused row would
                    // keep the previous review's products.
                    holder.getView(R.id.comment_goods).let {
                        (it as LinearLayout).removeAllViews()
                        comment.evaluations.forEach { evaluation ->
                            it.addView(GoodsItem(context, evaluation).view)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_refreshable_recycler_view)
        // Pull-to-refresh reloads from page one, and reaching the end loads the next page. Both go
        // through the PageLoadView methods below.
        recyclerView.swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.setOnLoadMoreListener { getNextPage() }
        recyclerView.recyclerView.adapter = commentAdapter
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows changes made elsewhere, such as an edited review after
        // returning from CommitCommentFragment.
        refresh()
    }

    override fun refresh() {
        // pageNo must be 0 before getNextPage so that the first request is page 1 and startLoading
        // shows the spinner. Load-more is re-enabled because a short last page turned it off.
        pageNo = 0
        commentList.clear()
        recyclerView.setCanLoadMore(true)
        recyclerView.clear()
        resetLoading()
        getNextPage()
    }

    override fun getNextPage() {
        pageNo++
        request(RequestBuilder.get().url("https://api.shop.example/evaluation/findMyEvaluation")
                .addParameter("pageNo", pageNo.toString())
                .addParameter("pageSize", 20.toString()),
                object : RequestListener() {
                    override fun onStart() {
                        startLoading()
                    }

                    override fun onFail(e: Throwable?) {
                        finishLoading()
                        pageNo--
                    }

                    // A page shorter than 20 ends loading more. With 45 reviews, pages return 20,
                    // 20 and 5, so the third page disables load-more. An empty list after
                    // appending shows the empty state. A result that isn't a success rolls pageNo
                    // back, as a network failure does.
                    override fun onSuccess(result: Response?) {
                        finishLoading()
                        if (result!!.isSuccess) {
                            val list = result
                                    .convertDataToObject(PageData::class.java)
                                    .convertData(MyComment::class.java)
                            commentList.addAll(list)
                            commentAdapter.notifyDataSetChanged()
                            if (list.size < 20) {
                                recyclerView.setCanLoadMore(false)
                            }
                            if (commentList.isEmpty()) {
                                loadingEmpty("您还没有评价过商品")
                            }
                        } else {
                            pageNo--
                        }
                    }
                })
    }

    /**
     * Only the first page sets the swipe spinner; later pages leave it alone. finishLoading calls
     * complete in every case.
     */
    override fun startLoading() {
        if (pageNo == 1) {
            recyclerView.swipeRefreshLayout.isRefreshing = true
        }
    }

    override fun finishLoading() {
        recyclerView.complete()
    }

    /**
     * The request is keyed by order id alone and uses the fragment's loading indicator.
     */
    internal fun deleteComment(orderId: String) {
        request(RequestBuilder.get().url("https://api.shop.example/evaluation/delEvaluationInfoByOrderId")
                .addParameter("orderId", orderId)
                , object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable?) {
                hideLoading()
                ToastUtil.show("发生未知错误，请重试！")
            }

            // On success the list reloads from page one and a "mine_del_evaluation" broadcast is
            // sent so that registered receivers can react. On a failed result the server's message
            // is shown.
            override fun onSuccess(result: Response?) {
                hideLoading()
                if (result!!.isSuccess) {
                    ToastUtil.show("删除成功")
                    refresh()
                    context!!.sendBroadcast(Intent("mine_del_evaluation"))
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * Builds and fills the view for one reviewed product at construction time; callers only take
     * view. The layout is inflated with no parent, so its root's XML layout params are not
     * applied.
     */
    class GoodsItem(context: Context, comment: MyComment.Comment) {
        val view: View by lazy { LayoutInflater.from(context).inflate(R.layout.item_my_comment_goods, null) }
        val contentTextView: TextView by lazy { view.findViewById(R.id.comment_content) as TextView }
        private val imageRecyclerView: FixedGridRecyclerView by lazy { view.findViewById(R.id.comment_images) as FixedGridRecyclerView }
        private val goodsImageView: ImageView by lazy { view.findViewById(R.id.goods_image) as ImageView }
        val nameTextView: TextView by lazy { view.findViewById(R.id.goods_name) as TextView }
        private val priceTextView: TextView by lazy { view.findViewById(R.id.goods_price_count) as TextView }
        val margin: Int by lazy { ScreenUtil.dip2px(context, 2f) }
        /**
         * Three image columns: screen width minus 40dp, split in three. On a 1080px screen where
         * 40dp is 120px, each image is (1080 - 120) / 3 = 320px square. imageLayoutParams adds a
         * 2dp margin on each side.
         */
        private val imageSize: Int by lazy {
            (ScreenUtil.getScreenWidth(context)
                    .minus(ScreenUtil.dip2px(context, 40f)).div(3f)).toInt()
        }
        val imageLayoutParams: ViewGroup.MarginLayoutParams by lazy {
            ViewGroup.MarginLayoutParams(imageSize, imageSize).apply {
                setMargins(margin, margin, margin, margin)
            }
        }
        private val imageAdapter by lazy {
            object : EasyAdapter(context) {
                override fun getItemCount(): Int {
                    // Needs a non-null imageArrayList and imageList; a null here throws.
                    return comment.imageArrayList?.imageList?.size!!
                }

                override fun getItemView(parent: ViewGroup?, viewType: Int): View {
                    return ImageView(context).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        layoutParams = imageLayoutParams
                    }
                }

                override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                    // adapterPosition is read at tap time, so the big-image viewer opens at the
                    // image's current index with the full list. The grid itself loads small-image
                    // URLs.
                    holder.itemView.setOnClickListener {
                        BigImageFragment.showImages(context, "", holder.adapterPosition, comment.imageArrayList?.imageList)
                    }
                    ImageLoadUtils.loadImage(context, Utils.getSmallImageUrl(comment.imageArrayList?.imageList!![position])
                            , holder.itemView as ImageView)
                }
            }
        }

        init {
            imageRecyclerView.adapter = imageAdapter
            // The grid is hidden when there are no images, so an empty grid takes no space.
            if (comment.imageArrayList?.imageList!!.isEmpty()) {
                imageRecyclerView.visibility = View.GONE
            } else {
                imageRecyclerView.visibility = View.VISIBLE
            }
            contentTextView.text = comment.evaluationContent
            ImageLoadUtils.loadImage(context, Utils.getSmallImageUrl(comment.commodityImage), goodsImageView)
            nameTextView.text = comment.commodityName
            // Shows the formatted price followed by ×count. Tapping the goods info block then
            // opens the product detail for commodityId.
            priceTextView.text = "${Utils.getRMBMoneyString(comment.commodityPrice)} ×${comment.commodityAmount}"
            (view.findViewById(R.id.goods_info) as LinearLayout).setOnClickListener { GoodsDetailFragment.showGoodsDetail(context, "", comment.commodityId) }
        }
    }

    /**
     * A full-width menu anchored at the bottom of the screen, with delete, edit and cancel
     * actions. Each action dismisses the dialog after calling the callback.
     */
    class MoreActionDialog : BaseDialogFragment(), View.OnClickListener {
        /**
         * Set only by newInstance and not stored in arguments. A dialog recreated by the system
         * therefore has a null callback, and its edit and delete buttons only dismiss.
         */
        var callback: Callback? = null

        companion object {
            fun newInstance(callback: Callback): MoreActionDialog {
                val dialog = MoreActionDialog()
                dialog.callback = callback
                return dialog
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_comment_more)
            findViews()
        }

        override fun getLayoutParams(): ViewGroup.LayoutParams {
            return ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        override fun findViews() {
            findView<View>(R.id.action_delete_comment).setOnClickListener(this)
            findView<View>(R.id.action_update_comment).setOnClickListener(this)
            findView<View>(R.id.action_cancel).setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.action_delete_comment -> {
                    callback?.delete()
                    dismiss()
                }
                R.id.action_update_comment -> {
                    callback?.update()
                    dismiss()
                }
                R.id.action_cancel -> {
                    dismiss()
                }
            }
        }

        override fun getGravity(): Int {
            return Gravity.BOTTOM
        }

        interface Callback {
            fun update()
            fun delete()
        }
    }
}
