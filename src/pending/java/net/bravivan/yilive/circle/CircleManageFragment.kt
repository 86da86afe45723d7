/*
 * Shows a management dashboard for the current circle. On creation it takes the circle from
 * CircleInfo, inflates the layout, fills the header with the circle's image, name and industry
 * name, then makes this fragment the shared click listener for the tiles. onClick matches the
 * clicked view's id and opens another screen, mostly through JumpUtil with a class name and title,
 * or through a target's own open helper. The order in onCreate matters: the circle must be loaded
 * before initViews dereferences it, and the layout must be set before any lazy view lookup runs.
 */
package net.bravivan.yilive.circle

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.view.CircleImageView
import net.bravivan.yilive.R
import net.bravivan.yilive.chat.group.ChooseMemberFragment
import net.bravivan.yilive.chat.group.GroupsListFragment
import net.bravivan.yilive.circle.comment.CommodityCommentFragment
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.circle.fans.CircleFansFragment
import net.bravivan.yilive.clientele.ClienteleAddFragment
import net.bravivan.yilive.clientele.ClienteleManageFragment
import net.bravivan.yilive.clientele.label.LabelListFragment
import net.bravivan.yilive.dialog.LaunchLiveDialog
import net.bravivan.yilive.goods.CommodityEditFragment
import net.bravivan.yilive.goods.CommodityManageFragment
import net.bravivan.yilive.goods.CommoditySelectFragment
import net.bravivan.yilive.goods.circle.CommodityTypeFragment
import net.bravivan.yilive.main.LiveFragment
import net.bravivan.yilive.order.OrderMangeFragment
import net.bravivan.yilive.product.CommodityRecommendFragment
import net.bravivan.yilive.user.CertificationFragment
import net.bravivan.yilive.view.VerticalArrangeView

class CircleManageFragment : BaseNotifyFragment(), View.OnClickListener {
    /**
     * Each lookup runs on first access only, so none of these may be touched before setContentView
     * in onCreate.
     */
    val circleTop: View by lazy { findViewById(R.id.fragment_circle_rel_user) }
    val circleIcon: CircleImageView by lazy { findViewById(R.id.fragment_circle_iv_icon) as CircleImageView }
    val circleTitle: TextView by lazy { findViewById(R.id.fragment_circle_tv_name) as TextView }
    val circleDesc: TextView by lazy { findViewById(R.id.fragment_circle_tv_desc) as TextView }
    val circleLive: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_living_manage) as VerticalArrangeView }
    val circleProduct: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_product_manage) as VerticalArrangeView }
    val circleAdd: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_add_manage) as VerticalArrangeView }
    val groupAdd: VerticalArrangeView by lazy { findViewById(R.id.fragment_va_circle_group_manage) as VerticalArrangeView }
    val circleComManage: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_commodify_manage) as VerticalArrangeView }
    val circleCateManage: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_category_manage) as VerticalArrangeView }
    val circleRecManage: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_recommend_manage) as VerticalArrangeView }
    val circleComApply: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_apply_manage) as VerticalArrangeView }
    /**
     * The property names and ids cross here: circleLiveStart maps to the unStart id and
     * circleLiveUnStart to the endStart id, so go by the id when changing a tile.
     */
    val circleLiveStart: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_unStart) as VerticalArrangeView }
    val circleLiveUnStart: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_endStart) as VerticalArrangeView }
    val circleLiveAppStart: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_applyStart) as VerticalArrangeView }
    val circleClientele: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_clientele) as VerticalArrangeView }
    val circleClienteleGrop: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_cligroup_chat) as VerticalArrangeView }
    val circleLabel: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_label) as VerticalArrangeView }
    val circleFans: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_fans) as VerticalArrangeView }
    val circleFansGroup: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_fansgroup_chat) as VerticalArrangeView }
    val circleComment: VerticalArrangeView by lazy { findViewById(R.id.fragment_circle_va_comment_manage) as VerticalArrangeView }

    /**
     * These look up the same ids as circleIcon, circleTitle and circleDesc through the typed
     * findView; initViews fills the header through these three.
     */
    val cirIcon: ImageView by lazy { findView<ImageView>(R.id.fragment_circle_iv_icon) }
    val cirTitle: TextView by lazy { findView<TextView>(R.id.fragment_circle_tv_name) }
    val cirDesc: TextView by lazy { findView<TextView>(R.id.fragment_circle_tv_desc) }

    /**
     * Null until onCreate runs initial; initViews uses it with a non-null assertion, so a null
     * from CircleInfo.getCircle() throws there.
     */
    var circle: Circle?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initViews, which reads circle with a non-null assertion.
        initial()
        // Must come before initViews and registerViews, because their lazy properties resolve
        // views from this layout on first use.
        setContentView(R.layout.fragment_circle_manage)
        initViews()
        registerViews()
    }

    private fun initial() {
        circle = CircleInfo.getCircle()
    }

    override fun initViews() {
        super.initViews()
        // The add-client tile is hidden, yet it still gets the listener in registerViews and a
        // branch in onClick; while GONE it cannot be tapped.
        circleAdd.setVisibility(View.GONE)
        ImageLoadUtils.loadCircleImage(activity,circle!!.head,cirIcon)
        cirTitle.setText(circle!!.name)
        // The description line shows the circle's industry name.
        cirDesc.setText(circle!!.industryName)
    }

    override fun registerViews() {
        super.registerViews()
        // Every tile here shares this fragment as its listener, and onClick tells them apart only
        // by view id.
        circleTop.setOnClickListener(this)
        circleComManage.setOnClickListener(this)
        circleCateManage.setOnClickListener(this)
        circleRecManage.setOnClickListener(this)
        groupAdd.setOnClickListener(this)
        circleComApply.setOnClickListener(this)
        circleLive.setOnClickListener(this)
        circleProduct.setOnClickListener(this)
        circleAdd.setOnClickListener(this)
        circleLiveStart.setOnClickListener(this)
        circleLiveUnStart.setOnClickListener(this)
        circleLiveAppStart.setOnClickListener(this)
        circleClientele.setOnClickListener(this)
        circleLabel.setOnClickListener(this)
        circleFans.setOnClickListener(this)
        circleComment.setOnClickListener(this)
        circleClienteleGrop.setOnClickListener(this)
        circleFansGroup.setOnClickListener(this)
        // The order tile has no lazy property, so it is found directly here.
        findViewById(R.id.fragment_circle_va_order_manage).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Throws if the view is null; ids without a branch fall to the empty else and do nothing.
        when (v!!.getId()) {
            R.id.fragment_circle_rel_user ->{
                // Opens the circle editor in update mode, then finishes the host activity, so back
                // navigation does not return to this dashboard.
                CircleCreateFragment.open(activity,CircleCreateFragment.CIRCLE_UPDATE,"圈子编辑")
                activity.finish()
            }
            R.id.fragment_circle_va_clientele -> JumpUtil.jump(activity, ClienteleManageFragment::class.java.name, "微客户管理")
            R.id.fragment_circle_va_label -> JumpUtil.jump(activity, LabelListFragment::class.java.name, "标签管理")
            // The client group-chat tile and the fans group-chat tile open the same list screen
            // with the same title.
            R.id.fragment_circle_va_cligroup_chat -> JumpUtil.jump(activity, GroupsListFragment::class.java.name, "群聊管理")
            R.id.fragment_circle_va_fans -> JumpUtil.jump(activity, CircleFansFragment::class.java.name, "粉丝管理")
            R.id.fragment_circle_va_fansgroup_chat -> JumpUtil.jump(activity, GroupsListFragment::class.java.name, "群聊管理")
            // The three live tiles open LiveFragment with 0, 1 and 2 for unStart, endStart and
            // applyStart.
            R.id.fragment_circle_va_unStart -> LiveFragment.open(activity, 0)
            R.id.fragment_circle_va_endStart -> LiveFragment.open(activity, 1)
            R.id.fragment_circle_va_applyStart -> LiveFragment.open(activity, 2)
            R.id.fragment_circle_va_living_manage -> {
                // An uncertified user is sent to certification and the branch returns early, so
                // the launch dialog opens only for certified users.
                if (!AppUser.getUser().isCertified) {
                    JumpUtil.jump(v.context, CertificationFragment::class.java.name, "认证")
                    return
                }
                LaunchLiveDialog.newInstance().show(fragmentManager, null)
            }
            // Reads CircleInfo.getCircle() again instead of the cached circle. When
            // salecenterEnable is true the user first picks a commodity type; otherwise the
            // commodity editor opens directly with fixed arguments.
            R.id.fragment_circle_va_product_manage -> if (CircleInfo.getCircle().salecenterEnable) {
                JumpUtil.jump(v.context, CommoditySelectFragment::class.java.name, "选择商品类型")
            } else {
                CommodityEditFragment.commodityEdit(v.context, "添加商品", "", "零售")
            }
            R.id.fragment_va_circle_group_manage -> ChooseMemberFragment.chooseMemners(this, "", 256)
            R.id.fragment_circle_va_add_manage -> JumpUtil.jump(v.context, ClienteleAddFragment::class.java.name, "添加客户")
            R.id.fragment_circle_va_order_manage -> OrderMangeFragment.open(activity, 2)
            R.id.fragment_circle_va_comment_manage -> JumpUtil.jump(activity, CommodityCommentFragment::class.java.name, "订单评价")
            // Commodity management and the apply tile open the same CommodityManageFragment, with
            // 0 and 2.
            R.id.fragment_circle_va_commodify_manage -> CommodityManageFragment.open(activity, 0)
            R.id.fragment_circle_va_category_manage -> JumpUtil.jump(activity, CommodityTypeFragment::class.java.name, "商品分类")
            R.id.fragment_circle_va_recommend_manage -> JumpUtil.jump(activity, CommodityRecommendFragment::class.java.name, "推荐商品")
            R.id.fragment_circle_va_apply_manage -> CommodityManageFragment.open(activity, 2)
            else -> {
            }
        }
    }



}
