/*
 * Shows the home sale screen as one two-column grid built from a mixed list: a header with banners
 * and previews, a live block, an optional "more live" row, a section title and pages of goods. A
 * refresh clears the list, fetches the home data, appends the header rows, then chains into the
 * first goods page. Load-more then fetches later pages of ten. The inner Adapter maps each entry's
 * type to a layout, which also serves as the view type and decides the span width. Goods alternate
 * between left and right layouts, counted from goodsStartPosition. VideoViewController sizes and
 * fills the live block.
 */
package net.bravivan.yilive.main.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.stx.xhb.xbanner.XBanner

import net.bravivan.library.base.BaseActivity
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.PageData
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.base.HolderGetter
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.live.PreviewFragment
import net.bravivan.yilive.main.home.entity.BannerInfo
import net.bravivan.yilive.main.home.entity.HomeEntity
import net.bravivan.yilive.main.home.entity.Live
import net.bravivan.yilive.main.home.entity.Lives
import net.bravivan.yilive.main.home.entity.MoreLive
import net.bravivan.yilive.main.home.entity.Preview
import net.bravivan.yilive.main.home.entity.SaleGoods
import net.bravivan.yilive.search.SearchResult
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.utils.ToastUtil

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

/**
 * Hosts the list and its paging state, and serves as a HolderGetter whose holder is the owning
 * BaseActivity.
 */
class SaleFragment : BaseNotifyFragment(), PageLoadView, HolderGetter<BaseActivity> {

    /**
     * Half the screen width, so a 1080-pixel screen gives 540. The banner is drawn twice this
     * wide, for a 2:1 ratio.
     */
    val bannerHeight: Int by lazy { ScreenUtil.getScreenWidth(activity) / 2 }
    /**
     * Width of one goods cell: half of the screen minus 8dp. At density 3 on a 1080 screen, (1080
     * - 24) / 2 = 528. The goods image is sized as a square of this.
     */
    val gridItemWidth: Int by lazy { ((ScreenUtil.getScreenWidth(activity) - ScreenUtil.dip2px(activity, 8f)) / 2f).toInt() }
    val switchActionBarDistance: Int by lazy { bannerHeight / 2 }
    /**
     * Starts at 0 and is reset to 0 by refresh. getNextPage increments it before requesting, so
     * the first goods request asks for page 1.
     */
    var pageNo: Int = 0
    /**
     * Index in content of the first goods item. The adapter compares parity against it to choose
     * the left or right layout. It stays -1 until a first page with goods arrives.
     */
    var goodsStartPosition = -1
    val actionBar: ActionBar by lazy { ActionBar(findView(R.id.action_bar), this) }
    val recyclerView: RefreshableRecyclerView by lazy { findView(R.id.sale_content) as RefreshableRecyclerView }
    /**
     * Heterogeneous rows in display order; the adapter picks layouts and binding by the runtime
     * type of each entry.
     */
    val content: MutableList<Any> by lazy { mutableListOf<Any>() }
    val adapter: Adapter by lazy { Adapter(activity!!) }

    public override fun getHolder(): BaseActivity {
        return baseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_main_sale)

        // With no item animator, rows are redrawn in place on each full notifyDataSetChanged.
        recyclerView.recyclerView.itemAnimator = null
        recyclerView.recyclerView.adapter = adapter

        val layoutManager = GridLayoutManager(activity, 2)
        // Goods cells take one of the two spans and every other row takes both, so header rows
        // stretch full width while goods sit two per row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getSpanSize(position)
            }
        }
        recyclerView.recyclerView.layoutManager = layoutManager

        recyclerView.swipeRefreshLayout.setOnRefreshListener { refresh() }
        recyclerView.setOnLoadMoreListener { getNextPage() }

        // Only distances inside the banner height change the action bar. With a 540 banner, values
        // below 270 clear the gray state and 270 to 539 set it; beyond the banner the last state
        // is kept.
        recyclerView.setOnScrollListener(object : RefreshableRecyclerView.OnScrollListener {
            override fun onScroll(distance: Int) {
                if (distance < bannerHeight) {
                    if (distance < switchActionBarDistance) {
                        actionBar.setGray(false)
                    } else {
                        actionBar.setGray(true)
                    }
                }
            }
        })

        refresh()
    }

    /**
     * Empties the list and notifies the adapter first, so no stale rows remain bound while the new
     * data loads. Paging and load-more are then reset before fetching again.
     */
    override fun refresh() {
        content.clear()
        adapter.notifyDataSetChanged()

        pageNo = 0
        recyclerView.clear()
        recyclerView.setCanLoadMore(true)
        resetLoading()

        getData()
    }

    /**
     * Loads the header data. The refresh indicator started here is not stopped on success, because
     * the chained getNextPage call stops it when the goods page arrives. It is stopped directly
     * only on failure or an unsuccessful response.
     */
    private fun getData() {
        request(RequestBuilder.get().url("https://api.liveshop.example/liveBooking/indexlive"), object : RequestListener() {
            override fun onStart() {
                startLoading()
            }

            override fun onFail(e: Throwable?) {
                finishLoading()
            }

            override fun onSuccess(result: Response?) {
                if (null == result) {
                    throw NullPointerException()
                }
                if (result.isSuccess) {
                    val homeEntity = result.convertDataToObject(HomeEntity::class.java)
                    // The header entry records whether any live meetings exist, alongside the
                    // banner and preview lists.
                    content.add(HomeEntity.HeaderData(homeEntity.bannerShow, homeEntity.advance, !homeEntity.meetingInfo.isEmpty()))
                    content.add(Lives(homeEntity.meetingInfo))
                    // The "more live" row is added only when six or more meetings came back,
                    // matching the six slots VideoViewController fills.
                    if (homeEntity.meetingInfo.size >= 6) {
                        content.add(MoreLive())
                    }
                    adapter.notifyDataSetChanged()
                    // Chains into the goods list, which moves pageNo from 0 to 1.
                    getNextPage()
                } else {
                    finishLoading()
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * Builds one row for the preview flipper. Estate 0 and 1 pick different type icons; any other
     * value leaves the layout's default image. Tapping the row opens the preview by its id.
     */
    fun getPreviewText(preview: Preview): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_preview_text, null)
        val typeImageView = view.findViewById(R.id.live_type) as ImageView
        val nameTextView = view.findViewById(R.id.live_name) as TextView
        nameTextView.text = preview.name
        when (preview.estate) {
            0 -> typeImageView.setImageResource(R.mipmap.main_sale_live_type_sale)
            1 -> typeImageView.setImageResource(R.mipmap.main_sale_live_type_teach)
        }

        view.setOnClickListener{
            PreviewFragment.open(activity, preview.id)
        }
        return view
    }

    /**
     * Requests one goods page of 10. pageNo is advanced before the call, so a failed page is not
     * retried with the same number. Failure, an unsuccessful response, or a page shorter than 10
     * turns off load-more.
     */
    override fun getNextPage() {
        pageNo++
        request(RequestBuilder.post().url("https://api.liveshop.example/commodity/findPublicCommodityInfo").addParameter("pageNo", pageNo.toString()).addParameter("pageSize", 10.toString()), object : RequestListener() {

            override fun onStart() {
            }

            override fun onFail(e: Throwable?) {
                finishLoading()
                recyclerView.setCanLoadMore(false)
            }

            override fun onSuccess(result: Response?) {
                finishLoading()
                val isSuccess = result?.isSuccess ?: throw NullPointerException()
                if (isSuccess) {
                    val page = result.convertDataToObject(PageData::class.java)
                    val lists = page.convertData(SearchResult::class.java)
                    // The section title is inserted only once, before the first non-empty page.
                    // goodsStartPosition is then the index the first goods item will take; after
                    // header, lives, more and title that index is 4.
                    if (pageNo == 1 && !lists.isEmpty()) {
                        content.add(SaleGoods())
                        goodsStartPosition = this@SaleFragment.content.size
                    }
                    content.addAll(lists)
                    adapter.notifyDataSetChanged()
                    if (lists.size < 10) {
                        recyclerView.setCanLoadMore(false)
                    }
                } else {
                    recyclerView.setCanLoadMore(false)
                }
            }
        })
    }

    override fun startLoading() {
        recyclerView.swipeRefreshLayout.isRefreshing = true
    }

    override fun finishLoading() {
        recyclerView.complete()
    }

    /**
     * Visitors are sent to login instead of adding. Otherwise the goods' minimum batch number is
     * sent as the quantity, together with its meeting id.
     */
    private fun addCart(view: View, commodity: SearchResult) {
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(activity)
        } else {
            request(RequestBuilder.post().url("https://api.liveshop.example/collection/addShopCart").addParameter("spuId", commodity.id).addParameter("number", commodity.minBatchNumber.toString()).addParameter("meetingId", commodity.meetingId), object : RequestListener() {

                override fun onStart() {
                    showLoading()
                }

                override fun onFail(e: Throwable) {
                    hideLoading()
                    ToastUtil.show("发生未知错误，请重试！")
                }

                override fun onSuccess(result: Response) {
                    hideLoading()
                    if (result.isSuccess) {
                        ToastUtil.show("成功加入购物车")
                        // On success, the tapped view's screen coordinates and the goods image are
                        // broadcast under the cart action for any registered receiver.
                        val location = intArrayOf(0, 0)
                        view.getLocationOnScreen(location)
                        val intent = Intent("net.bravivan.yilive.action_cart_add_cart")
                        intent.putExtra("location", location)
                        intent.putExtra("image", commodity.image)
                        activity!!.sendBroadcast(intent)
                    } else {
                        ToastUtil.show(result.message)
                    }
                }
            })
        }
    }

    /**
     * Requires login like addCart. It fetches the banner's details by id and hands them to
     * BannerInfo.onClick with this fragment. Failures and unsuccessful responses only hide the
     * loading view.
     */
    private fun getBannerInfo(id: String) {
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(activity)
        } else {
            request(RequestBuilder.get().url("https://api.liveshop.example/banner/info").addParameter("id", id), object : RequestListener() {

                override fun onStart() {
                    showLoading()
                }

                override fun onFail(e: Throwable?) {
                    hideLoading()
                }

                override fun onSuccess(result: Response?) {
                    hideLoading()
                    if (null == result) {
                        throw NullPointerException()
                    }
                    if (result.isSuccess) {
                        val bannerInfo = result.convertDataToObject(BannerInfo::class.java)
                        bannerInfo.onClick(this@SaleFragment)
                    }
                }
            })
        }
    }

    inner class Adapter(context: Context) : EasyAdapter(context) {

        override fun getItemCount(): Int {
            return content.size
        }

        /**
         * The layout resource id doubles as the view type, which getItemLayout returns unchanged.
         */
        override fun getItemViewType(position: Int): Int {
            val data = content[position]
            when (data) {
                is HomeEntity.HeaderData -> return R.layout.item_banner
                is Lives -> return R.layout.item_lives
                is MoreLive -> return R.layout.item_live_more
                is SaleGoods -> return R.layout.item_title
                is SearchResult -> {
                    // Goods alternate between left and right column layouts, counted from the first goods item
                    if (position % 2 == goodsStartPosition % 2) {
                        return R.layout.item_sale_goods_left
                    } else {
                        return R.layout.item_sale_goods_right
                    }
                }
            }
            // An entry of any other type gets view type 0.
            return 0
        }

        /**
         * Decides the width from the view type, so only the two goods layouts share a row.
         */
        fun getSpanSize(position: Int): Int {
            when (getItemViewType(position)) {
                R.layout.item_sale_goods_left, R.layout.item_sale_goods_right -> return 1
                else -> return 2
            }
        }

        override fun getItemLayout(viewType: Int): Int {
            return viewType
        }

        override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
            val data = content[position]
            if (data is HomeEntity.HeaderData) {

                // The banner is 2 × bannerHeight wide, which is the screen width rounded down to
                // an even number.
                val bannerParams = RelativeLayout.LayoutParams(bannerHeight * 2, bannerHeight)
                val banner = holder?.getView(R.id.sale_banner) as XBanner
                banner!!.layoutParams = bannerParams
                // An empty banner list hides the banner rather than binding an empty carousel.
                if (data.bannerShow.isEmpty()) {
                    banner.visibility = View.GONE
                } else {
                    banner.visibility = View.VISIBLE
                    banner.setData(data.bannerShow, null)
                    banner.setmAdapter { banner, view, position ->
                        val imagePath = data.bannerShow[position].bannerImage
                        val imageView = view as ImageView
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        ImageLoadUtils.loadBannerImage(activity, Utils.getBigImageUrl(imagePath), imageView)
                    }
                    // A banner tap goes through getBannerInfo, so it needs login and a network
                    // round trip before anything opens.
                    banner.setOnItemClickListener { banner, position -> getBannerInfo(data.bannerShow[position].id) }
                }

                // Without previews the whole preview area is hidden; otherwise tapping it opens
                // the combined preview-and-live screen.
                if (data.advance.isEmpty()) {
                    holder.getView(R.id.sale_preview)?.visibility = View.GONE
                } else {
                    holder.getView(R.id.sale_preview)?.visibility = View.VISIBLE
                    holder.getView(R.id.sale_preview)?.setOnClickListener { JumpUtil.jump(activity, PreviewAndLiveFragment::class.java.name, "") }
                    val viewFlipper = holder.getView(R.id.sale_preview_text) as ViewFlipper
                    // Holders are reused, so the flipper is emptied before refilling; otherwise
                    // rebinding would stack duplicate preview rows.
                    viewFlipper.removeAllViews()
                    for (each in data.advance) {
                        viewFlipper.addView(getPreviewText(each))
                    }
                }
            } else if (data is Lives) {
                // A new controller is made on each bind. It resizes the live block, then fills its
                // slots from the meeting list.
                VideoViewController(holder?.itemView ?: throw NullPointerException()).initData(data.meetingInfo)
            } else if (data is MoreLive) {
                holder?.itemView?.setOnClickListener { PreviewAndLiveFragment.openMoreLive(context) }
            } else if (data is SearchResult) {
                holder?.getImageView(R.id.goods_image)?.layoutParams = RelativeLayout.LayoutParams(gridItemWidth, gridItemWidth)
                holder?.getTextView(R.id.goods_price)?.text = Utils.getRMBMoneyString(data.minPrice)
                ImageLoadUtils.loadImage(context, Utils.getMiddleImageUrl(data.image), holder?.getImageView(R.id.goods_image))
                val name = holder?.getTextView(R.id.goods_name)
                GoodsDetailFragment.setNameLivingLabel(name, 14, data.isOnlineLive, data.name)
                holder?.getTextView(R.id.goods_area)?.text = data.circleCity
                // The add-to-cart button is hidden for goods the current user owns.
                holder?.getView(R.id.goods_add_cart)?.visibility = if (data.isOwner) View.GONE else View.VISIBLE
                holder?.getView(R.id.goods_add_cart)?.setOnClickListener { addCart(it, data) }

                holder?.itemView?.setOnClickListener { GoodsDetailFragment.showGoodsDetail(context, "", data.id) }
            }
        }
    }

    /**
     * Sizes and fills the live block under an existing item view. Its sizes come from the screen
     * width and 1dp in pixels.
     */
    class VideoViewController(val rootView: View) {
        val screenWidth: Int by lazy { ScreenUtil.getScreenWidth(rootView.context) }
        val dp1: Int by lazy { ScreenUtil.dip2px(rootView.context, 1f) }
        /**
         * Height of the first part is three quarters of the screen width plus 20dp. At 1080 wide
         * and 3px per dp that gives 810 + 60 = 870.
         */
        val video1Height: Int by lazy { ((screenWidth / 4f * 3f) + dp1 * 20).toInt() }
        /**
         * Side of a square tile, a third of the width after 24dp of gaps. At 1080 and 3px per dp,
         * (1080 - 72) / 3 = 336.
         */
        val video2ItemHeight: Int by lazy { ((screenWidth - dp1 * 24) / 3f).toInt() }
        /**
         * Two tile rows plus 22dp of spacing; with the numbers above, 672 + 66 = 738.
         */
        val video2Height: Int by lazy { (video2ItemHeight * 2 + dp1 * 22) }

        /**
         * Layout params are applied as soon as the controller is built, before initData runs.
         */
        init {
            rootView.findViewById<View>(R.id.videos_part_1).layoutParams = LinearLayout.LayoutParams(screenWidth, video1Height)

            val part2LayoutParams = LinearLayout.LayoutParams(screenWidth, video2Height)
            part2LayoutParams.topMargin = dp1 * 10
            rootView.findViewById<View>(R.id.videos_part_2).layoutParams = part2LayoutParams

            rootView.findViewById<View>(R.id.videos_3).layoutParams = LinearLayout.LayoutParams(video2ItemHeight, video2ItemHeight)
        }

        /**
         * Each slot is filled only when the list reaches that index, and views for shorter lists
         * are left as they were.
         */
        fun initData(lives: List<Live>) {
            // The first two slots show only a name, with no cover or state icon set here.
            if (lives.isNotEmpty()) {
                (rootView.findViewById(R.id.videos_1_name) as TextView).text = lives[0].name
            }
            if (lives.size > 1) {
                val live1 = lives[1]
                (rootView.findViewById(R.id.videos_2_name) as TextView).text = live1.name
            }
            // Slots three through six each load a cover image, a state icon and a name. Status 1
            // selects the ongoing icon and any other status selects the ended icon.
            if (lives.size > 2) {
                val live2 = lives[2]
                ImageLoadUtils.loadImage(rootView.context, Utils.getMiddleImageUrl(live2.background), rootView.findViewById(R.id.videos_3_cover) as ImageView)
                (rootView.findViewById(R.id.videos_3_state) as ImageView).setImageResource(if (live2.status == 1) R.mipmap.main_sale_live_state_ing_point else R.mipmap.main_sale_live_state_over_point)
                (rootView.findViewById(R.id.videos_3_name) as TextView).text = live2.name
            }

            // The fourth slot follows the same cover, state and name pattern.
            if (lives.size > 3) {
                val live3 = lives[3]
                ImageLoadUtils.loadImage(rootView.context, Utils.getMiddleImageUrl(live3.background), rootView.findViewById(R.id.videos_4_cover) as ImageView)
                (rootView.findViewById(R.id.videos_4_state) as ImageView).setImageResource(if (live3.status == 1) R.mipmap.main_sale_live_state_ing_point else R.mipmap.main_sale_live_state_over_point)
                (rootView.findViewById(R.id.videos_4_name) as TextView).text = live3.name
            }

            // The fifth slot, filled only when at least five meetings came back.
            if (lives.size > 4) {
                val live4 = lives[4]
                ImageLoadUtils.loadImage(rootView.context, Utils.getMiddleImageUrl(live4.background), rootView.findViewById(R.id.videos_5_cover) as ImageView)
                (rootView.findViewById(R.id.videos_5_state) as ImageView).setImageResource(if (live4.status == 1) R.mipmap.main_sale_live_state_ing_point else R.mipmap.main_sale_live_state_over_point)
                (rootView.findViewById(R.id.videos_5_name) as TextView).text = live4.name
            }

            // The sixth and last slot, filled from index 5. Any meetings beyond the sixth are not
            // shown in this block.
            if (lives.size > 5) {
                val live5 = lives[5]
                ImageLoadUtils.loadImage(rootView.context, Utils.getMiddleImageUrl(live5.background), rootView.findViewById(R.id.videos_6_cover) as ImageView)
                (rootView.findViewById(R.id.videos_6_state) as ImageView).setImageResource(if (live5.status == 1) R.mipmap.main_sale_live_state_ing_point else R.mipmap.main_sale_live_state_over_point)
                (rootView.findViewById(R.id.videos_6_name) as TextView).text = live5.name
            }
        }
    }
}
