/*
 * Builds a scrollable shopping home screen as a single two-column grid: the first row is a header
 * holding a banner carousel, a rotating news ticker, a category strip, a middle advert, a six-slot
 * recommendation block and a nested recommendation list, and paged product cards follow it.
 * refresh() resets the per-section isRefresh flags and the page counter, then starts a chain of
 * requests in which each callback starts the next one on success or failure. The chain runs in
 * this order: ranking state, banners, news, categories, middle advert, list recommendations,
 * six-slot recommendations, and finally the first product page. Responses are stored in fields,
 * and the header is drawn from them whenever homeDataAdapter binds row 0. Each section clears its
 * flag once it is filled, so later rebinds leave it alone. Clicks from every part of the screen
 * arrive in onClick, which routes them by view id or, for list rows and news entries, by a string
 * tag plus keyed tags.
 */
package net.bravivan.yilive.main.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.hyphenate.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.bugly.beta.Beta;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GlideCornerTransformation;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.utils.ViewUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.dialog.NoticeDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.live.PreviewFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.main.farm.FarmAreaStoreDetailFragment;
import net.bravivan.yilive.main.farm.FarmAreaStoreFragment;
import net.bravivan.yilive.main.farm.entity.AreaStoreRec;
import net.bravivan.yilive.main.farm.entity.HotGoods;
import net.bravivan.yilive.main.home.entity.BannerGood;
import net.bravivan.yilive.main.home.entity.ClassificationGood;
import net.bravivan.yilive.main.home.entity.GoodRecommend;
import net.bravivan.yilive.main.home.entity.HomeNews;
import net.bravivan.yilive.main.home.entity.Notice;
import net.bravivan.yilive.main.home.entity.ResourceUrl;
import net.bravivan.yilive.message.MessageTypeListFragment;
import net.bravivan.yilive.search.SearchFragment;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.CustomDecoration;
import net.bravivan.yilive.view.GoodClassificationView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class HomeSaleFragment extends BaseNotifyFragment implements PageLoadView, View.OnClickListener, OnBannerListener {
    /**
     * Product cards, loaded page by page; adapter position p (p ≥ 1) shows element p - 1, because
     * position 0 is the header row.
     */
    private List<HotGoods> searchResults;
    /**
     * Shared by the outer grid and the nested recommendation list, so both draw item views from
     * one pool.
     */
    private RecyclerView.RecycledViewPool viewPool;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View statusBarLayout;
    /**
     * Running sum of vertical scroll deltas; scrolling back up subtracts, so it follows the offset
     * from the top that drives the top-bar fade.
     */
    private int scrollDistance = 0;
    private ImageView eBackAction;
    private ImageView homeRank;
    private ImageView homeMsg;
    private ImageView msgButton;
    private View homeSearchView;
    private TextView homeSearchText;
    private ImageView homeSearchImage;
    /**
     * Scroll distance, in pixels, over which the top bar fades from transparent to opaque; read
     * from the y110 dimension in init().
     */
    private int dimensionPixelSize;
    private int whiteColor;
    private int eightColor;
    private BaseActivity baseActivity;
    private Gson gson;
    /**
     * Reused for every circle jump, so each jump overwrites the same circleId key instead of
     * building a new bundle.
     */
    private Bundle bundleData;

    //推荐单列样式商品参数
    private List<GoodRecommend> goodRecommendList;
    /**
     * Set only when the six-slot block is filled; onClick checks the matching slot for null before
     * it indexes goodRecommendList.
     */
    private ImageView imgSingleOne;
    private ImageView imgSingleTwo;
    private ImageView imgSingleThree;
    private ImageView imgSingleFour;
    private ImageView imgSingleFive;
    private ImageView imgSingleSix;

    //分类标签列表样式商品参数
    private List<ClassificationGood> classificationGoodList;
    /**
     * Holds at most the first eight categories; getGoodClassificationData refills it in place, and
     * it is passed to the category view together with the full list.
     */
    private List<ClassificationGood> subList;
    private GoodClassificationView goodClassificationView;

    //区域馆推荐参数
    private List<AreaStoreRec> areaStoreList;
    private LinearLayout areaStoreRecLayout;
    private RecyclerView areaStoreRecRecRecyclerView;

    //广告参数
    private Banner bannerGood;
    private List<BannerGood> bannerGoodList;
    private GlideImageLoader imageLoader;

    //动态参数
    private List<HomeNews> homeNewsList;
    private ViewFlipper homeNewsTitle;

    // 中间广告显示参数
    private List<BannerGood> tempMiddleAdsList;

    //显示刷新数据状态参数
    private boolean isRefreshBanner = true;
    /**
     * Like isRefreshBanner, each of these flags starts true and is set back to true by refresh().
     * The matching show method returns at once while its flag is false, so a section is drawn once
     * per refresh even though the header row can be rebound many times.
     */
    private boolean isRefreshNews = true;
    private boolean isRefreshMiddleAds = true;
    private boolean isRefreshRecommendSingle = true;
    private boolean isRefreshRecommendList = true;
    private boolean isRefreshClass = true;
    /**
     * Items for the nested recommendation list, read from the inner data field of the response.
     */
    private List<HotGoods> recommendList;
    /**
     * Created in init() after searchResults, because its getItemCount reads that list.
     */
    private homeDataAdapter dataAdapter;
    /**
     * Last product page requested. 0 means none has been requested yet, and getNextPage increments
     * it before asking, so the first request is for page 1.
     */
    private int pageNo = 0;
    /**
     * Rounds only the top corners of product card images, by 5 dp converted to pixels for the
     * current display.
     */
    private GlideCornerTransformation transformation;
    private CenterCrop centerCrop;

    /**
     * Runs init() before setContentView and findViews, because findViews attaches dataAdapter and
     * the scroll listener reads the pixel size and colours that init() prepares. Beta.checkUpgrade
     * is called with both flags false on every create.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_sale);
        findViews();
        Beta.checkUpgrade(false, false);
    }

    private void init() {
        imageLoader = new GlideImageLoader();
        bundleData = new Bundle();
        gson = GsonUtil.newGson();
        searchResults = new ArrayList<>();
        subList = new ArrayList<>();
        dataAdapter = new homeDataAdapter(getContext());
        Resources resources = getResources();
        // Threshold for the scroll fade in registerViews; the two colours are the search text
        // colours for the faded and the plain top bar.
        dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.y110);
        whiteColor = resources.getColor(R.color.white);
        eightColor = resources.getColor(R.color.color_888888);
        viewPool = new RecyclerView.RecycledViewPool();
        centerCrop = new CenterCrop(getContext());
        transformation = new GlideCornerTransformation(getContext(),
                DensityUtil.dip2px(getContext(), 5), GlideCornerTransformation.CornerType.TOP);
    }

    /**
     * Looks up every view and sets up the outer grid. baseActivity is captured here, and every
     * later use checks it for null.
     */
    @Override
    protected void findViews() {
        baseActivity = getBaseActivity();
        statusBarLayout = findView(R.id.status_bar_layout);
        eBackAction = (ImageView) findView(R.id.temp_action_e);
        homeRank = (ImageView) findView(R.id.home_rank);
        homeMsg = (ImageView) findView(R.id.home_msg);
        msgButton = (ImageView) findView(R.id.home_msg_dot);
        homeSearchView = findView(R.id.home_search_view);
        homeSearchText = (TextView) findView(R.id.home_search_text);
        homeSearchImage = (ImageView) findView(R.id.home_search_image);
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Two columns; the span lookup lets the header fill both columns while each product card
        // takes one.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return dataAdapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setRecycledViewPool(viewPool);
        recyclerView.setAdapter(dataAdapter);
        // Listeners are attached only after every view field has been looked up, because
        // registerViews dereferences them.
        registerViews();
    }

    @Override
    protected void registerViews() {
        eBackAction.setOnClickListener(this);
        homeRank.setOnClickListener(this);
        homeMsg.setOnClickListener(this);
        findView(R.id.home_search).setOnClickListener(this);
        // Pull-to-refresh restarts the whole request chain, while pull-up only asks for the next
        // product page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getNextPage();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with dimensionPixelSize 200 and scrollDistance 150, alpha is 0.75,
                // which is above 0.5, so the translucent dark search box and the alternate icons
                // are used and the status bar is 75% opaque. At scrollDistance 60, alpha is 0.3,
                // so the white search box with grey text returns and the status bar is 30% opaque.
                scrollDistance = scrollDistance + dy;
                // Clamped to the range 0 to 1, so a negative sum gives 0 and any distance past the
                // threshold gives 1.
                float alpha = Math.max(Math.min(1.0f, (float) scrollDistance / dimensionPixelSize), 0f);
                if (alpha <= 1.0) {
                    if (alpha > 0.5) {
                        homeSearchText.setTextColor(whiteColor);
                        homeSearchImage.setImageResource(R.mipmap.home_sousuo_v3);
                        homeRank.setImageResource(R.mipmap.icon_phb_q);
                        homeMsg.setImageResource(R.mipmap.icon_xx_q);
                        eBackAction.setImageResource(R.mipmap.icon_back_e_q);
                        homeSearchView.setBackgroundResource(R.drawable.shape_rec_a70000_cornor_12dp);
                        homeSearchView.setAlpha(0.5f);
                    } else {
                        homeSearchText.setTextColor(eightColor);
                        homeSearchImage.setImageResource(R.mipmap.nongteguan_home_serch_30);
                        homeRank.setImageResource(R.mipmap.icon_phb_s);
                        homeMsg.setImageResource(R.mipmap.icon_xx_s);
                        eBackAction.setImageResource(R.mipmap.icon_back_e_s);
                        homeSearchView.setBackgroundResource(R.drawable.shape_rec_white_corner_16dp);
                        homeSearchView.setAlpha(1.0f);
                    }
                    statusBarLayout.setAlpha(alpha);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The loading indicator shown here is removed by finishLoading, which runs when the
        // product page request at the end of the chain returns or fails.
        showLoading();
        refresh();
    }

    /**
     * position indexes bannerGoodList because that same list was passed to setImages. The resource
     * JSON is parsed before the state check, and only a banner whose state equals the literal
     * label opens its target.
     */
    @Override
    public void OnBannerClick(int position) {
        BannerGood bannerGood = bannerGoodList.get(position);
        ResourceUrl resourceUrl = gson.fromJson(bannerGood.getResourceUrl(), ResourceUrl.class);
        if ("生效中".equals(bannerGood.getState())) {
            String bannerName = bannerGood.getBannerName();
            goToBanner(bannerGood.getResourceType(), resourceUrl, bannerName, bannerGood.getId());
        }
    }

    /**
     * 自定义 Glide加载图片类
     */
    private class GlideImageLoader extends ImageLoader {

        /**
         * Banner passes each element of the list given to setImages as path, so path is a
         * BannerGood, and its banner image URL is the one loaded.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            BannerGood goodData = (BannerGood) path;
            ImageLoadUtils.loadImage(context, goodData.getBannerImage(), imageView);
        }
    }

    /**
     * 跳转广告目标界面
     *
     * @param type
     * @param resourceUrl
     * @param bannerName
     */
    private void goToBanner(int type, ResourceUrl resourceUrl, String bannerName, int bannerId) {
        // Appended only to type 4 URLs; types 5 and 6 build their own query strings.
        String url_params = "?comeFrom=android";
        switch (type) {
            // Type 1 opens nothing at once; getBannerLiveInfo waits for the meeting details and
            // then chooses preview or playback.
            case 1:
                getBannerLiveInfo(resourceUrl.getMeetingId());
                break;
            case 2: // 线上商品
                String commodityId = resourceUrl.getCommodityId();
                GoodsDetailFragment.showGoodsDetail(getContext(), "", commodityId);
                if (baseActivity != null) {
                    // Passes the event code and goods id to saveDataCount; the same call follows
                    // every goods-detail jump in this class.
                    baseActivity.saveDataCount("106", "", commodityId);
                }
                break;
            case 3: // 圈子专享
                // The circle id comes from the banner's resource JSON and travels to
                // CircleInfoFragment in the shared bundle.
                bundleData.putString("circleId", resourceUrl.getCircleId());
                JumpUtil.jump(getContext(), CircleInfoFragment.class.getName(), "", bundleData);
                break;
            case 4: // H5页面
                // Types 4 and 5 send visitors to the login screen and return without opening the
                // page.
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                String url = resourceUrl.getUrl();
                // An empty URL opens nothing.
                if (url.length() > 0) {
                    url = url + url_params;
                    WebViewFragment.openUrl(getContext(), bannerName, url, false);
                }
                break;
            case 5: //投票模板
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                String voteUrl = "http://m.shop.example/component/anchorVote/anchorInfo.html?id=" + resourceUrl.getActivityId() + "&comeFrom=android";
                WebViewFragment.openUrl(getContext(), bannerName, voteUrl, false);
                break;
            case 6: //自定义模板
                // Uses the banner's own id rather than a field of resourceUrl.
                String yearGoodUrl = "http://m.shop.example/newYearGood/templateH5.html?id=" + bannerId + "&comeFrom=android";
                WebViewFragment.openUrl(getContext(), bannerName, yearGoodUrl, false);
                break;
            case 7:
                // Type 7 passes the area shop name and id from the resource JSON straight to the
                // area store detail screen.
                FarmAreaStoreDetailFragment.openAreaStoreDetail(getContext(), resourceUrl.getAreaShopName(), resourceUrl.getAreaShopId());
                break;
            // Unknown types are ignored, so such a click does nothing.
            default:
                break;
        }
    }

    /**
     * 获取Banner 直播信息
     */
    private void getBannerLiveInfo(final String meetingId) {
        // Shows the loading indicator while the meeting details are requested by id; hideLoading
        // runs on both success and failure.
        RequestBuilder requestBuilder = RequestBuilder.get().url("https://api.shop.example/meeting/info").addParameter("id", meetingId);
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    Live live = response.convertDataToObject(Live.class);
                    // A live status of 0 opens the preview screen; every other value opens the
                    // player. An unsuccessful response opens nothing.
                    if (live.getStatus() == 0) {
                        PreviewFragment.Companion.open(getContext(), meetingId);
                    } else {
                        VideoFragment.play(getContext(), "", meetingId);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }
        });
    }

    /**
     * 获取广告数据
     */
    private void getBannerGoodData() {
        // Second step of the refresh chain. It asks for up to 15 banners of type 1, from the same
        // endpoint that getMiddleAdsData queries with type 6.
        String url = "https://api.shop.example/liveBooking/indexBanner";
        RequestBuilder params = RequestBuilder.get()
                .url(url)
                .addParameter("type", "1")
                .addParameter("pageSize", "15");

        request(params, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // On an unsuccessful response the previous list stays and the server message
                    // is shown. Either way, the chain moves on to the news request.
                    bannerGoodList = response.convertDataToList(BannerGood.class);
                } else {
                    ToastUtil.show(response.getMessage());
                }
                getHomeNewsData();
            }

            @Override
            public void onFail(Throwable e) {
                getHomeNewsData();
            }
        });
    }

    /**
     * 广告数据填充
     *
     * @param holder
     */
    private void showBannerGoodData(EasyViewHolder holder) {
        // Runs every time the header row binds, and returns at once after a successful fill until
        // refresh() sets the flag again.
        if (!isRefreshBanner) return;
        bannerGood = (Banner) holder.getView(R.id.banner_good);
        // A null or empty list hides the banner.
        if (bannerGoodList != null && !bannerGoodList.isEmpty()) {
            //广告样式
            bannerGood.setBannerStyle(BannerConfig.CIRCLE_INDICATOR); //圆形指示器
            //加载广告图片
            bannerGood.setImageLoader(imageLoader);
            //广告数据集合
            bannerGood.setImages(bannerGoodList);
            bannerGood.setOnBannerListener(this);
            bannerGood.start();
            bannerGood.setVisibility(View.VISIBLE);
            isRefreshBanner = false;
            // The top margin is the status bar height, or the y30 dimension when the reported
            // height is 0 or less. The cast requires the banner's parent to be a LinearLayout.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) bannerGood.getLayoutParams();
            int statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
            linearParams.setMargins(0, statusBarHeight > 0 ? statusBarHeight : getContext().getResources().getDimensionPixelSize(R.dimen.y30), 0, 0);
            bannerGood.setLayoutParams(linearParams);
        } else {
            // The flag stays true here, so a later bind after the data has arrived still fills the
            // banner.
            bannerGood.setVisibility(View.GONE);
        }
    }

    /**
     * 获取动态消息列表数据
     */
    private void getHomeNewsData() {
        // Third step of the chain: requests the first 30 news entries, then starts the category
        // request whatever the outcome.
        final String url = "https://api.shop.example/platNotice/simpleList";
        RequestBuilder params = RequestBuilder.get()
                .url(url)
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "30");

        request(params, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    homeNewsList = response.convertDataToList(HomeNews.class);
                } else {
                    ToastUtil.show(response.getMessage());
                }
                getGoodClassificationData();
            }

            @Override
            public void onFail(Throwable e) {
                getGoodClassificationData();
            }
        });
    }

    /**
     * 显示动态消息数据
     *
     * @param holder
     */
    @SuppressLint("InflateParams")
    private void showHomeNewsData(EasyViewHolder holder) {
        if (!isRefreshNews) return;
        LinearLayout newsLayout = (LinearLayout) holder.getView(R.id.home_news_layout);
        if (homeNewsList != null && !homeNewsList.isEmpty()) {
            // Entries are rebuilt once per refresh, replacing any entries already shown.
            if (isRefreshNews) {
                // Kept in a field so that onResume, onPause and onHiddenChanged can start and stop
                // the rotation.
                homeNewsTitle = (ViewFlipper) holder.getView(R.id.home_news_title);
                ImageView newsMore = holder.getImageView(R.id.home_news_more);
                newsMore.setOnClickListener(this);
                homeNewsTitle.removeAllViews();
                for (HomeNews homeNews : homeNewsList) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_preview_text, null);
                    TextView viewById = (TextView) view.findViewById(R.id.live_name);
                    // The plain tag routes the click to onClick's default branch, and the keyed
                    // tag carries the id that jumpNewsDetail requests.
                    view.setTag("homeNews");
                    view.setTag(R.id.home_news, homeNews.getId());
                    view.setOnClickListener(this);
                    // Entries flagged as hot get a leading icon with 6 dp padding; both branches
                    // set the same headline.
                    if (homeNews.isHotPintsed()) {
                        viewById.setText(homeNews.getHeadline());
                        viewById.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.shouye_redian_v340, 0, 0, 0);
                        viewById.setCompoundDrawablePadding(ScreenUtil.dip2px(getContext(), 6));
                        homeNewsTitle.addView(viewById);
                    } else {
                        viewById.setText(homeNews.getHeadline());
                        homeNewsTitle.addView(viewById);
                    }
                }
                // A single entry is not rotated, since there is nothing to flip to.
                if (homeNewsList.size() > 1) {
                    homeNewsTitle.startFlipping();
                    homeNewsTitle.setAutoStart(true);
                } else {
                    homeNewsTitle.stopFlipping();
                    homeNewsTitle.setAutoStart(false);
                }
                newsLayout.setVisibility(View.VISIBLE);
                isRefreshNews = false;
            }
        } else {
            // With no news the layout is hidden and the flag stays true, so a later bind can still
            // show the entries.
            if (newsLayout.getVisibility() == View.VISIBLE) {
                newsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据动态Id跳转动态详情
     *
     * @param homeNewsId
     */
    private void jumpNewsDetail(String homeNewsId) {
        // Loads one news item by id, then opens it in the web view with its content, headline,
        // formatted view count and formatted add time.
        final String url = "https://api.shop.example/platNotice/detail";
        RequestBuilder builder = RequestBuilder
                .get()
                .url(url)
                .addParameter("id", homeNewsId);

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    HomeNews homeNews = response.convertDataToObject(HomeNews.class);
                    String body = homeNews.getContent();
                    long browseNumber = homeNews.getHits();
                    String browseCount;
                    // Counts above 9999 are shown in units of ten thousand with one decimal: 12345
                    // hits give 1.2345, formatted as 1.2, while 9999 stays 9999. Locale.CHINA
                    // fixes the decimal separator to a dot whatever the device locale.
                    if (browseNumber > 9999L) {
                        browseCount = String.format(Locale.CHINA, "%.1f", browseNumber / 10000.0);
                    } else {
                        browseCount = browseNumber + "";
                    }
                    long createTime = homeNews.getAddTime();
                    String title = homeNews.getHeadline();
                    String text = DateUtils.getDateString(createTime);
                    WebViewFragment.openNewsUrl(getContext(), "动态详情", body, title, browseCount, text);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                // A failed request shows the throwable's message, and no screen is opened.
                ToastUtil.show(e.getMessage());
            }
        });
    }

    /**
     * 获取中间广告数据
     */
    private void getMiddleAdsData() {
        // Fifth step: asks for a single type 6 banner; only the first element is ever shown or
        // clicked.
        String url = "https://api.shop.example/liveBooking/indexBanner";
        RequestBuilder params = RequestBuilder
                .get()
                .url(url)
                .addParameter("type", "6")
                .addParameter("pageSize", "1");

        request(params, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    tempMiddleAdsList = response.convertDataToList(BannerGood.class);
                } else {
                    ToastUtil.show(response.getMessage());
                }
                // The chain continues to the list recommendations whether or not the advert
                // loaded.
                getListRecommendData();
            }

            @Override
            public void onFail(Throwable e) {
                getListRecommendData();
            }
        });
    }

    /**
     * 显示中间广告数据
     *
     * @param holder
     */
    private void showMiddleAdsData(EasyViewHolder holder) {
        // The click listener is set before the data check, so the image stays clickable; onClick
        // checks the list itself.
        if (!isRefreshMiddleAds) return;
        ImageView ivMiddleAds = holder.getImageView(R.id.iv_middle_ads);
        ivMiddleAds.setOnClickListener(this);
        if (tempMiddleAdsList != null && !tempMiddleAdsList.isEmpty()) {
            String imageUrl = tempMiddleAdsList.get(0).getBannerImage();
            ImageLoadUtils.loadImage(getContext(), imageUrl, ivMiddleAds);
            ivMiddleAds.setVisibility(View.VISIBLE);
            // The flag is cleared only after an image has been loaded; an empty list leaves it
            // true for the next bind.
            isRefreshMiddleAds = false;
        } else {
            ivMiddleAds.setVisibility(View.GONE);
        }
    }

    /**
     * 获取列表推荐数据
     */
    private void getListRecommendData() {
        // Sixth step: a POST with no parameters. An unsuccessful response leaves the old list and,
        // unlike the other steps, shows no message.
        String url = "https://api.shop.example/commodity/findRecommendForYou";
        RequestBuilder builder = RequestBuilder.post().url(url);

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    recommendList = response.convertDataToList("data", HotGoods.class);
                }
                getSingleRecommendData();
            }

            @Override
            public void onFail(Throwable e) {
                getSingleRecommendData();
            }
        });
    }

    /**
     * 列表数据填充
     *
     * @param holder
     */
    private void showListRecommendData(EasyViewHolder holder) {
        // Runs on every header bind until a non-empty list has been shown once for this refresh.
        if (!isRefreshRecommendList) return;
        LinearLayout listRecommendLayout = (LinearLayout) holder.getView(R.id.recommend_layout);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        if (recommendList != null && !recommendList.isEmpty()) {
            // A new layout manager and adapter are set on every fill, replacing those from the
            // previous refresh.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setAnimation(null);
            recyclerView.setHasFixedSize(true);
            // With auto-measure on and nested scrolling off, the inner list takes the height of
            // its items and the outer grid does all the scrolling.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // addItemDecoration adds one more divider per call, so the keyed tag marks the view as
            // decorated and the divider is added only once; without the tag every refresh would
            // stack another divider.
            if (recyclerView.getTag(R.id.recycler_view) == null) {
                recyclerView.addItemDecoration(new CustomDecoration().setColor(ContextCompat.getColor(getContext(), R.color.common_background)).setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.x12)).setDividerHeight(getContext().getResources().getDimensionPixelSize(R.dimen.x1)));
                recyclerView.setTag(R.id.recycler_view, Boolean.TRUE);
            }
            recyclerView.setRecycledViewPool(viewPool);
            recyclerView.setAdapter(new EasyAdapter(getContext()) {
                @Override
                public void onBindViewHolder(@NonNull EasyViewHolder easyViewHolder, int i) {
                    // getItemCount and onBindViewHolder read the recommendList field directly, so
                    // they see whatever list the latest response stored.
                    HotGoods hotGoods = recommendList.get(i);
                    String imageUrl = hotGoods.getRecommendImage();
                    // Falls back to the cover image when the recommend image is empty or null.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = hotGoods.getCover();
                    }
                    // Asks Thumbnail.getHWThumb for the size pair 395 and 702 before loading.
                    imageUrl = Thumbnail.getHWThumb(imageUrl, 395, 702);
                    ImageLoadUtils.loadImage(getContext(), imageUrl, easyViewHolder.getImageView(R.id.recommend_goods_img));
                    easyViewHolder.getTextView(R.id.recommend_goods_name).setText(hotGoods.getName());
                    easyViewHolder.getTextView(R.id.recommend_goods_price).setText(Utils.getRMBMoneyString(hotGoods.getMinPrice()));
                    long goodSaleNumber = hotGoods.getPayFalseCount();
                    String goodSaleCount;
                    // Same ten-thousand rule as the news view count: 25600 sold gives 2.56, shown
                    // as 2.6 between the sale prefix and unit text, while 800 shows the plain
                    // count.
                    if (goodSaleNumber > 9999L) {
                        goodSaleCount = "已售" + String.format(Locale.CHINA, "%.1f", goodSaleNumber / 10000.0) + "万件";
                    } else {
                        goodSaleCount = "已售" + goodSaleNumber + "件";
                    }
                    easyViewHolder.getTextView(R.id.recommend_goods_sale).setText(goodSaleCount);
                    // The plain tag routes the row to the homeGoods branch of onClick, and the
                    // keyed tag carries the goods id.
                    easyViewHolder.itemView.setTag("homeGoods");
                    easyViewHolder.itemView.setTag(R.id.home_goods, hotGoods.getId());
                    easyViewHolder.itemView.setOnClickListener(HomeSaleFragment.this);
                }

                @Override
                public int getItemCount() {
                    return recommendList.size();
                }

                @Override
                public int getItemLayout(int viewType) {
                    return R.layout.item_home_recommend;
                }
            });
            if (View.GONE == listRecommendLayout.getVisibility())
                listRecommendLayout.setVisibility(View.VISIBLE);
            isRefreshRecommendList = false;
        } else {
            if (listRecommendLayout.getVisibility() == View.VISIBLE) {
                listRecommendLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 请求商品分类接口信息
     */
    private void getGoodClassificationData() {
        // Fourth step of the chain: fetches every category. subList keeps the first eight for the
        // strip, and the full list is also passed to the view.
        String url = "https://api.shop.example/classify/findAll";
        RequestBuilder builder = RequestBuilder
                .get()
                .url(url);

        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // subList is refilled in place rather than replaced, because the same object
                    // is the one handed to the category view by setData; the view's adapter is
                    // then told to redraw.
                    subList.clear();
                    classificationGoodList = response.convertDataToList(ClassificationGood.class);
                    if (classificationGoodList != null && !classificationGoodList.isEmpty()) {
                        // Example: 11 categories keep indices 0 to 7, 5 categories keep all 5, and
                        // a null or empty response leaves subList empty.
                        if (classificationGoodList.size() >= 8) {
                            subList.addAll(classificationGoodList.subList(0, 8));
                        } else {
                            subList.addAll(classificationGoodList);
                        }
                    }
                    // goodClassificationView is null until the header has first been bound, so
                    // only an already shown strip is updated here.
                    if (goodClassificationView != null) {
                        RecyclerView recyclerView = goodClassificationView.getRecyclerView();
                        LinearLayout.LayoutParams linearParams = goodClassificationView.getLayoutParamsOne();
                        LinearLayout.LayoutParams linearParams1 = goodClassificationView.getLayoutParamsTwo();
                        // Up to four categories use the first layout params, five or more the
                        // second.
                        if (subList.size() <= 4) {
                            recyclerView.setLayoutParams(linearParams);
                        } else {
                            recyclerView.setLayoutParams(linearParams1);
                        }
                        GoodClassificationView.ClassificationAdapter classificationAdapter = goodClassificationView.getClassificationAdapter();
                        if (classificationAdapter != null) {
                            classificationAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
                // The chain continues to the middle advert on any outcome.
                getMiddleAdsData();
            }

            @Override
            public void onFail(Throwable e) {
                getMiddleAdsData();
            }
        });
    }

    /**
     * 商品分类标签列表数据填充及响应
     *
     * @param holder
     */
    private void showGoodClassificationData(EasyViewHolder holder) {
        // Runs on every header bind until the categories have been shown once for this refresh.
        if (!isRefreshClass) return;
        goodClassificationView = (GoodClassificationView) holder.getView(R.id.good_classification_view);
        if (classificationGoodList != null && !classificationGoodList.isEmpty()) {
            // Shown whenever the full list has entries; only classificationGoodList is checked
            // here, not subList.
            goodClassificationView.setData(classificationGoodList, subList);
            goodClassificationView.setVisibility(View.VISIBLE);
            isRefreshClass = false;
        } else {
            goodClassificationView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求单列推荐商品接口信息
     */
    private void getSingleRecommendData() {
        // Seventh step: after this response, whatever the outcome, the chain ends by asking for
        // product page 1 through getNextPage.
        String url = "https://api.shop.example/commodityIndexRecommend/findCommodityIndexRecommendList";
        RequestBuilder builder = RequestBuilder
                .get()
                .url(url);

        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    goodRecommendList = response.convertDataToList(GoodRecommend.class);
                } else {
                    ToastUtil.show(response.getMessage());
                }
                getNextPage();
            }

            @Override
            public void onFail(Throwable e) {
                getNextPage();
            }
        });
    }

    /**
     * 单列推荐商品数据填充及响应
     *
     * @param holder
     */
    private void showRecommendData(EasyViewHolder holder) {
        if (!isRefreshRecommendSingle) return;
        LinearLayout goodRecommendLayout = (LinearLayout) holder.getView(R.id.good_recommend_layout);
        // The block needs exactly six items, one per fixed slot; any other count hides it. The
        // per-slot clicks in onClick read indices 0 to 5 of this list.
        if (goodRecommendList != null && goodRecommendList.size() == 6) {
            // Slots are filled once per refresh, so the images match the current list.
            if (isRefreshRecommendSingle) {
                imgSingleOne = (ImageView) goodRecommendLayout.findViewById(R.id.img_single_1);
                imgSingleTwo = (ImageView) goodRecommendLayout.findViewById(R.id.img_single_2);
                imgSingleThree = (ImageView) goodRecommendLayout.findViewById(R.id.img_single_3);
                imgSingleFour = (ImageView) goodRecommendLayout.findViewById(R.id.img_single_4);
                imgSingleFive = (ImageView) goodRecommendLayout.findViewById(R.id.img_single_5);
                imgSingleSix = (ImageView) goodRecommendLayout.findViewById(R.id.img_single_6);
                String firstImg = goodRecommendList.get(0).getIndexCoverImage();
                // Each slot asks Thumbnail.getHWThumb for its own size pair: the first slot 440
                // and 420, the next two 220 and 329, and the last three 250 and 250.
                firstImg = Thumbnail.getHWThumb(firstImg, 440, 420);
                ImageLoadUtils.loadImage(getContext(), firstImg, imgSingleOne);
                String secondImg = goodRecommendList.get(1).getIndexCoverImage();
                secondImg = Thumbnail.getHWThumb(secondImg, 220, 329);
                ImageLoadUtils.loadImage(getContext(), secondImg, imgSingleTwo);
                String thirdImg = goodRecommendList.get(2).getIndexCoverImage();
                thirdImg = Thumbnail.getHWThumb(thirdImg, 220, 329);
                ImageLoadUtils.loadImage(getContext(), thirdImg, imgSingleThree);
                String fourImg = goodRecommendList.get(3).getIndexCoverImage();
                fourImg = Thumbnail.getHWThumb(fourImg, 250, 250);
                ImageLoadUtils.loadImage(getContext(), fourImg, imgSingleFour);
                String fiveImg = goodRecommendList.get(4).getIndexCoverImage();
                fiveImg = Thumbnail.getHWThumb(fiveImg, 250, 250);
                ImageLoadUtils.loadImage(getContext(), fiveImg, imgSingleFive);
                String sixImg = goodRecommendList.get(5).getIndexCoverImage();
                sixImg = Thumbnail.getHWThumb(sixImg, 250, 250);
                ImageLoadUtils.loadImage(getContext(), sixImg, imgSingleSix);
                // Each slot is routed by its view id in onClick.
                imgSingleOne.setOnClickListener(this);
                imgSingleTwo.setOnClickListener(this);
                imgSingleThree.setOnClickListener(this);
                imgSingleFour.setOnClickListener(this);
                imgSingleFive.setOnClickListener(this);
                imgSingleSix.setOnClickListener(this);
                goodRecommendLayout.setVisibility(View.VISIBLE);
                isRefreshRecommendSingle = false;
            }
        } else {
            if (goodRecommendLayout.getVisibility() == View.VISIBLE) {
                goodRecommendLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充商品数据
     *
     * @param holder
     * @param itemViewType
     * @param position
     */
    private void showBuyGoodData(EasyViewHolder holder, int itemViewType, int position) {
        // Position 0 uses the header layout and fills every section. Every other row is a product
        // card; the left and right layouts differ, but they share this binding.
        switch (itemViewType) {
            case R.layout.item_buy_good_head:
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.buy_good_layout);
                linearLayout.setVisibility(View.VISIBLE);
                // Each show method returns at once once its section is filled, so rebinding the
                // header costs little after the first fill.
                showBannerGoodData(holder);
                showMiddleAdsData(holder);
                showListRecommendData(holder);
                showGoodClassificationData(holder);
                showHomeNewsData(holder);
                showRecommendData(holder);
                ImageView tvBuyGood = holder.getImageView(R.id.tv_buy_good);
                // The image above the product cards is shown only when at least one product has
                // loaded.
                if (searchResults.isEmpty()) {
                    if (View.VISIBLE == tvBuyGood.getVisibility()) {
                        tvBuyGood.setVisibility(View.GONE);
                    }
                } else {
                    if (View.GONE == tvBuyGood.getVisibility()) {
                        tvBuyGood.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.layout.item_buy_good_new_left_data:
            case R.layout.item_buy_good_new_right_data:
                // position - 1 skips the header, so position 1 reads element 0.
                HotGoods hotGoods = searchResults.get(position - 1);
                String goodImage = Thumbnail.get370(hotGoods.getCover());
                // Applies center crop and then top-corner rounding, using the transformations
                // created in init().
                ImageLoadUtils.showRoundedImage(getContext(), goodImage, holder.getImageView(R.id.goods_image), centerCrop, transformation);
                holder.getTextView(R.id.goods_name).setText(hotGoods.getName());
                // The price text comes from getMinprice().doubleValue(), passed to
                // Utils.getRMBMoneyString.
                holder.getTextView(R.id.goods_price).setText(Utils.getRMBMoneyString(hotGoods.getMinprice().doubleValue()));
                holder.itemView.setTag("homeGoods");
                holder.itemView.setTag(R.id.home_goods, hotGoods.getId());
                holder.itemView.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts everything: every section redraws on the next header bind, the page count goes back
     * to 0, product rows are removed, and the chain starts again with the ranking request.
     */
    @Override
    public void refresh() {
        isRefreshBanner = true;
        isRefreshMiddleAds = true;
        isRefreshRecommendSingle = true;
        isRefreshRecommendList = true;
        isRefreshNews = true;
        isRefreshClass = true;
        pageNo = 0;
        // The count is taken before clear(), so the removal notice covers positions 1 to removed
        // and the header stays at position 0; for example, 40 products remove positions 1 to 40.
        int removed = searchResults.size();
        searchResults.clear();
        dataAdapter.notifyItemRangeRemoved(1, removed);
        getRankState();
    }

    @Override
    public void onResume() {
        // The back action is only made visible here, never hidden, and only when
        // BravivanApp.eAppLogin is set.
        if (BravivanApp.eAppLogin && eBackAction != null) {
            eBackAction.setVisibility(View.VISIBLE);
        }
        // The unread dot and the notice popup are checked only for logged-in users; visitors get
        // the dot hidden.
        if (AppUser.isLogin()) {
            getNotice();
            refreshMsgState();
        } else {
            msgButton.setVisibility(View.GONE);
        }
        // Resumes the banner auto-play and the news rotation that onPause stopped; both fields
        // stay null until the header row has been bound.
        if (bannerGood != null) {
            bannerGood.startAutoPlay();
        }
        if (homeNewsTitle != null) {
            homeNewsTitle.startFlipping();
            homeNewsTitle.setAutoStart(true);
        }
        super.onResume();
    }

    /**
     * Stops the banner auto-play and the news rotation while the screen is not in front.
     */
    @Override
    public void onPause() {
        if (bannerGood != null) {
            bannerGood.stopAutoPlay();
        }
        if (homeNewsTitle != null) {
            homeNewsTitle.stopFlipping();
            homeNewsTitle.setAutoStart(false);
        }
        super.onPause();
    }

    /**
     * Handles the fragment being shown or hidden without a pause. It mirrors onResume and onPause
     * for the animations, and checks for a notice again when a logged-in user sees the screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (AppUser.isLogin() && (!hidden)) {
            getNotice();
        }
        if (hidden) {
            if (bannerGood != null) {
                bannerGood.stopAutoPlay();
            }
            if (homeNewsTitle != null) {
                homeNewsTitle.stopFlipping();
                homeNewsTitle.setAutoStart(false);
            }
        } else {
            if (bannerGood != null) {
                bannerGood.startAutoPlay();
            }
            if (homeNewsTitle != null) {
                homeNewsTitle.startFlipping();
                homeNewsTitle.setAutoStart(true);
            }
        }
    }

    /**
     * 查询消息
     */
    private void refreshMsgState() {
        // Reads the response data as an int count; any count above 0 shows the dot next to the
        // message icon, and a failed request changes nothing.
        RequestBuilder builder = RequestBuilder.get().url("https://api.shop.example/message/countnew");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    int count = response.getData().getAsInt();
                    if (count > 0) {
                        msgButton.setVisibility(View.VISIBLE);
                    } else {
                        msgButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    /**
     * 获取通知
     */
    private void getNotice() {
        // Runs on every resume and every show while logged in; the dialog is shown only when the
        // eject field equals the string 1, and failures are silent.
        RequestBuilder builder = RequestBuilder.get().url("https://api.shop.example/notice/ejectNotice");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    Notice notice = response.convertDataToObject(Notice.class);
                    if ("1".equals(notice.getEject())) {
                        NoticeDialog.newInstance(notice.getTitle(), notice.getAddTime(), notice.getBody()).show(getFragmentManager(), null);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    /**
     * 查询推荐商品
     */
    @Override
    public void getNextPage() {
        // Incremented before the request, so the page sent is the new one; onFail undoes the
        // increment so a retry asks for the same page.
        pageNo++;
        String url = "https://api.shop.example/index/commodity/search";
        // Asks for pages of 20 products with sort 0.
        RequestBuilder builder = RequestBuilder.get().url(url).addParameter("sort", "0").addParameter("pageNo", pageNo + "").addParameter("pageSize", "20");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    List<HotGoods> resultList = response.convertDataToList(HotGoods.class);
                    // An empty page or an unsuccessful response marks no more data, which stops
                    // further load-more; the page 1 request of the next refresh clears that mark
                    // in startLoading.
                    if (resultList.isEmpty()) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        searchResults.addAll(resultList);
                        // notifyDataSetChanged also rebinds the header row, and that is how
                        // sections whose flags are still true get drawn with the data gathered
                        // earlier in the chain.
                        dataAdapter.notifyDataSetChanged();
                    }
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                pageNo--;
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page clears the no-more-data mark, so a new refresh can load more again.
        if (1 == pageNo) {
            refreshLayout.setNoMoreData(false);
        }
    }

    @Override
    public void finishLoading() {
        // finishRefresh closes the pull-down indicator only after the first page, while
        // finishLoadMore runs every time, each after a 100 ms delay. hideLoading then removes the
        // indicator shown in onViewCreated or getBannerLiveInfo.
        if (1 == pageNo) {
            refreshLayout.finishRefresh(100);
        }
        refreshLayout.finishLoadMore(100);
        hideLoading();
    }

    /**
     * Fixed ids are handled first; any other view falls through to the default branch, which
     * routes by its string tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.temp_action_e:
                if (baseActivity != null) {
                    // Finishes the whole hosting activity, not just this fragment.
                    baseActivity.finish();
                }
                break;
            case R.id.home_rank:
                // The current time in milliseconds is put into the query, so each open uses a
                // distinct URL.
                String rankUrl = String.format("http://m.shop.example/component/rankingList/rankingList.html?_%s&comeFrom=android", System.currentTimeMillis());
                WebViewFragment.openUrl(getContext(), "消费帮扶排行榜", rankUrl, true);
                if (baseActivity != null) {
                    baseActivity.saveDataCount("102", "", "");
                }
                break;
            case R.id.home_msg:
                // Visitors are sent to the login screen instead of the message list.
                if (AppUser.isLogin()) {
                    JumpUtil.jump(getContext(), MessageTypeListFragment.class.getName(), "");
                } else {
                    if (baseActivity != null) {
                        LoginFragment.loginVisitor(baseActivity);
                    }
                }
                break;
            case R.id.home_search:
                JumpUtil.jump(getContext(), SearchFragment.class.getName(), "");
                if (baseActivity != null) {
                    baseActivity.saveDataCount("601", "", "");
                }
                break;
            // Uses the same state check and the same routing as a banner click, for the single
            // middle advert.
            case R.id.iv_middle_ads:
                if (tempMiddleAdsList != null && !tempMiddleAdsList.isEmpty()) {
                    BannerGood bannerGood = tempMiddleAdsList.get(0);
                    ResourceUrl resourceUrl = gson.fromJson(bannerGood.getResourceUrl(), ResourceUrl.class);
                    if ("生效中".equals(bannerGood.getState())) {
                        String bannerName = bannerGood.getBannerName();
                        goToBanner(bannerGood.getResourceType(), resourceUrl, bannerName, bannerGood.getId());
                    }
                }
                break;
            case R.id.img_single_1:
                // Each slot opens the goods at its own index in goodRecommendList, turning the
                // commodity id into a string. The slot field is null until the block has been
                // filled.
                if (imgSingleOne != null && goodRecommendList != null) {
                    String goodsId = goodRecommendList.get(0).getCommodityId() + "";
                    GoodsDetailFragment.showGoodsDetail(getContext(), "", goodsId);
                    if (baseActivity != null) {
                        baseActivity.saveDataCount("106", "", goodsId);
                    }
                }
                break;
            case R.id.img_single_2:
                if (imgSingleTwo != null && goodRecommendList != null) {
                    String goodsId = goodRecommendList.get(1).getCommodityId() + "";
                    GoodsDetailFragment.showGoodsDetail(getContext(), "", goodsId);
                    if (baseActivity != null) {
                        baseActivity.saveDataCount("106", "", goodsId);
                    }
                }
                break;
            case R.id.img_single_3:
                if (imgSingleThree != null && goodRecommendList != null) {
                    String goodsId = goodRecommendList.get(2).getCommodityId() + "";
                    GoodsDetailFragment.showGoodsDetail(getContext(), "", goodsId);
                    if (baseActivity != null) {
                        baseActivity.saveDataCount("106", "", goodsId);
                    }
                }
                break;
            case R.id.img_single_4:
                if (imgSingleFour != null && goodRecommendList != null) {
                    String goodsId = goodRecommendList.get(3).getCommodityId() + "";
                    GoodsDetailFragment.showGoodsDetail(getContext(), "", goodsId);
                    if (baseActivity != null) {
                        baseActivity.saveDataCount("106", "", goodsId);
                    }
                }
                break;
            case R.id.img_single_5:
                if (imgSingleFive != null && goodRecommendList != null) {
                    String goodsId = goodRecommendList.get(4).getCommodityId() + "";
                    GoodsDetailFragment.showGoodsDetail(getContext(), "", goodsId);
                    if (baseActivity != null) {
                        baseActivity.saveDataCount("106", "", goodsId);
                    }
                }
                break;
            case R.id.img_single_6:
                if (imgSingleSix != null && goodRecommendList != null) {
                    String goodsId = goodRecommendList.get(5).getCommodityId() + "";
                    GoodsDetailFragment.showGoodsDetail(getContext(), "", goodsId);
                    if (baseActivity != null) {
                        baseActivity.saveDataCount("106", "", goodsId);
                    }
                }
                break;
            case R.id.home_news_more:
                JumpUtil.jump(getContext(), NewsFragment.class.getName(), "动态列表");
                break;
            case R.id.area_more_btn:
                JumpUtil.jump(getContext(), FarmAreaStoreFragment.class.getName(), "地区馆");
                break;
            default:
                // The plain tag picks the kind of entry, and keyed tags carry its ids; an
                // unrecognised tag does nothing.
                String tag = (String) v.getTag();
                switch (tag) {
                    case "homeNews":
                        String homeNewsId = (String) v.getTag(R.id.home_news);
                        jumpNewsDetail(homeNewsId);
                        break;
                    case "homeArea":
                        String areaStoreId = (String) v.getTag(R.id.home_area_id);
                        String areaStoreName = (String) v.getTag(R.id.home_area_name);
                        FarmAreaStoreDetailFragment.openAreaStoreDetail(getContext(), areaStoreName, areaStoreId);
                        break;
                    case "homeGoods": // 首页商品跳转
                        String homeGoodsId = (String) v.getTag(R.id.home_goods);
                        GoodsDetailFragment.showGoodsDetail(getContext(), "", homeGoodsId);
                        if (baseActivity != null) {
                            baseActivity.saveDataCount("106", "", homeGoodsId);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * 获取排行榜状态
     */
    private void getRankState() {
        // First step of the refresh chain. The ranking icon is shown only when the data string is
        // 1 and is hidden on an unsuccessful response; on any outcome the chain continues to the
        // banner request.
        final String url = "https://api.shop.example/enterpriseorderApi/findShowRanking";
        RequestBuilder params = RequestBuilder
                .get()
                .url(url);

        request(params, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    String showRanking = response.convertDataToObject(String.class);
                    homeRank.setVisibility(showRanking.equals("1") ? View.VISIBLE : View.GONE);
                } else {
                    homeRank.setVisibility(View.GONE);
                    ToastUtil.show(response.getMessage());
                }
                getBannerGoodData();
            }

            @Override
            public void onFail(Throwable e) {
                getBannerGoodData();
            }
        });
    }

    /**
     * Adapter for the outer grid: one header row, then one row per element of searchResults. View
     * types are layout ids, so getItemLayout returns the type unchanged.
     */
    private class homeDataAdapter extends EasyAdapter {

        private homeDataAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            showBuyGoodData(holder, itemType, position);
        }

        @Override
        public int getItemCount() {
            // Plus one for the header, so an empty product list still shows the header row.
            return searchResults.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return R.layout.item_buy_good_head;
            }
            // Cards alternate by product index: position 1 (index 0) is left, position 2 is right,
            // and position 3 is left again.
            if ((position - 1) % 2 == 0) {
                return R.layout.item_buy_good_new_left_data;
            }
            return R.layout.item_buy_good_new_right_data;
        }

        @Override
        public int getItemLayout(int viewType) {
            return viewType;
        }

        /**
         * 返回每个item 占的列数，一共是2列，头部占两列，数据占一列
         *
         * @param position 当前的item索引
         */
        private int getSpanSize(int position) {
            // Called by the grid's span lookup set in findViews; the header fills both columns,
            // and each product card fills one.
            switch (getItemViewType(position)) {
                case R.layout.item_buy_good_new_left_data:
                case R.layout.item_buy_good_new_right_data:
                    return 1;
                case R.layout.item_buy_good_head:
                default:
                    return 2;
            }
        }
    }
}
