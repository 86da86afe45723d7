/*
 * Shows one commodity's detail page and drives buying it. init reads the ids and checkState from
 * the arguments, and findViews and registerViews wire the views. onViewCreated starts the detail
 * request. Its success stores commodity, fires the first-comment, footprint and circle requests,
 * and renders everything at once through showDetail. One scroll view holds three sections (basic
 * info, comments, rich-text description). distanceArr links those sections to a three-tab bar, and
 * switchTop fades the header as the page scrolls. Cart and buy clicks pass through a login check
 * and an owner check, then open SpecificationDialog. The dialog writes selectedSku and
 * selectedCount back and then calls addCart or buyGoods, after an optional purchase-limit check.
 */
package net.bravivan.yilive.goods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.example.xlhratingbar_lib.XLHRatingBar;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.SimpleImageFixCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.dialog.ParmDialog;
import net.bravivan.yilive.goods.adapter.CommentAdapter;
import net.bravivan.yilive.goods.dialog.SpecificationDialog;
import net.bravivan.yilive.goods.entity.Comment;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.goods.entity.ImageArrayList;
import net.bravivan.yilive.goods.entity.Parameter;
import net.bravivan.yilive.goods.entity.Sku;
import net.bravivan.yilive.main.CartNewFragment;
import net.bravivan.yilive.main.local.entity.TabEntity;
import net.bravivan.yilive.main.local.entity.VodInfo;
import net.bravivan.yilive.product.BigImageFragment;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.shopCart.CarBuyFragment;
import net.bravivan.yilive.shopCart.model.Cart;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.NetworkUtils;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.ideaScrollView.IdeaScrollView;
import net.bravivan.yilive.view.tablayout.CommonTabLayout;
import net.bravivan.yilive.view.tablayout.listener.CustomTabEntity;
import net.bravivan.yilive.view.tablayout.listener.OnTabSelectListener;

/**
 * 商品详情页面
 */
public class GoodsDetailFragment extends BaseNotifyFragment implements View.OnClickListener, OnKeyDownListener, OnBannerListener {
    /**
     * Only 2 lets an enabled, shelved item count as valid. showDetail maps 1, 3 and 4 to their own
     * disabled labels and shows any other value as "已失效". showGoodsDetail always passes 2.
     */
    private int checkState;//值为2 有效显示 不是有效为其他
    private RelativeLayout imagesLayout;//商品图片高度移动父容器
    private ImageView backBtn;//顶部返回按钮
    private ImageView shareButton;//分享
    private ImageView cartBtn;//进入到购物车按钮
    private TextView cartCount;//购物车商品数量
    private LinearLayout tabLayout;//tab菜单
    private FrameLayout headerLayout;//顶部栏
    private LinearLayout oneLayout;//基本信息Layout
    private LinearLayout twoLayout;//评价Layout
    private LinearLayout threeLayout;//详情Layout
    private IdeaScrollView ideaScrollView;
    private CommonTabLayout tabView;//TAB 控件
    private ArrayList<CustomTabEntity> titles;//TAB 标题
    private ImageView collectButton;//点击收藏
    private TextView addCartButton;//加入到购物车
    private TextView buyButton;//点击购买
    private Banner banner;//头部广告栏
    /**
     * Starts as the argument value. showDetail replaces it with the first price entry's meetingId
     * when the commodity is online-live and has prices, so later cart and collection calls send
     * that id.
     */
    private String liveId = "";//当前直播间的id
    private String goodsId = "";//传递过来的详情id
    /**
     * Holds four scroll offsets, one for the top and one for the start of each later section.
     * registerViews fills it and showFirstComment overwrites entries 1 to 3 after the comment
     * section changes height.
     */
    private ArrayList<Integer> distanceArr;//各个高度的集合
    private Commodity commodity;//保存详情模型
    private TextView disableView;//顶部失效界面
    private TextView nameTextView;//商品名称
    private TextView singlePriceTextView;//单位的价格
    private TextView stockTextView;//库存
    private TextView postTextView;//运费
    private TextView payTextView;//已售数量
    private TextView addressTextView;//地址
    private LinearLayout attrLayout;//点击选择属性
    private TextView attrTextView;//属性
    private LinearLayout parameterLayout;//点击展示参数的布局
    private SpecificationDialog specificationDialog;
    private TextView commentNone;//没有评价
    private LinearLayout commentFirst;//第一条评论
    private TextView commentAll;//查看全部评论
    private TextView commentCountTextView;//评论数量
    private ImageView commentHeadImageView;//第一条评论的头像
    private TextView commentNameTextView;//第一条评论的名称
    private TextView commentTimeTextView;//第一条评论的时间
    private XLHRatingBar commentStar;//第一条评论的星级评分
    private TextView commentContentTextView;//第一条评论内容
    private ImageView circleHeadImageView;//商家的头像
    private TextView circleNameTextView;//商家名称
    private TextView circleTypeTextView;//商家粉丝数
    private TextView circleDescScore;//宝贝描述评分
    private TextView circleServiceScore;//卖家服务评分
    private TextView circleExpressScore;//发货速度评分
    private TextView circleDeliveryScore;//物流服务评分
    private Context mContext;
    private Bundle data;//页面跳转参数
    /**
     * The last fraction handled by switchTop. 0 hides the tab bar, and 1 or more switches the
     * header to the dark icon set. It lets repeated calls with the same value return early.
     */
    private float distance;//当前滚动的距离，是否透明的依据
    private CustomVideoPlayer videoPlayer;//点击播放的视频
    private ImageView videoControlButton;//播放的按钮
    /**
     * Stays empty until getVodUrl succeeds. playVideo treats empty as "fetch first", so the first
     * tap only triggers the request.
     */
    private String videoUrl = "";//视频播放的地址
    private String imageVideoPath = "";//视频位图

    /**
     * Starts at 1 and is replaced by the dialog's getCount callback. The limit check, addCart and
     * buyGoods all read it.
     */
    private int selectedCount = 1;
    /**
     * Stays null until showDetail auto-selects the only SKU or the dialog reports a choice. It is
     * also passed back into each new dialog, so the previous choice is restored when the dialog
     * reopens.
     */
    private Sku selectedSku;


    /**
     * Set to false while a scroll-driven tab change runs, so onTabSelect does not scroll the view
     * back again and start a loop.
     */
    private boolean isNeedScrollTo = true;

    /**
     * Defaults to true and is cleared only by checkNetworkByPlayer on a non-WiFi network. The
     * player thumbnail setup and the mobile-data toast in playVideo both read it.
     */
    private boolean isLinkWifi = true;//是否为WIFI网络
    /**
     * Reused for every successful cart add. init gives it the cart-added action, so other screens
     * listening for that action can refresh.
     */
    private Intent intent = new Intent();
    /**
     * When true, the detail request carries isCheck=true.
     */
    private boolean isCheck;

    /**
     * Opens the page in the normal state. checkState is fixed at 2 and isCheck is left unset, so
     * it defaults to false.
     */
    public static void showGoodsDetail(Context context, String liveId, String goodsId) {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        bundle.putString("goodsId", goodsId);
        bundle.putInt("checkState", 2);
        JumpUtil.jump(context, GoodsDetailFragment.class.getName(), "", bundle);
    }

    /**
     * Opens the page with a caller-supplied review state. Any checkState other than 2 makes
     * showDetail show a status label and disable the buying controls.
     */
    public static void showGoodsDetailByVerify(Context context, String liveId, String goodsId, int checkState, boolean isCheck) {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        bundle.putString("goodsId", goodsId);
        bundle.putInt("checkState", checkState);
        bundle.putBoolean("isCheck", isCheck);
        JumpUtil.jump(context, GoodsDetailFragment.class.getName(), "", bundle);
    }


    /**
     * context     上下文对象
     * circleId    circleId 商家id
     * circleName  商家名称
     * circleHead  商家的头像
     * liveId      直播id
     * commodity   商品信息实体
     * count       购买数量
     * skuId       商品的skuID
     * specification 商品规格
     */
    public static void buy(Context context, String circleId, String circleName, String circleHead, String liveId
            , Commodity commodity, int count, long skuId, String specification) {
        // Serializes a one-element Cart array to JSON under "sonOrder". Mode is "3" for flash-sale
        // goods and "1" otherwise, and the order confirmation screen opens with that Bundle.
        Bundle bundle = new Bundle();
        bundle.putString("sonOrder", GsonUtil.newGson().toJson(new Cart[]{convertToCart(circleId, circleName
                , circleHead, liveId, commodity, count, skuId, specification)}));
        bundle.putString("mode", commodity.getSeckill() ? "3" : "1");//是否为秒杀商品
        JumpUtil.jump(context, CarBuyFragment.class.getName(), "确认订单", bundle);
    }

    /**
     * Wraps a single commodity in a Cart for one merchant. For flash-sale goods the price argument
     * is "1-" plus the formatted seckill money, and the stock is the seckill count. Otherwise the
     * price is the normal price section and the stock is the normal stock. A non-empty liveId sets
     * the live flag on the item.
     */
    public static Cart convertToCart(String circleId, String circleName, String circleHead, String liveId, Commodity commodity, int count, long skuId, String specification) {
        List<Cart.Commodity> list = new ArrayList<>();
        Cart.Commodity cartCommodity = null;
        cartCommodity = new Cart.Commodity(commodity.getEnable(), commodity.getDescription(), "", commodity.getImages(),
                commodity.isOnlineLive(), commodity.getMarketPrice(), liveId, commodity.getName(),
                specification, count, commodity.getSeckill() ? "1-" + Utils.getMoneyString(commodity.getSeckillmoney()) : commodity.getPriceSection(),
                commodity.getId(), commodity.getSeckill() ? commodity.getSeckillcount() : commodity.getStock(),
                commodity.getUnit(), !TextUtils.isEmpty(liveId), commodity.isWholesale(), skuId, commodity.getSkus());
        list.add(cartCommodity);
        return new Cart(circleHead, circleId, circleName, 0, list);
    }

    /**
     * 带直播标志
     */
    public static void setNameLivingLabel(TextView textView, int height, boolean isOnlineLive
            , String name) {
        // Delegates with isWholesale set to false, which then falls through to the full overload
        // with isSeckill also false.
        setNameLivingLabel(textView, height, isOnlineLive, false, name);
    }

    public static void setNameLivingLabel(TextView textView, int height, boolean isOnlineLive
            , boolean isWholesale, String name) {
        // Delegates with isSeckill set to false.
        setNameLivingLabel(textView, height, isOnlineLive, isWholesale, false, name);
    }

    public static void setNameLivingLabel(TextView textView, int height, boolean isOnlineLive
            , boolean isWholesale, boolean isSeckill, String name) {
        // Branch order sets priority: flash-sale beats online-live, online-live beats wholesale,
        // and only a plain name goes through Html.fromHtml. In the three icon branches the name is
        // set as literal text after a "*" placeholder, and an ImageSpan over that first character
        // replaces it.
        if (isSeckill) {
            ImageSpan span = new ImageSpan(textView.getContext(), R.mipmap.goods_name_seckill);
            // Despite the variable's name, this is the icon height in pixels. For height 16 on a
            // 2x screen it is 32 px, so the seckill icon bounds become (int)(32*23/13) = 56 wide
            // by 32 tall.
            float devicePixelRatio = ScreenUtil.dip2px(textView.getContext(), height);
            span.getDrawable().setBounds(0, 0, (int) (devicePixelRatio * 23 / 13), (int) devicePixelRatio);

            SpannableString text = new SpannableString("*" + name);
            text.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            return;
        }


        if (isOnlineLive) {
            ImageSpan span = new ImageSpan(textView.getContext(), isWholesale ? R.mipmap.goods_name_pifa_living
                    : R.mipmap.goods_name_living);
            float devicePixelRatio = ScreenUtil.dip2px(textView.getContext(), height);
            // The wholesale-while-live icon uses a 48/13 aspect instead of 23/13. At 32 px high
            // that gives (int)(32*48/13) = 118 px wide versus 56.
            span.getDrawable().setBounds(0, 0, (int) (devicePixelRatio * (isWholesale ? 48 : 23) / 13), (int) devicePixelRatio);

            SpannableString text = new SpannableString("*" + name);
            text.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(text);
            return;
        }

        if (isWholesale) {
            ImageSpan span = new ImageSpan(textView.getContext(), R.mipmap.goods_name_pifa);
            float devicePixelRatio = ScreenUtil.dip2px(textView.getContext(), height);
            span.getDrawable().setBounds(0, 0, (int) (devicePixelRatio * 23 / 13), (int) devicePixelRatio);

            SpannableString text = new SpannableString("*" + name);
            text.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(text);
        } else {
            textView.setText(Html.fromHtml(name));
        }
    }


    /**
     * mContext must be set before findViews, because findViews uses it to read the screen width
     * for the image area.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goods_new_detail);
        mContext = getContext();
        init();
        findViews();
    }

    /**
     * Each id is only copied when its key is present, so missing keys keep the field defaults: ""
     * for the ids, 0 for checkState and false for isCheck.
     */
    private void init() {
        data = new Bundle();
        Bundle arguments = getArguments();
        if (null != arguments) {
            if (arguments.containsKey("goodsId")) {
                goodsId = arguments.getString("goodsId");
            }
            if (arguments.containsKey("liveId")) {
                liveId = arguments.getString("liveId");
            }
            if (arguments.containsKey("checkState")) {
                checkState = arguments.getInt("checkState");
            }

            if (arguments.containsKey("isCheck")) {
                isCheck = arguments.getBoolean("isCheck");
            }
        }
        intent.setAction("net.bravivan.yilive.action_cart_add_cart");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The detail request is started here rather than in onCreate. All views are already found
        // by then, so showDetail can write to them when the response arrives.
        hideNavigationBar();
        getGoodsDetail();
    }


    /**
     * Resumes the video only if a player was created. getCartCount itself returns early for a
     * logged-out user.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            JzvdStd.goOnPlayOnResume();
        }
        getCartCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skips the pause when the player exists but has not started, whether idle or still
        // preparing. When there is no player at all, the static pause call still runs.
        if (null != videoPlayer && (videoPlayer.state == Jzvd.STATE_NORMAL || videoPlayer.state == Jzvd.STATE_PREPARING))
            return;
        JzvdStd.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        //释放播放器
        if (videoPlayer != null) {
            // releaseAllVideos is static, so it stops every player in the process. The field is
            // then nulled so onKeyDown and onResume see no player.
            Jzvd.releaseAllVideos();
            videoPlayer = null;
        }
        // Pairs with bind(this) in showWebViewContent, releasing the rich-text resources tied to
        // this fragment.
        RichText.clear(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a player the back key is never consumed here, and returning false lets the host
        // handle it.
        if (null == videoPlayer) return false;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {//监听返回键的操作
            // Only the first press of a back-key repeat goes to the player. Its result says
            // whether the player consumed the press, for example to leave fullscreen.
            return Jzvd.backPress();
        }
        return false;
    }


    @Override
    @SuppressLint("InflateParams")
    protected void findViews() {
        // Finds every view first and calls registerViews at the end, so listeners are only
        // attached to views that exist.
        backBtn = (ImageView) findView(R.id.goods_detail_back);
        cartBtn = (ImageView) findView(R.id.goods_detail_cart);
        tabLayout = (LinearLayout) findView(R.id.tab_layout);
        tabView = (CommonTabLayout) findView(R.id.tab_view);
        headerLayout = (FrameLayout) findViewById(R.id.header_layout);
        ideaScrollView = (IdeaScrollView) findView(R.id.idea_scroll_view);
        oneLayout = (LinearLayout) findView(R.id.one_layout);
        twoLayout = (LinearLayout) findView(R.id.two_layout);
        threeLayout = (LinearLayout) findView(R.id.three_layout);
        cartCount = (TextView) findView(R.id.goods_detail_cart_count);
        collectButton = (ImageView) findView(R.id.goods_detail_collect);//点击收藏
        addCartButton = (TextView) findView(R.id.goods_detail_add_cart);//加入到购物车
        buyButton = (TextView) findView(R.id.goods_detail_buy);//点击购买
        disableView = (TextView) findView(R.id.goods_detail_disable);//顶部失效界面
        banner = (Banner) findView(R.id.goods_detail_images);//头部广告栏

        //视频的控制按钮
        videoControlButton = (ImageView) findView(R.id.goods_detail_video_control);
        videoControlButton.setOnClickListener(this);

        //商品名
        nameTextView = (TextView) findView(R.id.goods_detail_name);
        //已选属性
        attrTextView = (TextView) findView(R.id.goods_detail_attr);
        attrLayout = (LinearLayout) findView(R.id.goods_detail_attr_layout);
        //发货地
        addressTextView = (TextView) findView(R.id.goods_detail_address);
        //点击展示参数的布局
        parameterLayout = (LinearLayout) findView(R.id.goods_detail_parm_layout);

        //详情中分享
        shareButton = (ImageView) findView(R.id.goods_detail_share);

        //单个价格区间
        singlePriceTextView = (TextView) findView(R.id.goods_detail_single_price_value);
        //邮费
        postTextView = (TextView) findView(R.id.goods_detail_post);
        //库存
        stockTextView = (TextView) findView(R.id.goods_detail_stock);
        //商品支付热度
        payTextView = (TextView) findView(R.id.goods_detail_pay);

        //第一条评论内容
        commentFirst = (LinearLayout) findView(R.id.goods_detail_comment_first);
        //评论数量
        commentCountTextView = (TextView) findView(R.id.goods_detail_comment_count);
        //评论头像
        commentHeadImageView = (ImageView) findView(R.id.goods_detail_comment_head);
        //评论姓名
        commentNameTextView = (TextView) findView(R.id.goods_detail_comment_name);
        //评论时间
        commentTimeTextView = (TextView) findView(R.id.goods_detail_comment_time);
        //评论星星
        commentStar = (XLHRatingBar) findView(R.id.goods_detail_comment_first_score);//第一条评论分数
        //评论内容
        commentContentTextView = (TextView) findView(R.id.goods_detail_comment_content);
        //查看全部评论
        commentAll = (TextView) findView(R.id.goods_detail_comment_all);
        //无评论内容
        commentNone = (TextView) findView(R.id.comment_none);

        //圈子头像
        circleHeadImageView = (ImageView) findView(R.id.goods_detail_circle_head);
        //圈子名字
        circleNameTextView = (TextView) findView(R.id.goods_detail_circle_name);
        //标签
        circleTypeTextView = (TextView) findView(R.id.goods_detail_circle_type);
        //圈子宝贝描述
        circleDescScore = (TextView) findView(R.id.goods_detail_circle_desc_score);
        //卖家服务评分
        circleServiceScore = (TextView) findView(R.id.goods_detail_circle_service_score);
        //发货速度评分
        circleExpressScore = (TextView) findView(R.id.goods_detail_circle_express_score);
        //物流服务评分
        circleDeliveryScore = (TextView) findView(R.id.goods_detail_circle_delivery_score);
        //屏幕宽度
        int rootViewWidth = ScreenUtil.getScreenWidth(mContext);
        //图片区域高度等于屏幕宽度
        int imageHeight = ScreenUtil.getScreenWidth(mContext);
        //图片区域的父容器
        imagesLayout = (RelativeLayout) findView(R.id.goods_detail_images_layout);
        // Width and height are both the screen width, so the image and video area is always
        // square.
        imagesLayout.setLayoutParams(new FrameLayout.LayoutParams(rootViewWidth, imageHeight));
        registerViews();

    }

    @Override
    protected void registerViews() {
        distanceArr = new ArrayList<>();
        // Offsets are measured now, before any data is bound. They are cumulative section heights
        // minus the header height. For example, one=1200, two=400, three=300 and header=150 give
        // [0, 1050, 1450, 1750].
        ideaScrollView.setBanner(banner, getMeasureHeight(headerLayout));//设置头部轮播对象
        distanceArr.add(0);
        distanceArr.add(getMeasureHeight(oneLayout) - getMeasureHeight(headerLayout));
        distanceArr.add(getMeasureHeight(oneLayout) + getMeasureHeight(twoLayout) - getMeasureHeight(headerLayout));
        distanceArr.add(getMeasureHeight(oneLayout) + getMeasureHeight(twoLayout) + getMeasureHeight(threeLayout) - getMeasureHeight(headerLayout));
        ideaScrollView.setArrayDistance(distanceArr);

        ideaScrollView.setOnScrollChangedColorListener(new IdeaScrollView.OnScrollChangedColorListener() {
            @Override
            public void onChanged(float distance) {
                switchTop(distance);
            }
        });

        ideaScrollView.setOnSelectedIndicateChangedListener(new IdeaScrollView.OnSelectedIndicateChangedListener() {
            @Override
            public void onSelectedChanged(int selectedIndex) {
                // The flag is dropped around setCurrentTab so the resulting onTabSelect does not
                // call setPosition. Without it the scroll and the tab would keep driving each
                // other. The bounds check keeps an index past the three tabs from reaching the tab
                // view.
                isNeedScrollTo = false;
                if (selectedIndex < titles.size()) {
                    tabView.setCurrentTab(selectedIndex);
                }

                isNeedScrollTo = true;
            }
        });
        // titles is built after the listener above is registered. That works only because the
        // listener reads it later, when a scroll callback fires.
        titles = new ArrayList<>();
        titles.add(new TabEntity("商品", R.mipmap.icon_locatiaon_v32, 0));
        titles.add(new TabEntity("评价", R.mipmap.icon_locatiaon_v32, 0));
        titles.add(new TabEntity("详情", R.mipmap.icon_locatiaon_v32, 0));
        tabView.setTabData(titles);

        tabView.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A user tap scrolls to the section. A scroll-driven selection skips this because
                // isNeedScrollTo is false at that moment.
                if (isNeedScrollTo) {
                    ideaScrollView.setPosition(position);
                }
                // Selecting the second or third tab forces the fully opaque header, even if the
                // scroll callback has not reported a new fraction yet.
                if (position != 0) {
                    switchTop(1);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        backBtn.setOnClickListener(this);
        cartBtn.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        findView(R.id.goods_detail_comment_all).setOnClickListener(this);
        findView(R.id.goods_detail_circle_enter).setOnClickListener(this);
        findView(R.id.goods_detail_chat).setOnClickListener(this);
        findView(R.id.goods_detail_call).setOnClickListener(this);

        collectButton.setOnClickListener(this);
        addCartButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        parameterLayout.setOnClickListener(this);
        attrLayout.setOnClickListener(this);
    }

    /**
     * distance is a 0-to-1 scroll fraction. For example, 0.5 keeps the light icons but shows the
     * tab bar at half opacity, 1 switches to the dark icons at full opacity, and 0 hides the bar
     * entirely.
     */
    void switchTop(float distance) {
        if (distance == this.distance) return;
        if (distance >= 1) {
            backBtn.setImageResource(R.mipmap.img_common_black_back);
            cartBtn.setImageResource(R.mipmap.icon_buy_good_car);
        } else {
            backBtn.setImageResource(R.mipmap.goods_detail_back);
            cartBtn.setImageResource(R.mipmap.goods_detail_cart);
        }
        this.distance = distance;
        tabLayout.setVisibility(distance == 0 ? View.GONE : View.VISIBLE);
        tabLayout.setAlpha(distance);
    }

    @Override
    public void onClick(View v) {
        // The first switch handles clicks that either check commodity themselves or do not need
        // it. The commodity check below then guards the second switch for every other click, so
        // those do nothing until the detail has loaded.
        switch (v.getId()) {
            case R.id.goods_detail_back://返回
                ContainerActivity containerActivity = getContainerActivity();
                if (null != containerActivity) containerActivity.finish();
                break;
            case R.id.goods_detail_video_control://播放视频
                playVideo();
                break;
            case R.id.goods_detail_attr_layout://选择属性
                if (null != commodity) showSpecificationDialog(1);
                break;
            case R.id.goods_detail_parm_layout://点击参数展示
                if (null != commodity) ParmDialog.newInstance(commodity.getParameters()).show(getFragmentManager(), null);
                break;
            case R.id.goods_detail_comment_all://点击查看全部评价
                GoodsCommentFragment.openView(mContext, commodity);
                break;
            case R.id.goods_detail_call://点击咨询
                Circle circle = null == commodity ? null : commodity.getCircle();
                // Returns rather than breaks, so a missing circle ends the click handling
                // entirely.
                if (circle == null) return;
                String phone = circle.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    // The phone field can hold several comma-separated numbers, and only the first
                    // is dialed.
                    Utils.call(mContext, phone.split(",")[0]);
                } else {
                    ToastUtil.show("未查询到商家联系电话");
                }
                break;
        }
        if (null == commodity) return;
        switch (v.getId()) {
            case R.id.goods_detail_share://商品分享
                // Shares the first of the comma-separated image URLs as the thumbnail.
                ShareDialog.shareGoods(getFragmentManager(), commodity.getCircleId(), commodity.getId(), commodity.getName(), commodity.getImages().split(",")[0]);
                break;
            case R.id.goods_detail_circle_enter://点击进入商店
            case R.id.goods_detail_chat://点击聊天
                // Both the shop entry and the chat entry open the circle home page. They reuse the
                // fragment-wide data Bundle, so any keys put there earlier travel along too.
                data.putString("circleId", commodity.getCircleId());
                JumpUtil.jump(mContext, CircleInfoFragment.class.getName(), "圈子首页", data);
                break;
            case R.id.goods_detail_collect://点击收藏
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                // Toggles based on the cached flag. setCollected updates that flag only after the
                // server confirms.
                if (commodity.isCollect()) {
                    disCollect();
                } else {
                    collect();
                }
                break;
            case R.id.goods_detail_add_cart://加入到购物车

                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                if (commodity.isOwner()) {
                    ToastUtil.show("不能添加自己的商品到购物车");
                    return;
                }
                // An item that is disabled or off the shelf does nothing here and gives no
                // message.
                if (commodity.getEnable() && commodity.isShelf()) {
                    showSpecificationDialog(2);
                }
                break;
            case R.id.goods_detail_buy://点击购买
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                if (commodity.isOwner()) {
                    ToastUtil.show("不能购买自己的商品");
                    return;
                }
                if (commodity.getEnable() && commodity.isShelf()) {
                    // Flash-sale items with a selected SKU skip the SKU dialog and buy at once;
                    // showDetail sets it only when the goods have exactly one SKU.
                    if (commodity.getSeckill() && null != selectedSku) {
                        Circle circle = commodity.getCircle();
                        if (null != circle) {
                            buy(getContext(), commodity.getCircleId(), circle.getName()
                                    , circle.getHead(), liveId, commodity, selectedCount
                                    , selectedSku.getId(), selectedSku.getSpecification());
                        }
                        return;
                    }
                    showSpecificationDialog(3);
                }
                break;
            case R.id.goods_detail_cart://进入去购物车列表
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                // Opens the cart list inside a fragment container, reusing the shared data Bundle.
                data.putBoolean("inFragment", true);
                JumpUtil.jump(mContext, CartNewFragment.class.getName(), "购物车", data);
                break;
        }
    }

    /**
     * The type tells the dialog why it was opened: 1 for picking attributes, 2 for add-to-cart and
     * 3 for buy-now. Without an image list the dialog is not shown at all. Each call builds a new
     * dialog and overwrites specificationDialog, which addCart and buyGoods later dismiss.
     */
    private void showSpecificationDialog(int type) {
        ImageArrayList imageArrayList = commodity.getImageArrayList();
        if (imageArrayList == null) return;
        String image = imageArrayList.getImage(0);

        specificationDialog = SpecificationDialog.newInstance(commodity.getSkus(),
                selectedSku, image, type,
                commodity.getMinPrice(), commodity.getMaxPrice(),
                commodity.isOwner(),
                commodity.getStock(), selectedCount);

        specificationDialog.setCallback(new SpecificationDialog.Callback() {
            @Override
            public void getSelectedSku(Sku selectedSku) {
                GoodsDetailFragment.this.selectedSku = selectedSku;

                // An id of 0 means no concrete SKU is chosen. The price range and the prompt text
                // come back, and the stock text keeps whatever it last showed.
                if (0 != GoodsDetailFragment.this.selectedSku.getId()) {
                    String selected = "已选 " + "\"" + GoodsDetailFragment.this.selectedSku.getSpecification() + "\"";
                    attrTextView.setText(selected);
                    singlePriceTextView.setText(Utils.getRMBMoneyString(GoodsDetailFragment.this.selectedSku.getPrice()));
                    String s = "库存:" + GoodsDetailFragment.this.selectedSku.getStock();
                    stockTextView.setText(s);
                } else {
                    showPriceSection();
                    attrTextView.setText("选择 规格 包装");
                }
            }

            @Override
            public void getCount(int count) {
                selectedCount = count;
            }

            @Override
            public void addToCart() {
                // For goods with a purchase limit, both callbacks first ask the server how many
                // the user already bought, then continue to addCart or buyGoods from
                // getHaveBoughtCount.
                if(GoodsDetailFragment.this.commodity.getLimitBuyed()) {
                    getHaveBoughtCount(false);
                }else {
                    addCart();
                }
            }

            @Override
            public void buyNow() {
                if(commodity.getLimitBuyed()) {
                    getHaveBoughtCount(true);
                }else {
                    buyGoods();
                }
            }
        });

        specificationDialog.show(getFragmentManager(), null);
    }

    /**
     *  获取商品详情
     */
    private void getGoodsDetail() {
        RequestBuilder builder = RequestBuilder.get().url("https://api.shop.example/commodity/findCommodityInfoForUserById");
        builder.addParameter("meetingId", liveId);
        builder.addParameter("commodityId", goodsId);
        // The isCheck parameter is only sent when true.
        if(isCheck) {
            builder.addParameter("isCheck", "true");
        }
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                // commodity is assigned before the follow-up requests, because getFirstComment and
                // getCircleInfo both read it. showDetail runs right away while those requests are
                // still pending, so the comment and merchant sections fill in later.
                hideLoading();
                if (response.isSuccess()) {
                    commodity = response.convertDataToObject(Commodity.class);
                    getFirstComment();//获取商品第一条评论
                    if (AppUser.isLogin()) {
                        addCommodityFootprint();
                    }
                    getCircleInfo();//获取圈子信息
                    showDetail();//显示商品详情
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }


    /**
     * 判定已购数量是否超过该商品的限购数量
     *
     * @param forBuyNow 是否为立即购买
     */
    private void getHaveBoughtCount(final boolean forBuyNow) {
        // Compares the remaining allowance with selectedCount. With a limit of 5 and 3 already
        // bought, num is 2: a count of 3 shows the limit toast, while 2 proceeds. A num of 0 or
        // less blocks any purchase.
        if (null == commodity) return;
        request(RequestBuilder.get().url("https://api.shop.example/commodity/getHaveBoughtCount")
                .addParameter("commodityId", goodsId)
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            int count = response.getData().getAsInt();
                            int num = commodity.getLimitNumber() - count;

                            if (num <= 0) {
                                ToastUtil.show("该商品已被限购，请选择其它商品！");
                            } else {
                                if (selectedCount > num) {
                                    ToastUtil.show("限购提醒，一人只能购买" + num + "个");
                                } else {
                                    if (forBuyNow) {
                                        buyGoods();
                                    } else {
                                        addCart();
                                    }
                                }
                            }
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取第一条评论
     */
    private void getFirstComment() {
        // Takes only the first element of the returned list. Its evaluation count also fills the
        // section's total.
        if (commodity == null) return;
        request(RequestBuilder.get().url("https://api.shop.example/evaluation/findByCommodityIdAsFirst")
                .addParameter("commodityId", goodsId)
                .addParameter("circleId", commodity.getCircleId())
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            List<Comment> lstComments = response.convertDataToList(Comment.class);
                            showFirstComment(lstComments.get(0));
                        }
                    }
                });
    }

    /**
     * 添加商品浏览记录
     */
    private void addCommodityFootprint() {
        // The footprint is recorded without waiting: every callback is empty, so neither failure
        // nor success changes the page.
        request(RequestBuilder.post().url("https://api.shop.example/commodityFootprint/addCommodityFootprint")
                .addParameter("commodityId", goodsId), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
            }

            @Override
            public void onSuccess(Response response) {
            }
        });
    }

    /**
     * 获取圈子信息
     */
    private void getCircleInfo() {
        // Stores the loaded circle on commodity. buyGoods and the flash-sale buy path need its
        // name and head, and they skip buying while it is still null.
        request(RequestBuilder.get().url("https://api.shop.example/circle/get")
                .addParameter("id", commodity.getCircleId()), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    Circle circle = response.convertDataToObject(Circle.class);
                    commodity.setCircle(circle);
                    showCircleInfo();
                }
            }
        });
    }

    /**
     * 显示商品详情
     */

    private void showDetail() {
        if (commodity == null) return;
        // For live goods the meeting id from the first price entry takes over liveId for all later
        // requests.
        if (commodity.isOnlineLive() && null != commodity.getPrices() && !commodity.getPrices().isEmpty()) {
            liveId = commodity.getPrices().get(0).getMeetingId() + "";
        }

        // The default label is set first. The switch then overwrites it only for checkState 1, 3
        // or 4, so any other invalid state shows "已失效".
        if (commodity.getEnable() && commodity.isShelf() && checkState == 2) {
            disableView.setVisibility(View.GONE);
        } else {
            disableView.setText("已失效");
            switch (checkState) {
                case 1:
                    disableView.setText("待审核");
                    break;
                case 3:
                    disableView.setText("未通过审核");
                    break;
                case 4:
                    disableView.setText("已取消审核");
                    break;
            }
            disableView.setVisibility(View.VISIBLE);
        }
        // Share is hidden for disabled or unshelved goods, regardless of checkState.
        shareButton.setVisibility(commodity.getEnable() && commodity.isShelf() ? View.VISIBLE : View.GONE);
        //显示商品图片
        showGoodImage();
        //商品名
        setNameLivingLabel(nameTextView, 16, commodity.isOnlineLive(), commodity.isWholesale(), commodity.getSeckill(), commodity.getName());
        //价格
        showPriceSection();
        //库存
        String s = "库存:" + commodity.getStock();
        stockTextView.setText(s);
        //邮费
        String format = "邮费:" + Utils.getRMBMoneyString(commodity.getFreight());
        postTextView.setText(format);
        //发货地
        String address = commodity.getAreaFullName() + commodity.getAreaother();
        addressTextView.setText(address);
        //已售
        long n = commodity.getPayFalseCount();
        // Counts above 9999 are shown in units of 10,000 with one decimal. For example, 12345
        // becomes "已售1.2万件", while 9999 stays "已售9999件".
        if (n > 9999) {
            format = String.format(Locale.CHINA, "%.1f", n / 10000.0);
            String msg = "已售" + format + "万件";
            payTextView.setText(msg);
        } else {
            payTextView.setText("已售" + n + "件");
        }
        //详情富文本控件
        showWebViewContent(commodity.getDescription());

        //是否收藏
        setCollected(commodity.isCollect());
        // The same validity test as the label above decides whether the action buttons are
        // enabled.
        if (commodity.getEnable() && commodity.isShelf() && checkState == 2) {// 商品有效可被购买
            addCartButton.setEnabled(true);
            buyButton.setEnabled(true);
            findView(R.id.goods_detail_circle_enter).setEnabled(true);
            findView(R.id.goods_detail_chat).setEnabled(true);
            findView(R.id.goods_detail_call).setEnabled(true);
            collectButton.setEnabled(true);
            shareButton.setEnabled(true);
            attrLayout.setVisibility(View.VISIBLE);//属性打开
            List<Sku> skus = commodity.getSkus();
            if (skus != null) {
                // Exactly one SKU is preselected, which lets the flash-sale buy click skip the
                // dialog. With several SKUs, selectedSku stays as it was until the dialog reports
                // one.
                if (skus.size() == 1) {
                    selectedSku = skus.get(0);
                    String selected = "已选 " + "\"" + selectedSku.getSpecification() + "\"";
                    attrTextView.setText(selected);
                }
            }
        } else {// 商品失效
            // Disabled goods get the fixed disabled colors, and every action view is disabled.
            addCartButton.setBackground(ContextCompat.getDrawable(getContext(), R.color.add_cart_enable_color));
            buyButton.setBackground(ContextCompat.getDrawable(getContext(), R.color.buy_enable_color));
            addCartButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            buyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            addCartButton.setEnabled(false);
            buyButton.setEnabled(false);
            findView(R.id.goods_detail_circle_enter).setEnabled(false);
            findView(R.id.goods_detail_chat).setEnabled(false);
            findView(R.id.goods_detail_call).setEnabled(false);
            collectButton.setEnabled(false);
            shareButton.setEnabled(false);
            attrLayout.setVisibility(View.GONE);//属性关闭
        }

        //显示参数
        List<Parameter> parameters = commodity.getParameters();
        // The parameter entry is only ever shown here. If parameters are null or empty it keeps
        // its layout visibility.
        if (null != parameters && parameters.size() > 0) {
            parameterLayout.setVisibility(View.VISIBLE);
        }

        //有视频时检测网络，WIFI下直接播放
        if (!TextUtils.isEmpty(commodity.getVoide())) {
            checkNetworkByPlayer();
        }
    }

    /*商品显示价格区间*/
    private void showPriceSection() {
        // Equal bounds print one price. Otherwise the upper bound uses getMoneyString instead of
        // getRMBMoneyString. For example, 10 and 20 become the RMB form of 10, then " - ", then
        // the plain form of 20.
        double minPrice = commodity.getMinPrice();
        double maxPrice = commodity.getMaxPrice();
        if (minPrice == maxPrice) {
            singlePriceTextView.setText(Utils.getRMBMoneyString(minPrice));
        } else {
            String value = Utils.getRMBMoneyString(minPrice) + " - " + Utils.getMoneyString(maxPrice);
            singlePriceTextView.setText(value);
        }
    }

    /**
     * 显示商品的头部图片面板
     */
    private void showGoodImage() {
        // Builds the banner. With a video cover, the cover goes first in the banner list and a
        // player is laid over the image area. Banner page 0 is then the video cover.
        ImageArrayList imageArrayList = commodity.getImageArrayList();
        if (imageArrayList == null) return;
        ArrayList<String> imagesList = imageArrayList.getImageList();
        //视频位图
        imageVideoPath = commodity.getVoideimage();
        //包含视频时把视频位图放到图片列表首位并添加播放器
        if (!TextUtils.isEmpty(imageVideoPath)) {
            imagesList.add(0, imageVideoPath);
            // The player is created only when a cover path exists. Otherwise videoPlayer stays
            // null, and the lifecycle and back-key code treat the page as having no video.
            videoPlayer = new CustomVideoPlayer(mContext);
            setJiaoZiVideoPlayer();
            videoPlayer.setImageVideoPath(imageVideoPath, isLinkWifi);
            imagesLayout.addView(videoPlayer);
        }
        banner.setBannerStyle(2);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(imagesList);
        banner.setOnBannerListener(this);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The play control is shown only on page 0 of a page with video. Moving to any
                // other page hides it and pauses playback through the static player call.
                if (!TextUtils.isEmpty(imageVideoPath) && position == 0) {
                    videoControlButton.setVisibility(View.VISIBLE);
                } else {
                    videoControlButton.setVisibility(View.GONE);
                    JzvdStd.goOnPlayOnPause();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.start();
    }

    /**
     * 显示详情富文本
     */
    private void showWebViewContent(String content) {
        // Empty descriptions add nothing to the detail section. Otherwise a new TextView is
        // inserted at index 1 of threeLayout, and bind(this) ties it to the clear call in
        // onDestroy.
        if (TextUtils.isEmpty(content)) return;
        TextView textView = new TextView(mContext);
        RichText.from(content).autoFix(false).fix(new SimpleImageFixCallback() {
            @Override
            public void onInit(ImageHolder holder) {

            }

            @Override
            public void onLoading(ImageHolder holder) {

            }

            @Override
            public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                // Scales each inline image to the full screen width while keeping its aspect
                // ratio. For an 800x600 image on a 1080 px screen the ratio is about 1.333, giving
                // 1080x810.
                int width = ScreenUtil.getScreenWidth(mContext);
                float ratio = imageWidth / (float) imageHeight;//原始宽高比例
                int height = (int) (width / ratio);//计算高度
                sizeHolder.setSize(width, height);

            }

            @Override
            public void onImageReady(ImageHolder holder, int imageWidth, int imageHeight) {
                holder.setScaleType(ImageHolder.ScaleType.fit_auto);
                // After loading, fit_auto scaling with maximum bounds lets the library decide the
                // final size.
                holder.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
            }

            @Override
            public void onFailure(ImageHolder holder, Exception e) {

            }
        }).bind(this).into(textView);
        // Index 1 places the description after the section's first child.
        threeLayout.addView(textView, 1);
    }

    /**
     * 设置播放器
     */
    private void setJiaoZiVideoPlayer() {
        // The cover fills and crops both in the static display type and in this player's
        // thumbnail. The play button is handed over so the player can control its visibility.
        JzvdStd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.setVideoControlButton(videoControlButton);
        // These are static fields, so the change applies to every player in the process, not just
        // this one.
        // jiaozivideoplayer 7.x has no ACTION_BAR_EXIST; TOOL_BAR_EXIST covers both bars.
        JzvdStd.TOOL_BAR_EXIST = false;
    }

    /**
     * 检测视频播放的网络
     */
    private void checkNetworkByPlayer() {
        // Only WiFi starts playback on its own. On any other network the flag is cleared and
        // playback waits for a tap on the control, which then shows the mobile-data toast.
        if (NetworkUtils.getNetworkType(mContext) != NetworkUtils.NetworkType.NETWORK_WIFI) {
            isLinkWifi = false;
        } else {//wifi网络可以直接播放
            playVideo();
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Works in two steps. With no URL yet, it requests one and returns, and getVodUrl's
        // success calls back in here with videoUrl set.
        if (!isLinkWifi) {
            ToastUtil.show("当前处于移动流量网络", Toast.LENGTH_LONG);
        }
        if (TextUtils.isEmpty(videoUrl)) {
            getVodUrl();
            return;
        }
        videoPlayer.setUp(videoUrl, "", Jzvd.SCREEN_NORMAL);
        videoPlayer.startVideo();
    }

    /**
     * 显示商品收藏信息
     */
    private void setCollected(boolean isCollect) {
        // Keeps the cached flag and the icon in step. Every collect state change goes through
        // here.
        commodity.setCollect(isCollect);
        collectButton.setImageResource(commodity.isCollect() ?
                R.mipmap.goods_detail_collected : R.mipmap.goods_detail_collect);
    }

    /**
     * 获取视频URL
     */
    private void getVodUrl() {
        // Uses the first play info returned. An empty or missing list leaves videoUrl empty, so
        // the next tap requests again.
        request(RequestBuilder.post().url("https://api.shop.example/vod/getOpenPlayInfo")
                .addParameter("videoId", commodity.getVoide()), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    List<VodInfo> vodInfos = response.convertDataToList(VodInfo.class);
                    if (vodInfos == null || vodInfos.isEmpty()) return;
                    VodInfo vodInfo = vodInfos.get(0);
                    videoUrl = vodInfo.getPlayURL();
                    playVideo();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 显示评论
     */
    private void showFirstComment(Comment comment) {
        // Uses this comment's evaluation count as the total for the whole section. A positive
        // count shows the first-comment block, and zero shows the empty text.
        int evaluationCount = comment.getEvaluationCount();
        if (evaluationCount > 0) {
            commentFirst.setVisibility(View.VISIBLE);
            commentAll.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadCircleImage(mContext, Utils.getSmallImageUrl(comment.getHead()), commentHeadImageView);
            commentNameTextView.setText(comment.getEvaluationPerson());
            commentTimeTextView.setText(CommentAdapter.getCommentTime(comment.getAddTime()));
            commentStar.setCountSelected(comment.getEvaluationOfStar());
            commentContentTextView.setText(comment.getEvaluationContent());
        } else {
            commentNone.setVisibility(View.VISIBLE);
        }
        String s = "商品评价(" + evaluationCount + ")";
        commentCountTextView.setText(s);
        // The comment section has just changed height, so offsets 1 to 3 are re-measured in place
        // in the same list given to the scroll view. Index 0 stays 0.
        distanceArr.set(1, getMeasureHeight(oneLayout) - getMeasureHeight(headerLayout));
        distanceArr.set(2, getMeasureHeight(oneLayout) + getMeasureHeight(twoLayout) - getMeasureHeight(headerLayout));
        distanceArr.set(3, getMeasureHeight(oneLayout) + getMeasureHeight(twoLayout) + getMeasureHeight(threeLayout) - getMeasureHeight(headerLayout));
    }


    /**
     * 显示商家信息
     */
    @SuppressLint("SetTextI18n")
    private void showCircleInfo() {
        Circle circle = commodity.getCircle();
        if (circle != null) {
            String head = circle.getHead();
            // An empty head URL falls back to the bundled default avatar. Otherwise a small-image
            // URL is loaded.
            if (TextUtils.isEmpty(head)) {
                ImageLoadUtils.loadImage(mContext, R.mipmap.icon_default_head_v3, circleHeadImageView);
            } else {
                ImageLoadUtils.loadImage(mContext, Utils.getSmallImageUrl(head), circleHeadImageView);
            }
            circleNameTextView.setText(circle.getName());
            circleTypeTextView.setText("粉丝 " + circle.getFansCount());
            // The scores are converted with string concatenation and shown without any formatting.
            circleDescScore.setText(circle.getScore_quality() + "");
            circleServiceScore.setText(circle.getScore_service() + "");
            circleExpressScore.setText(circle.getScore_speed() + "");
            circleDeliveryScore.setText(circle.getScore_logistics() + "");
        }
    }

    /**
     * 收藏商品
     */
    private void collect() {
        request(RequestBuilder.post().url("https://api.shop.example/collection/addProductCollection")
                .addParameter("spuId", goodsId)
                .addParameter("meetingId", liveId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // On success the icon is updated and a broadcast tells other screens a collection
                // was added. On failure only the server message is shown.
                if (response.isSuccess()) {
                    ToastUtil.show("收藏成功");
                    setCollected(true);
                    mContext.sendBroadcast(new Intent("mine_add_collection"));
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 取消收藏
     */
    private void disCollect() {
        request(RequestBuilder.post().url("https://api.shop.example/collection/deleteProductCollection")
                .addParameter("spuId", goodsId)
                .addParameter("meetingId", liveId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // This mirrors collect, with its own broadcast action for removal.
                if (response.isSuccess()) {
                    ToastUtil.show("取消收藏成功");
                    setCollected(false);
                    mContext.sendBroadcast(new Intent("mine_del_collection"));
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 添加购物车 方法
     */
    private void addCart() {
        // The dialog is dismissed before the request, so it closes even if the request then fails.
        if (null != specificationDialog) {
            specificationDialog.dismiss();
        }
        // meetingId is sent only for online-live goods. It uses liveId, which showDetail may have
        // replaced.
        request(RequestBuilder.post().url("https://api.shop.example/collection/addShopCart")
                        .addParameter("skuId", "" + selectedSku.getId())
                        .addParameter("spuId", goodsId)
                        .addParameter("number", "" + selectedCount)
                        .addParameter("meetingId", commodity.isOnlineLive() ? liveId : ""),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            ToastUtil.show("成功加入购物车");
                            // The broadcast is sent before refreshing this page's own badge count.
                            mContext.sendBroadcast(intent);
                            getCartCount();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * 立即购买 方法
     */
    private void buyGoods() {
        if (null != specificationDialog) {
            specificationDialog.dismiss();
        }
        // Needs getCircleInfo to have finished. Until then, a buy-now click only closes the
        // dialog.
        Circle circle = commodity.getCircle();
        if (null != circle) {
            buy(getContext(), commodity.getCircleId(), circle.getName()
                    , circle.getHead(), commodity.isOnlineLive() ? liveId : "", commodity, selectedCount
                    , selectedSku.getId(), selectedSku.getSpecification());
        }
    }

    /**
     * 获取购物车中商品个数
     */
    private void getCartCount() {
        // A logged-out user never gets a request, so the badge keeps whatever it showed before.
        if (!AppUser.isLogin()) return;
        request(RequestBuilder.get().url("https://api.shop.example/collection/count"),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable e) {
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            int count = response.getData().getAsInt();
                            // Zero or less clears the text. showCartCount then hides the badge
                            // because its text length is 0.
                            if (count > 0) {
                                cartCount.setText(count + "");
                            } else {
                                cartCount.setText("");
                            }
                            showCartCount();
                        }
                    }
                });
    }

    /*显示cart 数量*/
    private void showCartCount() {
        // The badge changes only while the cart button is visible.
        if (cartBtn.getVisibility() == View.VISIBLE) {
            cartCount.setVisibility(cartCount.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取控件高度的方法
     */
    private int getMeasureHeight(View view) {
        // Both measure specs are UNSPECIFIED. That gives each view's natural height without
        // depending on the parent, so it works before the first layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    public void OnBannerClick(int position) {
        // Opens the big-image viewer at the clicked banner position, using the commodity's image
        // list.
        ImageArrayList imageArrayList = commodity.getImageArrayList();
        if (imageArrayList != null) {
            BigImageFragment.showImages(mContext, "", position, imageArrayList.getImageList());
        }
    }

    /**
     * 轮播图的图片加载器
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Every banner entry is a String path. Thumbnail.getHWThumb gets fixed numeric
            // arguments before the image is loaded.
            ImageLoadUtils.loadImage(context, Thumbnail.getHWThumb((String) path, 744, 750), imageView);
        }
    }
}
