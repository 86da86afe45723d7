/*
 * Builds the logged-in user's personal page: a header with avatar, name and seller-entry image,
 * order-status badges, follow, collection and evaluation counters, and links to other screens.
 * onCreate inflates the layout, registers a broadcast receiver on the host activity and binds the
 * views. Each onResume while logged in runs the wallet login, the user-info lookup (which chains
 * into the store-type lookup and then the header display) and the unread-message check. The counts
 * are fetched only on the first resume and again after a login broadcast. Between fetches,
 * broadcasts from other screens adjust the cached counters in place, and clicks route to other
 * screens, most of them behind a login check.
 */
package net.bravivan.yilive.main.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.largeimage.LargeImageView;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.Manifest;
import net.bravivan.yilive.card.CardBagMineFragment;
import net.bravivan.yilive.circle.CircleNewManageFragment;
import net.bravivan.yilive.circle.SubmitSuccessFragment;
import net.bravivan.yilive.circle.VerifyFailedFragment;
import net.bravivan.yilive.circle.VerifyIngFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.FootPrintFragment;
import net.bravivan.yilive.local.CircleFocusFragment;
import net.bravivan.yilive.main.mine.entity.Collection;
import net.bravivan.yilive.main.mine.entity.OrderCount;
import net.bravivan.yilive.main.mine.setting.SettingFragment;
import net.bravivan.yilive.message.MessageTypeListFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.money.home.BusinessHomeFragment;
import net.bravivan.yilive.order.OrderMangeFragment;
import net.bravivan.yilive.order.SaleServiceListFragment;
import net.bravivan.yilive.school.YiSchoolFragment;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.user.UserInfoFragment;
import net.bravivan.yilive.user.comment.MyCommentFragment;
import net.bravivan.yilive.user.comment.entity.MyComment;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 我的_v3
 */
public class MineNewFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Cached in init and used to register and unregister the receiver and as the context for every
     * navigation. Each of those paths checks it for null first.
     */
    private BaseActivity baseActivity;

    /**
     * Set from the store-type response. It chooses the seller-entry image and, in
     * goToSellerCenter, whether the open-shop dialog or the review-status branch runs.
     */
    private boolean isPersonage = true;//默认是个人
    /**
     * When true, goToSellerCenter opens the seller center directly and ignores isPersonage and
     * checkStatus.
     */
    private boolean isValidStore = false;
    /**
     * Only -1, 0, 1 and 2 have a branch in goToSellerCenter; any other value makes the
     * seller-entry click do nothing.
     */
    private int checkStatus = 0;
    private ImageView headImg;
    private TextView infoText;
    private TextView daifukuanCount;
    private TextView daishouhuoCount;
    private TextView daipingjiaCount;
    private TextView followText;
    private TextView collectionText;
    private TextView evaluateText;
    private ImageView actionMsg;
    /**
     * Its image is swapped by showUserInfo and setDefaultInfo; clicks for this entry come through
     * seller_enter_view instead.
     */
    private LargeImageView sellerEnter;

    //用于注册广播
    private BroadcastReceiver broadcastReceiver;

    /**
     * These three counters mirror the server totals and are nudged by broadcasts. They can drop
     * below zero, while their text views then show "0".
     */
    private int followNum = 0;//关注数量
    private int collectionNum = 0;//收藏数量
    private int evaluationNum = 0;//评论数量
    /**
     * The three order counters drive badges that are hidden at zero or below rather than showing
     * "0".
     */
    private int noPayNum = 0;//订单待付款数量
    private int successGoodNum = 0;//订单待收货数量
    private int evaluateNum = 0;//订单待评价数量
    /**
     * Starts true so the first resume fetches the counts; cleared after fetching and set again
     * only by the login-success broadcast.
     */
    private boolean isFirstIn = true;//是否首次登录，首次登录才去获取网络数据

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because every findView lookup searches this
        // content.
        setContentView(R.layout.fragment_mine_v3);

        // init caches the activity and registers the receiver; findViews then binds the views the
        // receiver writes to.
        init();
        findViews();
    }

    private void init() {
        baseActivity = getBaseActivity();

        //用于跳转屏幕注册广播
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts with no intent or no action are ignored.
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // Each case adjusts one cached counter and refreshes only its own view, without a
                // network request.
                switch (action) {
                    case "mine_add_follow"://增加关注
                        // Example: followNum 3 becomes 4 and the text shows "4".
                        followNum += 1;
                        if (followNum > 0) {
                            followText.setText(followNum + "");
                        } else {
                            followText.setText("0");
                        }
                        break;
                    case "mine_del_follow"://减少关注
                        // If this takes followNum from 0 to -1, the text shows "0" but the field
                        // keeps -1, so a following add brings it back to 0.
                        followNum -= 1;
                        if (followNum > 0) {
                            followText.setText(followNum + "");
                        } else {
                            followText.setText("0");
                        }
                        break;
                    case "mine_add_collection"://增加收藏
                        collectionNum += 1;
                        if (collectionNum > 0) {
                            collectionText.setText(collectionNum + "");
                        } else {
                            collectionText.setText("0");
                        }
                        break;
                    case "mine_del_collection"://减少收藏
                        collectionNum -= 1;
                        if (collectionNum > 0) {
                            collectionText.setText(collectionNum + "");
                        } else {
                            collectionText.setText("0");
                        }
                        break;
                    case "mine_select_collection"://选择删除收藏
                        // A missing extra defaults to 0 and leaves the count unchanged. Example:
                        // collectionNum 5 with selectDelNum 2 gives 3.
                        int selectNum = intent.getIntExtra("selectDelNum", 0);
                        collectionNum -= selectNum;
                        if (collectionNum > 0) {
                            collectionText.setText(collectionNum + "");
                        } else {
                            collectionText.setText("0");
                        }
                        break;
                    case "mine_add_evaluation"://增加评论
                        evaluationNum += 1;
                        if (evaluationNum > 0) {
                            evaluateText.setText(evaluationNum + "");
                        } else {
                            evaluateText.setText("0");
                        }
                        // Posting an evaluation also takes one order out of the pending-evaluation
                        // badge; at 0 or below the badge is hidden.
                        evaluateNum -= 1;
                        showDpCount();
                        break;
                    case "mine_del_evaluation"://减少评论
                        evaluationNum -= 1;
                        if (evaluationNum > 0) {
                            evaluateText.setText(evaluationNum + "");
                        } else {
                            evaluateText.setText("0");
                        }
                        break;
                    case "net.bravivan.yilive.action_login_success"://登录成功
                        // Only the flag is reset here; the counts are refetched on the next
                        // onResume.
                        isFirstIn = true;
                        break;
                    case "net.bravivan.yilive.action_pay_success"://支付成功
                        String payFrom = intent.getStringExtra("payFrom");
                        // Only payments tagged "order" lower the pending-payment count; payments
                        // from any other source leave it alone.
                        if ("order".equals(payFrom)) {
                            noPayNum -= 1;
                            showDfCount();
                        }
                        break;
                    case "net.bravivan.yilive.action_order_delete"://删除
                        // A deletion refetches all three order counts instead of guessing which
                        // status the deleted order had.
                        getOrderCount();
                        break;
                    case "net.bravivan.yilive.action_order_canceled"://取消
                        noPayNum -= 1;
                        showDfCount();
                        break;
                    case "net.bravivan.yilive.action_order_received"://确认收货
                        // Confirming receipt moves one order from pending-receipt to
                        // pending-evaluation. Example: receipt 2 and evaluation 0 become 1 and 1.
                        evaluateNum += 1;
                        showDpCount();
                        successGoodNum -= 1;
                        showDsCount();
                        break;
                }
            }
        };
        // The filter lists the same twelve actions the switch handles. An action added to one must
        // be added to the other, or it is never delivered or never handled.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mine_add_follow");
        filter.addAction("mine_del_follow");
        filter.addAction("mine_add_collection");
        filter.addAction("mine_del_collection");
        filter.addAction("mine_select_collection");
        filter.addAction("mine_add_evaluation");
        filter.addAction("mine_del_evaluation");
        filter.addAction("net.bravivan.yilive.action_login_success");
        filter.addAction("net.bravivan.yilive.action_order_canceled");
        filter.addAction("net.bravivan.yilive.action_order_delete");
        filter.addAction("net.bravivan.yilive.action_order_received");
        filter.addAction("net.bravivan.yilive.action_pay_success");
        // With no activity nothing is registered; onDestroy checks the same condition before
        // unregistering.
        if (baseActivity != null) {
            // On API 33 and above, RECEIVER_NOT_EXPORTED delivers only this app's own broadcasts.
            // Below it, only senders holding the given permission are delivered, and the null
            // handler runs onReceive on the main thread, so the receiver can update views
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                baseActivity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                baseActivity.registerReceiver(broadcastReceiver, filter, Manifest.permission.BROADCAST, null);
            }
        }
    }

    @Override
    protected void findViews() {
        actionMsg = (ImageView) findView(R.id.action_msg);
        headImg = (ImageView) findView(R.id.iv_head);
        infoText = (TextView) findView(R.id.tv_info);
        daifukuanCount = (TextView) findView(R.id.daifukuan_count);
        daishouhuoCount = (TextView) findView(R.id.daishouhuo_count);
        daipingjiaCount = (TextView) findView(R.id.daipingjia_count);
        followText = (TextView) findView(R.id.tv_follow);
        collectionText = (TextView) findView(R.id.tv_collection);
        evaluateText = (TextView) findView(R.id.tv_evaluate);

        sellerEnter = (LargeImageView) findView(R.id.seller_enter);
        // Disabled here; the entry's click listener is attached to seller_enter_view in
        // registerViews.
        sellerEnter.setEnabled(false);

        LargeImageView mineTopBg = (LargeImageView) findView(R.id.mine_top_bg);
        mineTopBg.setEnabled(false);
        // The top background is a fixed resource and is not changed by any later state.
        mineTopBg.setImage(R.mipmap.mine_top_bg);

        // Called from findViews, so the listeners are attached only after the layout has been
        // inflated.
        registerViews();
    }

    @Override
    protected void registerViews() {
        // Every view below shares this fragment as its listener; onClick tells them apart by view
        // id.
        findView(R.id.iv_setting).setOnClickListener(this);//设置
        findView(R.id.msg_layout).setOnClickListener(this);//消息
        findView(R.id.login_layout).setOnClickListener(this);//头像
        findView(R.id.daifukuan_layout).setOnClickListener(this);//待付款
        findView(R.id.daishouhuo_layout).setOnClickListener(this);//待收货
        findView(R.id.daipingjia_layout).setOnClickListener(this);//待评价
        findView(R.id.shouhou_layout).setOnClickListener(this);//售后
        findView(R.id.wodedingdan_layout).setOnClickListener(this);//我的订单
        findView(R.id.follow_layout).setOnClickListener(this);//我的关注
        findView(R.id.collection_layout).setOnClickListener(this);//收藏
        findView(R.id.evaluate_layout).setOnClickListener(this);//评价
        findView(R.id.card_layout).setOnClickListener(this);//卡券包
        findView(R.id.money_layout).setOnClickListener(this);//钱袋子
        findView(R.id.see_layout).setOnClickListener(this);//看过
        findView(R.id.school_layout).setOnClickListener(this);//易圈学堂
        findView(R.id.share_layout).setOnClickListener(this);//分享
        findView(R.id.seller_enter_view).setOnClickListener(this);//卖场入驻
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播
        if (broadcastReceiver != null && baseActivity != null) {
            // Unregisters from the same activity the receiver was registered on in init; skipping
            // this would leave the receiver attached after the fragment is gone.
            baseActivity.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        // Login is checked on every resume, so logging out elsewhere resets the page the next time
        // it shows.
        if (AppUser.isLogin()) {
            // The wallet login, user info, message state and pending-order flag are refreshed on
            // every resume, unlike the counts below.
            loginZFSys();
            getUserInfo();//获取用户信息
            refreshMsgState();//消息状态
            orderSubmitSucNotPay();//订单提交成功未支付加1
            // Counts are fetched only while isFirstIn is true; between fetches the broadcasts keep
            // them current.
            if (isFirstIn) {//首次登录，刷新网络数据
                getOrderCount();//获取用户的订单数量
                getStoreCared();//获取关注微商数量
                getCollectionProduct();//获取收藏数量
                getMyEvaluation();//获取评论数量
                isFirstIn = false;
            }
        } else {
            // Resets only the views; the counter fields and isFirstIn keep their values.
            setDefaultInfo();
        }
        super.onResume();
    }

    //订单提交成功，未支付，待支付列表加1
    public void orderSubmitSucNotPay() {
        // BravivanApp.orderSubmitChangeMine is cleared right after use. That way a submitted order
        // adds one to the pending-payment count once, however many times the page resumes.
        if (BravivanApp.orderSubmitChangeMine) {
            noPayNum += 1;
            showDfCount();
            BravivanApp.orderSubmitChangeMine = false;
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        UserInfoUtil.getUserInfo(this, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                // The user is stored in AppUser before personageAndType runs, so the header drawn
                // afterwards reads the fresh name and avatar.
                User userInfo = response.convertDataToObject(User.class);
                AppUser.setUserInfo(userInfo);
                // Chains the store-type request, whose success handler draws the header; the
                // header is therefore drawn only after both requests succeed.
                personageAndType();
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * 获取订单数量
     */
    private void getOrderCount() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.livemall.example/directOrder/findDirectOrderall");
        request(builder, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                // A non-success response or a failure leaves the badges at their previous values.
                if (response.isSuccess()) {
                    OrderCount orderCount = response.convertDataToObject(OrderCount.class);
                    // All three order badges are overwritten from this single response.
                    showOrderCount(orderCount);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 刷新消息状态
     */
    private void refreshMsgState() {
        RequestBuilder builder = RequestBuilder.get().url("https://api.livemall.example/message/countnew");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The data element is read as an int; any positive count shows the message
                    // dot, and zero hides it.
                    int count = response.getData().getAsInt();
                    if (count > 0) {
                        actionMsg.setVisibility(View.VISIBLE);
                    } else {
                        actionMsg.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * 获取用户关注的微商数量
     */
    private void getStoreCared() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.livemall.example/circle/cared");
        request(builder, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The follow count is the size of the returned list, not a separate total
                    // field.
                    List<Circle> tempList = response.convertDataToList(Circle.class);
                    // An empty or null list sets followNum to 0 and the text to "0".
                    if (null != tempList && !tempList.isEmpty()) {//数量大于0
                        followNum = tempList.size();
                        followText.setText(followNum + "");
                    } else {
                        followNum = 0;
                        followText.setText("0");
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 获取收藏的商品数量
     */
    private void getCollectionProduct() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.livemall.example/collection/findProductCollection");
        request(builder, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // As with follows, the collection count is the size of the returned list.
                    List<Collection> tempList = response.convertDataToList(Collection.class);
                    // An empty or null list sets collectionNum to 0 and the text to "0".
                    if (null != tempList && !tempList.isEmpty()) {//数量大于0
                        collectionNum = tempList.size();
                        collectionText.setText(collectionNum + "");
                    } else {
                        collectionNum = 0;
                        collectionText.setText("0");
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 获取我的评论数量
     */
    private void getMyEvaluation() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.livemall.example/evaluation/findMyEvaluation");
        request(builder, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    PageData pageData = response.convertDataToObject(PageData.class);
                    // The page wrapper is unpacked first, then its entries are converted to
                    // comments.
                    List<MyComment> tempList = pageData.convertData(MyComment.class);
                    // The count is the size of the list in the one page returned. An empty or null
                    // list sets evaluationNum to 0 and the text to "0".
                    if (null != tempList && !tempList.isEmpty()) {//数字大于0
                        evaluationNum = tempList.size();
                        evaluateText.setText(evaluationNum + "");
                    } else {//数字等于0
                        evaluationNum = 0;
                        evaluateText.setText("0");
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 展示我的各种数字
     */
    private void showOrderCount(OrderCount orderCount) {
        //待付款
        noPayNum = orderCount.getNopay();
        // Server values overwrite any earlier broadcast adjustments; each show call then redraws
        // its badge.
        showDfCount();
        //待收货
        successGoodNum = orderCount.getSuccessgood();
        showDsCount();
        //待评价
        evaluateNum = orderCount.getEvaluate();
        showDpCount();
    }

    //待付款
    private void showDfCount() {
        // Example: noPayNum 2 shows "2". After two cancel broadcasts it reaches 0 and the badge is
        // hidden, not set to "0".
        if (noPayNum > 0) {
            daifukuanCount.setVisibility(View.VISIBLE);
            daifukuanCount.setText(noPayNum + "");
        } else {
            daifukuanCount.setVisibility(View.GONE);
        }
    }

    //待收货
    private void showDsCount() {
        // Same rule as the pending-payment badge: visible with its number above zero, hidden
        // otherwise.
        if (successGoodNum > 0) {
            daishouhuoCount.setVisibility(View.VISIBLE);
            daishouhuoCount.setText(successGoodNum + "");
        } else {
            daishouhuoCount.setVisibility(View.GONE);
        }
    }

    //待评论
    private void showDpCount() {
        // Same rule again, for the pending-evaluation count.
        if (evaluateNum > 0) {
            daipingjiaCount.setVisibility(View.VISIBLE);
            daipingjiaCount.setText(evaluateNum + "");
        } else {
            daipingjiaCount.setVisibility(View.GONE);
        }
    }

    /**
     * 是否是个人和店铺功能是否可用
     */
    private void personageAndType() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.livemall.example/circle/store/personageAndType");
        request(builder, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The flags read here stay in the fields and are used later when the seller
                    // entry is clicked.
                    JsonObject data = response.getData().getAsJsonObject();
                    // Each of the three flags changes only when its element is present and not JSON null.
                    // Otherwise the previous value, or the field default, stays.
                    if (!data.isJsonNull()) {
                        JsonElement isPersonagesTag = data.get("isPersonage");//true是个人，false是店铺
                        if (null != isPersonagesTag && !isPersonagesTag.isJsonNull()) {
                            isPersonage = isPersonagesTag.getAsBoolean();
                        }

                        JsonElement isValidStoreTag = data.get("isValidStore");
                        if (null != isValidStoreTag && !isValidStoreTag.isJsonNull()) {
                            isValidStore = isValidStoreTag.getAsBoolean();
                        }

                        JsonElement checkStatusTag = data.get("checkStatus");
                        if (null != checkStatusTag && !checkStatusTag.isJsonNull()) {
                            checkStatus = checkStatusTag.getAsInt();
                        }
                    }
                    // The header is drawn on every success response, whether or not the flags were
                    // present.
                    showUserInfo();//显示用户信息
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onStart() {
            }
        });
    }
    /**
     * 登录支付系统
     */
    private void loginZFSys() {
        // Posts the stored sn to the wallet service, with the cookie option and store parameter
        // set on the builder.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.walletpay.example/api/user/login")
                .saveCookie("https://pay.walletpay.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn());
        // Uses the wallet listener type, whose Response class comes from the money package, not
        // the library one.
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                if (response.isSuccess()) {
                    // The account is stored only on success; a failure keeps whatever WalletUser
                    // already held.
                    WalletUser.setAccount(response.convert(Account.class));
                }
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        // Reads the user that getUserInfo stored just before this runs.
        ImageLoadUtils.loadCircleImage(getContext(), AppUser.getUser().getHead(), headImg);
        infoText.setText(AppUser.getUser().getRealName());
        if (isPersonage) {
            sellerEnter.setImage(R.mipmap.mine_shangjiaruzhu);//进入：商家入驻图片
        } else {
            sellerEnter.setImage(R.mipmap.mine_woshidianjia);//进入卖场：我是店家图片
        }
    }

    /**
     * 没有登录或注册
     */
    private void setDefaultInfo() {
        // Logged-out defaults: the default avatar, a login prompt and the seller-entry image.
        headImg.setImageResource(R.mipmap.icon_default_head_v3);
        infoText.setText("登录/注册");
        sellerEnter.setImage(R.mipmap.mine_shangjiaruzhu);//卖场入驻

        // All three order badges are hidden, not shown as zero.
        daifukuanCount.setVisibility(View.GONE);
        daishouhuoCount.setVisibility(View.GONE);
        daipingjiaCount.setVisibility(View.GONE);

        followText.setText("0");
        collectionText.setText("0");
        evaluateText.setText("0");

        // The message dot is hidden because no message count is fetched while logged out.
        actionMsg.setVisibility(View.GONE);//设置消息提示空间的状态
    }

    /**
     * 跳转到卖场
     */
    private void goToSellerCenter() {
        // Without an activity there is nothing to navigate from, so the click is dropped.
        if (baseActivity == null) {
            return;
        }
        // A valid store goes straight to the seller center, whatever isPersonage or checkStatus
        // hold.
        if (isValidStore) {
            JumpUtil.jump(baseActivity, CircleNewManageFragment.class.getName(), "卖家中心");
            baseActivity.saveDataCount("510", "", "");
        } else {//开店处理流程
            if (isPersonage) {//个人用户
                // A personal user without a store gets a two-button dialog. clickPositiveButton
                // does nothing, and clickNegativeButton opens the qualification screen with
                // getEnterpriseInfo set to 1.
                TwoButtonDialog dialog = TwoButtonDialog.newInstance("你尚未开通店铺，现在去开通吗", "取消", "申请开店");
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {

                    }

                    @Override
                    public void clickNegativeButton() {
                        Bundle parameter = new Bundle();
                        parameter.putInt("getEnterpriseInfo", 1);
                        JumpUtil.jump(baseActivity, QualificationValidateFragment.class.getName(), "企业入驻资质", parameter);
                    }
                });
                dialog.show(getFragmentManager(), null);
            } else {//企业用户
                // A store account without a valid store is routed by its review status; values
                // outside -1 to 2 match no case and the click does nothing.
                switch (checkStatus) {
                    case -1://失败
                        // The failure screen opens only when both the user and its circle info
                        // exist; otherwise the click has no effect.
                        User user = AppUser.getUser();
                        if (user != null) {
                            User.CircleInfo circleInfo = user.getCircleInfo();
                            if (circleInfo != null) {
                                VerifyFailedFragment.openVerifyFailed(baseActivity, circleInfo.getReason());
                            }
                        }
                        break;
                    case 0://正在审核或者后台没有初始化状态值，默认跳转到审核中
                        // This screen is opened with the fragment itself, while the other branches
                        // pass the activity.
                        VerifyIngFragment.openVerifyIng(this);
                        break;
                    case 1://提交成功，需支付
                        SubmitSuccessFragment.openSubmitSuccessPay(baseActivity);
                        break;
                    case 2://无权限使用
                        ToastUtil.show("店家功能暂不开放，详情咨询平台。");
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // No activity means no navigation, so every click is dropped.
        if (baseActivity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_setting://设置
                // Most entries follow this pattern: open the screen when logged in, otherwise
                // start the visitor login.
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, SettingFragment.class.getName(), "设置");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.msg_layout://消息
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, MessageTypeListFragment.class.getName(), "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.login_layout://头像
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, UserInfoFragment.class.getName(), "用户信息");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.wodedingdan_layout://我的订单
                if (AppUser.isLogin()) {
                    OrderMangeFragment.open(baseActivity, OrderMangeFragment.ORDER_PURCHASE);
                    baseActivity.saveDataCount("502", "", "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.daifukuan_layout://待付款
                if (AppUser.isLogin()) {
                    // The pending-payment, pending-receipt and pending-evaluation entries open the
                    // same purchase order list, each with a different extra value.
                    OrderMangeFragment.open(baseActivity, OrderMangeFragment.ORDER_PURCHASE, 1);
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.daishouhuo_layout://待收货
                if (AppUser.isLogin()) {
                    OrderMangeFragment.open(baseActivity, OrderMangeFragment.ORDER_PURCHASE, 3);
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.daipingjia_layout://待评价
                if (AppUser.isLogin()) {
                    OrderMangeFragment.open(baseActivity, OrderMangeFragment.ORDER_PURCHASE, 4);
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.shouhou_layout://售后
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, SaleServiceListFragment.class.getName(), "售后");
                    baseActivity.saveDataCount("503", "", "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.follow_layout://关注
                if (AppUser.isLogin()) {
                    // The follow screen is keyed by the current user's id, passed as a string.
                    CircleFocusFragment.Companion.open(getContext(), AppUser.getUser().getId() + "");
                    baseActivity.saveDataCount("504", "", "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.collection_layout://收藏
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, CollectFragment.class.getName(), "我的收藏");
                    baseActivity.saveDataCount("505", "", "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.evaluate_layout://评价
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, MyCommentFragment.class.getName(), "我的评价");
                    baseActivity.saveDataCount("506", "", "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.card_layout://卡券包
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, CardBagMineFragment.class.getName(), "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.money_layout://钱袋子
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, BusinessHomeFragment.class.getName(), "钱袋子");
                    baseActivity.saveDataCount("507", "", "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.see_layout://看过
                if (AppUser.isLogin()) {
                    JumpUtil.jump(baseActivity, FootPrintFragment.class.getName(), "浏览足迹");
                    baseActivity.saveDataCount("508", "", "");
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
            case R.id.school_layout://易圈学堂
                // The school entry needs no login; it always opens and records a usage count.
                JumpUtil.jump(baseActivity, YiSchoolFragment.class.getName(), "易圈学堂");
                baseActivity.saveDataCount("509", "", "");
                break;
            case R.id.share_layout://分享
                // Sharing also needs no login and only shows the share dialog.
                ShareDialog.shareAPP(getFragmentManager(), "http://up.livemall.example/yjj");
                break;
            case R.id.seller_enter_view://卖场入驻
                if (AppUser.isLogin()) {
                    // Sends the seller-entry click through goToSellerCenter, which uses the flags
                    // loaded by personageAndType.
                    goToSellerCenter();
                } else {
                    LoginFragment.loginVisitor(baseActivity);
                }
                break;
        }
    }
}
