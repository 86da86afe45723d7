/*
 * Shows a shop circle's home page: a collapsing header with the circle's cover, avatar, fans and
 * follow button, above a six-column grid that mixes one live entry, recommended commodities and a
 * paged list of goods. onResume calls refresh, which fetches the first goods page; that page is
 * handed to initialData, which loads the circle itself and rebuilds the shared content list that
 * ContentAdapter renders, while later pages are appended directly. Several fields (circle,
 * content, goodsStartPosition, recommendStartPosition, liveId, liveStatus, isMine) are written by
 * request callbacks or by row binding and read by the adapter and the click listeners. The
 * fragment also handles following and unfollowing, live password entry, and a paid enrollment flow
 * that logs into the payment host in onCreate, drives a hidden WebView and polls the payment state
 * after the external app returns.
 */
package net.bravivan.yilive.circle

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Locale
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.PageData
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.library.view.RefreshableRecyclerView
import net.bravivan.yilive.R
import net.bravivan.yilive.WebViewFragment
import net.bravivan.yilive.BravivanApp
import net.bravivan.yilive.base.HolderGetter
import net.bravivan.yilive.base.PageLoadView
import net.bravivan.yilive.chat.ChatFragment
import net.bravivan.yilive.circle.dialog.CirclePhoneDialog
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.circle.search.CircleSearchFragment
import net.bravivan.yilive.circle.view.CollapsingHeaderView
import net.bravivan.yilive.dialog.ChooseLocationDialog
import net.bravivan.yilive.dialog.InputDialog
import net.bravivan.yilive.dialog.OneButtonDialog
import net.bravivan.yilive.dialog.TwoButtonDialog
import net.bravivan.yilive.goods.CommodityScreenFragment
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.goods.circle.entity.RecomendCommodity
import net.bravivan.yilive.goods.entity.CommoditySaleType
import net.bravivan.yilive.live.LivePwdDialog
import net.bravivan.yilive.live.VideoFragment
import net.bravivan.yilive.main.circle.entity.CircleEntity
import net.bravivan.yilive.main.circle.entity.CommodityEmpty
import net.bravivan.yilive.main.circle.entity.CommodityHeader
import net.bravivan.yilive.main.circle.entity.NoCircle
import net.bravivan.yilive.main.circle.entity.RecommodHeader
import net.bravivan.yilive.main.home.MoreLiveFragment
import net.bravivan.yilive.main.home.entity.Live
import net.bravivan.yilive.main.home.entity.MoreLive
import net.bravivan.yilive.money.entity.QDZRequestListener
import net.bravivan.yilive.search.SearchResult
import net.bravivan.yilive.share.ShareDialog
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.utils.Thumbnail
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.view.VerticalArrangeView
import org.json.JSONException
import org.json.JSONObject
import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

/**
 * Implements PageLoadView through refresh, getNextPage, startLoading and finishLoading, and
 * HolderGetter through getHolder. onClick serves every header view that registerViews wires up.
 */
class CircleInfoFragment : BaseNotifyFragment(), View.OnClickListener, PageLoadView, HolderGetter<BaseNotifyFragment> {

    /**
     * Lazy, so findView runs only after setContentView in onCreate; every lazy view below relies
     * on the same order. The wrapper owns pull-to-refresh and load-more, and initViews gives its
     * inner recyclerView the adapter and the grid manager.
     */
    val recycler: RefreshableRecyclerView by lazy {
        findView(R.id.fragment_circle_refresh) as RefreshableRecyclerView
    }

    /**
     * Read from the "circleId" argument in initial and sent with the circle, goods, follow and
     * search requests. When it equals CircleInfo.getCircleId(), the page hides the ask entry and
     * the follow view.
     */
    var circleId = ""
    /**
     * Set to the id of a Live row each time one is bound, so the last row bound wins.
     * LiveGoodItemClickListener reads it, and so does checkPayH5State when it opens the video
     * after payment.
     */
    var liveId = ""
    /**
     * Goods page counter. refresh resets it to 0 and getNextPage increments it before each
     * request, so the first request sends pageNo 1.
     */
    var pageNo = 0
    private val cirIcon: ImageView by lazy { findView(R.id.fragment_circle_iv_icon) as ImageView }
    private val cirBg: ImageView by lazy { findView(R.id.collapsing_top_image) as ImageView }
    private val cirTitle: TextView by lazy { findView(R.id.fragment_circle_tv_name) as TextView }
    private val cirFs: TextView by lazy { findView(R.id.fragment_circle_fs_sub) as TextView }
    private val cirGz: TextView by lazy { findView(R.id.fragment_circle_gz_sub) as TextView }
    private val circleAddress: TextView by lazy { findView(R.id.tv_circle_address) as TextView }
    private val circlePhone: TextView by lazy { findView(R.id.tv_circle_phone) as TextView }

    private val circleHelp: VerticalArrangeView by lazy { findView(R.id.fragment_va_circle_help) as VerticalArrangeView }
    private val circleAppBar: AppBarLayout by lazy {
        findView(R.id.appbar) as AppBarLayout
    }
    private val toolbar: CollapsingToolbarLayout by lazy { findView(R.id.collapsing_toolbar) as CollapsingToolbarLayout }
    private val toolbars: Toolbar by lazy { findView(R.id.toolbar) as Toolbar }
    private val collapsingHeader: CollapsingHeaderView by lazy {
        findView(R.id.fragment_collapse_header) as CollapsingHeaderView
    }

    private val circleSearch: View by lazy { findView(R.id.layout_search) }
    private val circleTitle: View by lazy { findView(R.id.layout_title) }
    private val circleMore: View by lazy { findView(R.id.container_navigation_bar_more) }

    /**
     * Square size of a goods image in the two-column grid. Example: on a 1080 px wide screen where
     * 8 dp is 24 px, this gives (1080 - 24) / 2 = 528 px.
     */
    val gridItemWidth: Int by lazy { ((ScreenUtil.getScreenWidth(activity) - ScreenUtil.dip2px(activity, 8f)) / 2f).toInt() }

    /**
     * Height of each recommended commodity image: a third of the width that remains after 40 dp.
     * With a 1080 px screen and 40 dp = 120 px, that is (1080 - 120) / 3 = 320 px. The margins
     * built from commodityItemPadding share those 40 dp across the three columns.
     */
    val commodityItemWidth: Int by lazy { ((ScreenUtil.getScreenWidth(activity) - ScreenUtil.dip2px(activity, 40f)) / 3f).toInt() }
    val commodityItemPadding: Int by lazy { ScreenUtil.dip2px(activity, 10f) }

    var circle: Circle? = null
    /**
     * The single list behind ContentAdapter. Entries are marker objects or entities, and
     * getItemViewType picks the layout from each entry's class. initialData and the later-page
     * branch of getNextPage call notifyDataSetChanged after they change it.
     */
    val content: MutableList<Any> by lazy { ArrayList<Any>() }
    val adapter: ContentAdapter by lazy { ContentAdapter(activity!!) }
    /**
     * Six spans, so a row can hold one, two or three items; see ContentAdapter.getSpanSize.
     */
    val layoutManager: GridLayoutManager by lazy {
        GridLayoutManager(activity, 6)
    }
    /**
     * Index of the first SearchResult in content, set by initialData. The adapter compares its
     * parity with each goods position to choose the left or right layout. It is -1 before any data
     * arrives.
     */
    var goodsStartPosition = -1
    /**
     * Index of the RecommodHeader in content. The first recommended commodity sits one past it,
     * and the margin rule in onBindViewHolder depends on that.
     */
    var recommendStartPosition = 0
    /**
     * Set by initialData when the circle has neither live entries nor recommended commodities.
     * While it is true, getNextPage calls unlockAppBarOpen after each successful page. A first
     * page that contains goods sets it back to false.
     */
    var lock = false
    var liveStatus = 0
    /**
     * Whether the user follows the circle. initialData takes it from circle.joined, and star and
     * unStar change it only after the server reports success. switchStar reads it to choose
     * between asking for confirmation and following at once.
     */
    private var follow = false
    /**
     * True while the last bound Live belongs to the logged-in user, meaning the user id matches
     * item.userId. It decides whether a click opens LiveRoomFragment or the video player.
     */
    var isMine = false
    var liveName = ""
    /**
     * Order matters here. initial reads the arguments and starts the payment-host login before any
     * view exists. setContentView must run before initViews, because every lazy view is looked up
     * in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideNavigationBar()
        initial()
        setContentView(R.layout.fragment_circle_info)
        initViews()
    }


    /**
     * Reloads the whole page on every resume, so the page shows fresh circle and goods data after
     * returning from another screen. This call also performs the very first load.
     */
    override fun onResume() {
        super.onResume()
        refresh()

    }

    /**
     * With no arguments, the page falls back to the current user's own circle id. loginZFSys
     * starts here so its saved cookie can already exist when payWXH5 sends it.
     */
    private fun initial() {
        circleId = if (arguments != null) arguments!!.getString("circleId") else CircleInfo.getCircleId().toString()
        loginZFSys()
    }

    override fun initViews() {
        // With the item animator removed, notifyDataSetChanged redraws rows without change
        // animations.
        recycler.recyclerView.itemAnimator = null
        recycler.recyclerView.adapter = adapter
        // Hands span decisions to the adapter, so each row type sets its own width within the
        // six-span grid.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getSpanSize(position)
            }
        }
        recycler.recyclerView.layoutManager = layoutManager
        recycler.setEnabled()
        recycler.setOnLoadMoreListener(object : RefreshableRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                getNextPage()
            }
        })
        registerViews()
        // On the user's own circle, the ask entry is removed from the header.
        if (circleId == CircleInfo.getCircleId().toString()) {
            val view = findView(R.id.fragment_va_circle_ask) as VerticalArrangeView
            view.visibility = View.GONE
        }
        // An offset of 0 means the app bar is fully expanded, so the search box shows and the
        // title hides. Any other offset, for example -40 after a short scroll, swaps the two.
        circleAppBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout, i: Int) {
                if (i == 0) {
                    circleSearch.visibility = View.VISIBLE
                    circleTitle.visibility = View.GONE
                } else {
                    circleSearch.visibility = View.GONE
                    circleTitle.visibility = View.VISIBLE
                }
            }
        })
        // Sets the app bar to the expanded dimension in code, overriding the height given in the
        // layout.
        circleAppBar.layoutParams.height = resources.getDimension(R.dimen.toolbar_expand_height).toInt()
    }

    /**
     * The fragment is the one click listener for every header view, and onClick switches on the
     * view id. The search box and the search icon lead to the same search screen.
     */
    override fun registerViews() {
        (findView(R.id.fragment_va_circle_type) as VerticalArrangeView).setOnClickListener(this)
        (findView(R.id.fragment_va_circle_ask) as VerticalArrangeView).setOnClickListener(this)
        (findView(R.id.fragment_va_circle_contact) as VerticalArrangeView).setOnClickListener(this)
        (findView(R.id.fragment_va_circle_message) as VerticalArrangeView).setOnClickListener(this)
        circleHelp.setOnClickListener(this)
        (findView(R.id.circle_address_layout) as LinearLayout).setOnClickListener(this)
        (findView(R.id.circle_phone_layout) as LinearLayout).setOnClickListener(this)
        findView<View>(R.id.layout_search).setOnClickListener(this)
        findView<View>(R.id.fragment_circle_iv_search).setOnClickListener(this)
        findView<View>(R.id.container_navigation_bar_back).setOnClickListener(this)
        cirGz.setOnClickListener(this)
        circleMore.setOnClickListener(this)

    }

    /**
     * Second stage of the first load. It receives the first goods page, fetches the circle with
     * its live and recommendation data, then rebuilds content in a fixed order: CommodityEmpty
     * when there are no goods; MoreLive plus only the first meeting; RecommodHeader plus the
     * recommendations; CommodityHeader when goods exist; then the goods. Example: 2 meetings, 3
     * recommendations and 20 goods give [MoreLive, Live, RecommodHeader, 3 items, CommodityHeader,
     * 20 goods], with recommendStartPosition 2 and goodsStartPosition 7.
     */
    private fun initialData(resultList: List<SearchResult>) {
        request(RequestBuilder.get()
                .url("https://api.shopcircle.example/liveBooking/indexlivecircle")
                .addParameter("circleId", circleId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    // Clearing on success makes the rebuild start from an empty list, whatever was
                    // added to it since refresh.
                    content.clear()
                    val entity = result.convertDataToObject(CircleEntity::class.java) as CircleEntity
                    circle = entity.circlueUserResult
                    // When storeOnOff is false, initialCircle never fills the header. The
                    // container's navigation bar is shown instead, and a single NoCircle row is
                    // rendered.
                    if (circle!!.storeOnOff) {
                        if (circle!!.openStatistics) {
                            circleHelp.visibility = View.VISIBLE
                        }
                        initialCircle()
                        if (resultList.isEmpty()) {
                            content.add(CommodityEmpty())
                        }
                        // Only the first meeting is listed. The MoreLive row before it opens
                        // MoreLiveFragment for the others.
                        if (entity.meetingInfo.isNotEmpty()) {
                            content.add(MoreLive())
                            content.add(entity.meetingInfo[0])
                        }
                        if (entity.commodityInfo.isNotEmpty()) {
                            recommendStartPosition = content.size
                            content.add(RecommodHeader())
                            content.addAll(entity.commodityInfo)
                        }
                        if (resultList.isNotEmpty() ) {
                            content.add(CommodityHeader())
                        }
                        // Set even when there are no goods. Later pages appended by getNextPage
                        // then start at this index, which keeps the left/right alternation
                        // aligned.
                        goodsStartPosition = content.size
                        content.addAll(resultList)
                        adapter.notifyDataSetChanged()
                        follow = circle!!.joined
                        // With no lives and no recommendations, lock is set so the toolbar also
                        // keeps the expanded height on later pages.
                        if (entity.commodityInfo.isEmpty() && entity.meetingInfo.isEmpty()) {
                            lock = true
                            unlockAppBarOpen()
                        }
                    } else {
                        getContainerActivity().showNavigationBar()
                        getContainerActivity().navigationBarTitle.text = "店铺主页"
                        content.add(NoCircle())
                        adapter.notifyDataSetChanged()
                    }

                } else {
                    // An unsuccessful circle response hides the header through loadFailed and
                    // shows the server's message.
                    loadFailed()
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * Fills the collapsing header from circle, which must already be set. Empty cover or head
     * strings fall back to bundled images. The follow view is hidden on the user's own circle;
     * otherwise its text and background reflect circle.joined, the same value initialData copies
     * into follow.
     */
    private fun initialCircle() {
        circleAppBar.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(circle!!.coverImg)) {
            ImageLoadUtils.loadBannerImage(activity, circle!!.coverImg, cirBg)
        } else {
            ImageLoadUtils.loadImage(activity, R.mipmap.icon_circle_index_banner, cirBg)
        }
        if (TextUtils.isEmpty(circle!!.head)) {
            ImageLoadUtils.loadImage(activity, R.mipmap.icon_default_head_v3, cirIcon)
        } else {
            ImageLoadUtils.loadImage(activity, Utils.getSmallImageUrl(circle!!.head), cirIcon)
        }
        cirTitle.text = circle!!.name
        cirFs.text = "粉丝 ${circle!!.fans}"

        if (circleId == CircleInfo.getCircleId().toString()) {
            cirGz.visibility = View.GONE
        } else {
            cirGz.visibility = View.VISIBLE
            if (circle!!.joined) {
                cirGz.text = "已关注"
                cirGz.setBackgroundResource(R.drawable.circle_shape_unstar)
            } else {
                cirGz.text = "关注"
                cirGz.setBackgroundResource(R.drawable.circle_shape_star)
            }
        }
    }


    /**
     * Binds the CommodityEmpty row, which has its own back, search, share and ask controls, and
     * also fills the header's address and phone views. holder is nullable and every lookup is
     * null-checked, so missing views are skipped. circle must already be loaded, because it is
     * dereferenced with !!.
     */
    private fun initialCircleNone(holder:EasyViewHolder?){
        circleAddress.text = "${circle!!.province}${circle!!.city}${circle!!.streetaddress}"
        circlePhone.text = circle!!.phone
        holder?.getTextView(R.id.tv_circle_desc)?.text = circle!!.description
        holder?.getImageView(R.id.container_navigation_bar_back)?.setOnClickListener {
            activity!!.finish()
        }
        holder?.getView(R.id.layout_search)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id", circleId)
            JumpUtil.jump(activity, CircleSearchFragment::class.java.name, "店铺搜索", bundle)
        }
        holder?.getImageView(R.id.container_navigation_bar_more)?.setOnClickListener {
            ShareDialog.shareCircle(fragmentManager, GsonUtil.newGson().toJson(circle), circle?.name, "${circle?.id}")
        }
        holder?.getView(R.id.circle_ask_layout)?.setOnClickListener {
            if (AppUser.isLogin()) {
                ChatFragment.intialChat(activity as Activity, circle?.chatId,
                        circle?.nickName, circle?.head)
            } else {
                LoginFragment.loginVisitor(activity)
            }
        }

    }

    /**
     * Every branch receives the same Bundle with the circle id under "id", though only the detail
     * and search jumps use it. The branches that read circle with !! expect initialData to have
     * succeeded first.
     */
    override fun onClick(v: View?) {
        val bundle = Bundle()
        bundle.putString("id", circleId)
        when (v!!.id) {
            R.id.fragment_va_circle_type -> {
                CommodityScreenFragment.previewType(context, circleId, CommoditySaleType.COMMODITY_RETAIL)
            }
            R.id.fragment_va_circle_ask -> {
                if (AppUser.isLogin()) {
                    ChatFragment.intialChat(activity as Activity, circle?.chatId,
                            circle?.nickName, circle?.head)
                } else {
                    LoginFragment.loginVisitor(activity)
                }
            }

            R.id.fragment_va_circle_contact -> {
                // The call dialog opens only when the circle has a phone number; with an empty
                // number the click does nothing.
                if (!TextUtils.isEmpty(circle!!.phone)) {
                    CirclePhoneDialog.newInstance(CirclePhoneDialog.MOBILE_CALL, circle!!.phone).show(fragmentManager, null)
                }
            }
            R.id.fragment_va_circle_message -> {
                JumpUtil.jump(activity, CircleInfoDetailFragment::class.java.name, "店铺信息", bundle)
            }
            R.id.fragment_circle_iv_search, R.id.layout_search -> {
                JumpUtil.jump(activity, CircleSearchFragment::class.java.name, "店铺搜索", bundle)
            }
            R.id.fragment_circle_gz_sub -> {
                switchStar(cirGz)
            }
            R.id.fragment_va_circle_help -> {
                // The current time in the query string gives each opening a distinct URL. The
                // circle name is URI-encoded so that spaces or CJK characters survive as a
                // parameter value.
                WebViewFragment.openUrl(activity, "帮扶数据", String.format("http://m.shopcircle.example/component/produceShop/circle_data.html?_%s&id=%s&name=%s&comeFrom=android", System.currentTimeMillis(), circleId, Uri.encode(circle!!.name)), false)

            }
            R.id.circle_address_layout -> {
                // lat and lng must both be present, because each is dereferenced with !!.
                ChooseLocationDialog.newInstance(circle?.lat!!, circle?.lng!!, circle?.streetaddress).show(fragmentManager, null)
            }
            R.id.circle_phone_layout -> {
                if (!TextUtils.isEmpty(circle!!.phone)) {
                    CirclePhoneDialog.newInstance(CirclePhoneDialog.MOBILE_CALL, circle!!.phone).show(fragmentManager, null)
                }
            }
            R.id.container_navigation_bar_more -> {
                ShareDialog.shareCircle(fragmentManager, GsonUtil.newGson().toJson(circle), circle?.name, "${circle?.id}")
            }
            R.id.container_navigation_bar_back -> {
                activity!!.finish()
            }
        }
    }

    /**
     * Following needs no confirmation and calls star directly. Unfollowing first shows a
     * two-button dialog: only clickNegativeButton leads to unStar, and clickPositiveButton closes
     * the dialog without doing anything.
     */
    private fun switchStar(view: TextView) {
        if (follow) {
            var dialog = TwoButtonDialog.newInstance("是否退出或者取消关注该店铺 ?", "取消", "确定")
            dialog.setOperator(object : TwoButtonDialog.Operator {
                override fun clickPositiveButton() {
                }

                override fun clickNegativeButton() {
                    unStar(view)
                }
            })
            dialog.show(fragmentManager, null)
        } else {
            star(view)
        }
    }

    /**
     * Cancels the follow on the server. follow, the button and the broadcast change only when the
     * response succeeds, so a failure leaves the page showing the previous follow state.
     */
    private fun unStar(view: TextView) {
        request(RequestBuilder.get()
                .url("https://api.shopcircle.example/circle/cancelfocus")
                .addParameter("circleid", circleId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    follow = false
                    ToastUtil.show("取消成功")
                    view.text = "关注"
                    view.setBackgroundResource(R.drawable.circle_shape_star)
                    // Announces the change with this broadcast action for any receiver registered
                    // for it.
                    context!!.sendBroadcast(Intent("mine_del_follow"))
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * Mirrors unStar. On success it sets follow, switches the button to the followed look and
     * broadcasts mine_add_follow. Unlike unStar, it shows no toast on success.
     */
    private fun star(view: TextView) {
        request(RequestBuilder.get()
                .url("https://api.shopcircle.example/circle/focus")
                .addParameter("circleid", circleId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    follow = true
                    view.text = "已关注"
                    view.setBackgroundResource(R.drawable.circle_shape_unstar)
                    context!!.sendBroadcast(Intent("mine_add_follow"))
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * Used when the circle request returns an error. It hides the header, makes the collapsing
     * toolbar transparent, then shows the base class's empty state.
     */
    private fun loadFailed() {
        collapsingHeader.visibility = View.GONE
        toolbar.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))
        loadingEmpty()
    }

    /**
     * Gives the inner Toolbar the full expanded height. Callers use it while lock is set, so a
     * page without lives or recommendations still keeps a tall header.
     */
    fun unlockAppBarOpen() {
        toolbars.layoutParams.height = resources.getDimension(R.dimen.toolbar_expand_height).toInt()
    }

    /**
     * dialog is declared before the callback is built so that apply can pass this same instance to
     * submit. submit dismisses it only when the password is accepted. skip does nothing.
     */
    internal fun showPwdDialog(liveId: String) {
        var dialog: LivePwdDialog? = null
        dialog = LivePwdDialog.newInstance(object : LivePwdDialog.Callback {
            override fun skip() {

            }

            override fun apply(inviteCode: String) {
                submit(inviteCode, liveId, dialog!!)
            }
        })
        dialog!!.show(fragmentManager, null)
    }

    /**
     * Posts the password together with the meeting id. The server's data is read as a boolean:
     * false means a wrong password, and the dialog stays open. true starts the video and calls
     * refresh, so the item's joined state is fetched again. Errors only produce a toast; no
     * loading indicator is shown.
     */
    private fun submit(passCode: String, liveId: String, dialog: LivePwdDialog) {

        request(RequestBuilder.post()
                .url("https://api.shopcircle.example/live/joinroombypwd")
                .addParameter("roompwd", passCode)
                .addParameter("meetingId", liveId)
                , object : RequestListener() {
            override fun onStart() {

            }

            override fun onFail(e: Throwable) {
                ToastUtil.show(e.message)
            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    val data = result.data.asBoolean
                    if (!data) {
                        ToastUtil.show("密码错误")
                    } else {
                        dialog.dismiss()
                        VideoFragment.play(context, "", liveId)
                        refresh()

                    }

                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }


    /**
     * Resets paging and the list, re-enables load-more, then fetches page 1. The page-1 branch in
     * getNextPage calls initialData, so every refresh reloads both the goods and the circle.
     */
    override fun refresh() {
        content.clear()
        pageNo = 0
        recycler.clear()
        recycler.setCanLoadMore(true)
        getNextPage()
    }

    /**
     * Requests 20 goods per page, with isWholesale set to 0. Page 1 goes to initialData, which
     * builds the whole content list; later pages are appended unchanged. A page with fewer than 20
     * items ends paging: with 45 goods, the pages return 20, 20 and 5, and the third one disables
     * load-more. Any failure also disables load-more until the next refresh.
     */
    override fun getNextPage() {
        pageNo++
        request(RequestBuilder.post()
                .url("https://api.shopcircle.example/commodity/findCommoditySearchInfo")
                .addParameter("circleId", circleId)
                .addParameter("pageNo", "$pageNo")
                .addParameter("pageSize", "20")
                .addParameter("isWholesale", "0"),
                object : RequestListener() {
                    override fun onStart() {
                        // Only the first page shows the full loading view. Later pages rely on the
                        // recycler's own load-more indicator.
                        if (pageNo == 1) {
                            showLoading()
                        }
                    }

                    override fun onFail(e: Throwable?) {
                        finishLoading()
                        hideLoading()
                        recycler.setCanLoadMore(false)
                    }

                    override fun onSuccess(result: Response?) {
                        finishLoading()
                        if (result?.isSuccess!!) {
                            val pageData = result.convertDataToObject(PageData::class.java) as PageData
                            val list = pageData.convertData(SearchResult::class.java)
                            // A first page with goods shows the app bar and one bottom part of the
                            // header. An empty first page hides the app bar and shows the other
                            // bottom layout instead. Both branches hand the list to initialData.
                            if (pageNo == 1 && list.isNotEmpty()) {
                                circleAppBar.visibility = View.VISIBLE
                                collapsingHeader.collapsingBottom.visibility=View.VISIBLE
                                collapsingHeader.collapsingBottomLayout.visibility=View.GONE
                                initialData(list)
                                // Assigned before initialData's request returns; initialData
                                // assigns it again when it rebuilds content.
                                goodsStartPosition = content.size - 1
                                lock = false
                            } else if(pageNo == 1 && list.isEmpty()){
                                circleAppBar.visibility = View.GONE
                                collapsingHeader.collapsingBottom.visibility=View.GONE
                                collapsingHeader.collapsingBottomLayout.visibility=View.VISIBLE
                                initialData(list)
                            }else {
                                content.addAll(list)
                                adapter.notifyDataSetChanged()
                            }
                            if (lock) {
                                unlockAppBarOpen()
                            }
                            // Fewer than 20 items means this was the last page, so load-more is
                            // turned off.
                            if (list.size < 20) {
                                recycler.setCanLoadMore(false)
                            }
                        } else {
                            hideLoading()
                            recycler.setCanLoadMore(false)
                        }
                    }
                })
    }

    override fun startLoading() {
        recycler.setEnabled()
    }

    override fun finishLoading() {
        recycler.complete()
        recycler.setEnabled()
    }

    /**
     * Renders content in the six-span grid. A row's view type is its layout resource id, so
     * getItemLayout just returns it, and getSpanSize reuses that id to choose the width. Click
     * listeners are created anew on each bind and capture the bound item.
     */
    inner class ContentAdapter(context: Context) : EasyAdapter(context) {
        val fragment: CircleInfoFragment get() = this@CircleInfoFragment

        override fun getItemCount(): Int {
            return content.size
        }

        override fun getItemViewType(position: Int): Int {
            val item = content[position]
            if (item is MoreLive) {
                return R.layout.item_live_more
            } else if (item is Live) {
                return R.layout.item_wonderful_live
            } else if (item is RecommodHeader) {
                return R.layout.item_commodity_header
            } else if (item is RecomendCommodity) {
                return R.layout.item_recommend_center
            } else if (item is CommodityHeader) {
                return R.layout.item_commodity_header
            } else if (item is SearchResult) {
                // Goods alternate between the left and right layouts by matching parity with
                // goodsStartPosition. With it at 7, positions 7, 9 and 11 get the left layout and
                // 8 and 10 the right, whether the start index is odd or even.
                return if (position % 2 == goodsStartPosition % 2) {
                    R.layout.item_circle_goods_grid_left
                } else {
                    R.layout.item_circle_goods_grid_right
                }
            } else if (item is CommodityEmpty) {
                return R.layout.item_circle_commodity_empty
            } else if(item is NoCircle){
                return R.layout.item_no_circle
            }
            // An unrecognised entry type yields 0, which getItemLayout returns unchanged as the
            // layout id.
            return 0
        }

        override fun getItemLayout(viewType: Int): Int {
            return viewType
        }

        /**
         * Out of 6 spans, a recommended commodity takes 2 (three per row), a goods item takes 3
         * (two per row), and every other row takes all 6.
         */
        fun getSpanSize(position: Int): Int {
            val viewType = getItemViewType(position)
            return when (viewType) {
                R.layout.item_recommend_center -> 2
                R.layout.item_circle_goods_grid_left, R.layout.item_circle_goods_grid_right -> 3
                else -> 6
            }
        }

        override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
            val item = content[position]
            // Binding a Live writes liveId, liveStatus, liveName and isMine on the fragment. Those
            // fields therefore describe the most recently bound live, and the goods strip's click
            // listener reads them.
            if (item is Live) {
                if (AppUser.isLogin()) {
                    val user = AppUser.getUser()
                    if (user!!.id.toString() == item.userId) {
                        isMine = true
                    } else isMine = false
                } else isMine = false
                // The lock icon shows only for a live with status 1 or 2 that is private and not
                // yet joined. Every other case hides it.
                if (item.status == 1 || item.status==2) {
                    if (item.`private` && !item.isjoin) {
                        holder.getImageView(R.id.live_lock)?.visibility = View.VISIBLE
                    } else {
                        holder.getImageView(R.id.live_lock)?.visibility = View.GONE

                    }
                } else {
                        holder.getImageView(R.id.live_lock)?.visibility = View.GONE
                }
                val view = holder.getTextView(R.id.wonderful_live_count)
                var imgUrl = Thumbnail.getHWThumb(item.background, 395, 702)
                ImageLoadUtils.loadRoundImage(context, imgUrl, holder.getImageView(R.id.wonderful_live_cover),5)
                // Status 0 hides the viewer count. Status 1 shows usercount with the animation
                // view. Status 2 shows highPerson with the play icon. Any other status changes
                // none of these views, so they keep whatever a reused holder last showed.
                when (item.status) {
                    0 -> {
                        holder.getImageView(R.id.wonderful_live_state)?.setImageResource(R.mipmap.main_sale_live_state_idle)
                        view?.visibility = View.GONE
                    }
                    1 -> {
                        view?.visibility = View.VISIBLE
                        holder.getView(R.id.wonderful_live_anim)?.visibility=View.VISIBLE
                        holder.getImageView(R.id.image_live_play)?.visibility=View.GONE
                        holder.getImageView(R.id.wonderful_live_state)?.setImageResource(R.mipmap.main_sale_live_state_living)
                        val content = "${item.usercount}人在看"
                        view?.text = content
                    }
                    2->{
                        view?.visibility = View.VISIBLE
                        holder.getView(R.id.wonderful_live_anim)?.visibility=View.GONE
                        holder.getImageView(R.id.image_live_play)?.visibility=View.VISIBLE
                        holder.getImageView(R.id.wonderful_live_state)?.setImageResource(R.mipmap.main_sale_live_state_over)
                        val content = "${item.highPerson}人看过"
                        view?.text = content

                    }
                }
                val state = holder.getImageView(R.id.wonderful_live_diff)
                holder.getTextView(R.id.wonderful_live_desc)?.text = item.name
                liveId = item.id
                liveStatus = item.status
                liveName = item.name
                // A live with commodities gets the second state icon. If the live is public or
                // already joined, it also gets a horizontal LiveGoodAdapter strip; a private live
                // that is not joined keeps the strip hidden.
                if (item.commodities == null || item.commodities.isEmpty()) {
                    state?.setImageResource(R.mipmap.live_yl)
                } else {
                    state?.setImageResource(R.mipmap.live_tm)
                    val goodsLayout = holder.getView(R.id.wonderful_live_good_layout) as RecyclerView
                    if (!item.`private` || (item.`private` && item.isjoin)) {
                        goodsLayout.visibility = View.VISIBLE
                        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        manager.isAutoMeasureEnabled = true
                        goodsLayout.layoutManager = manager
                        goodsLayout.adapter = LiveGoodAdapter(item.commodities, item.`private`, item.isjoin,liveId,item.status)
                    } else {
                        goodsLayout.visibility = View.GONE
                    }

                }
                holder.itemView?.setOnClickListener(LiveItemClickListener(this, item))
            } else if (item is MoreLive) {
                holder.itemView?.setOnClickListener(MoreLiveClickListener(this))
            } else if (item is RecommodHeader) {
                holder.getImageView(R.id.fragment_circle_info_iv)?.setImageResource(R.mipmap.icon_circle_recommend)
                holder.itemView?.setOnClickListener(RecommodHeaderClickListener(this))

            } else if (item is RecomendCommodity) {
                val iconLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        commodityItemWidth)
                // The column in a row of three is counted from the RecommodHeader index, so the
                // first item has offset 1. Offsets 1, 2 and 0 get left/right margins of full/half,
                // half/half and half/full padding. With 10 dp padding that is 10+5, 5+5 and 5+10,
                // which adds up to the 40 dp that commodityItemWidth subtracts.
                val padding = (position - recommendStartPosition) % 3
                if (padding == 1) {
                    iconLayoutParams.setMargins(commodityItemPadding, 0, commodityItemPadding / 2, 0)
                } else if (padding == 2) {
                    iconLayoutParams.setMargins(commodityItemPadding / 2, 0, commodityItemPadding / 2, 0)
                } else if (padding == 0) {
                    iconLayoutParams.setMargins(commodityItemPadding / 2, 0, commodityItemPadding, 0)
                }
                holder.getImageView(R.id.item_circle_icon)?.layoutParams = iconLayoutParams

                if (!TextUtils.isEmpty(item.commodityImgs)) {
                    // commodityImgs is a comma-separated list, and only its first entry is loaded.
                    ImageLoadUtils.loadImage(context, item.commodityImgs.split(",")[0], holder.getImageView(R.id.item_circle_icon))
                } else {
                    holder.getImageView(R.id.item_circle_icon)?.setBackgroundResource(R.color.white)
                }
                GoodsDetailFragment.setNameLivingLabel(holder.getTextView(R.id.item_circle_text), 13, item.isOnlineLive, item.commodityName)
                holder.itemView?.setOnClickListener(RecomendCommodityClickListener(this, item))
            } else if (item is CommodityHeader) {
                holder.getImageView(R.id.fragment_circle_info_iv)?.setImageResource(R.mipmap.icon_circle_good_new)
                holder.itemView?.setOnClickListener(CommodityHeaderClickListener(this))

            } else if (item is SearchResult) {
                // The image is sized to gridItemWidth on both sides, so every goods cell has a
                // square picture.
                val imageLayoutParams = RelativeLayout.LayoutParams(gridItemWidth, gridItemWidth)
                holder.getImageView(R.id.goods_image)?.layoutParams = imageLayoutParams
                holder.getTextView(R.id.goods_price)?.text = Utils.getRMBMoneyString(item.minPrice)
                ImageLoadUtils.loadImage(context, Utils.getMiddleImageUrl(item.image), holder.getImageView(R.id.goods_image))
                GoodsDetailFragment.setNameLivingLabel(holder.getTextView(R.id.goods_name), 14, item.isOnlineLive, item.name)
                val payFalseCount = holder.getTextView(R.id.goods_pay_count)
                // Counts above 9999 are shown in units of ten thousand with one decimal place:
                // 12345 becomes 1.2 followed by the unit text. A count of 9999 is still shown in
                // full.
                if (item.payFalseCount > 9999) {
                    val number = String.format(Locale.CHINA, "%.1f", item.payFalseCount / 10000.0)
                    payFalseCount?.text = "已售" + number + "万件"
                } else {
                    payFalseCount?.text = "已售" + item.payFalseCount + "件"
                }
                holder.itemView?.setOnClickListener(SearchResultClickListener(this, item))
            } else if (item is CommodityEmpty){
                initialCircleNone(holder)
            }
        }

        /**
         * Both header rows open CircleInfoDetailFragment with the circle id. This listener and
         * RecommodHeaderClickListener differ only in the screen title.
         */
        private inner class CommodityHeaderClickListener internal constructor(private val adapter: ContentAdapter) : View.OnClickListener {

            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("id", circleId)
                JumpUtil.jump(activity, CircleInfoDetailFragment::class.java.name, "全部商品", bundle)
            }

        }

        /**
         * The branch order decides the outcome. A private live with status 1 or 2 that the user
         * has not joined always asks for the password first. A click from the goods strip view
         * with status 1 or 2 does nothing. A click on the state view of the user's own status-1
         * live opens LiveRoomFragment. Anything else plays the video.
         */
        private inner class LiveItemClickListener internal constructor(private val adapter: ContentAdapter, private val item: Live) : View.OnClickListener {

            override fun onClick(view: View) {
                if ((item.status == 1 || item.status == 2) && item.`private` && !item.isjoin) {
                    showPwdDialog(item.id)
                } else if ((item.status == 1 || item.status == 2) && view.id == R.id.wonderful_live_good_layout) {
                } else if (item.status == 1 && view.id == R.id.wonderful_live_state && isMine) {
                    val bundle = Bundle()
                    bundle.putString("MeetingId", item.id)
                    bundle.putString("MeetingTitle", item.name)
                    bundle.putInt("backType", 10010)
                    JumpUtil.jump(context, LiveRoomFragment::class.java.name, "直播", bundle)
                } else {
                    VideoFragment.play(context, "", item.id)
                }
            }

        }

        private inner class MoreLiveClickListener internal constructor(private val adapter: ContentAdapter) : View.OnClickListener {

            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("circleId", circleId)
                JumpUtil.jump(context, MoreLiveFragment::class.java.getName(), "店铺直播", bundle)
            }

        }

        private inner class RecommodHeaderClickListener internal constructor(private val adapter: ContentAdapter) : View.OnClickListener {

            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("id", circleId)
                JumpUtil.jump(activity, CircleInfoDetailFragment::class.java.name, "商品推荐", bundle)
            }

        }

        private inner class RecomendCommodityClickListener internal constructor(private val adapter: ContentAdapter, private val item: RecomendCommodity) : View.OnClickListener {

            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("id", item.id)
                JumpUtil.jump(context, GoodsDetailFragment::class.java.name, "商品详情", bundle)
            }

        }

        private inner class SearchResultClickListener internal constructor(private val adapter: ContentAdapter, private val item: SearchResult) : View.OnClickListener {

            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("id", item.id)
                JumpUtil.jump(context, GoodsDetailFragment::class.java.name, "商品详情", bundle)
            }


        }
    }

    /**
     * A horizontal strip of a live's commodities followed by one extra count cell. getItemCount
     * returns the list size plus one, and the last position gets view type 1. With 3 commodities,
     * positions 0 to 2 show goods and position 3 shows the count.
     */
    inner class LiveGoodAdapter(val commoditiesList: List<Live.Commodity>, var `private`: Boolean, var isjoin: Boolean, var liveId: String, var status: Int) : EasyAdapter(this@CircleInfoFragment.context) {
        val fragment: CircleInfoFragment get() = this@CircleInfoFragment



        override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
            // An empty list binds nothing, so even the count cell stays unfilled.
            if (!commoditiesList.isEmpty()) {
                if (getItemViewType(position) == 1) {
                    holder.getTextView(R.id.live_good_count).text = "共" + commoditiesList.size + "件直播购"
                } else {
                    val good = commoditiesList[position]
                    val image = Thumbnail.getHWThumb(good.image, 168, 168)
                    ImageLoadUtils.loadRoundImage(context, image, holder.getImageView(R.id.live_good_image),5)
                    holder.getTextView(R.id.live_good_price).text = Utils.getRMBMoneyString(good.price)
                }
                holder.itemView?.setOnClickListener(LiveGoodItemClickListener(this))
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == commoditiesList.size) 1 else 2
        }

        override fun getItemCount(): Int {
            return commoditiesList.size + 1
        }

        override fun getItemLayout(viewType: Int): Int {
            return if (viewType == 1) R.layout.item_wonderful_live_good_count else R.layout.item_wonderful_live_good
        }
    }

    /**
     * Reads the fragment-level liveId, liveStatus, liveName and isMine written by the latest Live
     * bind. Nothing happens while liveId is empty. The user's own live with status 1 opens
     * LiveRoomFragment; every other case plays the video.
     */
    private inner class LiveGoodItemClickListener internal constructor(private val adapter: LiveGoodAdapter) : View.OnClickListener {

        override fun onClick(view: View) {

            if (!liveId.isEmpty()) {
                if (liveStatus == 1 && isMine) {
                    val bundle = Bundle()
                    bundle.putString("MeetingId", liveId)
                    bundle.putString("MeetingTitle", liveName)
                    bundle.putInt("backType", 10010)
                    JumpUtil.jump(context, LiveRoomFragment::class.java.name, "直播", bundle)
                } else {
                    VideoFragment.play(context, "", liveId)
                }
            }
        }

    }

    /**
     * Satisfies HolderGetter by returning this fragment as the BaseNotifyFragment.
     */
    override fun getHolder(): BaseNotifyFragment {
        return this
    }


    /**
     * ### 微信页面支付逻辑 ###
     * 1. loginZFSys()
     * 2. getPaySignKey()
     * 3. payWXH5()
     * 4. webViewClient.shouldOverrideUrlLoading()
     * 5. webViewClient.onPageFinished()
     * 6. onActivityResult()
     * 7. checkPayH5State()
     */
    internal fun enroll(live: Live) {
        val realName: String
        val phone: String
        val subscribePhone: String
        // Prefills the enrollment dialog from the logged-in user: the saved subscribe name, and
        // the saved subscribe phone if there is one, otherwise the account phone. With no user,
        // every field starts empty.
        val user = AppUser.getUser()
        if (user != null) {
            phone = user.phone
            realName = user.subscribeName
            subscribePhone = user.subscribePhone
        } else {
            phone = ""
            realName = ""
            subscribePhone = ""
        }
        val dialog = InputDialog.newInstance(realName, if (TextUtils.isEmpty(subscribePhone)) phone else subscribePhone, live.chargeAmount)
        dialog.setOperator(object : InputDialog.Operator {
            override fun clickPositiveButton(name: String, phone: String, money: String) {
                // The entered name and phone are saved on the user before the sign key request, so
                // they prefill the next enrollment even if the payment fails.
                saveSubscribeInfo(name, phone)
                getPaySignKey(live.id, name, phone, money)
            }

            override fun clickNegativeButton() {}
        })
        dialog.show(fragmentManager, null)
    }

    /**
     * Requires a logged-in user, because getUser() is dereferenced with !!. The changed values are
     * persisted through AppUser.setUserInfo.
     */
    private fun saveSubscribeInfo(name: String, phone: String) {
        val user = AppUser.getUser()!!
        user.subscribeName = name
        user.subscribePhone = phone
        AppUser.setUserInfo(user)
    }

    /**
     * Fetches a sign key for the meeting and passes it to payWXH5. The loading view shown here
     * stays up on success; payWXH5's failure paths or onActivityResult hide it later.
     */
    private fun getPaySignKey(id: String, name: String, phone: String, money: String) {
        request(RequestBuilder.post()
                .url("https://api.shopcircle.example/live/getPaySignKey")
                .addParameter("meetingId", id),
                object : RequestListener() {
                    override fun onStart() {
                        showLoading()
                    }

                    override fun onFail(e: Throwable) {
                        hideLoading()
                    }

                    override fun onSuccess(result: Response) {
                        if (result.isSuccess) {
                            payWXH5(id, name, phone, money, result.data.asString)
                        } else {
                            hideLoading()
                            ToastUtil.show(result.message)
                        }
                    }
                })
    }


    /**
     * Guards the one-time script call in onPageFinished. payWXH5 resets it to 1 for each new
     * prepay, and the first finished page advances it to 2 so later page loads do not repeat the
     * call.
     */
    private var wxPayStep = 1
    /**
     * Request number returned by the prepay call. checkPayH5State sends it to ask for that
     * payment's state.
     */
    private var wxReqNumber = ""
    /**
     * An off-screen WebView built from the application instance when the fragment object is
     * created. It is never added to the layout and only runs the payment page and its script.
     */
    private val webView = WebView(BravivanApp.getInstance())

    /**
     * Proceeds only when the app with the checked package name is installed; otherwise a
     * one-button dialog asks the user to install it. The prepay request sends the cookie saved by
     * loginZFSys. On success, the WebView loads h5Url with wxPayUrl appended as a query parameter,
     * with JavaScript on and caching off.
     */
    private fun payWXH5(id: String, name: String, phone: String, money: String, signKey: String) {
        if (Utils.isInstalled(context, "com.tencent.mm")) {
            wxPayStep = 1
            request(RequestBuilder.post()
                    .url("https://pay.shoppay.example/wechat/h5/addLivePrePay")
                    .useCookie("https://pay.shoppay.example")
                    .addParameter("meetId", id)
                    .addParameter("meetName", liveName)
                    .addParameter("amount", money)
                    .addParameter("signKey", signKey)
                    .addParameter("realName", name)
                    .addParameter("phone", phone)
                    , object : QDZRequestListener() {
                override fun onStart() {
                }

                override fun onFail(e: Throwable) {
                    hideLoading()
                    ToastUtil.show("预约报名失败")
                }

                @SuppressLint("SetJavaScriptEnabled")
                override fun onSuccess(result: net.bravivan.yilive.money.entity.Response) {

                    if (result.isSuccess) {
                        val repJson = result.databody.asJsonObject
                        val url = repJson["h5Url"].asString + "?wxPayUrl=" + repJson["wxPayUrl"].asString
                        wxReqNumber = repJson["reqNumber"].asString
                        webView.webViewClient = webViewClient
                        val settings = webView.settings
                        settings.javaScriptEnabled = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        webView.loadUrl(url)
                    } else {
                        hideLoading()
                        ToastUtil.show("预约报名失败")
                    }
                }
            })
        } else {
            hideLoading()
            OneButtonDialog.newInstance("您还没有安装微信，请先下载微信客户端", "确定").show(fragmentManager, null)
        }
    }

    internal var webViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: String): Boolean {
            if (request.startsWith("weixin://wap/")) {
                val uri = Uri.parse(request)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivityForResult(intent, 0x220)
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        @RequiresApi(Build.VERSION_CODES.KITKAT)
        override fun onPageFinished(webView: WebView, s: String) {
            // Only the first finished page calls clickH5Pay in the page. evaluateJavascript needs
            // API 19, which the annotation marks.
            if (wxPayStep == 1) {
                wxPayStep++
                webView.evaluateJavascript("javascript:clickH5Pay()", null)
            }
        }
    }

    /**
     * Result code and data are ignored. Returning from the activity started with 0x220 only starts
     * polling checkPayH5State through wxHandler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0x220) {
            hideLoading()
            wxHandler.post(wxRunnable)
        }
    }

    var wxHandler = Handler()
    var wxRunnable: Runnable = object : Runnable {
        override fun run() {
            checkPayH5State()
        }
    }

    /**
     * Polls the payment state at 2000 ms intervals. payState SUCCESS stops polling, plays liveId
     * and refreshes the page. tradeState NOTPAY or PAYERROR stops polling with a toast, and
     * USERPAYING schedules another check. A failed request, an unsuccessful response or unparsable
     * data also schedule another check.
     */
    private fun checkPayH5State() {
        val builder = RequestBuilder.post()
        builder.url("https://pay.shoppay.example/api/H5/checkPayH5State")
                .addParameter("reqNumber", wxReqNumber)
        request(builder, object : QDZRequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                ToastUtil.show(e.message)
                wxHandler.postDelayed(wxRunnable, 2000)
            }

            override fun onSuccess(result: net.bravivan.yilive.money.entity.Response) {
                if (result.isSuccess) {
                    try {
                        val response = JSONObject(result.databody.toString())
                        if (response.optString("payState") == "SUCCESS") {
                            hideLoading()
                            wxHandler.removeCallbacks(wxRunnable)
                            VideoFragment.play(context, "", liveId)
                            refresh()
                        } else {
                            when (response.optString("tradeState")) {
                                "NOTPAY" -> {
                                    ToastUtil.show("取消支付")
                                    hideLoading()
                                }
                                "USERPAYING" -> wxHandler.postDelayed(wxRunnable, 2000)
                                "PAYERROR" -> {
                                    hideLoading()
                                    ToastUtil.show(response.optString("payMsg"))
                                    wxHandler.removeCallbacks(wxRunnable)
                                }
                            }
                        }
                        // Returning here skips the retry below. After a parsed response, only the
                        // USERPAYING branch keeps polling, and an unlisted tradeState ends polling
                        // without a toast.
                        return
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
                wxHandler.postDelayed(wxRunnable, 2000)
            }
        })
    }

    /**
     * Logs into the payment host with the device sn and saves its cookie, which payWXH5 sends
     * through useCookie. Every callback is empty, so a failed login gives no feedback.
     */
    private fun loginZFSys() {
        request(RequestBuilder.post()
                .url("https://pay.shoppay.example/api/user/login")
                .saveCookie("https://pay.shoppay.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn()), object : QDZRequestListener() {
            override fun onStart() {
            }

            override fun onFail(e: Throwable) {
            }

            override fun onSuccess(result: net.bravivan.yilive.money.entity.Response) {
            }
        })
    }


    /**
     * Entry point for other screens. It opens this fragment through JumpUtil with the id under
     * "circleId", the key that initial reads.
     */
    companion object Open {
        fun showCircleInfo(context: Context, id: String) {
            val bundle = Bundle()
            bundle.putString("circleId", id)
            JumpUtil.jump(context, CircleInfoFragment::class.java.name, "店铺首页", bundle)
        }
    }
}
