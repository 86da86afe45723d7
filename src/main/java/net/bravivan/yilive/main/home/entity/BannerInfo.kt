/*
 * Describes a clickable banner and sends a tap to the screen that resourceType selects: a live
 * room, a goods detail page, a circle home page or a web page. onClick reads the matching Extra
 * field for that target. For a live room, getLiveInfo first fetches the meeting through
 * MeetingUtil, shows loading while it runs, and then opens either a preview or the video room
 * based on the returned status.
 */
package net.bravivan.yilive.main.home.entity

import android.os.Bundle

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.JumpUtil
import net.bravivan.yilive.WebViewFragment
import net.bravivan.yilive.circle.CircleInfoFragment
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.live.PreviewFragment
import net.bravivan.yilive.live.VideoFragment
import net.bravivan.yilive.live.entity.Live
import net.bravivan.yilive.meeting.MeetingUtil
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.utils.ToastUtil

data class BannerInfo(
        val bannerImage: String,
        private val bannerName: String,
        val ext: Extra,
        val id: String,
        private val resourceType: Int
) {

    /**
     * onClick reads only the field that matches resourceType, so the other fields are unused for
     * that banner.
     */
    data class Extra(

            // 直播 id
            val meetingId: String,

            // 商品 id
            val commodityId: String,

            // 圈子 id
            val circleId: String,

            // 连接地址
            val url: String
    )

    /**
     * Codes outside 1 to 4 match no branch and do nothing. For code 4, a user who is not logged in
     * is sent to LoginFragment.loginVisitor instead of the page, and bannerName becomes the web
     * page title.
     */
    fun onClick(fragment: BaseNotifyFragment) {
        when (resourceType) {

            // 直播
            1 -> getLiveInfo(fragment, ext.meetingId)

            // 商品
            2 -> GoodsDetailFragment.showGoodsDetail(fragment.activity, "", ext.commodityId)

            // 圈子
            3 -> JumpUtil.jump(fragment.activity, CircleInfoFragment::class.java.name, "圈子首页", Bundle().apply {
                putString("circleId", ext.circleId)
            })

            // 打开页面
            4 -> if (!AppUser.isLogin()) LoginFragment.loginVisitor(fragment.activity)
            else WebViewFragment.openUrl(fragment.context, bannerName, ext.url, false)
        }

    }

    /**
     * 获取直播间的详情
     */
    private fun getLiveInfo(fragment: BaseNotifyFragment, liveId: String) {
        // onStart calls showLoading, and both onFail and onSuccess call hideLoading, so the
        // indicator is cleared whether the request fails, is rejected or succeeds.
        MeetingUtil.getMeetingInfo(fragment, liveId, object : RequestListener() {
            override fun onStart() {
                fragment.showLoading()
            }

            override fun onFail(e: Throwable) {
                fragment.hideLoading()
                ToastUtil.show("发生未知错误，请重试！")
            }

            override fun onSuccess(result: Response) {
                fragment.hideLoading()
                if (result.isSuccess) {
                    val live = result.convertDataToObject(Live::class.java)

                    // Status 0 opens the preview page; any other status, such as 1, enters the
                    // video room with an empty first argument.
                    when (live.status) {
                        // 预览
                        0 -> PreviewFragment.open(fragment.activity, liveId)
                        else -> {
                            // 进入直播间
                            VideoFragment.play(fragment.activity, "", liveId)
                            return
                        }
                    }
                } else ToastUtil.show(result.message)
            }
        })
    }
}
