/*
 * Click listener that opens the more-lives list for the adapter fragment's circleId.
 */
package net.bravivan.yilive.circle

import android.view.View

import net.bravivan.yilive.main.home.MoreLiveFragment

class CircleInfoContentAdapterMoreClick(private val adapter: CircleInfoFragment.ContentAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        MoreLiveFragment.showMoreCircleLive(adapter.context, adapter.fragment.circleId)
    }
}
