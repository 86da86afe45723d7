/*
 * Loads a live by its id, fills the header (cover, name, start time, countdown) and the tab pager,
 * and drives the booking, entry and share buttons from the loaded Live and the subscribed flag.
 * getInfo runs when the view is created and again when the countdown ends; each load refreshes the
 * header and buttons, while the tabs are built only on the first one. Button taps do nothing until
 * a Live has loaded. Booking requests update subscribed, redraw the buttons and set result 25; the
 * entry button sets result 19 or 20 and closes the page.
 */
package net.bravivan.yilive.live

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.countdown.CountdownView
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.DateUtils
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.API
import net.bravivan.yilive.R
import net.bravivan.yilive.live.entity.Live
import net.bravivan.yilive.meeting.MeetingUtil
import net.bravivan.yilive.share.ShareDialog
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.utils.ToastUtil

/**
 * 直播预告: the page of a live that has not started. It shows the cover, name, start time and a
 * countdown, the live's info and goods (LiveTabFragment's tabs), and lets the viewer book the
 * live (开播预约 / 已预约) and share it. Once the live has started it leads into the room.
 *
 * Every booking change is reported to the activity as result 25 with "liveId" and "isInvited".
 * A private live opened for result from a fragment hands the entry back to the caller as result
 * 19 (room password) or 20 (paid sign-up), with the live as "meetingLive".
 */
class PreviewFragment : BaseNotifyFragment(), View.OnClickListener {

    companion object {

        /**
         * Opens the preview without a result, so forResult is false and the entry button never
         * appears.
         */
        fun open(context: Context?, liveId: String?) {
            JumpUtil.jump(context, PreviewFragment::class.java.name, "直播详情", arguments(liveId, false))
        }

        /**
         * Opens the preview for the fragment's onActivityResult (results 19, 20 and 25).
         */
        fun open(fragment: Fragment, liveId: String?) {
            // 23 is the request code the fragment receives in onActivityResult.
            JumpUtil.jumpForResult(fragment, PreviewFragment::class.java.name, "直播详情", arguments(liveId, true), 23)
        }

        private fun arguments(liveId: String?, forResult: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putString("liveId", liveId)
            bundle.putBoolean("forResult", forResult)
            return bundle
        }
    }

    /**
     * Missing arguments give an empty id and forResult false.
     */
    private val liveId: String by lazy { arguments?.getString("liveId") ?: "" }
    private val forResult: Boolean by lazy { arguments?.getBoolean("forResult") ?: false }

    private val backgroundImageView: ImageView by lazy { findView<ImageView>(R.id.preview_background) }
    private val countdownLayout: View by lazy { findView<View>(R.id.preview_countdown_layout) }
    private val countdownView: CountdownView by lazy { findView<CountdownView>(R.id.preview_countdown) }
    private val nameTextView: TextView by lazy { findView<TextView>(R.id.preview_name) }
    private val timeTextView: TextView by lazy { findView<TextView>(R.id.preview_time) }
    private val tabLayout: TabLayout by lazy { findView<TabLayout>(R.id.preview_tab) }
    private val viewPager: ViewPager by lazy { findView<ViewPager>(R.id.preview_pager) }
    private val subscribeTextView: TextView by lazy { findView<TextView>(R.id.preview_subscribe) }
    private val enterTextView: TextView by lazy { findView<TextView>(R.id.preview_enter) }

    /**
     * Null until the first successful load; onClick and refreshButtons return early while it is
     * null.
     */
    private var live: Live? = null
    /**
     * Whether the user has booked this live. Starts from the server's value, then follows the
     * booking requests made here.
     */
    private var subscribed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_live_preview)
        findView<View>(R.id.preview_share).setOnClickListener(this)
        subscribeTextView.setOnClickListener(this)
        enterTextView.setOnClickListener(this)
        tabLayout.setupWithViewPager(viewPager)
        // When the countdown ends the live should have started: reload it to lead into the room.
        countdownView.setOnCountdownEndListener { getInfo() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getInfo()
    }

    private fun getInfo() {
        MeetingUtil.getMeetingInfo(this, liveId, object : RequestListener() {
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
                    val loaded = result.convertDataToObject(Live::class.java)
                    // Whether this is the first successful load, checked before live is replaced;
                    // later reloads skip showTabs, so the pager keeps its pages.
                    val first = live == null
                    live = loaded
                    // Each reload takes the booking state back from the server, replacing any
                    // local value.
                    subscribed = loaded.isBespoke
                    showLive(loaded)
                    if (first) {
                        showTabs(loaded)
                    }
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showLive(live: Live) {
        ImageLoadUtils.loadBannerImage(activity, Utils.getBigImageUrl(live.background), backgroundImageView)
        nameTextView.text = live.name
        timeTextView.text = "开播时间：" + DateUtils.date2String(live.beginTime, "yyyy年MM月dd日 HH:mm")
        // Milliseconds until the start: a start 90 s away gives 90000 and a running countdown,
        // while a past start or a status other than 0 hides and stops it.
        val left = live.beginTime - System.currentTimeMillis()
        if (live.status == 0 && left > 0) {
            countdownLayout.visibility = View.VISIBLE
            countdownView.start(left)
        } else {
            countdownLayout.visibility = View.GONE
            countdownView.stop()
        }
        refreshButtons()
    }

    private fun showTabs(live: Live) {
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        fragments.add(LiveTabFragment.LiveInfoFragment.newInstance(live))
        titles.add("直播信息")
        if (live.commodities != null && live.commodities.isNotEmpty()) {
            fragments.add(LiveTabFragment.GoodsFragment.newInstance(live))
            titles.add("商品")
        }
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size

            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
    }

    private fun isSelf(live: Live): Boolean {
        // Compares the logged-in user's id, as a string, with the live's userId; a visitor who is
        // not logged in never counts as the anchor.
        return AppUser.isLogin() && AppUser.getUser().id.toString() == live.userId
    }

    /**
     * A started live offers only 进入直播间. Before the start the anchor gets no buttons; viewers get
     * the booking toggle, and on a private live opened for result also the entry (password or paid
     * sign-up) unless they have entered already.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshButtons() {
        val live = this.live ?: return
        // Both buttons are reset on every call, so no state from an earlier load remains.
        enterTextView.visibility = View.GONE
        subscribeTextView.visibility = View.VISIBLE
        when {
            live.status != 0 -> subscribeTextView.text = "进入直播间"
            isSelf(live) -> subscribeTextView.visibility = View.GONE
            else -> {
                subscribeTextView.text = if (subscribed) "已预约" else "开播预约"
                if (forResult && live.isPrivate == 1 && !live.isEnter) {
                    enterTextView.visibility = View.VISIBLE
                    // chargeType 0 means a password entry; any other value shows the sign-up price
                    // from chargeAmount.
                    enterTextView.text = if (live.chargeType == 0) "输入密码" else "报名 ¥" + live.chargeAmount
                }
            }
        }
    }

    override fun onClick(v: View) {
        val live = this.live ?: return
        when (v.id) {
            R.id.preview_share -> ShareDialog.shareLive(fragmentManager, live.circlename, live.circleId, live.id, live.name)
            R.id.preview_subscribe -> when {
                // A started live opens the video room with this live's id and closes the preview.
                live.status != 0 -> {
                    VideoFragment.play(context, "", live.id)
                    finish()
                }
                // Login is required before booking, so subscribe and unSubscribe can read the
                // current user's id.
                !AppUser.isLogin() -> LoginFragment.loginVisitor(activity)
                // The toggle follows the local flag: a booked live is unbooked, any other is
                // booked.
                subscribed -> unSubscribe(live)
                else -> subscribe(live)
            }
            R.id.preview_enter -> {
                val data = Intent()
                data.putExtra("meetingLive", live)
                // The code comes from the same chargeType test as the button text, so the label
                // and the result agree. Each setResult replaces the previous one, so this
                // supersedes an earlier 25 from a booking change.
                activity?.setResult(if (live.chargeType == 0) 19 else 20, data)
                finish()
            }
        }
    }

    private fun subscribe(live: Live) {
        // Books the live for the current user; the server gets the live id as meetingId and the
        // user id as id.
        request(RequestBuilder.post()
                .url(API.live.subscribe_subscribe)
                .addParameter("meetingId", live.id)
                .addParameter("id", AppUser.getUser().id.toString()), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                ToastUtil.show("预约失败，请重试！")
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    ToastUtil.show("预约成功")
                    onSubscribeChanged(live, true)
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    private fun unSubscribe(live: Live) {
        // Cancels the booking with only the live id, sent under the name meeting; no user id is
        // passed.
        request(RequestBuilder.post()
                .url(API.live.subscribe_un_subscribe)
                .addParameter("meeting", live.id), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                ToastUtil.show("取消失败，请重试！")
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    ToastUtil.show("取消成功")
                    onSubscribeChanged(live, false)
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    private fun onSubscribeChanged(live: Live, isInvited: Boolean) {
        // Called only after a successful server reply, so subscribed and the button text track
        // what the server accepted; a failed request leaves both unchanged.
        subscribed = isInvited
        refreshButtons()
        val data = Intent()
        data.putExtra("liveId", live.id)
        data.putExtra("isInvited", isInvited)
        // Set again on each change, so the caller sees only the latest state: booking then
        // cancelling leaves isInvited false.
        activity?.setResult(25, data)
    }
}
