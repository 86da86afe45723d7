/*
 * Binds one live-stream list item view to a `Live` entry and handles taps on it. `bindView` caches
 * the item's subviews and shows a lock icon by status, privacy and join state. It then shows the
 * panel for the stream's status and shows or hides a floating product card. Tapping sends
 * logged-out users to login for private rooms. It asks for a room password when a private room
 * isn't joined, and otherwise opens preview, live playback or replay by status. The password goes
 * out through the holder fragment's `request`, and a true reply runs the same status-based
 * navigation. `bindView` must run first, because the private methods read the fields it sets.
 */
package net.bravivan.yilive.main.home.liveState

import android.annotation.SuppressLint
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.DateUtils
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.base.HolderGetter
import net.bravivan.yilive.live.LivePwdDialog
import net.bravivan.yilive.live.PreviewFragment
import net.bravivan.yilive.live.VideoFragment
import net.bravivan.yilive.live.red.FrameAnimationImageView
import net.bravivan.yilive.main.home.entity.Live
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.utils.ToastUtil

class LiveStateController {
    /**
     * These fields hold the most recently bound item, so rebinding a reused view overwrites them
     * and any later password submit acts on the latest `live` and view.
     */
    var view: View? = null
    var live: Live? = null
    var holderGetter: HolderGetter<BaseNotifyFragment>? = null
    var backgroundImageView: ImageView? = null
    var goodsFloatView: View? = null
    var goodsImageView: ImageView? = null
    var goodsNameTextView: TextView? = null


    /**
     * `position` and `goodsVisibleController` decide only whether the product card appears and
     * which commodity it shows.
     */
    @SuppressLint("SetTextI18n")

    fun bindView(view: View, holderGetter: HolderGetter<BaseNotifyFragment>, live: Live,
                 position: Int, goodsVisibleController: GoodsVisibleController) {
        this.view = view
        this.live = live
        this.holderGetter = holderGetter
        backgroundImageView = view.findViewById(R.id.live_background)
        goodsFloatView = view.findViewById(R.id.live_goods)
        goodsImageView = view.findViewById(R.id.live_goods_image)
        goodsNameTextView = view.findViewById(R.id.live_goods_name)
        // The lock shows only for status 1 or 2, private and not joined; a private status-0 room
        // shows no lock even though tapping it still asks for a password.
        if ((live.status==1||live.status==2)&&live.`private`&&!live.isjoin){
            view.findViewById<ImageView>(R.id.live_lock).visibility=View.VISIBLE
        }else{
            view.findViewById<ImageView>(R.id.live_lock).visibility=View.GONE
        }
        view.setOnClickListener {
            // The login check runs before the join check, so a logged-out user on a private room
            // goes to login even when `isjoin` is true.
            if (live.`private`&&!AppUser.isLogin()){
                LoginFragment.loginVisitor(holderGetter.holder.activity)
                return@setOnClickListener
            }
            if (live.`private`&&!live.isjoin) {
                showPwdDialog()
            } else {
                // Status 0 opens the preview, 1 plays live, and any other value, including 2,
                // opens replay; the same mapping is repeated in `submit`.
                if (live.status == 0) {
                    PreviewFragment.open(view.context, live.id)
                } else if (live.status == 1) {
                    VideoFragment.play(view.context, "", live.id)
                } else {
                    VideoFragment.replay(view.context, "", live.id)
                }
            }
        }
        ImageLoadUtils.loadBannerImage(view.context, live.background, backgroundImageView)
        // status: 0 = not started, 1 = live, 2 = ended
        when (live.status) {
            0 -> {
                view.findViewById<RelativeLayout>(R.id.live_idel).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.live_ing).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.live_over).visibility = View.GONE
            }
            1 -> {
                view.findViewById<RelativeLayout>(R.id.live_idel).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.live_ing).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.live_over).visibility = View.GONE
                // The live panel shows the current `usercount`, while the ended panel below shows
                // `highPerson`.
                view.findViewById<TextView>(R.id.live_ing_watch_count).text = "${live.usercount}人观看"
                view.findViewById<FrameAnimationImageView>(R.id.live_ing_anim).start()
            }
            2 -> {
                view.findViewById<RelativeLayout>(R.id.live_ing).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.live_over).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.live_idel).visibility = View.GONE
                view.findViewById<TextView>(R.id.live_over_watch_count).text = "${live.highPerson}人观看"
                view.findViewById<TextView>(R.id.live_over_date).text = DateUtils.date2String(live.realEndTime, "MM月dd日")
            }
        }
        // A nonzero `estate` hides the card at once with no animation; only `estate` 0 consults
        // the visibility controller.
        if (live.estate != 0) {
            goodsFloatView?.visibility = View.GONE
        } else {
            if (goodsVisibleController.isVisible(position) && !live.commodities.isEmpty()) {
                // The modulo wraps the controller's index into the commodity list, for example an
                // index of 5 with 3 commodities shows commodity 2.
                showNextGoods((goodsVisibleController.getIndex(position)) % live.commodities.size)
            } else {
                // Taken both when the controller says hidden and when the list is empty; the card
                // animates out rather than vanishing.
                hideGoods()
            }
        }
    }

    private fun showNextGoods(index: Int) {
        // `live` must already be set by `bindView`, and `index` must be within `commodities`,
        // which the caller's modulo keeps it.
        val commodity = live!!.commodities[index]
        ImageLoadUtils.loadImage(goodsImageView?.context, Utils.getSmallImageUrl(commodity.image), goodsImageView)
        goodsNameTextView?.text = commodity.name
        goodsFloatView?.visibility = View.VISIBLE
        // The card is made visible before the in-animation starts so the animation is drawn.
        goodsFloatView?.startAnimation(AnimationUtils.loadAnimation(goodsFloatView?.context, R.anim.anim_goods_in))
    }

    private fun hideGoods() {
        // Visibility becomes `GONE` only in `onAnimationEnd`, so the card stays on screen while
        // the out-animation plays.
        val animation = AnimationUtils.loadAnimation(goodsFloatView?.context, R.anim.anim_goods_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                goodsFloatView?.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        goodsFloatView?.startAnimation(animation)
    }

    private fun showPwdDialog() {
        // The variable is declared before `newInstance` so the callback can refer to it; it is
        // assigned before the user can press apply.
        var dialog: LivePwdDialog? = null
        dialog = LivePwdDialog.newInstance(object : LivePwdDialog.Callback {
            override fun apply(inviteCode: String) {
                submit(inviteCode, dialog!!)
            }

            // Skipping does nothing here, leaving any dismissal to the dialog itself.
            override fun skip() {

            }

        })
        dialog!!.show(holderGetter?.holder?.fragmentManager, null)
    }

    /**
     * The request is sent only when a holder fragment is present; otherwise the submit does
     * nothing and the dialog stays open.
     */
    private fun submit(passCode: String, dialog: LivePwdDialog) {
        if (holderGetter != null) {
            var fragment: BaseNotifyFragment? = holderGetter!!.holder
            if (fragment != null) {
                fragment.request(RequestBuilder.post().url("https://api.streamhub.example/live/joinroombypwd")
                        .addParameter("roompwd", passCode)
                        .addParameter("meetingId", live!!.id),
                        object : RequestListener() {
                            override fun onStart() {

                            }

                            override fun onFail(e: Throwable) {
                                // The fallback text is used when the exception carries no message.
                                ToastUtil.show(e.message ?: "请求失败")
                            }

                            override fun onSuccess(result: Response) {
                                // `isSuccess` is the request-level result, and `data` as a boolean
                                // says whether the password was accepted; a false value keeps the
                                // dialog open with an error toast.
                                if (result.isSuccess) {
                                    if (!result.data.asBoolean){
                                        ToastUtil.show("密码错误")
                                    }else{
                                        // The dialog is dismissed before navigating, and
                                        // navigation uses the stored `view` and `live`, which
                                        // reflect the latest `bindView` call.
                                        dialog.dismiss()
                                        if (live!!.status == 0) {
                                            PreviewFragment.open(view!!.context, live!!.id)
                                        } else if (live!!.status == 1) {
                                            VideoFragment.play(view!!.context, "", live!!.id)
                                        } else {
                                            VideoFragment.replay(view!!.context, "", live!!.id)
                                        }
                                    }
                                } else {
                                    ToastUtil.show(result.message)
                                }
                            }
                        })
            }
        }
    }
}
