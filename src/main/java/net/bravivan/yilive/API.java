/*
 * Holds the HTTP endpoint addresses the app calls, as string constants grouped into static nested
 * classes by feature area: payment, live rooms and their sub-areas, cards, farm stores,
 * footprints, after-sale, school and a set of top-level extras. Most URLs are built by appending a
 * path to a base field, mainly money.IP or live.IP, so editing a base moves every URL derived from
 * it. A few constants hold complete literal URLs and do not follow any base. Constants containing
 * %s are templates for String.format, and the ones ending in "=" expect the caller to append a
 * value. Every field is a constant expression, so other classes embed the values at compile time
 * and must be recompiled after a change here.
 */
package net.bravivan.yilive;

/**
 * Declared final and holds only static members, so callers reach each URL through its class path,
 * such as API.money.login, and never need an instance of API or of any nested class.
 */
public final class API {

    /**
     * 支付
     */
    public static final class money {

        /**
         * Base for every constant in money, and also read by live.addLivePrePay and
         * live.message_pay_read. Changing it moves all of those URLs together.
         * Card.card_detail_code writes the same host out as a literal, so it does not follow this
         * field.
         */
        public static final String IP = "https://pay.payhub.example";
        //登录
        public static final String login = IP + "/api/user/login";
        //退出登录
        public static final String logout = IP + "/api/auth/user/loginOut";
        //获取提现天数
        public static final String takeOutDays = IP + "/api/configurationSet/findNumOfDays";

        /**
         * 红包接口
         */
        //送出红包
        public static final String addUserGetRedPacket = IP + "/service/live/addUserGetRedPacket";
        //二维码红包
        public static final String addScanQRCodeRewardAmount = IP + "/service/QRCodeGenerator/addScanQRCodeRewardAmount";
        //直播间内打赏
        public static final String addSplitRedPacket = IP + "/service/live/addSplitRedPacket";
        //抢红包
        public static final String updateEndRedPacket = IP + "/service/live/updateEndRedPacket";
        //查询红包排行榜
        public static final String findRedPacketRanking = IP + "/api/live/findRedPacketRanking";
        //查询贡献排行榜
        public static final String findContributeRanking = IP + "/api/user/findContributionRanking";
        //查询打赏排行榜
        public static final String findRewardRanking = IP + "/api/user/findRewardRanking";
        // 查询账户余额
        public static final String balance = IP + "/user/bank/search/accountbalance";
        //用户信息
        public static final String findUserInfo = IP + "/api/live/user/findUserInfo";
        //红包金额转结算
        public static final String red_settle = IP + "/service/account/updateRedAccountToSettleAccount";
        //查询直播间红包剩余数量
        public static final String findSurplusRedPacket = IP + "/service/live/findSurplusRedPacket";
        //转账接口
        public static final String transferAccountService = IP + "/service/live/user/transferAccountService";
        //获取交易记录（红包）
        public static final String findInAndOutAmount = IP + "/service/user/findInAndOutAmount";
        //查询红包记录
        public static final String findRedPackageRecord = IP + "/service/user/findRedPackageRecord";
        //根据会议Id获取收支记录
        public static final String findRedPackageRecordByMeetId = IP + "/service/user/findRedPackageRecordByMeetId";
        //红包结算比率
        public static final String red_settle_rule = IP + "/api/configurationSet/findLiveAccountSettleRatio";

        /**
         * 消息
         */
        //查询支付信息消息
        public static final String findSystemMessageNoRead = IP + "/service/systemMessage/findSystemMessageNoRead";
        //删除支付信息
        public static final String deletePayMessage = IP + "/service/systemMessage/deleteMessage";
        //根据Id获取信息内容
        public static final String findSystemMessageById = IP + "/service/systemMessage/findSystemMessageById";
        //分页获取消息列表
        public static final String findSystemMessageByPage = IP + "/service/systemMessage/findSystemMessageByPage";

        /**
         *支付功能
         */
        // 设置支付密码
        public static final String pwd_set_new = IP + "/user/account/setAccountPayPwd";
        // 获取验证码
        public static final String pwd_sms_new = IP + "/user/account/sendSmsCode";
        // 修改支付密码
        public static final String pwd_change_new = IP + "/user/account/updateAccountPayPwd";
        // 校验验证码
        public static final String pwd_check = IP + "/user/account/validationPwd";
        // 找回支付密码
        public static final String pwd_find_new = IP + "/user/account/findAccountPayPwd";
        // 检查是否设置支付密码
        public static final String check_pay_psw = IP + "/user/account/isAreadySetPayPwd";
        //订阅支付(新接口)
        public static final String pay_balance_new = IP + "/user/pay/livePackagePay";
        //获取充值列表
        public static final String charge_list = IP + "/user/live/rechargeConfig/getList";
        //查询预支付结果
        public static final String pay_order_state = IP + "/api/jedisUtils/getPrePayResult";
        //快捷支付
        public static final String pay_quick = IP + "/api/pay/allinpayYSB/merchantQuickPayment";
        //支付宝支付
        public static final String ali_pay = IP + "/api/alipay/trade/app/pay";
        //获取直营服务费
        public static final String agent_scan = IP + "/api/configurationSet/getDirectServiceFee";

        /**
         * H5支付
         */
        public static final String API_PAY_KJ_H5 = IP + "/weixin/payInfo.html";
        /**
         * Resolves to money.IP followed by "/api/H5/unifiedOrder". Unlike API_PAY_KJ_H5, which
         * names an .html page, this and the next two constants are API paths under /api/H5.
         */
        public static final String API_PAY_WX_H5 = IP + "/api/H5/unifiedOrder";
        /**
         * Resolves to money.IP followed by "/api/H5/checkPayH5State". It sits under the same
         * /api/H5 prefix as the order constants around it.
         */
        public static final String API_PAY_WX_H5_STATE = IP + "/api/H5/checkPayH5State";
        /**
         * Resolves to money.IP followed by "/api/H5/addLiveOrderPrePay". Callers choose between
         * this and API_PAY_WX_H5 by naming one constant or the other; nothing here links them.
         */
        public static final String API_PAY_WX_H5_v30 = IP + "/api/H5/addLiveOrderPrePay";

        /**
         * 银行卡与提现
         */
        //银行列表
        public static final String bank_list = IP + "/user/bank/listbankname";
        //已绑定银行卡列表
        public static final String card_list = IP + "/user/bank/listbindbankcard";
        //解绑银行卡
        public static final String card_delete = IP + "/user/bank/unbindbankcard";
        //开户省份
        public static final String area_province = IP + "/user/bank/getpaypro";
        //开户城市
        public static final String area_city = IP + "/user/bank/getpaycity";
        //提现
        public static final String take_out = IP + "/user/account/deposit";
        //提现记录
        public static final String take_out_history = IP + "/user/account/depositlist";
        //交易记录
        public static final String trade_history = IP + "/user/bank/search/subaccountlist";
    }

    /**
     * 直播功能
     */
    public static final class live {
        /**
         * Base for every constant in live and in its nested classes except share, which declares
         * its own IP that shadows this one. Card, farm, footprint, SaleService, live282, school
         * and several top-level constants also read it as API.live.IP, so a change here moves most
         * URLs in the program.
         */
        public static final String IP = "https://api.liveshop.example";
        /**
         * app init
         */
        // 获取启动广告页
        static final String get_splash = IP + "/bootpage/pull";
        /**
         * user
         */
        // 获取用户信息
        public static final String user_info = IP + "/user/init";
        // 快捷登录发送验证码
        public static final String quick_login = IP + "/user/loginSendMsg";
        // 快捷登录
        public static final String user_quick_login = IP + "/user/forgotpasswordsendMsgCode";
        // 密码登录
        public static final String user_login = IP + "/user/login";
        // 获取注册验证码
        public static final String user_logon_sms = IP + "/user/sendMsgCode";
        // 注册
        public static final String user_logon = IP + "/user/reg";
        // 获取IM账号
        public static final String user_im = IP + "/user/initchatuser";
        // 获取用户信息，huanxinId
        public static final String user_info_by_huanxin = IP + "/user/userinfo";
        // 修改密码
        public static final String user_reset_pwd = IP + "/user/resetpwd";
        // 验证验证码
        public static final String user_verify_pwd = IP + "/user/validatePhone";
        // 设置密码
        public static final String user_set_pwd = IP + "/user/savepassword";
        // 设置用户信息
        public static final String user_set_info = IP + "/user/setUserInfo";
        // 小红娘查询
        public static final String user_admingirlfriend = IP + "/user/admingirlfriend";
        // 小女友查询
        public static final String user_girlfriend_notice = IP + "/user/findcustomservice";
        // 找回密码获取验证码
        public static final String user_find_pwd_sms = IP + "/user/forgotpasswordsendMsgCode";
        // 找回密码
        public static final String user_find_pwd = IP + "/user/forgotpassword";
        // 更换手机号获取验证码
        public static final String user_change_phone_get_sms_code = IP + "/user/sendMsg";
        // 更换手机号
        public static final String user_change_phone = IP + "/user/changePhone";
        // 判断微信用户是否注册
        public static final String wechat_is_register = IP + "/wxuser/checkexist";
        // 微信用户登录
        public static final String wechat_user_login = IP + "/wxuser/weixinlogin";
        // 微信注册时获取验证码
        public static final String wechat_logon_sms = IP + "/wxuser/weixincode";
        // 微信注册
        public static final String wechat_user_reg = IP + "/wxuser/weixinenroll";
        // 上传用户地址等信息
        public static final String user_upload_location = IP + "/user/addr";
        // 绑定微信号
        public static final String user_account_bind_wechat = IP + "/user/account/bindwechat";
        // 解绑微信号
        public static final String user_unbind_wechat = IP + "/user/account/unbindwechat";
        // 解绑手机号
        public static final String user_logoff_phone = IP + "/user/account/logoffphone";
        // 解绑微信号
        public static final String user_logoff_wechat = IP + "/user/account/logoffwechat";
        // 绑定手机号
        public static final String user_account_bind_phone = IP + "/user/account/bindphone";
        // 资产中心首页
        public static final String user_account_amounts = IP + "/user/account/amounts";
        /**
         * 认证
         */
        public static final String certification_init = IP + "/certification/init";
        /**
         * Resolves to live.IP plus "/certification/commit". The personal variant on the next
         * constant uses a different path, "/certification/personalcommit", so the two are separate
         * endpoints.
         */
        public static final String certification_commit = IP + "/certification/commit";
        // 个人认证提交
        public static final String certification_per_commit = IP + "/certification/personalcommit";
        /**
         * area
         */
        //根据地区id获取下级地区列表
        public static final String user_get_area = IP + "/area/getarea";
        /**
         * 管理会场
         */
        //添加客户
        public static final String meeting_customer_list_private = IP + "/meeting/userMinList";
        //直播间进入列表
        public static final String meetingEnterList = IP + "/meeting/meetingEnterList";
        //判断直播间是否结束
        public static final String live_has_non_end = IP + "/live/check";
        // 客户列表
        public static final String meeting_customer_list = IP + "/meeting/costumerList";
        // 创建直播间
        public static final String meeting_begin = IP + "/meeting/begin";
        // 结束直播间
        public static final String meeting_end = IP + "/meeting/end";
        // 直播间信息
        public static final String meeting_info = IP + "/meeting/info";
        // 客户操作
        public static final String meeting_customer_remove = IP + "/meeting/removeCostumer";
        //临时踢出操作
        public static final String live_kick = IP + "/meeting/meetingkickuser";
        //直播间商品列表(APP)
        public static final String meeting_product_list = IP + "/meeting/commodityList";
        //获取视频播放信息
        public static final String getOpenPlayInfo = IP + "/vod/getOpenPlayInfo";
        //我的全部直播间
        public static final String meeting_all = IP + "/meeting/mymeetingall";
        //追加直播间
        public static final String meeting_append = IP + "/meeting/appendmeeting";
        //直播间邀请
        public static final String meeting_invite = IP + "/meetingInvitation/create";
        //观众结束页信息
        public static final String meeting_player_settle = IP + "/meeting/endusershow";
        //保存直播记录
        public static final String live_record = IP + "/live/save";
        /**
         * 参加直播功能
         */
        //加入直播间
        public static final String live_joined = IP + "/live/joinroom";
        //通过密码加入直播间
        public static final String live_join_pwd = IP + "/live/joinroombypwd";
        //离开直播间
        public static final String live_leave = IP + "/live/leave";
        //礼物
        public static final String live_gift = IP + "/live/gift";
        //直播间签到
        public static final String meeting_signing = IP + "/meeting/meetingsignuser";
        //临时禁言
        public static final String live_gag = IP + "/meeting/meetinggag";
        //解除禁言
        public static final String live_del_gag = IP + "/meeting/meetingdeletegag";
        //截屏提示
        public static final String live_sign_message = IP + "/meeting/meetingmincount";
        // 被举报直播随机商品
        public static final String day_search = IP + "/commodity/findCommodityByRandom";

        /**
         * Built from live.IP and the "/coupon" path. Card.list_card_coupon uses the same "/coupon"
         * prefix through API.live.IP.
         */
        public static final String findUserCouponBySpuId = IP + "/coupon/findUserCouponBySpuId";
        /**
         * share
         */
        // 上传图片
        public static final String upload_image = "http://upimg.payhub.liveshop.example/api/system/fileUpLoad?bucketName=ytosimages";
        // 用户注册协议
        public static final String url_logon = IP + "/web/html/registerAgreement.html";
        // 易证体系运营场景说明
        public static final String url_rules = IP + "/web/html/operating/operating.html";
        // 交易规则
        public static final String url_operating = IP + "/web/html/rules/rules.html";
        /**
         * Resolves to the same string as user_admingirlfriend, because both append
         * "/user/admingirlfriend" to live.IP. Editing one path does not change the other.
         */
        public static final String url_notice = IP + "/user/admingirlfriend";
        // 红包使用规则
        public static final String url_red_rules = IP + "/web/html/redBalance.html";
        // 缴费标准
        public static final String charge_des = IP + "/web/html/charge/charge.html";
        // 代理缴费轮播
        public static final String agent_des = IP + "/web/html/agents/agents.html";
        // 代理缴费验证
        public static final String agent_check_code = IP + "/agent/checkcode";
        // 代理缴费签署
        public static final String agent_signed = IP + "/web/html/serviceAgreement.html";
        /**
         * 圈子
         */
        // 圈子首页
        public static final String circle_index = IP + "/circle/index";
        // 创建圈子获取所有行业列表
        public static final String circle_industry = IP + "/circle/industry/all";
        // 创建圈子
        public static final String circle_save_new = IP + "/circle/savenew";
        // 创建店铺
        public static final String circle_create_v3 = IP + "/circle/createStore";
        // 开通批发中心
        public static final String circle_wholesale_create = IP + "/circle/salecenterEnable";
        // 圈子详情
        public static final String circle_detail = IP + "/circle/get";
        // 圈子粉丝
        public static final String circle_fans = IP + "/circle/fans";
        // 圈子评价
        public static final String circle_comment = IP + "/evaluation/findByCircleIdAsAll";
        // 添加圈子
        public static final String circle_join = IP + "/circle/join";
        // 关注（取消关注）
        public static final String circle_focus = IP + "/circle/focus";
        // 周边圈子
        public static final String circle_surround = IP + "/circle/surround";
        // 我的圈子
        public static final String circle_joined = IP + "/circle/joined";
        // 延时更新
        public static final String meeting_update = IP + "/meeting/update";
        //查看当前直播人员
        public static final String meeting_personal = IP + "/meeting/findbyroom";
        //查看个人分享详情
        public static final String meeting_personal_detail = IP + "/meeting/findbyroomdetails";
        //查看会员
        public static final String meeting_clinet_manage = IP + "/meeting/findbyroomusers";
        //换推荐
        public static final String recommendedgroom = IP + "/commodityseckill/recommendedgroom";
        //直播间秒杀列表
        public static final String meetingDisplay = IP + "/commodityseckill/meetingdisplay";
        //添加秒杀
        public static final String addseckill = IP + "/commodityseckill/addseckill";
        //取消秒杀
        public static final String cancelseckill = IP + "/commodityseckill/cancelseckill";
        //汇聚会场
        public static final String notdisplaygroom = IP + "/commodityseckill/notdisplaygroom";
        //删除自己会场
        public static final String meeting_remove_mine = IP + "/meeting/deletemy";
        //查看商品
        public static final String product_getInfo_v2 = IP + "/commodity/findCommodityInfoById";
        //加入购物车
        public static final String shopcar_addcar = IP + "/collection/addShopCart";
        //获取购物车商品
        public static final String shopcar_find = IP + "/collection/findShopCart";
        //删除购物车商品
        public static final String shopcar_delete = IP + "/collection/deleteShopCart";
        //提交订单
        public static final String shopcar_submit_order = IP + "/directOrder/addDirectOrderRedis";
        //提交秒杀订单
        public static final String addSeckillDirectOrderV3 = IP + "/directOrder/addSeckillDirectOrderRedis";
        //直播预支付
        public static final String addLivePrePay = API.money.IP + "/wechat/h5/addLivePrePay";
        //获取直播回放
        public static final String live_replay = IP + "/live/getreplay";
        //获取预约直播间
        public static final String subscribe_list_mine = IP + "/liveBooking/findmylivebooking";
        //预约
        public static final String subscribe_subscribe = IP + "/liveBooking/add ";
        //取消预约
        public static final String subscribe_un_subscribe = IP + "/liveBooking/delete";
        //获取关注圈子直播信息
        public static final String subscribe_circle = IP + "/liveBooking/indexlivecircle";
        //获取圈子会议信息
        public static final String circle_index_more_live = IP + "/meeting/meetingcircleList";
        //更多直播间
        public static final String app_index_more_live = IP + "/meeting/meetingList";
        //上传视频
        public static final String vod_video = IP + "/vod/uploadvideo";
        //获取视频信息
        public static final String getvideoInfo = IP + "/vod/getvideoInfo";
        //打赏
        public static final String payfocus = IP + "/circle/payfocus";
        //商品搜索圈子
        public static final String goods_search_circle = IP + "/commodity/findCommoditySearchInfo";
        //圈主信息
        public static final String circle_info = IP + "/circle/info";
        //首页搜索商品
        public static final String index_goods_search = IP + "/index/commodity/search";
        //首页搜索圈子
        public static final String index_stores_search = IP + "/index/store/search";
        //圈子关注自己的所有人
        public static final String circle_person_cares = IP + "/circle/focusalllist";
        //b端获取支付密钥信息
        public static final String getPaySignKey = IP + "/live/getPaySignKey";
        /**
         * 消息
         */
        //获取所有消息状态
        public static final String message_state = IP + "/message/countnew";
        //消息列表
        public static final String message_list = IP + "/message/list";
        //获取所有消息类型
        public static final String message_type = IP + "/message/pull";
        //推送消息标记已读
        public static final String message_sign = IP + "/message/readMessage";
        //删除消息
        public static final String message_delete = IP + "/message/deleteMessage";
        //全部标记已读
        public static final String message_normal_read = IP + "/message/oneKeyRead";
        //支付消息全部标记已读
        public static final String message_pay_read = API.money.IP + "/service/systemMessage/updateAllSystemMessageIsRead";
        /**
         * 红娘通服务
         */
        //获取我的收藏下的几个统计页面
        public static final String cart_count = IP + "/collection/count";
        //更新（取消）购物车page商品数量
        public static final String cart_update_count = IP + "/collection/updateShopCartProductNumber";
        //商品收藏集合
        public static final String collection_product_list = IP + "/collection/findProductCollection";
        //添加商品收藏
        public static final String product_add_collect = IP + "/collection/addProductCollection";
        //删除商品收藏
        public static final String product_cancle_collect = IP + "/collection/deleteProductCollection";
        //意见反馈
        public static final String feedback = IP + "/feedback/add";
        //客服反馈历史
        public static final String feedback_history = IP + "/feedback/findfeedbackdialogue";
        //初始化短信内容
        public static final String sms_return = IP + "/sms/init";
        //举报用户
        public static final String chat_report = IP + "/user/addreportuser";
        //订单状态信息
        public static final String order_state = IP + "/directOrder/findUpdateStateInfo";
        //举报直播间用户
        public static final String live_user_report = IP + "/meeting/reportmeetinguser";
        //举报直播间
        public static final String live_report = IP + "/meeting/addreport";
        //获取推荐码
        public static final String getmycode = IP + "/user/recommendedcode/getmycode";
        //设置推荐码
        public static final String setmycode = IP + "/user/recommendedcode/setmycode";
        //校验推荐码
        public static final String checkcode = IP + "/user/recommendedcode/checkcode";

        //查询物流
        public static final String order_express = IP + "/directOrder/logisticsstatus";
        //关注圈子
        public static final String circle_cared = IP + "/circle/cared";
        //取消关注
        public static final String circle_cancel = IP + "/circle/cancelfocus";
        //点赞
        public static final String circle_like = IP + "/circle/cared/favorite";
        //取消点赞
        public static final String circle_unlike = IP + "/circle/cared/cancelfavorite";
        //物流公司
        public static final String order_company = IP + "/directOrder/LogisticsCompany";
        //更新物流信息
        public static final String updateLogistics = IP + "/directOrder/updateLogistics";
        //收货地址列表
        public static final String user_address_getall = IP + "/userAddress/getall";
        // 添加收货地址
        public static final String user_address_add = IP + "/userAddress/add";
        // 修改地址
        public static final String user_address_update = IP + "/userAddress/update";
        // 删除地址
        public static final String user_address_del = IP + "/userAddress/del";
        //设为默认地址
        public static final String user_address_set_detault = IP + "/userAddress/setDefault";
        //订单详情
        public static final String order_detail = IP + "/directOrder/findDirectOrderById";
        //发货
        public static final String order_deliver_state = IP + "/directOrder/delivery";
        /**
         * 客户管理
         */
        public static final String clientele_main = IP + "/miniCustomer/findMiniUserByUser";
        /**
         * Like the other clientele constants, this appends a "/miniCustomer" path to live.IP
         * directly; live has no shared ROOT field for that prefix.
         */
        public static final String clientele_manage = IP + "/miniCustomer/findByMiniCustomerCount";
        /**
         * Resolves to live.IP plus "/miniCustomer/findMiniCustomers". Note the plural, which sets
         * it apart from clientele_search.
         */
        public static final String clientele_active = IP + "/miniCustomer/findMiniCustomers";
        /**
         * Appends "/miniCustomer/listActivateIsTrueCaseInfo" to live.IP. It is a separate endpoint
         * from clientele_active.
         */
        public static final String clientele_active_group = IP + "/miniCustomer/listActivateIsTrueCaseInfo";
        /**
         * The create endpoint for a customer record under the "/miniCustomer" prefix.
         */
        public static final String clientele_create = IP + "/miniCustomer/addUserMiniCustomer";
        /**
         * The delete endpoint for a customer record. It is a separate path from clientele_create.
         */
        public static final String clientele_delete = IP + "/miniCustomer/deleteUserMiniCustomerInfoById";
        /**
         * Appends "/miniCustomer/findCountByCaseLabel" to live.IP. It returns label counts, unlike
         * label_detail, which looks up by label id.
         */
        public static final String clientele_label = IP + "/miniCustomer/findCountByCaseLabel";
        /**
         * Resolves to "/miniCustomer/findMiniCustomerByid" under live.IP. The lowercase "id" at
         * the end is part of the literal path.
         */
        public static final String clientele_search = IP + "/miniCustomer/findMiniCustomerByid";
        /**
         * The update endpoint for a customer record, under the same "/miniCustomer" prefix.
         */
        public static final String clientele_update = IP + "/miniCustomer/updateCustomerInfo";
        //客户标签
        public static final String label_create = IP + "/miniCustomer/addUserMiniLabelAndMiniCustomersInfo";
        /**
         * Label endpoints use the same "/miniCustomer" prefix as the customer ones above, not a
         * separate label root.
         */
        public static final String label_del = IP + "/miniCustomer/deleteUserMiniLabelInfo";
        /**
         * Appends "/miniCustomer/findLabelToCustomersByLabelId" to live.IP.
         */
        public static final String label_detail = IP + "/miniCustomer/findLabelToCustomersByLabelId";
        /**
         * Mirrors label_create's path with "update" in place of "add". Both write a label together
         * with its customer info.
         */
        public static final String label_update = IP + "/miniCustomer/updateUserMiniLabelAndMiniCustomersInfo";

        /**
         * Static nested class, so its members are reached as API.live.group.x. Inside it, IP
         * resolves to live.IP.
         */
        public static final class group {
            /**
             * Package-private prefix that every other member of group appends a path to. Code
             * outside net.bravivan.yilive sees only the composed URLs, not this root.
             */
            static final String ROOT = IP + "/usergroup";
            //获取群组列表
            public static final String group_list = ROOT + "/findGroup";
            //获取群组信息
            public static final String group_detail = ROOT + "/findGroupById";
            //更多群员
            public static final String group_more_user = ROOT + "/findGroupUser";
            //移除群成员
            public static final String group_user_delete = ROOT + "/deleteGroupUser";
            //修改群组信息
            public static final String group_change = ROOT + "/updateGroup";
            //自定义分组
            public static final String group_notice = ROOT + "/findCustomGroup";
            //删除分组
            public static final String group_delete = ROOT + "/deleteGroup";
            //群组成员列表（我的粉丝）
            public static final String group_member = ROOT + "/findMyFansOrUser";
            //修改群昵称
            public static final String group_nick_change = ROOT + "/updateGroupById";
            /**
             * Resolves to live.IP plus "/usergroup/reportGroup" through ROOT.
             */
            public static final String group_report = ROOT + "/reportGroup";
            /**
             * Resolves to live.IP plus "/usergroup/addGroup". The field name does not follow the
             * group_ prefix that its siblings use.
             */
            public static final String create_group = ROOT + "/addGroup";
        }

        /**
         * Not every member is under ROOT. indexmyself, commentAdd, commentList, commentDel,
         * dianzan and cancelDianzan append their paths to IP directly, so they do not carry the
         * "/article" prefix.
         */
        public static final class Local {
            /**
             * Package-private "/article" prefix, shared by findmyarticlelist,
             * findrelatetoothercount, releaseLocal, deletearticle, findrelatetome and
             * findarticledetail.
             */
            static final String ROOT = IP + "/article";
            //我的本地资料
            public static final String findmyarticlelist = ROOT + "/findmyarticlelist";
            /**
             * Resolves to live.IP plus "/article/findrelatetoothercount" through ROOT.
             */
            public static final String findrelatetoothercount = ROOT + "/findrelatetoothercount";
            //添加资讯
            public static final String releaseLocal = ROOT + "/addarticle";
            //删除资讯
            public static final String deletearticle = ROOT + "/deletearticle";
            //未登录首页
            public static final String indexmyself = IP + "/liveBooking/indexmyself";
            //我的圈子中“点赞”
            public static final String findrelatetome = ROOT + "/findrelatetome";

            //资讯转发
            public static final String findarticledetail = ROOT + "/findarticle";
            //添加评论
            public static final String commentAdd = IP + "/comment/add";
            //评论列表
            public static final String commentList = IP + "/comment/list";
            //删除评论
            public static final String commentDel = IP + "/comment/delete";
            //点赞
            public static final String dianzan = IP + "/favorite/add";
            //取消点赞
            public static final String cancelDianzan = IP + "/favorite/cancel";

        }

        //推荐商品接口
        public static final class recommend {
            /**
             * Prefix for both members of recommend. Changing it moves recommend_list and
             * recommend_save together.
             */
            static final String ROOT = IP + "/recommendationcommodity";
            //推荐商品
            public static final String recommend_list = ROOT + "/list";
            //保存推荐商品
            public static final String recommend_save = ROOT + "/save";
        }
        //订单接口
        public static final class directOrder {
            /**
             * Package-private prefix for this class only. Several constants elsewhere, such as
             * live.order_detail and API.order_state, spell out "/directOrder" on top of live.IP
             * themselves, so editing this ROOT does not move them.
             */
            static final String ROOT = IP + "/directOrder";
            //商品购买订单
            public static final String buylist = ROOT + "/buylist";

            /**
             * Resolves to live.IP plus "/directOrder/addreportDirectorder" through ROOT.
             */
            public static final String addreportDirectorder = ROOT + "/addreportDirectorder";
            /**
             * The composed path ends in "findDirectOrderall" with a lowercase "all". The string,
             * not the field name, is what gets requested.
             */
            public static final String findDirectOrderAll = ROOT + "/findDirectOrderall";
            //商品销售订单
            public static final String saleslist = ROOT + "/saleslist";

            /**
             * Resolves to live.IP plus "/directOrder/cancel". SaleService also has a field named
             * cancel, so callers qualify by class, as in API.live.directOrder.cancel.
             */
            public static final String cancel = ROOT + "/cancel";

            /**
             * Resolves to live.IP plus "/directOrder/received" through ROOT.
             */
            public static final String received = ROOT + "/received";

            /**
             * Resolves to live.IP plus "/directOrder/delete". It is reached as
             * API.live.directOrder.delete.
             */
            public static final String delete = ROOT + "/delete";
        }

        /**
         * Groups the evaluation endpoints under one ROOT. live.circle_comment also targets an
         * "/evaluation" path, but it appends that path to IP directly.
         */
        public static final class evaluation {
            /**
             * Package-private prefix for every member of evaluation.
             */
            static final String ROOT = IP + "/evaluation";
            /**
             * Resolves to live.IP plus "/evaluation/addEvaluationInfos". The plural form matches
             * updateEvaluationInfos.
             */
            public static final String addEvaluationInfos = ROOT + "/addEvaluationInfos";

            /**
             * Resolves to live.IP plus "/evaluation/findMyEvaluation". It is a separate endpoint
             * from findMyEvaluationByOrder.
             */
            public static final String findMyEvaluation = ROOT + "/findMyEvaluation";

            /**
             * Resolves to live.IP plus "/evaluation/delEvaluationInfoByOrderId". It removes
             * evaluations by order id.
             */
            public static final String delEvaluationInfoByOrderId = ROOT + "/delEvaluationInfoByOrderId";

            /**
             * Resolves to live.IP plus "/evaluation/updateEvaluationInfos" through ROOT.
             */
            public static final String updateEvaluationInfos = ROOT + "/updateEvaluationInfos";

            /**
             * Differs from findByCommodityIdAsAll only in its "AsFirst" suffix. Both take a
             * commodity id.
             */
            public static final String findByCommodityIdAsFirst = ROOT + "/findByCommodityIdAsFirst";

            /**
             * The "AsAll" counterpart of findByCommodityIdAsFirst, under the same ROOT.
             */
            public static final String findByCommodityIdAsAll = ROOT + "/findByCommodityIdAsAll";

            /**
             * Resolves to live.IP plus "/evaluation/findMyEvaluationByOrder".
             */
            public static final String findMyEvaluationByOrder = ROOT + "/findMyEvaluationByOrder";
        }

        /**
         * Groups commodity endpoints under one ROOT. Other "/commodity" URLs exist outside this
         * class, such as live.day_search and live282.product_create_v3, and they build their
         * prefix on their own.
         */
        public static final class commodity {
            /**
             * Package-private prefix for the commodity class only.
             */
            static final String ROOT = IP + "/commodity";
            //获取直播间商品列表
            public static final String commodity_circle_sel = ROOT + "/listCircleCommodityInfo";
            //下架
            public static final String commodity_circle_shelf = ROOT + "/soldOutCommodityById";
            //上架
            public static final String commodity_circle_unshelf = ROOT + "/putawayCommodityById";
            //删除
            public static final String commodity_goods_del = ROOT + "/deleteCommodityById";
            //添加商品类型
            public static final String commodity_add_type = ROOT + "/addCommodityClass";
            //检查商品公开申请
            public static final String commodity_apply_open = ROOT + "/checkCommodityApplyPublicYes";
            //删除商品类型
            public static final String commodity_del_type = ROOT + "/delCommodityClass";
            //查询商品价格
            public static final String commodity_find_price = ROOT + "/findCommodityPriceById";
            //按类型查看商品
            public static final String commodity_type_find_goods = ROOT + "/findCaseClsssOfCommodity";
            //获取商家商品类型
            public static final String commodity_type_list = ROOT + "/findCommodityClassAndCount";
            //获取商家商品类型
            public static final String commodity_type_list_all = ROOT + "/findCircleCommodityClassAndCount";
            //更新商品类型
            public static final String commodity_update_type = ROOT + "/updateCommodityClass";
            //更新商品价格
            public static final String commodity_price_update = ROOT + "/updateCommodityPrice";
            //更新商品库存
            public static final String commodity_store_update = ROOT + "/updateCommodityStore";
            /**
             * Resolves to live.IP plus "/commodity/getHaveBoughtCount" through ROOT.
             */
            public static final String getHaveBoughtCount = ROOT + "/getHaveBoughtCount";

            /**
             * Resolves to live.IP plus "/commodity/findCommodityInfoForUserById". It is separate
             * from live.product_getInfo_v2, which calls "/commodity/findCommodityInfoById".
             */
            public static final String findCommodityInfoForUserById = ROOT + "/findCommodityInfoForUserById";
        }

        /**
         * Builds URLs for web pages rather than API calls. Most are String.format templates whose
         * %s slots are filled in order; the last four end in "id=" and expect the caller to
         * concatenate the id.
         */
        public static final class share {

            /**
             * Shadows live.IP inside this class. Every "IP +" in share reads this field, so
             * changing live.IP leaves share URLs untouched. Several top-level and farm constants
             * write out the same host text literally instead of referencing this field.
             */
            public static final String IP = "http://m.liveshop.example";
            /**
             * Template with five %s slots, filled positionally by String.format as timeStamp,
             * shareParam, key, userName and userImage. Passing fewer arguments throws
             * MissingFormatArgumentException. String.format inserts text unencoded, so names
             * containing "&" or spaces must be URL-encoded by the caller.
             */
            public static final String red_url = IP + "/scanCodePayMoney/envelope.html?timeStamp=%s&shareParam=%s&key=%s&userName=%s&userImage=%s";
            /**
             * Field name used as it stands. It has five %s slots, filled in order as timeStamp,
             * orderNumber, orderNumberType, amount and serviceId. For example, String.format(代付,
             * t, n, k, a, s) yields share.IP +
             * "/share.html?timeStamp=t&orderNumber=n&orderNumberType=k&amount=a&serviceId=s".
             */
            public static final String 代付 = IP + "/share.html?timeStamp=%s&orderNumber=%s&orderNumberType=%s&amount=%s&serviceId=%s";
            /**
             * Needs a single String.format argument, the timeStamp value.
             */
            public static final String client_share = IP + "/shareActive/main.html?timeStamp=%s";
            //分享直播
            public static final String 分享直播 = IP + "/circleShare.html?timeStamp=%s&type=1&circleId=%s&liveId=%s";
            //分享商品
            public static final String 分享商品 = IP + "/circleShare.html?timeStamp=%s&type=2&circleId=%s&spid=%s";
            //分享圈子
            public static final String 分享圈子 = IP + "/circleShare.html?timeStamp=%s&type=3&circleId=%s";
            //分享周边事
            public static final String 分享周边事 = IP + "/component/nearbyThing/nearbyDetail.html?timeStamp=%s&id=%s";
            //关于我们
            public static final String 关于我们 = IP + "/component/forApp/aboutUs.html?_=%s&comeFrom=%s";
            //售后规则
            public static final String 售后管理规则 = IP + "/component/forApp/afterService.html?_=%s&comeFrom=%s";
            //反商业贿赂条款
            public static final String 反商业贿赂条 = IP + "/component/forApp/commercialBribe.html?_=%s&comeFrom=%s";
            //乙方信息确认表
            public static final String 乙方信息确认表 = IP + "/component/forApp/informationConfirm.html?_=%s&comeFrom=%s";
            //服务协议
            public static final String 易田e家电商平台服务协议 = IP + "/component/forApp/serviceAgreement.html?_=%s&comeFrom=%s";
            //店铺信息表
            public static final String 店铺信息表 = IP + "/component/forApp/shopInformation.html?_=%s&comeFrom=%s";
            //商家入驻流程
            public static final String 易田商家入驻流程 = IP + "/component/forApp/enterProcess.html?_=%s&comeFrom=%s";
            //企业经营资质标准
            public static final String 易田平台企业经营资质标准 = IP + "/component/forApp/qualificationStandard.html?_=%s&comeFrom=%s";
            //招商企业资质标准
            public static final String 易田平台招商企业资质标准 = IP + "/component/forApp/platformStandard.html?_=%s&comeFrom=%s";
            //消费者权益保障服务条款
            public static final String 消费者权益保障服务条款 = IP + "/component/forApp/consumerRights.html?_=%s&comeFrom=%s";
            //主播投票
            public static final String banner_vote = IP + "/component/anchorVote/anchorInfo.html?id=";
            //活动页
            public static final String banner_sales = IP + "/newYearGood/templateH5.html?id=";
            // 视频H5分享
            public static final String video_detail_h5 = IP + "/component/circleSchool/videoDetail.html?id=";
            // 文章H5分享
            public static final String problem_detail_h5 = IP + "/component/circleSchool/textDetail.html?id=";

        }

    }

    //卡券接口
    public static final class Card {
        //查询卡片信息
        public static final String validate_info = API.live.IP + "/shopIngCard/getShopIngCardDetailInfo";
        //卡券二维码
        public static final String card_detail_code = "https://pay.payhub.example/api/qrCode/getQRCode?content=%s&width=%s&height=%s&imageType=%s";
        //检查密码是否正确
        public static final String validate = API.live.IP + "/shopIngCard/validShopIngCard";

        /**
         * Like most Card members, this appends a "/shopIngCard" path to API.live.IP, so it follows
         * live's base rather than money's.
         */
        public static final String get_no_validate_info = API.live.IP + "/shopIngCard/getShopIngCard";

        /**
         * Resolves to API.live.IP plus "/shopIngCard/listShopIngCardInfo".
         */
        public static final String list_card_shop = API.live.IP + "/shopIngCard/listShopIngCardInfo";

        /**
         * Resolves to API.live.IP plus "/shopIngCard/getShopIngCardUseRecord". It is separate from
         * record_order, which calls "getCardUseRecordOrder".
         */
        public static final String used_record = API.live.IP + "/shopIngCard/getShopIngCardUseRecord";

        /**
         * Resolves to API.live.IP plus "/shopIngCard/listShopIngCardOtherInfo".
         */
        public static final String list_card_other = API.live.IP + "/shopIngCard/listShopIngCardOtherInfo";

        /**
         * The only Card member under "/coupon" instead of "/shopIngCard".
         */
        public static final String list_card_coupon = API.live.IP + "/coupon/findCouponForUserList";

        /**
         * Resolves to API.live.IP plus "/shopIngCard/listCheckstandCardInfo".
         */
        public static final String can_pay_list = API.live.IP + "/shopIngCard/listCheckstandCardInfo";

        /**
         * Separate from validate. This one calls "validShopIngCardPay", and validate calls
         * "validShopIngCard".
         */
        public static final String pay_check = API.live.IP + "/shopIngCard/validShopIngCardPay";

        /**
         * Resolves to API.live.IP plus "/shopIngCard/getCardUseRecordOrder".
         */
        public static final String record_order = API.live.IP + "/shopIngCard/getCardUseRecordOrder";

    }

    /**
     * Package-private and written as a full literal, so it follows neither money.IP nor live.IP.
     * It points at a .js file rather than an API path.
     */
    static final String activity_118 = "https://updatephone.payhub.example/ios/phone/yjiji/version_yjj.js";
    /**
     * Package-private, so only classes in net.bravivan.yilive can read it. It resolves to live.IP
     * plus "/liveBooking/active_showcircle_addreg".
     */
    static final String e_app_login = API.live.IP + "/liveBooking/active_showcircle_addreg";
    // 公告信息
    public static final String notice = API.live.IP + "/notice/ejectNotice";
    //获取最新发票信息
    public static final String get_invoice_info = API.live.IP + "/directOrder/findNewestInvoiceInfo";
    //获取支付签名密钥
    public static final String get_pay_sign_key = API.live.IP + "/directOrder/findSignKey";
    //计算运费
    public static final String goods_freight = API.live.IP + "/freighttemplate/calculationfreight";
    /**
     * Resolves to API.live.IP plus "/user/getFootprintToAppOpen".
     */
    public static final String to_app_open = API.live.IP + "/user/getFootprintToAppOpen";
    //订单消息信息
    public static final String order_state = API.live.IP + "/directOrder/findMessageInfo";
    //线下订单
    public static final String create_un_line_order = API.live.IP + "/directOrder/updateOrderUnderline";
    /**
     * Each of the next constants appends a path to API.live.IP; commerce_name_add targets
     * "/commerce/addCommerceApi".
     */
    public static final String commerce_name_add = API.live.IP + "/commerce/addCommerceApi";
    /**
     * Shares the "/commerce" prefix with commerce_name_add and looks up commerce by enterprise.
     */
    public static final String findCommerceByEnterprise = API.live.IP + "/commerce/findCommerceByEnterprise";
    /**
     * Enterprise creation endpoint, paired by path prefix "/enterprise" with company_name_search.
     */
    public static final String company_name_add = API.live.IP + "/enterprise/addEnterprise";
    /**
     * Looks up an enterprise by code under the same "/enterprise" prefix as company_name_add.
     */
    public static final String company_name_search = API.live.IP + "/enterprise/findEnterpriseByCode";
    /**
     * Resolves to API.live.IP plus "/enterpriseorderApi/findShowRanking".
     */
    public static final String company_ranking_state = API.live.IP + "/enterpriseorderApi/findShowRanking";
    /**
     * Full literal on the same host as live.share.IP, so editing share.IP does not change it. It
     * has two %s slots, for the value after "_" and the id, and comeFrom is fixed to android.
     */
    public static final String areaShopDetailUrl = "http://m.liveshop.example/component/produceShop/areaShopDetail.html?_%s&id=%s&comeFrom=android";
    /**
     * One %s slot, filled by String.format into the text right after "_". comeFrom is fixed to
     * android.
     */
    public static final String card_introduce = "http://m.liveshop.example/component/cardBag/singleCardIntro.html?_%s&comeFrom=android";
    /**
     * Four %s slots, filled in order: the value after "_", id, userid and token. The token is
     * placed into the query string as given, so any encoding is up to the caller.
     */
    public static final String invoice_detail = "http://m.liveshop.example/component/my-order/invoiceDetails.html?_%s&id=%s&userid=%s&token=%s&comeFrom=android";
    /**
     * Plain literal with no placeholders, pointing at a .json file rather than a page or API path.
     * It can be requested as is, without String.format.
     */
    public static final String invoice_help = "http://m.liveshop.example/util/configure/invoiceInfo.json";
    /**
     * Plain .json literal, written out like invoice_help rather than built from a base.
     */
    public static final String pay_card_info = "http://m.liveshop.example/util/configure/offlinePay.json";
    /**
     * Plain .json literal on the same host as the two above.
     */
    public static final String pay_voucher_help = "http://m.liveshop.example/util/configure/coupon.json";
    /**
     * One %s slot after "_". comeFrom is fixed to android.
     */
    public static final String rankUrl = "http://m.liveshop.example/component/rankingList/rankingList.html?_%s&comeFrom=android";
    /**
     * One %s slot, for timeStamp. Unlike the share templates, it writes the host out literally
     * instead of using share.IP.
     */
    public static final String store_add_info = "http://m.liveshop.example/component/forApp/enterAgreement.html?timeStamp=%s&comeFrom=android";

    /**
     * Every member either appends a path to API.live.IP or writes a full literal page URL. None of
     * them reads share.IP.
     */
    public static final class farm {

        /**
         * Resolves to API.live.IP plus "/commodity/findCommoditySpecialtyRecommendList".
         */
        public static final String special_goods_list = API.live.IP + "/commodity/findCommoditySpecialtyRecommendList";

        /**
         * Resolves to API.live.IP plus "/recommendFeatureApi/findHomePageFeatureList".
         */
        public static final String home = API.live.IP + "/recommendFeatureApi/findHomePageFeatureList";

        /**
         * Uses the "/farmingFeatureApi" prefix, unlike home, which uses "/recommendFeatureApi".
         */
        public static final String feature_list = API.live.IP + "/farmingFeatureApi/findHomePageFeatureMore";

        /**
         * First of the "/areaShop" endpoints. All of them are built on API.live.IP.
         */
        public static final String area_store_list = API.live.IP + "/areaShop/findAreaShopList";

        /**
         * Province list under "/areaShop". city_list follows with the matching city path.
         */
        public static final String province_list = API.live.IP + "/areaShop/findAreaShopProvince";

        /**
         * Resolves to API.live.IP plus "/areaShop/findAreaShopCity".
         */
        public static final String city_list = API.live.IP + "/areaShop/findAreaShopCity";

        /**
         * Searches area shops by area name, not by id as area_store_detail does.
         */
        public static final String findAreaShopByAreaName = API.live.IP + "/areaShop/findAreaShopByAreaName";

        /**
         * Resolves to API.live.IP plus "/areaShop/findAreaShopById".
         */
        public static final String area_store_detail = API.live.IP + "/areaShop/findAreaShopById";

        /**
         * Resolves to API.live.IP plus "/areaShop/findAreaShopCommodityList".
         */
        public static final String area_store_goods = API.live.IP + "/areaShop/findAreaShopCommodityList";

        /**
         * Resolves to API.live.IP plus "/areaShop/findAreaShopCircleList".
         */
        public static final String area_store_circle = API.live.IP + "/areaShop/findAreaShopCircleList";

        /**
         * Uses the "/areaShopRecommend" prefix instead of "/areaShop".
         */
        public static final String area_store_rec = API.live.IP + "/areaShopRecommend/findAreaShopRecommendList";

        /**
         * Three %s slots, filled in order: the value after "_", id and name. A name with spaces or
         * "&" has to be URL-encoded before formatting.
         */
        public static final String circle_data = "http://m.liveshop.example/component/produceShop/circle_data.html?_%s&id=%s&name=%s&comeFrom=android";

        //服务商介绍数据
        public static final String area_detail_operation = "http://m.liveshop.example/component/produceShop/imgTextIntro.html?_%s&id=%s&areaid=%s&comeFrom=android";

        //服务商帮助数据
        public static final String area_detail_operation_help = "http://m.liveshop.example/component/produceShop/helpData.html?_%s&areaid=%s&shopAreaId=%s&comeFrom=android";

        //地区排行榜
        public static final String area_ranking_operation_help = "http://m.liveshop.example/component/rankingList/areaRankingList.html?_%s&areaid=%s&comeFrom=android";

    }

    /**
     * All three members append a "/commodityFootprint" path to API.live.IP. API.to_app_open is a
     * separate "/user" endpoint.
     */
    public static final class footprint {
        //查询商品足迹
        public static final String find_commodity_footprint = API.live.IP + "/commodityFootprint/findCommodityFootprintList";

        //添加商品足迹
        public static final String add_commodity_footprint = API.live.IP + "/commodityFootprint/addCommodityFootprint";

        //删除商品足迹
        public static final String delete_commodity_footprint = API.live.IP + "/commodityFootprint/deleteCommodityFootprint";

    }

    //售后接口
    public static final class SaleService {
        //售后列表
        public static final String list = API.live.IP + "/aftersale/aftersalelist";
        //售后详情
        public static final String detail = API.live.IP + "/aftersale/findAfterSaleDetail";
        //申请退款
        public static final String create = API.live.IP + "/aftersale/applyRefund";
        //修改售后
        public static final String modify = API.live.IP + "/aftersale/updateAfterSale";
        //取消售后
        public static final String cancel = API.live.IP + "/aftersale/cancelAfterSaleState";
        //退款原因
        public static final String reason = API.live.IP + "/aftersale/refundReason";
        //添加留言
        public static final String note_add = API.live.IP + "/aftersale/addAfterSaleMessage";
        //留言列表
        public static final String note_list = API.live.IP + "/aftersale/findAfterSaleMessage";
    }

    /**
     * Class name used as it stands. Every member appends a path to API.live.IP. The fields detail
     * and list share names with SaleService members, so references must be class-qualified.
     */
    public static final class live282 {
        //我的直播
        public static final String home_live_index = API.live.IP + "/liveBooking/homelive";

        //我的直播
        public static final String home_live_page = API.live.IP + "/liveBooking/homelivepage";

        /**
         * Resolves to API.live.IP plus "/liveBooking/indexBanner". Like home_live_index and
         * home_live_page, it is under "/liveBooking".
         */
        public static final String banner_index = API.live.IP + "/liveBooking/indexBanner";

        //    -----------------------商品------------------------------

        public static final String product_create_v3 = API.live.IP + "/commodity/addCommodityInfoNew";

        /**
         * Update counterpart of product_create_v3. Both end in "New" in the path.
         */
        public static final String product_update_v3 = API.live.IP + "/commodity/updateCommodityInfoNew";

        //判断是否可以下架商品
        public static final String check_cancel_commodity = API.live.IP + "/commodity/checkCancelCommodity";

        /**
         * Resolves to API.live.IP plus "/commodity/findRecommendForYou".
         */
        public static final String findRecommendForYou = API.live.IP + "/commodity/findRecommendForYou";

        //首次选择类型
        public static final String store_classify = API.live.IP + "/circle/store/classify";
        //保存个人及类型
        public static final String personage_and_type = API.live.IP + "/circle/store/personageAndType";

        //关闭推荐商品浮窗
        public static final String circle_update_store = API.live.IP + "/circle/updateStore";
        //获取推荐商品
        public static final String find_good_recommend = API.live.IP + "/commodityIndexRecommend/findCommodityIndexRecommendList";

        /**
         * Resolves to API.live.IP plus "/platNotice/detail". It is reached as API.live282.detail,
         * distinct from API.SaleService.detail.
         */
        public static final String detail = API.live.IP + "/platNotice/detail";

        /**
         * Resolves to API.live.IP plus "/platNotice/list". It is reached as API.live282.list.
         */
        public static final String list = API.live.IP + "/platNotice/list";

        /**
         * Third "/platNotice" endpoint, alongside detail and list.
         */
        public static final String simpleList = API.live.IP + "/platNotice/simpleList";

        /**
         * Shares the "/freighttemplate" prefix with API.goods_freight, which calls
         * "calculationfreight" instead.
         */
        public static final String find_freight_template = API.live.IP + "/freighttemplate/findFreighttemplate";

        /**
         * Read counterpart of save_enterprise_enter_info. Both are under "/circle".
         */
        public static final String enterprise_enter_info = API.live.IP + "/circle/enterpriseEnterInfo";

        /**
         * Resolves to API.live.IP plus "/circle/saveEnterpriseEnterInfo".
         */
        public static final String save_enterprise_enter_info = API.live.IP + "/circle/saveEnterpriseEnterInfo";

        //获取分类
        public static final String classify_find_all = API.live.IP + "/classify/findAll";

        //根据分类获取商品列表
        public static final String classify_find_commodity = API.live.IP + "/classify/findCommodityByClassify";

    }

    /**
     * Every member appends a path to API.live.IP, spread over the "/college", "/video", "/vod",
     * "/question", "/problem" and "/keyword" prefixes.
     */
    public static final class school {

        /**
         * Resolves to API.live.IP plus "/college/index".
         */
        public static final String school_index = API.live.IP + "/college/index";

        /**
         * Resolves to API.live.IP plus "/video/findById".
         */
        public static final String video_detail = API.live.IP + "/video/findById";

        /**
         * Same string as live.getOpenPlayInfo, since both append "/vod/getOpenPlayInfo" to
         * live.IP. They are still two fields, so each must be edited separately.
         */
        public static final String open_play_info = API.live.IP + "/vod/getOpenPlayInfo";

        /**
         * Adds a like to a video. video_detail_no_thumb calls "/video/reduceBeofuseCount" to take
         * one away.
         */
        public static final String video_detail_thumb = API.live.IP + "/video/addBeofuse";

        /**
         * Counterpart of video_detail_thumb, under the same "/video" prefix.
         */
        public static final String video_detail_no_thumb = API.live.IP + "/video/reduceBeofuseCount";

        //根据分类查询问题
        public static final String problem_column= API.live.IP + "/question/findProblemByClassifyId";

        //根据Id查询问题
        public static final String money_find_byId = API.live.IP + "/problem/findById";

        //查询资金问题列表
        public static final String money_problem_column = API.live.IP + "/question/Pocketbook";

        //用户问题首页
        public static final String user_problem = API.live.IP + "/question/MainEntrance";

        //用户问题列表
        public static final String user_problem_list = API.live.IP + "/question/findThreeClassify";


        //帮助内容点赞
        public static final String problem_detail_thumb = API.live.IP + "/problem/increase";

        //取消帮助内容点赞
        public static final String problem_detail_no_thumb = API.live.IP + "/problem/reduce";

        /**
         * Resolves to API.live.IP plus "/college/banner/findById".
         */
        public static final String school_banner = API.live.IP + "/college/banner/findById";

        //查询当前活跃的热门问题
        public static final String hot_problem_change = API.live.IP + "/problem/findHotProblem";

        //查询所有热门搜索
        public static final String hot_problem_show = API.live.IP + "/keyword/list";

        //关键词搜索
        public static final String hot_problem_search = API.live.IP + "/keyword/search";
    }
}
