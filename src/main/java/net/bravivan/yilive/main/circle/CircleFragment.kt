/*
 * Builds the merchant-circle entry screen: tabs over a pager with a nearby-circles page and a
 * followed-circles page, a pull-to-refresh wrapper, and a header for the user's own circle.
 * onCreate sets up the layout, tabs, refresh gesture and create button, then fetches user info.
 * onResume calls refresh when the user is logged in. refresh loads the first circle page, puts its
 * "myring" object into the header and CircleInfo, switches the empty view, and tells each
 * initialized child page to update.
 */
package net.bravivan.yilive.main.circle

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.Gson

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.entity.User
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.GsonUtil
import net.bravivan.yilive.R
import net.bravivan.yilive.circle.BaseCircleFragment
import net.bravivan.yilive.circle.CircleCreateNewFragment
import net.bravivan.yilive.circle.CircleFocusedFragment
import net.bravivan.yilive.circle.NearbyCircleFragment
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.user.info.UserInfoUtil
import net.bravivan.yilive.view.RefreshableWithViewPager

/**
 * 商家圈入口
 *
 */
class CircleFragment : BaseNotifyFragment() {

    private var circleHave = false

    /**
     * The adapter returns these same two instances, so their order sets the tab order and must
     * match titles.
     */
    val fragments: Array<BaseCircleFragment> by lazy {
        arrayOf(NearbyCircleFragment(), CircleFocusedFragment())
    }

    /**
     * getPageTitle reads this array by the same index as fragments, so both arrays must have the
     * same length.
     */
    val titles: Array<String> by lazy {
        arrayOf("附近的圈子", "关注的圈子")
    }

    private val circleAppBar by lazy { findView(R.id.circleAppBar) as AppBarLayout }

    private val circleCreate: TextView by lazy { findViewById(R.id.fragment_tv_circle_create) as TextView }

    private val circleEmpty by lazy { findViewById<View>(R.id.fragment_circle_empty) }

    private val circleTab by lazy { findView(R.id.circleTab) as TabLayout }

    private val circleViewPager by lazy { findView(R.id.circleViewPager) as ViewPager }

    /**
     * Shows the user's own circle through update, or its default state through visible() when
     * there is no circle.
     */
    private val circleNavigation : CircleNavigateView by lazy { CircleNavigateView(findView(R.id.view_lin_circle_navigate), this) }

    val swipeRefreshLayout : RefreshableWithViewPager by lazy { findView(R.id.swipe_layout) as RefreshableWithViewPager }

    val coordinatorLayout : CoordinatorLayout by lazy { findView(R.id.coordinator_layout) as CoordinatorLayout }

    /**
     * destroyItem is overridden with an empty body, so the base class never removes a page; both
     * child fragments stay attached while the user swipes.
     */
    val adapter: CirclePagerAdapter by lazy {
        object : CirclePagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence = titles[position]

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_main_circle)

        // Only refresh's onFail or a successful response makes this visible again, so nothing
        // shows before the first request finishes.
        coordinatorLayout.visibility = View.GONE

        circleTab.setupWithViewPager(circleViewPager)
        circleViewPager.adapter = adapter

        // The offset is 0 when the bar is fully expanded and negative when it collapses, for
        // example -120. Refresh is enabled only at 0, so a pull first scrolls the bar open before
        // it can start a refresh.
        circleAppBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, i: Int) {
                swipeRefreshLayout.isEnabled = i >= 0
            }
        })
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Visitors are sent to the visitor-login flow instead of loading data.
                if (AppUser.isLogin())
                    refresh()
                else
                    LoginFragment.loginVisitor(activity)
            }
        })
        // The start and end values are pixel positions of the spinner; true lets the spinner scale
        // as it appears.
        swipeRefreshLayout.setProgressViewOffset(true, -20, 80)
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(255, 102, 0), Color.rgb(112, 219, 255), Color.rgb(148, 255, 112))

        circleCreate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                CircleCreateNewFragment.open(activity, CircleCreateNewFragment.CIRCLE_CREATE, "店铺信息")
            }
        })

        updateUserInfo()
    }

    override fun onResume() {
        super.onResume()
        if (AppUser.isLogin()) {
            // This runs on every resume, so returning from circle creation or login reloads the
            // header.
            refresh()
        }
    }

    private fun refresh() {
        // Asks for page 1 with a page size of 1; the response is used only for its "myring"
        // object.
        request(RequestBuilder.get()
                .url("https://api.live-host.example/circle/index")
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "1"), object : RequestListener() {

            override fun onStart() {
                startRefresh()
            }

            // A failed request still shows the content, with the empty state.
            override fun onFail(e: Throwable) {
                endRefresh()
                coordinatorLayout.visibility = View.VISIBLE
                circleAdd(false)
            }

            override fun onSuccess(result: Response) {
                endRefresh()
                if (result.isSuccess) {
                    coordinatorLayout.visibility = View.VISIBLE
                    val gson: Gson = GsonUtil.newGson()
                    // Reads only the "myring" object of the response data; a missing key or a
                    // non-object value shows the empty state.
                    val myringJson = result.getData().asJsonObject.get("myring")
                    if (myringJson == null || !myringJson.isJsonObject) {
                        circleAdd(false)
                        return
                    }
                    val myring: Circle = gson.fromJson(myringJson.asJsonObject, Circle::class.java)
                    // The parsed circle is stored in CircleInfo before the header shows it.
                    CircleInfo.setCircleInfo(myring)
                    update(myring)
                    circleAdd(true)
                    // Makes the pager query the adapter again for its pages.
                    adapter.notifyDataSetChanged()
                } else {
                    circleAdd(false)
                }
            }
        })

        // This runs as soon as the request is sent, not when it finishes, so child pages reload
        // while the header request is still running. Pages that are not initialized are skipped.
        fragments.forEach{
            if (it.initialized)
                it.update()
        }
    }

    /**
     * Passing false shows the empty view and the navigation default state. Passing true hides only
     * the empty view.
     */
    private fun circleAdd(have: Boolean) {
        if (!have) {
            circleNavigation.visible()
            circleHave = true
            circleEmpty.visibility = View.VISIBLE
        } else {
            circleHave = false
            circleEmpty.visibility = View.GONE
        }
    }

    /**
     * A null circle falls back to the navigation default state; refresh only passes a parsed,
     * non-null circle.
     */
    private fun update(circle: Circle?) {
        if (circle != null) {
            circleNavigation.update(activity!!, circle)
        } else {
            circleNavigation.visible()
        }
    }

    /**
     * Clears the spinner only if it is spinning; this method is public, so other code can stop it.
     */
    fun endRefresh() {
        if (swipeRefreshLayout.isRefreshing)
            swipeRefreshLayout.isRefreshing = false
    }

    private fun startRefresh() {
        swipeRefreshLayout.isRefreshing = true
    }

    /**
     * Called once, from onCreate. On success the returned User is stored in AppUser; start and
     * failure are ignored.
     */
    private fun updateUserInfo() {
        UserInfoUtil.getUserInfo(baseActivity, object : RequestListener() {
            override fun onFail(e: Throwable) {

            }

            override fun onStart() {

            }

            override fun onSuccess(result: Response) {
                if(result.isSuccess){
                    var userInfo  = result.convertDataToObject(User::class.java)
                    AppUser.setUserInfo(userInfo)
                }
            }
        })
    }

}
