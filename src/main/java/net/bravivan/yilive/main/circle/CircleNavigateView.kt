/*
 * Wires the header and shortcut tiles of a circle screen to navigation actions and fills the
 * header from a Circle. Construction registers this instance as the click listener on every tile,
 * so each tap goes through one onClick that dispatches by view id. update shows the header and
 * picks one of two tiles, while visible hides the header again; whichever runs last decides the
 * header's visibility.
 */
package net.bravivan.yilive.main.circle

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.bravivan.library.entity.AppUser
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.chat.group.ChooseMemberFragment
import net.bravivan.yilive.circle.CircleInfoFragment
import net.bravivan.yilive.circle.CircleNewManageFragment
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.circle.fans.CircleFansFragment
import net.bravivan.yilive.circle.wholesale.WholeSaleDescFragment
import net.bravivan.yilive.clientele.ClientMainFragment
import net.bravivan.yilive.goods.CommodityEditFragment
import net.bravivan.yilive.goods.CommodityManageFragment
import net.bravivan.yilive.main.LiveFragment
import net.bravivan.yilive.meeting.create.CreateSaleLiveFragment
import net.bravivan.yilive.order.OrderMangeFragment
import net.bravivan.yilive.user.CertificationFragment
import net.bravivan.yilive.view.VerticalArrangeView

class CircleNavigateView(view: View, fragment: CircleFragment) : View.OnClickListener {
	/**
	 * Public and mutable: the group-manage branch reads it at tap time, so reassigning it changes
	 * which fragment is handed to the member chooser.
	 */
	var fragment = fragment

	/**
	 * Each lazy lookup runs on first access; since the result is typed non-null, an id absent from
	 * the layout fails right there.
	 */
	private val circleDetail: LinearLayout by lazy { view.findViewById(R.id.fragment_circle_lin_detail_desc) }
	private val circleIcon: ImageView by lazy { view.findViewById(R.id.fragment_iv_circle_icon) }
	private val circleTitle: TextView by lazy { view.findViewById(R.id.fragment_tv_circle_title) }
	private val circleDesc: TextView by lazy { view.findViewById(R.id.fragment_tv_circle_desc) }
	private val circleManage: ImageView by lazy { view.findViewById(R.id.fragment_line_circle_manage) }
	private val circleWholeSale: FrameLayout by lazy { view.findViewById(R.id.fragment_fl_circle_wholesale) }

	private val circleLiveManage: VerticalArrangeView by lazy { view.findViewById(R.id.fragment_va_circle_live_manage) }
	private val circleProManage: VerticalArrangeView by lazy { view.findViewById(R.id.fragment_va_circle_pro_manage) }
	private val circleGroupManage: VerticalArrangeView by lazy { view.findViewById(R.id.fragment_va_circle_group_manage) }
	private val circleClieManage: VerticalArrangeView by lazy { view.findViewById(R.id.fragment_va_circle_clientele_manage) }
	private val circleFansManage: VerticalArrangeView by lazy { view.findViewById(R.id.fragment_va_circle_fans_manage) }
	private val circleLive: VerticalArrangeView by lazy { view.findViewById(R.id.fragment_va_circle_living_manage) }
	private val circleProduct: VerticalArrangeView by lazy { view.findViewById(R.id.fragment_va_circle_product_manage) }
	private val circleSale: VerticalArrangeView by lazy { view.findViewById(R.id.fragment_va_circle_sale_pro_manage) }

	/**
	 * Touching the tile properties here forces their lookups during construction, while the four
	 * header views stay unresolved until update or visible runs.
	 */
	init {
		val listener: View.OnClickListener = this
		circleManage.setOnClickListener(listener)
		circleLiveManage.setOnClickListener(listener)
		circleFansManage.setOnClickListener(listener)
		circleGroupManage.setOnClickListener(listener)
		circleProManage.setOnClickListener(listener)
		circleClieManage.setOnClickListener(listener)
		circleLive.setOnClickListener(listener)
		circleProduct.setOnClickListener(listener)
		circleSale.setOnClickListener(listener)
		circleWholeSale.setOnClickListener(listener)
		// Looked up without being stored, as nothing else here refers to the info row.
		val linearLayout: LinearLayout = view.findViewById(R.id.fragment_circle_lin_info)
		linearLayout.setOnClickListener(listener)
	}

	/**
	 * A null view or an unlisted id matches no branch, so the tap is ignored.
	 */
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.fragment_va_circle_live_manage -> JumpUtil.jump(v.context, LiveFragment::class.java.name, "我的直播")
			R.id.fragment_va_circle_fans_manage -> JumpUtil.jump(v.context, CircleFansFragment::class.java.name, "粉丝管理")
			R.id.fragment_line_circle_manage -> JumpUtil.jump(v.context, CircleNewManageFragment::class.java.name, "管理圈子")
			// Unlike the other branches, this one passes the held fragment instead of the view's
			// context.
			R.id.fragment_va_circle_group_manage -> ChooseMemberFragment.chooseMemners(fragment, "", ChooseMemberFragment.CHOOSE_NEW_MEMBER)
			R.id.fragment_circle_lin_info -> JumpUtil.jump(v.context, CircleInfoFragment::class.java.name, "圈子")
			R.id.fragment_va_circle_pro_manage -> JumpUtil.jump(v.context, CommodityManageFragment::class.java.name, "商品管理")
			R.id.fragment_va_circle_clientele_manage -> JumpUtil.jump(v.context, ClientMainFragment::class.java.name, "微客户管理")
			// Certification is read on each tap, so a user who certifies later reaches live
			// creation on the next tap without rebuilding this object.
			R.id.fragment_va_circle_living_manage -> {
				val user = AppUser.getUser()
				if (user.isCertified) {
					CreateSaleLiveFragment.create(v.context)
				} else {
					JumpUtil.jump(v.context, CertificationFragment::class.java.name, "认证")
				}
			}
			R.id.fragment_va_circle_product_manage -> CommodityEditFragment.commodityEdit(v.context, "添加商品", "")
			R.id.fragment_va_circle_sale_pro_manage -> OrderMangeFragment.open(v.context, OrderMangeFragment.ORDER_SALE)
			R.id.fragment_fl_circle_wholesale -> JumpUtil.jump(v.context, WholeSaleDescFragment::class.java.name, "开通批发通道")
		}
	}

	/**
	 * Loads the small variant of the head image and writes name and industry name, then makes the
	 * four header views visible, undoing an earlier visible call.
	 */
	fun update(context: Context, circle: Circle) {
		ImageLoadUtils.loadCircleImage(context, Utils.getSmallImageUrl(circle.head), circleIcon)
		circleTitle.text = circle.name
		circleDesc.text = circle.industryName
		circleDetail.visibility = View.VISIBLE
		circleIcon.visibility = View.VISIBLE
		circleTitle.visibility = View.VISIBLE
		circleDesc.visibility = View.VISIBLE
		// Exactly one of the wholesale entry and client-management tile is shown: true shows
		// client management and hides wholesale, false the reverse.
		if (circle.salecenterEnable) {
			circleWholeSale.visibility = View.GONE
			circleClieManage.visibility = View.VISIBLE
		} else {
			circleWholeSale.visibility = View.VISIBLE
			circleClieManage.visibility = View.GONE
		}

	}

	/**
	 * Hides only the four header views that update shows; the tiles and the wholesale/client
	 * choice keep their state.
	 */
	fun visible() {
		circleDetail.visibility = View.GONE
		circleIcon.visibility = View.GONE
		circleTitle.visibility = View.GONE
		circleDesc.visibility = View.GONE
	}

}
