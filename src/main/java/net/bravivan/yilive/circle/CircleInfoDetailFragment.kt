/*
 * Shows one circle's profile: it reads the circle id from the arguments, requests the circle's
 * details, and fills the views with its icon, scores, contacts, intro and HTML presentation.
 * onCreate fixes the order of these steps, since the lazily found views can only resolve once the
 * layout is set. refreshData stores the split phone list in `phones`, and onClick later dials from
 * that list or opens the circle preview and closes the hosting activity.
 */
package net.bravivan.yilive.circle

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.view.scrollPager.ScrollableWebView

class CircleInfoDetailFragment : BaseNotifyFragment(), View.OnClickListener {

    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView in onCreate.
     */
    private val circleIcon: ImageView by lazy { findView(R.id.fragment_iv_circle_icon) as ImageView }
    private val circleTitle: TextView by lazy { findView(R.id.fragment_tv_circle_title) as TextView }
    private val circleDesc: TextView by lazy { findView(R.id.fragment_tv_circle_desc) as TextView }
    private val circleName: TextView by lazy { findView(R.id.fragment_tv_circle_name) as TextView }
    private val circlePhone: TextView by lazy { findView(R.id.fragment_tv_circle_phone) as TextView }
    private val circlePhoneCall: ImageView by lazy { findView(R.id.fragment_iv_circle_phone) as ImageView }
    private val circleMobile: TextView by lazy { findView(R.id.fragment_tv_circle_mobile) as TextView }
    private val circleMobileCall: ImageView by lazy { findView(R.id.fragment_iv_circle_mobile) as ImageView }
    private val circleMobileLin: LinearLayout by lazy { findView(R.id.fragment_circle_lin_mobile) as LinearLayout }
    private val circleAddr: TextView by lazy { findView(R.id.fragment_tv_circle_addr) as TextView }
    private val circleLocate: TextView by lazy { findView(R.id.fragment_tv_circle_locate) as TextView }
    private val circleGoodsScore: TextView by lazy { findView(R.id.fragment_tv_circle_goods_score) as TextView }
    private val circleGoodsDesc: TextView by lazy { findView(R.id.fragment_tv_circle_goods_desc) as TextView }
    private val circleSerScore: TextView by lazy { findView(R.id.fragment_tv_circle_service_score) as TextView }
    private val circleSerDesc: TextView by lazy { findView(R.id.fragment_tv_circle_service_desc) as TextView }
    private val circleSendScore: TextView by lazy { findView(R.id.fragment_tv_circle_send_score) as TextView }
    private val circleSendDesc: TextView by lazy { findView(R.id.fragment_tv_circle_send_desc) as TextView }
    private val circleReceScore: TextView by lazy { findView(R.id.fragment_tv_circle_rec_score) as TextView }
    private val circleReceDesc: TextView by lazy { findView(R.id.fragment_tv_circle_rec_desc) as TextView }
    private val circleNumDesc: TextView by lazy { findView(R.id.fragment_tv_circle_num_notice) as TextView }
    private val circleNum: TextView by lazy { findView(R.id.fragment_tv_circle_num) as TextView }
    private val circleIntro: TextView by lazy { findView(R.id.fragment_tv_circle_intro) as TextView }
    private val storeDetail: ScrollableWebView by lazy { findView(R.id.store_detail) as ScrollableWebView }
    /**
     * Stays empty when there are no arguments or no "id" entry, and the request is then sent with
     * an empty id.
     */
    public var circleId = ""
    /**
     * Null until a successful response carries a non-empty phone string; otherwise the call icons
     * are hidden.
     */
    var phones: List<String>? = null
    /**
     * initial must run before initialData so the request uses the argument id, and registerViews
     * must follow setContentView because it touches lazy views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initial()
        setContentView(R.layout.fragment_circle_info_detail)
        registerViews()
        initialData()
    }

    private fun initial() {
        if (arguments != null) {
            circleId = arguments!!.getString("id") ?: ""
        }
    }

    override fun registerViews() {
        super.registerViews()
        circlePhoneCall.setOnClickListener(this)
        circleMobileCall.setOnClickListener(this)
        findView<View>(R.id.fragment_circle_header).setOnClickListener(this)
    }

    private fun initialData() {
        val builder = RequestBuilder.get().url("https://api.shop-live.example/circle/info").addParameter("id", circleId)
        // Success and failure both hide the loading indicator; a failure shows nothing else, so
        // the views keep their layout defaults.
        request(builder, object : RequestListener() {
            public override fun onStart() {
                showLoading()
            }

            public override fun onFail(e: Throwable) {
                hideLoading()
            }

            public override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    val circle = result.convertDataToObject(Circle::class.java)
                    refreshData(circle)
                } else {
                    // The server reported an error, so only its message is shown and no view is
                    // refreshed.
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshData(circle: Circle) {
        // init circle data
        val imgUrl = circle.head
        // An empty head falls back to the bundled default drawable; otherwise the small-size
        // variant of the URL is loaded.
        if (TextUtils.isEmpty(imgUrl)) {
            ImageLoadUtils.loadImage(activity, R.mipmap.icon_default_head_v3, circleIcon)
        } else {
            ImageLoadUtils.loadCircleImage(activity, Utils.getSmallImageUrl(imgUrl), circleIcon)
        }
        circleTitle.text = circle.name
        circleDesc.text = "粉丝 " + circle.fans
        // init contact info
        circleName.text = circle.nickName

        // Province and city are joined with no separator, so "A" and "B" show as "AB".
        circleAddr.text = circle.province + circle.city
        circleLocate.text = circle.streetaddress
        // Each score is shown as its raw number next to the label notice derives from it, for
        // example 3.0 next to the third label.
        circleGoodsScore.text = circle.score_quality.toString()
        circleGoodsDesc.text = notice(circle.score_quality)
        circleSerScore.text = circle.score_service.toString()
        circleSerDesc.text = notice(circle.score_service)
        circleSendScore.text = circle.score_speed.toString()
        circleSendDesc.text = notice(circle.score_speed)
        circleReceScore.text = circle.score_logistics.toString()
        circleReceDesc.text = notice(circle.score_logistics)
        circleNum.text = circle.fans.toString() + "人"
        // circle summary
        if (!TextUtils.isEmpty(circle.description) && !circle.description.equals(",")) {
            circleIntro.text = circle.description
        } else {
            circleIntro.text = "店家没写店铺简介，可以去问问他哦~"
        }


        if (!TextUtils.isEmpty(circle.phone)) {
            // "a,b" gives ["a","b"] and fills both rows, "a" gives ["a"] and hides the mobile row,
            // and ",b" hides the first number and its call icon but still shows "b".
            phones = circle.phone.split(",")
            if (!TextUtils.isEmpty(phones!![0])) {
                circlePhone.text = phones!![0]
            } else {
                circlePhone.visibility = View.GONE
                circlePhoneCall.visibility = View.GONE
            }
            if (phones!!.size > 1 && !TextUtils.isEmpty(phones!![1])) {
                circleMobile.text = phones!![1]
            } else {
                circleMobileLin.visibility = View.GONE
            }
        } else {
            circlePhoneCall.visibility = View.GONE
            circleMobileLin.visibility = View.GONE
        }

        // The count label is replaced only for circles that are not joined; joined circles keep
        // the layout's text.
        if (!circle.joined) {
            circleNumDesc.text = "粉丝人数"
        }
        storeDetail.setHtmlContent(circle.presentation)
        storeDetail.showContent()
    }

    /**
     * The call icons are hidden whenever their list entry is missing, so each branch relies on
     * `phones` holding that index when the icon can be clicked.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.fragment_iv_circle_phone //公司电话
            -> Utils.call(context!!, phones!![0])
            R.id.fragment_iv_circle_mobile //公司手机
            -> Utils.call(context!!, phones!![1])
            R.id.fragment_circle_header -> {
                // The preview receives the id under the key "circleId", not the "id" key this
                // fragment reads.
                val parm = Bundle()
                parm.putString("circleId", circleId)
                JumpUtil.jump(v.context, CircleInfoFragment::class.java.name, "预览店铺", parm)
                // The current activity is closed, so going back from the preview does not return
                // here.
                activity!!.finish()
            }
            else -> {
            }
        }
    }

    /**
     * Maps a score to one of four labels over the ranges [0,1), [1,2) and [2,4.5). Anything else,
     * including 4.5 and above, negatives and NaN, falls to the last label, so -1 gets the same
     * label as 5.
     */
    private fun notice(level: Float): String {
        if (level >= 0 && level < 1) {
            return "极低"
        } else if (level >= 1 && level < 2) {
            return "低"
        } else if (level >= 2 && level < 4.5) {
            return "中"
        } else {
            return "高"
        }
    }

}
