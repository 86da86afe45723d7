/*
 * Click listener that opens CircleSearchFragment through JumpUtil. It passes a bundle with the
 * adapter fragment's circleId, an empty classId and type MORE_TYPE, plus a fixed title string.
 */
package net.bravivan.yilive.circle

import android.os.Bundle
import android.view.View

import net.bravivan.library.utils.JumpUtil
import net.bravivan.yilive.circle.search.CircleSearchFragment

class CircleInfoContentAdapterCategoryClick(private val adapter: CircleInfoFragment.ContentAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        val bundle = Bundle()
        bundle.putString("id", adapter.fragment.circleId)
        bundle.putString("classId", "")
        bundle.putInt("type", CircleSearchFragment.MORE_TYPE)
        JumpUtil.jump(adapter.fragment.activity, CircleSearchFragment::class.java.name, "分类详情", bundle)
    }
}
