/*
 * Routes a tap on a Live item to visitor login, a preview, a password dialog, enrollment, live
 * playback or replay. The choice depends on login state, status, privacy and whether the fragment
 * owns the live.
 */
package net.bravivan.yilive.circle

import android.view.View

import net.bravivan.library.entity.AppUser
import net.bravivan.yilive.live.PreviewFragment
import net.bravivan.yilive.live.VideoFragment
import net.bravivan.yilive.main.home.entity.Live
import net.bravivan.yilive.user.LoginFragment

class CircleInfoContentAdapterItemClick(private val adapter: CircleInfoFragment.ContentAdapter, private val data: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        // A private live needs a logged-in user first; the return skips every later branch.
        if ((data as Live).private && !AppUser.isLogin()) {
            LoginFragment.loginVisitor(adapter.fragment.activity)
            return
        }
        if (data.status == 0) {
            PreviewFragment.open(adapter.context, data.id)
        } else if (data.private && !adapter.fragment.isMine) {
            if (data.isEnter) {
                VideoFragment.play(adapter.context, "", adapter.fragment.liveId)
            } else {
                // chargeType 0 asks for a password; any other chargeType goes to enroll(data).
                if (data.chargeType == 0) {
                    adapter.fragment.showPwdDialog(adapter.fragment.liveId)
                    return
                }
                adapter.fragment.enroll(data)
            }
        } else {
            // Example: a public live with status 2 is neither previewed nor played, so it falls
            // through to replay.
            if (1 == data.status) {
                VideoFragment.play(adapter.context, "", data.id)
            } else {
                VideoFragment.replay(adapter.context, "", data.id)
            }
        }
    }
}
