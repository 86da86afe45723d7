/*
 * Two tab pages for previewing a live stream, each rebuilt from a Live object that was serialized
 * to JSON in its arguments. The info page shows the host avatar, circle name, title and
 * description, and opens the circle page on tap. Viewers other than the owner also get a call
 * button and a follow star. Tapping the star disables it, notifies an optional external
 * StarCallback, and sends a focus or cancel-focus GET; on success, both this page and the callback
 * update and an intent is broadcast. The goods page lists the live's commodities in a
 * RecyclerView.
 */
package net.bravivan.yilive.live

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.callback.SimpleImageFixCallback

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.circle.CircleInfoFragment
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.live.callbacks.StarCallback
import net.bravivan.yilive.live.entity.Live
import net.bravivan.yilive.user.LoginFragment

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

/**
 * 直播预览的标签页面
 */
object LiveTabFragment {

    /**
     * Implements StarCallback itself, so the same two methods it uses to notify an outside
     * listener also drive its own star icon and stored state.
     */
    class LiveInfoFragment : BaseNotifyFragment(), StarCallback, View.OnClickListener {
        /**
         * Optional listener set by the owner; it is notified before each request and after each
         * successful change, and when null only this page updates.
         */
        var starCallback: StarCallback? = null
        /**
         * Local follow state, written only through onStarStateChanged; the star click reads it to
         * choose between star and unStar.
         */
        private var isStar: Boolean = false

        companion object {
            /**
             * Arguments must carry the "live" JSON key, because the lazy live property reads it
             * back with arguments!! and fails without it.
             */
            fun newInstance(live: Live): LiveInfoFragment {
                val bundle = Bundle()
                bundle.putString("live", GsonUtil.newGson().toJson(live))

                val fragment = LiveInfoFragment()
                fragment.arguments = bundle

                return fragment
            }
        }

        /**
         * Parsed once on first access and reused by every later read in this fragment.
         */
        val live: Live by lazy {
            GsonUtil.newGson().fromJson(arguments!!.getString("live"), Live::class.java)
        }

        /**
         * These lazy view lookups resolve against the layout set in onCreate, so they must not be
         * touched before that.
         */
        val headImageView: ImageView by lazy { findView(R.id.live_holder_head) }

        val nameTextView: TextView by lazy { findView(R.id.live_holder_name) }

        private val callButton: View by lazy { findView(R.id.live_call) }

        val starImageView: ImageView by lazy { findView(R.id.live_star) }

        private val titleTextView: TextView by lazy { findView(R.id.live_title) }

        private val descTextView: TextView by lazy { findView(R.id.live_desc) }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.fragment_live_preview_info)
            baseView.setBackgroundColor(Color.WHITE)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Views are bound only after the view exists, so the lazy findView lookups can
            // succeed.
            showData()
        }

        override fun onDestroy() {
            // Releases the rich text bound to this fragment by bind(this) in showData, before the
            // base teardown runs.
            RichText.clear(this)
            super.onDestroy()
        }

        @SuppressLint("SetTextI18n")
        private fun showData() {
            // Ownership compares the logged-in user id, as a string, with live.userId; a visitor
            // who is not logged in is never the owner.
            val isSelf = if (AppUser.isLogin()) {
                AppUser.getUser().id.toString() == live.userId
            } else {
                false
            }
            // For the owner the call button and star are left in their layout default state with
            // no listeners attached.
            if (!isSelf) {
                callButton.visibility = View.VISIBLE
                callButton.setOnClickListener {
                    // The phone field may hold several comma-separated numbers, and only the first
                    // is dialed, e.g. "123,456" dials "123".
                    Utils.call(activity!!, if (live.phone.contains(",")) live.phone.split(",")[0] else live.phone)
                }

                // Seeds isStar and the icon from the server's follow flag before the click
                // listener is attached.
                onStarStateChanged(live.isFollow)
                starImageView.visibility = View.VISIBLE
                starImageView.setOnClickListener(this)
            }
            // The circle area is clickable for everyone, including the owner.
            findView<View>(R.id.live_holder_area).setOnClickListener(this)

            ImageLoadUtils.loadCircleImage(activity, Utils.getSmallImageUrl(live.head), headImageView)
            nameTextView.text = live.circlename
            titleTextView.text = "直播名称：${live.name}"

            // A non-empty descriptionBig is rendered as rich text under a visible section title;
            // otherwise the plain description is shown with a prefix and the title is hidden.
            if (!TextUtils.isEmpty(live.descriptionBig)) {
                val titleView = findView<View>(R.id.live_desc_title)
                titleView.visibility = View.VISIBLE
                // autoFix(false) leaves image sizing to the callback below.
                RichText.from(live.descriptionBig).autoFix(false)
                        .fix(object : SimpleImageFixCallback() {
                            override fun onInit(holder: ImageHolder?) {

                            }

                            override fun onLoading(holder: ImageHolder?) {

                            }

                            // Scales each image to the full screen width while keeping its aspect
                            // ratio, e.g. screen 1080, image 800x400 gives a ratio of 2.0 and a
                            // size of 1080x540.
                            override fun onSizeReady(holder: ImageHolder?, imageWidth: Int, imageHeight: Int, sizeHolder: ImageHolder.SizeHolder?) {
                                val screenWidth = ScreenUtil.getScreenWidth(context).toFloat()
                                val ratio = imageWidth.toFloat() / imageHeight
                                val width = screenWidth.toInt()
                                val height = (screenWidth / ratio).toInt()
                                sizeHolder!!.setSize(width, height)
                            }

                            override fun onImageReady(holder: ImageHolder?, width: Int, height: Int) {
                                // Once loaded, the image uses fit_auto with maximal bounds, so the
                                // library's own fitting decides the drawn size.
                                holder!!.scaleType = ImageHolder.ScaleType.fit_auto
                                holder.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE)
                            }

                            override fun onFailure(holder: ImageHolder?, e: Exception?) {

                            }
                        })
                        .bind(this)
                        .into(descTextView)
            } else {
                // The title is hidden explicitly, so the plain-text path never shows it.
                val titleView = findView<View>(R.id.live_desc_title)
                titleView.visibility = View.GONE
                descTextView.text = "直播介绍：${live.description}"
            }
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                // Following requires login, and a visitor is sent to the visitor login instead of
                // any request.
                R.id.live_star -> {
                    if (!AppUser.isLogin()) {
                        LoginFragment.loginVisitor(activity)
                    } else {
                        // Disabling the star before the request stops repeat taps from starting a
                        // second request; each listener path below re-enables it.
                        onStarStateChanging()
                        starCallback?.onStarStateChanging()
                        // The current state decides the direction: followed leads to unStar,
                        // otherwise star.
                        if (isStar) {
                            unStar()
                        } else {
                            star()
                        }
                    }
                }
                R.id.live_holder_area -> {
                    val bundle = Bundle()
                    // The circle page receives only the circle id.
                    bundle.putString("circleId", live.circleId)
                    JumpUtil.jump(activity, CircleInfoFragment::class.java.name, "圈子首页", bundle)
                }
            }
        }

        /**
         * Called locally and as a StarCallback; it only disables the star, and isStar stays
         * unchanged until a success arrives.
         */
        override fun onStarStateChanging() {
            starImageView.isEnabled = false
        }

        /**
         * Single point that stores the follow state and swaps the icon between the followed and
         * unfollowed images.
         */
        override fun onStarStateChanged(isStar: Boolean) {
            this.isStar = isStar
            starImageView.setImageResource(if (isStar)
                R.mipmap.live_preview_stared
            else
                R.mipmap.live_preview_star)
        }

        /**
         * The star is re-enabled on any reply, but state, callback and broadcast change only when
         * result.isSuccess; on failure, state stays as it was.
         */
        private fun star() {
            request(RequestBuilder.get()
                    .url("https://api.streamapp.example/circle/focus")
                    .addParameter("circleid", live.circleId),
                    object : RequestListener() {
                        override fun onStart() {

                        }

                        override fun onSuccess(result: Response) {
                            starImageView.isEnabled = true
                            if (result.isSuccess) {
                                starCallback?.onStarStateChanged(true)
                                onStarStateChanged(true)

                                // Broadcasts "mine_add_follow" so receivers elsewhere can react to
                                // the new follow.
                                context!!.sendBroadcast(Intent("mine_add_follow"))
                            }
                        }

                        override fun onFail(e: Throwable) {
                            starImageView.isEnabled = true
                        }
                    })
        }

        /**
         * Mirror of star against the cancel endpoint, ending with the "mine_del_follow" broadcast.
         */
        private fun unStar() {
            request(RequestBuilder.get()
                    .url("https://api.streamapp.example/circle/cancelfocus")
                    .addParameter("circleid", live.circleId),
                    object : RequestListener() {
                        override fun onStart() {

                        }

                        override fun onSuccess(result: Response) {
                            starImageView.isEnabled = true

                            if (result.isSuccess) {
                                starCallback?.onStarStateChanged(false)
                                onStarStateChanged(false)

                                context!!.sendBroadcast(Intent("mine_del_follow"))
                            }
                        }

                        override fun onFail(e: Throwable) {
                            starImageView.isEnabled = true
                        }
                    })
        }
    }

    /**
     * Lists the live's commodities; each row opens that commodity's detail page.
     */
    class GoodsFragment : BaseNotifyFragment() {
        companion object {
            fun newInstance(live: Live): GoodsFragment {
                val bundle = Bundle()
                bundle.putString("live", GsonUtil.newGson().toJson(live))

                val fragment = GoodsFragment()
                fragment.arguments = bundle

                return fragment
            }
        }

        /**
         * Parsed from the "live" JSON argument set by newInstance, exactly as in LiveInfoFragment.
         */
        val live: Live by lazy {
            GsonUtil.newGson().fromJson(arguments!!.getString("live"), Live::class.java)
        }

        val recyclerView: RecyclerView by lazy { findView(R.id.recycler_view) }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.fragment_recycler_view)

            // Nested scrolling is turned off and the list is laid out vertically.
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.layoutManager = LinearLayoutManager(activity)

            // The adapter is set in onCreate, right after the layout that holds the RecyclerView.
            setAdapter()
        }

        private fun setAdapter() {
            recyclerView.adapter = object : EasyAdapter(activity) {
                override fun getItemCount(): Int {
                    // A null commodity list is treated as empty, so no rows are bound.
                    return if (live.commodities == null) 0 else live.commodities.size
                }

                override fun getItemLayout(viewType: Int): Int {
                    return R.layout.item_live_preview_goods
                }

                @SuppressLint("SetTextI18n")
                override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                    val commodity = live.commodities[position]

                    // Each row shows the middle-size URL of the commodity's first image.
                    ImageLoadUtils.loadImage(context, Utils.getMiddleImageUrl(commodity.getImage(0)), holder.getImageView(R.id.goods_image))
                    val goodsNameTextView = holder.getTextView(R.id.goods_name)
                    // The name view is null-checked, so a row layout without it still binds.
                    if (goodsNameTextView != null) {
                        goodsNameTextView.text = commodity.name
                    }
                    holder.getTextView(R.id.goods_single_price_value).text = Utils.getRMBMoneyString(commodity.minPrice)
                    // The detail page gets an empty string and the commodity id.
                    holder.itemView?.setOnClickListener { GoodsDetailFragment.showGoodsDetail(activity, "", commodity.id) }
                }
            }
        }
    }
}
