/*
 * Gathers shared string and number constants: server base URLs, a page size, a push tag, a generic
 * error text, broadcast action names, and the keys and type values used in chat room messages.
 * Most action names carry the full app package prefix, but the goods and "mine" actions use short
 * bare strings, so a listener must register the exact value. The chat values under MQTT_TOPIC are
 * field names and msgType values. Editing one of them changes the string that is matched on both
 * the sending and the receiving side of any code that uses it.
 */
package net.bravivan.yilive.utils;

public class Constants {
    /**
     * HOST and HOST_PAY use https, while HOST_SHARE uses plain http; each is a base with no
     * trailing slash, so paths appended to it need a leading slash.
     */
    public static final String HOST = "https://api.live.example";
    public static final String HOST_SHARE = "http://m.live.example";
    public static final String HOST_PAY = "https://pay.live.example";

    public static final String PUSH_TAG = "live_release_";
    public static final int pageSize = 20;
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    /**
     * Default user-facing message meaning that an unknown error occurred and the user should
     * retry.
     */
    public static final String common_error = "发生未知错误，请重试！";

    /**
     * 登录成功
     */
    public static final String action_login_success = "net.bravivan.yilive.action_login_success";
    /**
     * 登录环信
     */
    public static final String action_login_hx = "net.bravivan.yilive.action_login_hx";
    /**
     * 登录环信成功
     */
    public static final String action_login_hx_success = "net.bravivan.yilive.action_login_hx_success";
    /**
     * 退出
     */
    public static final String action_login_exit = "net.bravivan.yilive.action_login_exit";
    /**
     * 购物车数量变化
     */
    public static final String action_cart_count_changed = "net.bravivan.yilive.action_cart_count_changed";
    /**
     * 添加购物车
     */
    public static final String action_cart_add_cart = "net.bravivan.yilive.action_cart_add_cart";
    /**
     * 订单删除
     */
    public static final String action_order_delete = "net.bravivan.yilive.action_order_delete";
    /**
     * 确认收货
     */
    public static final String action_order_received = "net.bravivan.yilive.action_order_received";
    /**
     * 买手秒回中确认收货
     */
    public static final String action_skm_received = "net.bravivan.yilive.action_skm_received";
    /**
     * 取消订单
     */
    public static final String action_order_canceled = "net.bravivan.yilive.action_order_canceled";
    /**
     * 支付成功
     */
    public static final String action_pay_success = "net.bravivan.yilive.action_pay_success";
    /**
     * 商品上架
     */
    public static final String action_good_shel = "good_manage_shel";
    /**
     * 商品下架
     */
    public static final String action_good_unshel = "good_manage_unshel";
    /**
     * 商品审核通过
     */
    public static final String action_good_verify = "good_manage_verify";

    /**
     * 通知我的首页判断收藏商品数量方法
     */
    public static final String action_select_collection = "mine_select_collection";
    /**
     * 通知我的首页添加收藏商品数量方法
     */
    public static final String action_add_collection = "mine_add_collection";
    /**
     * 通知我的首页删除收藏商品数量方法
     */
    public static final String action_del_collection = "mine_del_collection";
    /**
     * 通知我的首页添加收藏状态
     */
    public static final String action_add_follow = "mine_add_follow";
    /**
     * 通知我的首页删除收藏状态
     */
    public static final String action_del_follow = "mine_del_follow";
    /**
     * 通知我的首页降低累计评分
     */
    public static final String action_del_evaluation = "mine_del_evaluation";
    /**
     * 通知我的首页提高累计评分
     */
    public static final String action_add_evaluation = "mine_add_evaluation";
    /**
     * 微信支付录单成功
     */
    public static final String action_pay_wechat_success = "net.bravivan.yilive.action_wechat_pay_success";

    // ==================  聊天室订阅接收消息字段常量  ==================

    //消息主题
    public static final String MQTT_TOPIC = "yjjcs";

    //消息类型key
    public static final String chatMsgType = "msgType";
    //消息类型value
    public static final String chatMsgType_chat = "mqttChatMessage";//聊天
    /**
     * The msgType values follow no single naming style, mixing run-together lowercase, camelCase
     * and upper snake case. Copy them exactly, character for character, rather than normalising
     * their case.
     */
    public static final String chatMsgType_gag = "updatemeetingdeletegag";//禁言
    public static final String chatMsgType_sign = "updatesign";//签到
    public static final String chatMsgType_join = "isJoin";//新进用户
    /**
     * Gift messages use the upper-case value "USER_GIFT", unlike the lowercase types around it.
     */
    public static final String chatMsgType_red = "USER_GIFT";//打赏消息
    public static final String chatMsgType_addseckill = "addseckill";//秒杀
    public static final String chatMsgType_updatecancelseckill = "updatecancelseckill";//取消秒杀
    public static final String chatMsgType_updatenotdisplaygroom = "updatenotdisplaygroom";//取消精选
    public static final String chatMsgType_updaterecommendedgroom = "updaterecommendedgroom";//精选商品
    public static final String chatMsgType_setRedPacket = "setRedPacket";//红包来了
    public static final String chatMsgType_getRedPacket = "getRedPacket";//领取红包
    public static final String chatMsgType_addSeckillDirectOrder = "addSeckillDirectOrder";//商品秒购
    /**
     * Start and end of a live stream are sent as two separate types, "publish" and "publish_done",
     * so a prefix check on "publish" would match both.
     */
    public static final String chatMsgType_publish = "publish";//开始直播
    public static final String chatMsgType_publish_done = "publish_done";//直播结束

    //消息rtmpJson中用户id
    public static final String chatMsgUserId = "userId";
    //消息聊天回复接收
    public static final String chatReply = "replyTo";
    //消息聊天名称接收
    public static final String chatName = "realName";
    //消息聊天头像接收
    public static final String chatHead = "head";
    //消息聊天字段区分是否为主播
    public static final String chatFromZb = "fromZb";
    //消息聊天字段区分是否为粉丝
    public static final String chatMsgFans = "isfans";
    //消息礼物次数接收
    public static final String chatMsgRank = "num";
    //消息踢出直播间接收
    public static final String chatMsgKick = "updatekick";
    //消息订单更新接收
    public static final String chatMsgOrder = "payGoodCount";
}
