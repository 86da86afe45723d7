/*
 * Click listener for the live-goods adapter that decides from the adapter's own private, isjoin,
 * status and liveId fields, not from item data. It checks login first, then membership, and only
 * then opens preview, playback or replay.
 */
package net.bravivan.yilive.circle

import android.view.View

import net.bravivan.library.entity.AppUser
import net.bravivan.yilive.live.PreviewFragment
import net.bravivan.yilive.live.VideoFragment
import net.bravivan.yilive.user.LoginFragment

class CircleInfoLiveGoodAdapterClick(private val adapter: CircleInfoFragment.LiveGoodAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        if (adapter.private && !AppUser.isLogin()) {
            LoginFragment.loginVisitor(adapter.fragment.activity)
            return
        }
        if (adapter.private && !adapter.isjoin) {
            adapter.fragment.showPwdDialog(adapter.liveId)
            return
        }
        // Status 0 previews, 1 plays live, and any other value replays.
        when (adapter.status) {
            0 -> PreviewFragment.open(adapter.context, adapter.liveId)
            1 -> VideoFragment.play(adapter.context, "", adapter.liveId)
            else -> VideoFragment.replay(adapter.context, "", adapter.liveId)
        }
    }
}
