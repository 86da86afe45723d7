/*
 * Click listener that opens CircleSearchFragment for the fragment's circleId with an empty classId
 * and type MORE_TYPE, as the category click does. It also adds isRecommend set to the string
 * "true" and passes a different title.
 */
package net.bravivan.yilive.circle

import android.os.Bundle
import android.view.View

import net.bravivan.library.utils.JumpUtil
import net.bravivan.yilive.circle.search.CircleSearchFragment

class CircleInfoContentAdapterSearchRecommendClick(private val adapter: CircleInfoFragment.ContentAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        val bundle = Bundle()
        bundle.putString("id", adapter.fragment.circleId)
        bundle.putString("classId", "")
        bundle.putInt("type", CircleSearchFragment.MORE_TYPE)
        bundle.putString("isRecommend", "true")
        JumpUtil.jump(adapter.fragment.activity, CircleSearchFragment::class.java.name, "推荐商品", bundle)
    }
}
