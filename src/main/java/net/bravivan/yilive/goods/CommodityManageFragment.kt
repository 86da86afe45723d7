/*
 * Shows three commodity lists (on shelf, off shelf, under review) as swipeable tabs inside a
 * container screen, whose "添加" title button opens the commodity editor. The open helper puts a
 * starting tab index into the arguments under "position". onCreate reads that index through
 * initial, inflates the layout, links the tab strip to the pager, then builds the adapter in
 * initViews and selects the stored tab. The titles and fragments arrays are paired by index, so
 * they must stay the same length.
 */
package net.bravivan.yilive.goods

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.utils.JumpUtil
import net.bravivan.yilive.R
import net.bravivan.yilive.main.circle.CirclePagerAdapter

/**
 * 商品管理
 */
class CommodityManageFragment() : BaseNotifyFragment() {
    private val circleTab by lazy { findView<TabLayout>(R.id.fragment_commodity_tab) }
    private val circleViewPager by lazy { findView<ViewPager>(R.id.fragment_commodity_viewpager) }
    /**
     * Tab selected once the pager is built; stays 0 when no "position" argument was passed.
     */
    private var tabPosition: Int = 0

    private var titles: Array<String>? = arrayOf("上架中", "已下架", "审核")
    private var fragments: Array<Fragment>? = arrayOf<Fragment>(CommodityShelfFragment(), CommodityUnShelfFragment(), CommodityVerifyFragment())
    private var adapters: FragmentPagerAdapter? = null

    private fun initial() {
        // The value is overwritten only when the caller supplied the key.
        if (arguments != null && arguments!!.containsKey("position")) {
            tabPosition = arguments!!.getInt("position")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerActivity?.addTextButton("添加", resources.getColor(R.color.title_text_btn), View.OnClickListener {
            CommodityEditFragment.commodityEdit(context, "添加商品","")
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initial()
        setContentView(R.layout.fragment_commodity_manage)
        // initViews must run after this step, because it selects a tab on the linked strip.
        circleTab.run {
            setupWithViewPager(circleViewPager)
            isSmoothScrollingEnabled = true
        }
        initViews()
    }

    override fun initViews() {
        super.initViews()
        adapters = object : CirclePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Hands back the same pre-built fragment for each index from 0 to 2.
                return fragments!![position]
            }

            override fun getCount(): Int {
                return fragments!!.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles!![position]
            }

            // Left empty, so pages are never removed from the pager.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // 不调用，ViewPager不会清楚销毁的View
            }
        }
        circleViewPager.adapter = adapters
        val tab = circleTab.getTabAt(tabPosition)
        // An index outside 0..2 makes getTabAt return null, and the !! then throws.
        tab!!.select()
    }

    companion object {
        fun open(context: Context, tabPosition: Int) {
            val bundle = Bundle()
            // initial reads this value back under the same key.
            bundle.putInt("position", tabPosition)
            JumpUtil.jump(context, CommodityManageFragment::class.java.name, "商品管理", bundle)
        }
    }
}
