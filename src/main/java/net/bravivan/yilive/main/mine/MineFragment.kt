/*
 * Drives the personal page for both a logged-in user and a visitor. It sets the layout, sends
 * every tappable row to one click handler and fades the title bar in as the content scrolls. On
 * each resume it either clears the page for the logged-out state or requests the profile and the
 * purchase order counts, and their callbacks write into lazily found views. The wallet balance is
 * requested from onCreate only, and only when a wallet account exists. Clicks branch first on
 * login state, then on view id. Most open another screen, but the wallet account rows first ask
 * the wallet service whether a payment password is set.
 */
package net.bravivan.yilive.main.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.entity.User
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.address.AddressMangeFragment
import net.bravivan.yilive.agents.AgentMainFragment
import net.bravivan.yilive.agents.AgentsDesFragment
import net.bravivan.yilive.agents.AgentsUtil
import net.bravivan.yilive.assitant.AssistantFragment
import net.bravivan.yilive.dialog.TwoButtonDialog
import net.bravivan.yilive.live.red.RedAccountFragment
import net.bravivan.yilive.local.CircleFocusFragment
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment
import net.bravivan.yilive.main.mine.setting.SettingFragment
import net.bravivan.yilive.meeting.live.MyJoinedLiveFragment
import net.bravivan.yilive.money.AccountFragment
import net.bravivan.yilive.money.MoneyPackageFragment
import net.bravivan.yilive.money.SetPwdFragment
import net.bravivan.yilive.money.entity.Balance
import net.bravivan.yilive.money.entity.QDZRequestListener
import net.bravivan.yilive.money.entity.WalletUser
import net.bravivan.yilive.money.home.BusinessHomeFragment
import net.bravivan.yilive.order.OrderMangeFragment
import net.bravivan.yilive.shouqianbao.DescriptionFragment
import net.bravivan.yilive.shouqianbao.ShoukuanmaAccountFragment
import net.bravivan.yilive.user.CertificationFragment
import net.bravivan.yilive.user.LoginFragment
import net.bravivan.yilive.user.UserInfoFragment
import net.bravivan.yilive.user.comment.MyCommentFragment
import net.bravivan.yilive.user.feedback.HistoryFragment
import net.bravivan.yilive.user.info.UserInfoUtil
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.view.ObservableScrollView

/**
 * Acts as its own View.OnClickListener, so registerViews passes this for every button and onClick
 * tells them apart by view id alone.
 */
class MineFragment : BaseNotifyFragment(), View.OnClickListener {
    /**
     * Each view field below is looked up through findView on first access, so none of them should
     * be touched before setContentView runs in onCreate.
     */
    private val titleBarBackground: View by lazy {// 标题背景栏
        findView(R.id.mine_title_bar_back)
    }
    private val scrollView by lazy { // 可滚动的界面

        findView<ObservableScrollView>(R.id.mine_content)
    }
    private val userLayout by lazy {// 头像等的布局
        findView<View>(R.id.mine_user)
    }
    private val headImageView by lazy {// 头像
        findView<ImageView>(R.id.mine_user_head)
    }
    private val nameTextView by lazy {// 昵称
        findView<TextView>(R.id.mine_user_name)
    }
    private val verifyImageView by lazy {// 没有认证等的图标
        findView<ImageView>(R.id.mine_user_verify)
    }
    private val verifyIconView by lazy {// 已认证的图标
        findView<ImageView>(R.id.mine_user_verify_icon)
    }
    private val loginTextView by lazy {// 点击登录
        findView<TextView>(R.id.mine_user_login)
    }
    private val signTextView by lazy {// 个性签名
        findView<TextView>(R.id.mine_sign)
    }
    private val xianjinTextView by lazy {// 现金账户金额
        findView<TextView>(R.id.mine_qdz_xianjin_value)
    }
    private val zhiboView by lazy {// 直播账户视图
        findView<View>(R.id.mine_qdz_zhibo)
    }
    private val zhiboTextView by lazy {// 直播账户金额
        findView<TextView>(R.id.mine_qdz_zhibo_value)
    }
    /**
     * The frozen row and the payment-code row share one slot: getBalance and the logged-out reset
     * in onResume always leave exactly one of the two visible.
     */
    private val dongjieAccountView by lazy {// 冻结账户视图
        findView<View>(R.id.mine_qdz_dongjie)
    }
    private val dongjieTextView by lazy {// 冻结账户金额
        findView<TextView>(R.id.mine_qdz_dongjie_value)
    }
    private val shoukuanmaAccountView by lazy {// 收款码账户视图
        findView<View>(R.id.mine_qdz_shoukuanma)
    }
    private val shoukuanmaTextView by lazy {// 收款码账户金额
        findView<TextView>(R.id.mine_qdz_shoukuanma_value)
    }
    private val hongbaoTextView by lazy {// 红包账户金额
        findView<TextView>(R.id.mine_qdz_hongbao_value)
    }
    private val yysView by lazy {// 运营商按钮
        findView<View>(R.id.mine_yys)
    }
    private val ywtgView by lazy {// 业务推广按钮
        findView<View>(R.id.mine_ywtg)
    }
    private val shouqianbaoNoticeImageView by lazy {// 收钱宝动画
        findView<ImageView>(R.id.mine_shouqianbao_notice_sound)
    }
    private val shouqianbaoNoticeView by lazy {// 收钱宝提示
        findView<View>(R.id.mine_shouqianbao_notice)
    }

    /**
     * Converted to pixels on first use and kept as a Float, so distance / headerHeight in the
     * scroll listener is a fractional alpha rather than an integer division that would jump from 0
     * to 1.
     */
    private val headerHeight by lazy { ScreenUtil.dip2px(activity, 148f).toFloat() }// 头部高度
    private val daifukuanCountTextView by lazy {// 待付款数量
        findView<TextView>(R.id.mine_order_daifukuan_count)
    }
    private val daifahuoCountTextView by lazy {// 待发货数量
        findView<TextView>(R.id.mine_order_daifahuo_count)
    }
    private val daishouhuoCountTextView by lazy {// 待收货数量
        findView<TextView>(R.id.mine_order_daishouhuo_count)
    }
    private val daipingjiaCountTextView by lazy {// 待评价数量
        findView<TextView>(R.id.mine_order_daipingjia_count)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be in place before registerViews, because every view that method
        // touches is found through findView.
        setContentView(R.layout.fragment_mine)

        registerViews()

        (shouqianbaoNoticeImageView.drawable as AnimationDrawable).start()
        // This class calls getBalance only here, not on resume, so the amounts come from creation
        // time. getBalance reads fields of the wallet account, hence the non-null check on it.
        if (AppUser.isLogin() && WalletUser.getAccount() != null) {
            getBalance()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with showSKM in onResume, so a banner closed with its close button stays hidden
        // only until the screen next resumes.
        hideSKM()
    }

    override fun onResume() {
        super.onResume()
        showSKM()

        // 显示当前界面的状态
        if (AppUser.isLogin()) {
            // Profile and order counts are reloaded on every resume, so the page reflects changes
            // made in the screens opened from here.
            loginTextView.visibility = View.GONE
            signTextView.visibility = View.VISIBLE
            // 获取用户信息
            getUserInfo()
            getOrderCount()
        } else {
            // Logged-out reset: the default avatar returns, the badges and user and balance texts
            // are cleared, and the frozen row is shown in place of the payment-code row.
            headImageView.setImageResource(R.mipmap.default_circle)
            nameTextView.text = ""
            verifyIconView.setImageResource(0)
            verifyImageView.setImageResource(0)
            zhiboTextView.text = ""
            xianjinTextView.text = ""
            dongjieTextView.text = ""
            dongjieAccountView.visibility = View.VISIBLE
            shoukuanmaTextView.text = ""
            shoukuanmaAccountView.visibility = View.GONE
            hongbaoTextView.text = ""
            signTextView.text = ""
            // A fresh OrderCount holds only zeros, so this hides all four order badges.
            showOrderCount(OrderCount())
            loginTextView.visibility = View.VISIBLE
            signTextView.visibility = View.GONE
            // Role entries go back to their defaults: the operator entry is shown and the
            // promotion entry is hidden.
            yysView.visibility = View.VISIBLE
            ywtgView.visibility = View.GONE
        }
    }

    override fun registerViews() {
        // Views that are also kept as fields reuse that lookup; the rest are found once here just
        // to attach the listener.
        verifyImageView.setOnClickListener(this)
        findView<View>(R.id.mine_setting).setOnClickListener(this)
        userLayout.setOnClickListener(this)
        findView<View>(R.id.mine_stared_circles).setOnClickListener(this)
        findView<View>(R.id.mine_local).setOnClickListener(this)
        findView<View>(R.id.mine_user_info).setOnClickListener(this)
        findView<View>(R.id.mine_purchase_order).setOnClickListener(this)
        findView<View>(R.id.mine_order_daifukuan).setOnClickListener(this)
        findView<View>(R.id.mine_order_daifahuo).setOnClickListener(this)
        findView<View>(R.id.mine_order_daishouhuo).setOnClickListener(this)
        findView<View>(R.id.mine_order_daipingjia).setOnClickListener(this)
        findView<View>(R.id.mine_qdz).setOnClickListener(this)
        findView<View>(R.id.mine_qdz_xianjin).setOnClickListener(this)
        zhiboView.setOnClickListener(this)
        verifyIconView.setOnClickListener(this)
        dongjieAccountView.setOnClickListener(this)
        shoukuanmaAccountView.setOnClickListener(this)
        findView<View>(R.id.mine_qdz_hongbao).setOnClickListener(this)
        findView<View>(R.id.mine_address).setOnClickListener(this)
        findView<View>(R.id.mine_collection).setOnClickListener(this)
        findView<View>(R.id.mine_joined_live).setOnClickListener(this)
        findView<View>(R.id.mine_comment).setOnClickListener(this)
        findView<View>(R.id.mine_service).setOnClickListener(this)
        findView<View>(R.id.mine_feedback).setOnClickListener(this)
        shouqianbaoNoticeView.setOnClickListener(this)
        findView<View>(R.id.mine_shouqianbao_close).setOnClickListener(this)
        yysView.setOnClickListener(this)
        ywtgView.setOnClickListener(this)

        // ObservableScrollView reports how far the content has scrolled, and that distance sets
        // the title bar's opacity: transparent at the top and opaque once the header has scrolled
        // away.
        scrollView.setOnScrollListener(object : ObservableScrollView.OnScrollListener {
            /**
             * 当滚动到某个位置时设置背景的透明度
             */
            override fun onScroll(distance: Int) {
                // The alpha only changes while the scroll distance is below the header height.
                // Past that point it is set to full. With a 148dp header of
                // 296px, a distance of 148px gives an alpha of 0.5.
                if (distance < headerHeight) {
                    titleBarBackground.alpha = distance / headerHeight
                } else {
                    titleBarBackground.alpha = 1f
                }
            }
        })
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // onStart and onFail are left empty, so a failed request leaves on screen whatever was
        // shown last.
        UserInfoUtil.getUserInfo(baseActivity, object : RequestListener() {
            override fun onStart() {

            }

            override fun onFail(e: Throwable) {

            }

            override fun onSuccess(result: Response) {
                if (result.isSuccess) {
                    val user = result.convertDataToObject(User::class.java)
                    // The user must be stored in AppUser before showUserInfo runs, because that
                    // method reads everything back from AppUser.getUser() and not from this
                    // result.
                    AppUser.setUserInfo(user)
                    // 显示信息
                    showUserInfo()
                }
            }
        })
    }

    /**
     * 显示用户信息
     */
    private fun showUserInfo() {
        ImageLoadUtils.loadCircleImage(activity, Utils.getSmallImageUrl(AppUser.getUser().head), headImageView)
        nameTextView.text = AppUser.getUser().realName
        signTextView.text = AppUser.getUser().signature
        // Role-dependent views are reset to their defaults first, so an icon or button left over
        // from an earlier state does not stay when the user's flags change.
        verifyImageView.visibility = View.GONE
        yysView.visibility = View.VISIBLE
        ywtgView.visibility = View.GONE
        verifyIconView.visibility = View.GONE
        // type picks which certification record AgentsUtil checks further down: 1 for an
        // enterprise and 0 otherwise, including when neither flag is set.
        var type = 0
        if (AppUser.getUser().isEnterprise) {
            type = 1
        } else if (AppUser.getUser().isPersonal) {
            type = 0
        }
        // Certified users get an enterprise or a personal badge. An agent also gets the small
        // operator icon. A saleman gets its own icon, and the promotion entry replaces the
        // operator entry. Agent is checked first, so a user flagged as both is shown as an agent.
        if (AppUser.getUser().isCertified) {
            if (AppUser.getUser().isEnterprise) {
                verifyImageView.setImageResource(R.mipmap.icon_authentication_enterprise)
                verifyImageView.visibility = View.VISIBLE
            } else {
                verifyImageView.setImageResource(R.mipmap.icon_authentication_personal)
                verifyImageView.visibility = View.VISIBLE
            }
            if (AppUser.getUser().isAgent) {
                verifyIconView.visibility = View.VISIBLE
                ywtgView.visibility = View.GONE
                verifyIconView.setImageResource(R.mipmap.icon_yys_small)
            } else if (AppUser.getUser().isSaleman) {
                verifyIconView.visibility = View.VISIBLE
                yysView.visibility = View.GONE
                ywtgView.visibility = View.VISIBLE
                verifyIconView.setImageResource(R.mipmap.icon_ywgw_small)
            }

            // 认证通过时，显示直播账户
            zhiboView.visibility = View.VISIBLE
        } else if (AgentsUtil.getCertification(type) == AgentsUtil.CERTIFICATION_COMPANY_ING || AgentsUtil.getCertification(type) == AgentsUtil.CERTIFICATION_PERSONAL_ING) {
            // Not certified: the status from AgentsUtil picks the badge, either in review, failed,
            // or the cancel icon for any other status. Every such branch ends in authFailed, which
            // also hides the live account row.
            verifyImageView.setImageResource(R.mipmap.icon_authentication_ing)
            authFailed()
        } else if (AgentsUtil.getCertification(type) == AgentsUtil.CERTIFICATION_COMPANY_FAILED || AgentsUtil.getCertification(type) == AgentsUtil.CERTIFICATON_PERSONAL_FAILED) {
            verifyImageView.setImageResource(R.mipmap.icon_authentication_failed)
            authFailed()
        } else {
            verifyImageView.setImageResource(R.mipmap.icon_authentication_cancel)
            authFailed()
        }
    }

    // 未认证通过时显示认证图标并隐藏直播账户
    private fun authFailed() {
        verifyImageView.visibility = View.VISIBLE
        zhiboView.visibility = View.GONE
    }

    /**
     * 显示收钱宝提示
     */
    fun showSKM() {
        // Skips the assignment when the banner is already visible. A banner the user closed is
        // shown again here.
        if (shouqianbaoNoticeView.visibility != View.VISIBLE) {
            shouqianbaoNoticeView.visibility = View.VISIBLE
        }
    }

    /**
     * 隐藏收钱宝提示
     */
    private fun hideSKM() {
        shouqianbaoNoticeView.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        // id is null when v is null and matches no branch. For a logged-out user that falls
        // through to visitor login.
        val id = v?.id
        // Logged out, only the notice, its close button, the operator entry and the user header
        // have their own actions. Any other registered view starts the visitor login.
        if (!AppUser.isLogin()) {
            // 未登录
            if (id == R.id.mine_shouqianbao_notice) {
                JumpUtil.jump(activity, DescriptionFragment::class.java.name,
                        "收款码简介")
            } else if (id == R.id.mine_shouqianbao_close) {
                hideSKM()
            } else if (id == R.id.mine_yys) {
                JumpUtil.jump(activity, AgentsDesFragment::class.java.name,
                        "申请成为运营商")
            } else if (id == R.id.mine_user) {
                LoginFragment.login(activity, false)
            } else {
                LoginFragment.loginVisitor(activity)
            }

        } else {
            if (id == R.id.mine_shouqianbao_notice) {
                JumpUtil.jump(activity, DescriptionFragment::class.java.name,
                        "收款码简介")
            } else if (id == R.id.mine_shouqianbao_close) {
                hideSKM()
            } else if (id == R.id.mine_user_verify) {
                if (!AppUser.getUser().isCertified || AppUser.getUser()
                                .isPersonal || AppUser.getUser().isEnterprise) {
                    // 如果未认证通过，则可以进行认证
                    JumpUtil.jump(activity, CertificationFragment::class.java.name,
                            "认证")
                }
            } else if (id == R.id.mine_setting) {
                JumpUtil.jump(activity, SettingFragment::class.java.name,
                        "设置")
            } else if (id == R.id.mine_user || id == R.id.mine_local) {
                // The header and the local row both open the user's own dynamics page, keyed by
                // the user id as a string.
                PersonalDynamicsFragment.goIn(activity, AppUser.getUser().id.toString())
            } else if (id == R.id.mine_user_info) {
                JumpUtil.jump(activity, UserInfoFragment::class.java.name,
                        "个人资料")
            } else if (id == R.id.mine_stared_circles) {
                CircleFocusFragment.open(context!!, AppUser.getUser().id.toString())
            } else if (id == R.id.mine_purchase_order) {
                // The general purchase order entry passes no status argument. The four status
                // shortcuts below pass 1 to 4, in the same order as their badges in
                // showOrderCount.
                OrderMangeFragment.open(activity, OrderMangeFragment.ORDER_PURCHASE)
            } else if (id == R.id.mine_order_daifukuan) {
                OrderMangeFragment.open(activity, OrderMangeFragment.ORDER_PURCHASE, 1)
            } else if (id == R.id.mine_order_daifahuo) {
                OrderMangeFragment.open(activity, OrderMangeFragment.ORDER_PURCHASE, 2)
            } else if (id == R.id.mine_order_daishouhuo) {
                OrderMangeFragment.open(activity, OrderMangeFragment.ORDER_PURCHASE, 3)
            } else if (id == R.id.mine_order_daipingjia) {
                OrderMangeFragment.open(activity, OrderMangeFragment.ORDER_PURCHASE, 4)
            } else if (id == R.id.mine_qdz) {
                // Certified users go to the business home and others to the plain wallet page.
                // Both open under the same title.
                JumpUtil.jump(activity,
                        if (AppUser.getUser().isCertified)
                            BusinessHomeFragment::class.java.name
                        else
                            MoneyPackageFragment::class.java.name, "钱袋子")
            } else if (id == R.id.mine_qdz_xianjin || id == R.id.mine_qdz_zhibo || id == R.id.mine_qdz_dongjie || id == R.id.mine_qdz_shoukuanma || id == R.id.mine_qdz_hongbao) {
                // 检查支付密码状态
                checkPwdState(v!!.id)
            } else if (id == R.id.mine_address) {
                JumpUtil.jump(activity, AddressMangeFragment::class.java.name,
                        "管理收货地址")
            } else if (id == R.id.mine_collection) {
                JumpUtil.jump(activity, CollectFragment::class.java.name,
                        "我的收藏")
            } else if (id == R.id.mine_joined_live) {
                JumpUtil.jump(activity, MyJoinedLiveFragment::class.java.name,
                        "参与的直播")
            } else if (id == R.id.mine_comment) {
                JumpUtil.jump(activity, MyCommentFragment::class.java.name,
                        "我的评价")
            } else if (id == R.id.mine_yys) {
                // Operator entry: an agent goes straight to management, an uncertified user is
                // asked in a dialog to certify first, and a certified non-agent sees the
                // application description.
                if (AppUser.getUser().isAgent) {
                    JumpUtil.jump(activity, AgentMainFragment::class.java.name,
                            "运营商管理")
                } else if (!AppUser.getUser().isCertified) {
                    val dialog = TwoButtonDialog.newInstance("申请成为运营商需要先进行认证，是否去认证",
                            "确定", "取消")
                    dialog.setOperator(object : TwoButtonDialog.Operator {
                        override fun clickPositiveButton() {
                            JumpUtil.jump(activity, CertificationFragment::class.java.name,
                                    "认证")
                        }

                        // Adds no action of its own, so declining simply leaves the user on this
                        // page.
                        override fun clickNegativeButton() {

                        }
                    })
                    dialog.show(fragmentManager, null)
                } else {
                    JumpUtil.jump(activity, AgentsDesFragment::class.java.name,
                            "申请成为运营商")
                }
            } else if (id == R.id.mine_ywtg) {
                JumpUtil.jump(activity, AgentMainFragment::class.java.name, "业务顾问管理")
            } else if (id == R.id.mine_user_verify_icon) {
                // Both roles open the same management screen, with only the title differing. A
                // user with neither flag gets no action, and showUserInfo keeps this icon hidden
                // for them.
                if (AppUser.getUser().isAgent) {
                    JumpUtil.jump(activity, AgentMainFragment::class.java.name, "运营商管理")
                } else if (AppUser.getUser().isSaleman) {
                    JumpUtil.jump(activity, AgentMainFragment::class.java.name, "业务顾问管理")
                }
            } else if (id == R.id.mine_service) {
                JumpUtil.jump(activity, AssistantFragment::class.java.name,
                        "易圈客服")
            } else if (id == R.id.mine_feedback) {
                JumpUtil.jump(activity, HistoryFragment::class.java.name,
                        "意见反馈")
            }
        }
    }

    /**
     * 获取账户余额
     */
    fun getBalance() {
        // Reads payaccount and seckey from WalletUser.getAccount() while building the request, so
        // it must only be called when that account is non-null. The wallet host's cookie is
        // attached.
        request(RequestBuilder.post().url("https://wallet.example/user/bank/search/accountbalance").useCookie("https://wallet.example").addParameter("payaccount", WalletUser.getAccount().payaccount).addParameter("seckey", WalletUser.getAccount().seckey), object : QDZRequestListener() {
            override fun onStart() {

            }

            override fun onFail(e: Throwable) {

            }

            override fun onSuccess(result: net.bravivan.yilive.money.entity.Response) {
                if (result.isSuccess) {
                    // 获取到余额成功
                    WalletUser.setBalance(result.convert(Balance::class.java))
                    // bail fills the live account, amount fills the cash account, redPrice fills
                    // the red packet account and frozenPrice fills the frozen account.
                    zhiboTextView.text = Utils.getMoneyString(WalletUser.getBalance().bail)
                    xianjinTextView.text = Utils.getMoneyString(WalletUser.getBalance().amount)
                    hongbaoTextView.text = Utils.getMoneyString(WalletUser.getBalance().redPrice)
                    dongjieTextView.text = Utils.getMoneyString(WalletUser.getBalance().frozenPrice)
                    // The choice rests on the key being present in the raw JSON, not on its value.
                    // A body whose qrCodePrice is 0 still swaps the frozen row out for the
                    // payment-code row and shows that zero amount.
                    if (result.databody.asJsonObject.has("qrCodePrice")) {
                        dongjieAccountView.visibility = View.GONE
                        shoukuanmaAccountView.visibility = View.VISIBLE
                        shoukuanmaTextView.text = Utils.getMoneyString(WalletUser.getBalance().qrCodePrice)
                    } else {
                        dongjieAccountView.visibility = View.VISIBLE
                        shoukuanmaAccountView.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Runs before any wallet sub-account opens, to learn whether a payment password exists. The
     * loading indicator shows on start and is hidden on both failure and success, so it never
     * stays up after a reply.
     */
    private fun checkPwdState(viewId: Int) {
        request(RequestBuilder.post().url("https://wallet.example/user/account/valipaypwd").useCookie("https://wallet.example"), object : QDZRequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: net.bravivan.yilive.money.entity.Response) {
                hideLoading()
                if (result.isSuccess) {
                    // Only the exact string yes counts as set. Any other value sends the user to
                    // set a password first, whichever account row was tapped.
                    val pwdState = result.databody.asJsonObject.get("pwd").asString
                    when (pwdState) {
                        "yes" -> when (viewId) {
                            // The view id passed in from onClick picks the destination. Under yes,
                            // an id outside these five opens nothing. The live account is the only
                            // row whose two labels differ.
                            R.id.mine_qdz_xianjin -> AccountFragment.open(activity, "现金账户", "现金账户")
                            R.id.mine_qdz_zhibo -> AccountFragment.open(activity, "直播账户", "预存款账户")
                            R.id.mine_qdz_dongjie -> AccountFragment.open(activity, "冻结账户", "冻结账户")
                            R.id.mine_qdz_shoukuanma -> JumpUtil.jump(activity, ShoukuanmaAccountFragment::class.java.name, "收款码账户")
                            R.id.mine_qdz_hongbao -> JumpUtil.jump(activity, RedAccountFragment::class.java.name, "红包余额")
                        }
                        else -> JumpUtil.jump(activity, SetPwdFragment::class.java.name, "设置支付密码")
                    }
                } else {
                    // On an unsuccessful response the server's message is shown and no screen
                    // opens.
                    ToastUtil.show(result.msg)
                }
            }
        })
    }

    private fun getOrderCount() {
        // Order counts come from a plain GET with no parameters. onFail is empty, so after a
        // failure the previous badges stay as they were.
        request(RequestBuilder.get().url("https://api.live.example/directOrder/findDirectOrderall"), object : RequestListener() {
            override fun onStart() {

            }

            override fun onFail(e: Throwable?) {

            }

            override fun onSuccess(result: Response?) {
                if (result == null) throw NullPointerException()
                if (result.isSuccess) {
                    showOrderCount(result.convertDataToObject(OrderCount::class.java))
                }
            }
        })
    }

    /**
     * Each badge shows its count only when it is above zero. For example, nopay = 3 shows 3 on the
     * pending-payment badge, while 0 or a negative value hides it. The other three counts follow
     * the same rule.
     */
    private fun showOrderCount(orderCount: OrderCount) {
        if (orderCount.nopay > 0) {
            daifukuanCountTextView.visibility = View.VISIBLE
            daifukuanCountTextView.text = orderCount.nopay.toString()
        } else {
            daifukuanCountTextView.visibility = View.GONE
        }

        if (orderCount.nogood > 0) {
            daifahuoCountTextView.visibility = View.VISIBLE
            daifahuoCountTextView.text = orderCount.nogood.toString()
        } else {
            daifahuoCountTextView.visibility = View.GONE
        }

        if (orderCount.successgood > 0) {
            daishouhuoCountTextView.visibility = View.VISIBLE
            daishouhuoCountTextView.text = orderCount.successgood.toString()
        } else {
            daishouhuoCountTextView.visibility = View.GONE
        }

        if (orderCount.evaluate > 0) {
            daipingjiaCountTextView.visibility = View.VISIBLE
            daipingjiaCountTextView.text = orderCount.evaluate.toString()
        } else {
            daipingjiaCountTextView.visibility = View.GONE
        }
    }

    /**
     * All four counts default to 0, so a freshly made instance hides every badge. onResume relies
     * on this in the logged-out state.
     */
    class OrderCount {
        var nopay = 0
        var nogood = 0
        var successgood = 0
        var evaluate = 0
    }
}
