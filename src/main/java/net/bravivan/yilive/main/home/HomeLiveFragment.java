package net.bravivan.yilive.main.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.loading.AVLoadingIndicatorView;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.dialog.InputDialog;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.live.LivePwdDialog;
import net.bravivan.yilive.live.PreviewFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.main.farm.FarmAreaStoreDetailFragment;
import net.bravivan.yilive.main.home.entity.BannerLive;
import net.bravivan.yilive.main.home.entity.BookLive;
import net.bravivan.yilive.main.home.entity.MeetingLive;
import net.bravivan.yilive.main.home.entity.ResourceUrl;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.NoDoubleClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 直播
 */
public class HomeLiveFragment extends BaseNotifyFragment implements PageLoadView, OnBannerListener {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private LiveDataAdapter dataAdapter;
    private Banner bannerLive;
    private View titleLayout;
    private GlideImageLoader imageLoader;
    private List<BannerLive> bannerLiveList;
    private Gson gson;
    private TextView tvLive;
    private TextView tvTrain;
    /**
     * Running sum of every vertical scroll delta, so it tracks how far the list sits below its
     * top; only the title fade reads it.
     */
    private int scrollDistance = 0;
    /**
     * Last page number requested. refresh sets it to 0 and getNextPage increments it before
     * sending, so the first request asks for page 1; a failed request decrements it so the next
     * attempt asks for the same page again.
     */
    private int pageNo = 0;
    private BaseActivity baseActivity;
    /**
     * Broadcast rows shown under the header; adapter position p maps to index p - 1 because
     * position 0 is always the header.
     */
    private List<MeetingLive> meetingLiveList;
    /**
     * Upcoming broadcasts for the flipping strip; null when the last successful response carried
     * no data, which hides the strip.
     */
    private List<BookLive.HomeLive> homeLiveList;
    /**
     * One bundle reused for every circle jump; each jump overwrites the same "circleId" key before
     * it is passed on.
     */
    private Bundle bundleData;
    private int liveMode; // 0一起播放列表，1已入场直播列表
    /**
     * Most recent password dialog, kept so that submit can dismiss it once the server accepts the
     * password.
     */
    private LivePwdDialog dialog;
    /**
     * Broadcast being paid for. enroll sets it, and checkPayH5State plays it after a successful
     * payment, so it must stay unchanged while the poll runs.
     */
    private String liveId = "";
    /**
     * Incremented by every refresh and captured by each page request. Example: page 2 is pending
     * with generation 3, the user refreshes so it becomes 4, and the late page-2 response is
     * ignored instead of being appended to the newly cleared list.
     */
    private int loadGeneration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // init must run before findViews because findViews attaches dataAdapter, which init
        // creates, to the RecyclerView.
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_main_home_live);
        findViews();
    }

    private void init() {
        // The adapter's getItemCount reads meetingLiveList, so the list is created here before the
        // adapter can be attached or bound.
        imageLoader = new GlideImageLoader();
        baseActivity = getBaseActivity();
        bundleData = new Bundle();
        gson = GsonUtil.newGson();
        meetingLiveList = new ArrayList<>();
        dataAdapter = new LiveDataAdapter(getContext());
        // Sent once per fragment creation; its saved cookie is what the later pre-pay request in
        // payWXH5 reuses.
        loginZFSys();
    }

    @Override
    protected void findViews() {
        titleLayout = findView(R.id.title_layout);
        refreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recyclerView);
        // registerViews is called last so that every view it attaches listeners to has already
        // been looked up.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(dataAdapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        // Pull-to-refresh restarts the whole request chain, while load-more only fetches the
        // following page of broadcasts.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                HomeLiveFragment.this.refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                HomeLiveFragment.this.getNextPage();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollDistance += dy;
                // The alpha is the scrolled distance divided by the x90 dimension and clamped to
                // 0..1. For example, with a 90 px dimension and 45 px scrolled, alpha is 0.5; at
                // 90 px or more it is fully opaque.
                float alpha = Math.min(1, (float) scrollDistance / getResources().getDimensionPixelSize(R.dimen.x90));
                alpha = Math.max(alpha, 0);
                if (alpha <= 1) {
                    // At alpha 0, meaning scrolled back to the top, the title is removed with GONE
                    // so it neither shows nor takes touches.
                    titleLayout.setVisibility(alpha > 0 ? View.VISIBLE : View.GONE);
                    titleLayout.setAlpha(alpha);
                }
            }
        });
    }

    /**
     * 获取直播banner列表
     */
    private void getBannerLiveData() {
        // First step of the refresh chain: asks for up to 15 carousel entries of type 3.
        RequestBuilder builder = RequestBuilder
                .get()
                .url("https://api.livehub.example/liveBooking/indexBanner")
                .addParameter("type", "3")
                .addParameter("pageSize", "15");

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // Stored only; the carousel is filled later when the header row binds and
                    // showBannerLiveData reads this list.
                    bannerLiveList = response.convertDataToList(BannerLive.class);
                    // The next request starts only from here or onFail. A non-success response
                    // shows a toast and the chain still goes on to the trailer request.
                    getTrailerLiveData();
                } else {
                    ToastUtil.show(response.getMessage());
                    getTrailerLiveData();
                }
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the previous bannerLiveList is kept, so an older carousel can still
                // be shown after a failed refresh.
                getTrailerLiveData();
            }
        });
    }

    /**
     * 直播banner数据显示
     */
    private void showBannerLiveData(EasyViewHolder holder) {
        // Runs on every header bind. The field is overwritten with the view currently bound, which
        // is the one that onResume, onPause and onHiddenChanged start and stop.
        bannerLive = holder.getView(R.id.banner_live);
        if (bannerLiveList != null && !bannerLiveList.isEmpty()) {
            bannerLive.setVisibility(View.VISIBLE);
            bannerLive.setVisibility(View.VISIBLE);
            bannerLive.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            bannerLive.setImageLoader(imageLoader);
            bannerLive.setImages(bannerLiveList);
            // Clicks arrive in OnBannerClick with a position that indexes the same bannerLiveList
            // passed to setImages.
            bannerLive.setOnBannerListener(HomeLiveFragment.this);
            bannerLive.start();
        } else {
            // A null or empty list hides the carousel entirely.
            bannerLive.setVisibility(View.GONE);
        }
    }

    /**
     * 获取预告直播数据
     */
    private void getTrailerLiveData() {
        // Second step of the chain. Every outcome calls getNextPage, which is the third step, so
        // the broadcast list loads even when this request fails.
        RequestBuilder builder = RequestBuilder
                .get()
                .url("https://api.livehub.example/liveBooking/homelive");

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    BookLive bookLive = response.convertDataToObject(BookLive.class);
                    if (bookLive != null) {
                        homeLiveList = bookLive.getHomeLive();
                    } else {
                        // Cleared on a successful but empty response so the strip hides; a
                        // non-success response or failure leaves the old list in place.
                        homeLiveList = null;
                    }
                    HomeLiveFragment.this.getNextPage();
                } else {
                    ToastUtil.show(response.getMessage());
                    HomeLiveFragment.this.getNextPage();
                }
            }

            @Override
            public void onFail(Throwable error) {
                HomeLiveFragment.this.getNextPage();
            }
        });
    }

    /**
     * 预告直播数据显示
     */
    private void showTrailerLiveData(EasyViewHolder holder) {
        // Called on every header bind, so the flipper's children are rebuilt from homeLiveList
        // each time.
        FrameLayout liveFrameLayout = holder.getView(R.id.trailer_live_layout);
        if (homeLiveList != null && !homeLiveList.isEmpty()) {
            liveFrameLayout.setVisibility(View.VISIBLE);
            ViewFlipper viewFlipper = holder.getView(R.id.trailer_live_name);
            // Old children are removed first; without this, each rebind would append another copy
            // of every entry.
            viewFlipper.removeAllViews();
            for (BookLive.HomeLive homeLive : homeLiveList) {
                View view = getPreviewText(homeLive);
                viewFlipper.addView(view);
            }
            // Only two or more entries flip; a single entry is stopped and shown alone, since
            // flipping would only redisplay it.
            if (homeLiveList.size() > 1) {
                viewFlipper.startFlipping();
                viewFlipper.setAutoStart(true);
            } else {
                viewFlipper.stopFlipping();
                viewFlipper.setAutoStart(false);
            }
        } else {
            liveFrameLayout.setVisibility(View.GONE);
        }
    }

    private View getPreviewText(final BookLive.HomeLive homeLive) {
        // Inflated with no parent; the ViewFlipper supplies its own layout params when the view is
        // added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_preview_text, null);
        TextView tvName = view.findViewById(R.id.live_name);
        tvName.setText(homeLive.getName());
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The numeric id is turned into a string because both PreviewFragment and the
                // count call take string ids.
                String liveId = "" + homeLive.getId();
                PreviewFragment.Companion.open(getContext(), liveId);
                if (baseActivity != null) {
                    // baseActivity was fetched once in init and may be null, so the count call is
                    // guarded.
                    baseActivity.saveDataCount("302", liveId, "");
                }
            }
        });
        return view;
    }

    /**
     * 正在直播数据显示
     */
    private void showWatchLiveData(EasyViewHolder holder, int itemViewType, int position) {
        // Only row 0 has the head layout; it gets the carousel, the upcoming strip and the mode
        // tabs, and all other rows get a broadcast card.
        if (itemViewType == R.layout.item_watch_live_head) {
            holder.getView(R.id.watch_live_layout).setVisibility(View.VISIBLE);
            showBannerLiveData(holder);
            showTrailerLiveData(holder);
            // The tab fields are reassigned on each header bind; changeToLive and changeToTrain
            // recolour whichever views were bound last.
            tvLive = holder.getTextView(R.id.tv_live);
            tvTrain = holder.getTextView(R.id.tv_train);
            tvLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeToLive();
                }
            });
            tvTrain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeToTrain();
                }
            });
        } else if (itemViewType == R.layout.item_wonderful_live) {
            // Subtracting 1 skips the header, so row 1 shows meetingLiveList index 0.
            final MeetingLive meetingLive = meetingLiveList.get(position - 1);
            final TextView watchCount = holder.getTextView(R.id.wonderful_live_count);
            ImageView cover = holder.getImageView(R.id.wonderful_live_cover);
            String coverUrl = Thumbnail.getHWThumb(meetingLive.getBackground(), 395, 702);
            ImageLoadUtils.loadRoundImage(getContext(), coverUrl, cover, 5);
            ImageView state = holder.getImageView(R.id.wonderful_live_state);
            AVLoadingIndicatorView avi = holder.getView(R.id.wonderful_live_anim);
            // Status 0 shows the idle badge with the peak viewer count, status 1 shows the live
            // badge, the animation and the current viewer count, and any other value is shown as
            // ended with the peak count.
            int status = meetingLive.getStatus();
            if (status == 0) {
                avi.setVisibility(View.GONE);
                state.setImageResource(R.mipmap.main_sale_live_state_idle);
                watchCount.setText(meetingLive.getHighPerson() + " 人看过");
            } else if (1 == status) {
                state.setImageResource(R.mipmap.main_sale_live_state_living);
                watchCount.setText(meetingLive.getUsercount() + " 人在看");
                avi.setVisibility(View.VISIBLE);
            } else {
                avi.setVisibility(View.GONE);
                state.setImageResource(R.mipmap.main_sale_live_state_over);
                watchCount.setText(meetingLive.getHighPerson() + " 人看过");
            }
            ImageView diff = holder.getImageView(R.id.wonderful_live_diff);

            TextView title = holder.getTextView(R.id.wonderful_live_desc);
            title.setText(meetingLive.getName());

            List<MeetingLive.CommoditiesBean> commoditiesBeanList = meetingLive.getCommodities();
            RecyclerView rvGood = holder.getView(R.id.wonderful_live_good_layout);
            // With at least one commodity the card shows a horizontal goods strip and the live_tm
            // badge; otherwise the strip is hidden and the live_yl badge is used.
            if (commoditiesBeanList != null && !commoditiesBeanList.isEmpty()) {

                rvGood.setVisibility(View.VISIBLE);
                diff.setImageResource(R.mipmap.live_tm);
                // A fresh layout manager and adapter are built on each bind because a recycled
                // card may previously have shown a different broadcast's goods.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                rvGood.setLayoutManager(layoutManager);
                LiveGoodAdapter liveGoodAdapter = new LiveGoodAdapter(getContext(), commoditiesBeanList, meetingLive);
                rvGood.setAdapter(liveGoodAdapter);
            } else {
                rvGood.setVisibility(View.GONE);
                diff.setImageResource(R.mipmap.live_yl);
            }

            // In mode 0 a tap always plays the broadcast. In mode 1 the checks run in order: not
            // started opens the preview, the current user being the owner plays, already entered
            // plays, charge type 0 asks for a password, and anything else starts paid sign-up. The
            // owner check comes before the password and payment branches, so the owner never
            // reaches them.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (liveMode == 0) {
                        VideoFragment.play(getContext(), "", meetingLive.getId());
                        if (baseActivity != null) {
                            baseActivity.saveDataCount("303", meetingLive.getId(), "");
                        }
                    } else {
                        if (meetingLive.getStatus() == 0) {
                            // Unlike the trailer and banner paths, this preview is opened with the
                            // fragment itself rather than a context.
                            PreviewFragment.Companion.open(HomeLiveFragment.this, meetingLive.getId());
                        } else if (("" + AppUser.getUser().getId()).equals(meetingLive.getUserId())) {
                            /* 主播进入 */
                            VideoFragment.play(getContext(), "", meetingLive.getId());
                        } else if (meetingLive.isEnter()) {
                            /* 已入场 */
                            VideoFragment.play(getContext(), "", meetingLive.getId());
                        } else if (meetingLive.getChargeType() == 0) {
                            /* 密码入场 */
                            showPwdDialog(meetingLive.getId());
                        } else {
                            /* 收费入场 */
                            enroll(meetingLive.getId(), meetingLive.getName(), meetingLive.getChargeAmount());
                        }
                    }
                }
            });
        }
    }

    /**
     * banner跳转
     */
    private void goToBanner(int useType, ResourceUrl resourceUrl, String bannerName, int id) {
        // The resource type picks the target, from 1 to 7; any other value does nothing.
        switch (useType) {
            case 1:
                // Type 1 first fetches the broadcast's info so that getBannerLiveInfo can choose
                // between preview and playback.
                getBannerLiveInfo(resourceUrl.getMeetingId());
                break;
            case 2:
                String goodCommonId = resourceUrl.getCommodityId();
                GoodsDetailFragment.showGoodsDetail(getContext(), "", goodCommonId);
                break;
            case 3:/* 到圈子首页 */
                String circleId = resourceUrl.getCircleId();
                // The shared bundle's "circleId" is overwritten each time, so the jump always
                // carries the latest circle.
                bundleData.putString("circleId", circleId);
                JumpUtil.jump(getContext(), CircleInfoFragment.class.getName(), "", bundleData);
                break;
            case 4:/* h5链接 */
                // Types 4 and 5 need a logged-in user; otherwise the visitor login opens and the
                // jump is dropped rather than resumed.
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                String url = resourceUrl.getUrl();
                // An empty URL opens nothing. A URL such as "page" is opened as
                // "page?comeFrom=android".
                if (url.length() > 0) {
                    String router = url + "?comeFrom=android";
                    WebViewFragment.openUrl(getContext(), bannerName, router, false);
                }
                break;
            case 5:
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                String voteUrl = "http://m.livehub.example/component/anchorVote/anchorInfo.html?id=" + resourceUrl.getActivityId() + "&comeFrom=android";
                WebViewFragment.openUrl(getContext(), bannerName, voteUrl, false);
                break;
            case 6:
                // Type 6 builds its page from the banner's own id, not from any field of
                // resourceUrl.
                String yearGoodUrl = "http://m.livehub.example/newYearGood/templateH5.html?id=" + id + "&comeFrom=android";
                WebViewFragment.openUrl(getContext(), bannerName, yearGoodUrl, false);
                break;
            case 7:
                // Type 7 passes both the shop name and the shop id taken from resourceUrl.
                FarmAreaStoreDetailFragment.openAreaStoreDetail(getContext(), resourceUrl.getAreaShopName(), resourceUrl.getAreaShopId());
                break;
        }
    }

    /* 获取直播信息，判断直播是否开始 */
    private void getBannerLiveInfo(final String liveId) {
        // Shows the loading overlay for the duration of the request; a non-success response only
        // hides it, with no message.
        RequestBuilder builder = RequestBuilder
                .get()
                .url("https://api.livehub.example/meeting/info")
                .addParameter("id", liveId);

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    Live playLive = response.convertDataToObject(Live.class);
                    // Status 0 opens the preview; any other status, including an ended broadcast,
                    // goes to playback.
                    int isStart = playLive.getStatus();
                    if (isStart == 0) {
                        PreviewFragment.Companion.open(getContext(), liveId);
                        if (baseActivity != null) {
                            baseActivity.saveDataCount("302", liveId, "");
                        }
                    } else {
                        VideoFragment.play(getContext(), "", liveId);
                        if (baseActivity != null) {
                            baseActivity.saveDataCount("303", liveId, "");
                        }
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }
        });
    }

    /*
     * 自定义直播Banner图片加载方式
     */
    private class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The Banner hands back each element of the list given to setImages, so path is always
            // a BannerLive here; images are drawn with a corner radius of 5.
            ImageLoadUtils.loadRoundImage(context, ((BannerLive) path).getBannerImage(), imageView, 5);
        }
    }

    /*
     *  Banner点击事件
     */
    @Override
    public void OnBannerClick(int position) {
        // The banner's resourceUrl is a JSON string, parsed here into the target ids that
        // goToBanner reads.
        final BannerLive banner = bannerLiveList.get(position);
        ResourceUrl resourceUrl = gson.fromJson(banner.getResourceUrl(), ResourceUrl.class);
        String state = banner.getState();
        // Only banners whose state equals "生效中" navigate; taps on any other banner are ignored.
        if ("生效中".equals(state)) {
            goToBanner(banner.getResourceType(), resourceUrl, banner.getBannerName(), banner.getId());
        }
    }

    /*
     * 切换直播
     */
    private void changeToLive() {
        // Switching is a no-op when this tab is already active. The mode is set before refresh so
        // that getNextPage picks the matching list URL.
        if (liveMode != 0) {
            liveMode = 0;
            showLoading();
            refresh();
            tvLive.setTextColor(Color.parseColor("#ffffff"));
            tvTrain.setTextColor(Color.parseColor("#292929"));
            tvLive.setBackgroundResource(R.drawable.shape_rec_left_e62129_corner_5dp);
            tvTrain.setBackgroundResource(R.drawable.shape_rec_trans_left_e62129_corner_5dp);
        }
    }

    /*
     * 切换培训
     */
    private void changeToTrain() {
        // Mirrors changeToLive: sets mode 1 before refreshing, then swaps the tab colours and
        // backgrounds.
        if (1 != liveMode) {
            liveMode = 1;
            showLoading();
            refresh();
            tvLive.setTextColor(Color.parseColor("#292929"));
            tvTrain.setTextColor(Color.parseColor("#ffffff"));
            tvLive.setBackgroundResource(R.drawable.shape_rec_trans_right_e62129_corner_5dp);
            tvTrain.setBackgroundResource(R.drawable.shape_rec_right_e62129_corner_5dp);
        }
    }

    /**
     * Row 0 is the header and each later row is one broadcast from meetingLiveList.
     */
    private class LiveDataAdapter extends EasyAdapter {

        private LiveDataAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            showWatchLiveData(holder, itemViewType, position);
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the header, so an empty list still shows the carousel, strip and
            // tabs.
            return meetingLiveList.size() + 1;
        }

        @Override
        public int getItemLayout(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is a layout resource id, which showWatchLiveData compares directly
            // against the layout ids.
            if (position == 0) {
                return R.layout.item_watch_live_head;
            } else {
                return R.layout.item_wonderful_live;
            }
        }
    }

    /*
     * 获取直播列表数据
     */
    @Override
    public void refresh() {
        // Order matters: the page is reset and the generation bumped before the list is cleared
        // and the chain restarts, so any page response still in flight is discarded instead of
        // mixed into the new list.
        pageNo = 0;
        loadGeneration++;
        meetingLiveList.clear();
        dataAdapter.notifyDataSetChanged();
        getBannerLiveData();
    }

    @Override
    public void onResume() {
        // Every resume restarts the carousel and reloads the whole page, including on return from
        // another screen or app.
        if (bannerLive != null) {
            bannerLive.startAutoPlay();
        }
        showLoading();
        refresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (bannerLive != null) {
            bannerLive.stopAutoPlay();
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Carousel auto-play follows visibility, so it does not run while the fragment is hidden.
        if (hidden) {
            if (bannerLive != null) {
                bannerLive.stopAutoPlay();
            }
        } else {
            if (bannerLive != null) {
                bannerLive.startAutoPlay();
            }
        }
    }

    @Override
    public void getNextPage() {
        // Incremented before the request, so the first call after refresh asks for page 1 with a
        // page size of 5.
        pageNo++;
        // Captured now and compared in the callbacks against loadGeneration to detect a refresh
        // that happened meanwhile.
        final int generation = loadGeneration;
        RequestBuilder builder = RequestBuilder
                .get()
                .url(liveMode == 0 ? "https://api.livehub.example/meeting/meetingList" : "https://api.livehub.example/meeting/meetingEnterList")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "5");

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                // startLoading only acts when this is page 1.
                startLoading();
            }

            @Override
            public void onSuccess(Response response) {
                // Stale responses return before finishLoading, leaving the loading state to the
                // newer chain.
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading();
                if (response.isSuccess()) {
                    List<MeetingLive> list = response.convertDataToList(MeetingLive.class);
                    // A short page ends paging. With 3 items returned load-more is disabled; with
                    // exactly 5 it stays enabled, and a later empty page disables it.
                    if (list.isEmpty() || list.size() < 5) {
                        refreshLayout.setNoMoreData(true);
                    }
                    // New items are appended after earlier pages and the whole list is redrawn,
                    // header included.
                    meetingLiveList.addAll(list);
                    dataAdapter.notifyDataSetChanged();
                } else {
                    // A non-success response also stops further load-more attempts until the next
                    // first page resets it.
                    refreshLayout.setNoMoreData(true);
                }
            }

            @Override
            public void onFail(Throwable error) {
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading();
                // Undoes the increment so the next load-more retries the page that failed.
                pageNo--;
            }
        });
    }

    @Override
    public void startLoading() {
        // Only for the first page: stops the pull-to-refresh animation and re-enables load-more
        // that an earlier short page may have switched off.
        if (pageNo == 1) {
            refreshLayout.finishRefresh();
            refreshLayout.setNoMoreData(false);
        }
    }

    @Override
    public void finishLoading() {
        // Stops the load-more animation and hides the overlay shown by onResume, a tab switch or a
        // banner request.
        refreshLayout.finishLoadMore();
        hideLoading();
    }

    /**
     * Goods strip for one broadcast: one item per commodity followed by one trailing item that
     * shows the total count.
     */
    private class LiveGoodAdapter extends EasyAdapter {

        private List<MeetingLive.CommoditiesBean> commoditiesBeanList;
        private Context context;
        private MeetingLive meetingLive;

        private LiveGoodAdapter(Context context, List<MeetingLive.CommoditiesBean> commoditiesBeanList, MeetingLive meetingLive) {
            super(context);
            this.context = context;
            this.commoditiesBeanList = commoditiesBeanList;
            this.meetingLive = meetingLive;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            // The caller only builds this adapter with a non-empty list, and an empty list binds
            // nothing.
            if (!commoditiesBeanList.isEmpty()) {
                int itemViewType = getItemViewType(position);
                // Type 1 is the position equal to the list size, i.e. the last item. With 3 goods,
                // positions 0 to 2 show goods and position 3 shows "共3件直播购".
                if (itemViewType == 1) {
                    TextView tvLiveGoodCount = holder.getTextView(R.id.live_good_count);
                    tvLiveGoodCount.setText("共" + commoditiesBeanList.size() + "件直播购");
                } else {
                    MeetingLive.CommoditiesBean commoditiesBean = commoditiesBeanList.get(position);
                    // Each good shows its first image as a 168 by 168 thumbnail and its minimum
                    // price formatted as money.
                    String coverUrl = Thumbnail.getHWThumb(commoditiesBean.getImageList().get(0), 168, 168);
                    ImageLoadUtils.loadRoundImage(context, coverUrl, holder.getImageView(R.id.live_good_image), 5);
                    holder.getTextView(R.id.live_good_price).setText(Utils.getRMBMoneyString(commoditiesBean.getMinPrice()));
                }

                // A tap on any item, goods or count, opens the broadcast this adapter was built
                // for, using the same ordered checks as a tap on the whole card.
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (liveMode == 0) {
                            VideoFragment.play(getContext(), "", LiveGoodAdapter.this.meetingLive.getId());
                            if (baseActivity != null) {
                                baseActivity.saveDataCount("303", LiveGoodAdapter.this.meetingLive.getId(), "");
                            }
                        } else {
                            if (LiveGoodAdapter.this.meetingLive.getStatus() == 0) {
                                PreviewFragment.Companion.open(HomeLiveFragment.this, LiveGoodAdapter.this.meetingLive.getId());
                            } else if (("" + AppUser.getUser().getId()).equals(LiveGoodAdapter.this.meetingLive.getUserId())) {
                                /* 主播进入 */
                                VideoFragment.play(getContext(), "", LiveGoodAdapter.this.meetingLive.getId());
                            } else if (LiveGoodAdapter.this.meetingLive.isEnter()) {
                                /* 已入场 */
                                VideoFragment.play(getContext(), "", LiveGoodAdapter.this.meetingLive.getId());
                            } else if (LiveGoodAdapter.this.meetingLive.getChargeType() == 0) {
                                /* 密码入场 */
                                showPwdDialog(LiveGoodAdapter.this.meetingLive.getId());
                            } else {
                                /* 收费入场 */
                                enroll(LiveGoodAdapter.this.meetingLive.getId(), LiveGoodAdapter.this.meetingLive.getName(), LiveGoodAdapter.this.meetingLive.getChargeAmount());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One more than the number of goods because of the trailing count item.
            return commoditiesBeanList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == commoditiesBeanList.size()) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemLayout(int position) {
            if (position == 1) {
                return R.layout.item_wonderful_live_good_count;
            } else {
                return R.layout.item_wonderful_live_good;
            }
        }
    }

    /**
     * 点击密码输入以便进入直播间
     */
    private void showPwdDialog(final String id) {
        // Kept in the field so that submit can close it after a correct password; skipping does
        // nothing.
        this.dialog = LivePwdDialog.newInstance(new LivePwdDialog.Callback() {

            @Override
            public void apply(String pwd) {
                submit(pwd, id);
            }

            @Override
            public void skip() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 提交直播间密码
     *
     * @param pwd 密码
     */
    private void submit(String pwd, final String liveId) {
        // Sends the typed password together with the broadcast id.
        RequestBuilder builder = RequestBuilder
                .post()
                .url("https://api.livehub.example/live/joinroombypwd")
                .addParameter("roompwd", pwd)
                .addParameter("meetingId", liveId);

        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The response data is a boolean. false shows "密码错误" and leaves the dialog
                    // open for another try; true closes it and plays.
                    boolean data = response.getData().getAsBoolean();
                    if (!data) {
                        ToastUtil.show("密码错误");
                    } else {
                        /* 密码正确 */
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        VideoFragment.play(getContext(), "", liveId);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    /**
     * 点击预约以便进入直播间
     */
    private void enroll(final String id, final String meetName, String chargeAmount) {
        // Stored for checkPayH5State, which plays this broadcast once the payment succeeds.
        liveId = id;
        String name = "";
        String phone = "";
        String showPhone = "";
        User userInfo = AppUser.getUser();
        if (userInfo != null) {
            phone = userInfo.getPhone();
            name = userInfo.getSubscribeName();
            String subPhone = userInfo.getSubscribePhone();
            // The shown phone prefers the saved sign-up phone and falls back to the account phone;
            // with no user every field starts empty.
            showPhone = TextUtils.isEmpty(subPhone) ? phone : subPhone;
        }
        final InputDialog dialog = InputDialog.newInstance(name, showPhone, chargeAmount);
        dialog.setOperator(new InputDialog.Operator() {
            @Override
            public void clickPositiveButton(String name, String phone, String price) {
                // The entered name and phone are saved before payment starts, so the next sign-up
                // dialog is prefilled with them.
                saveSubscribeInfo(name, phone);
                // The price comes from the dialog rather than from chargeAmount, and is passed
                // through as the payment amount.
                getPaySignKey(id, meetName, name, phone, price);
            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 保存/修改申请信息
     */
    private void saveSubscribeInfo(String name, String phone) {
        User userInfo = AppUser.getUser();
        // Updates the in-memory user and writes it back through AppUser.setUserInfo so the new
        // values persist.
        userInfo.setSubscribeName(name);
        userInfo.setSubscribePhone(phone);
        AppUser.setUserInfo(userInfo);
    }

    /**
     * 获取支付密钥
     */
    private void getPaySignKey(final String id, final String meetName, final String name, final String phone, final String amount) {
        // First payment step: the server returns a sign key for this broadcast, which payWXH5
        // sends with the pre-pay request.
        RequestBuilder builder = RequestBuilder
                .post()
                .url("https://api.livehub.example/live/getPaySignKey")
                .addParameter("meetingId", id);

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // On success the overlay stays up and payWXH5 decides when to hide it.
                    String signKey = response.getData().getAsString();
                    payWXH5(id, meetName, name, phone, amount, signKey);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }
        });
    }

    /**
     * 验证H5微信支付状态
     */
    private void checkPayH5State() {
        // Looks up the payment by the request number that payWXH5 stored in wxReqNumber.
        RequestBuilder builder = RequestBuilder.post();
        builder
                .url("https://pay.paydesk.example/api/H5/checkPayH5State")
                .addParameter("reqNumber", wxReqNumber);

        request(builder, new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                if (response.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getDatabody().toString());
                        // payState "SUCCESS" ends the poll: the overlay hides, pending polls are
                        // removed and the broadcast saved in liveId plays.
                        if (jsonObject.optString("payState").equals("SUCCESS")) {/* 支付成功 */
                            hideLoading();
                            wxHandler.removeCallbacks(wxRunnable);
                            VideoFragment.play(getContext(), "", liveId);
                        } else {
                            // Otherwise tradeState decides. "USERPAYING" polls again in 2000 ms,
                            // "NOTPAY" shows a cancel message and stops, and "PAYERROR" shows
                            // payMsg and cancels pending polls. Any other tradeState posts
                            // nothing, so polling ends.
                            switch (jsonObject.optString("tradeState")) {
                                case "USERPAYING":
                                    wxHandler.postDelayed(wxRunnable, 2 * 1000);
                                    break;
                                case "NOTPAY":
                                    ToastUtil.show("取消支付");
                                    hideLoading();
                                    break;
                                case "PAYERROR":
                                    hideLoading();
                                    ToastUtil.show(jsonObject.optString("payMsg"));
                                    wxHandler.removeCallbacks(wxRunnable);
                                    break;
                            }
                        }
                        // Returning here means the retry below only runs for a non-success
                        // response or a parse error.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A non-success response or unparsable body retries after 2000 ms. Example:
                // USERPAYING, USERPAYING, SUCCESS gives three requests about two seconds apart,
                // then playback.
                wxHandler.postDelayed(wxRunnable, 2 * 1000);
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtil.show(error.getMessage());
                // Network failures also retry after two seconds, so polling continues until a
                // terminal state is reported.
                wxHandler.postDelayed(wxRunnable, 2 * 1000);
            }
        });
    }

    /**
     * 微信H5支付
     */
    private void payWXH5(final String meet_id, final String meet_name, final String realName, final String phone, final String amount, String signKey) {
        // Checks for the payment app by package name; when it is missing, a one-button notice is
        // shown and nothing is requested.
        if (Utils.isInstalled(getContext(), "com.tencent.mm")) {
            // Resets the step so that onPageFinished triggers the page's payment call exactly once
            // for this payment.
            wxPayStep = 1;
            RequestBuilder builder = RequestBuilder.post();
            // Reuses the cookie that loginZFSys saved for the same payment host.
            builder.url("https://pay.paydesk.example/wechat/h5/addLivePrePay").useCookie("https://pay.paydesk.example")
                    .addParameter("meetId", meet_id)
                    .addParameter("meetName", meet_name)
                    .addParameter("amount", amount)
                    .addParameter("signKey", signKey)
                    .addParameter("realName", realName)
                    .addParameter("phone", phone);

            request(builder, new QDZRequestListener() {

                @Override
                public void onStart() {

                }

                @SuppressLint("SetJavaScriptEnabled")
                @Override
                public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                    if (response.isSuccess()) {
                        JsonObject responseData = response.getDatabody().getAsJsonObject();
                        // The page URL is h5Url with the returned wxPayUrl appended as its
                        // wxPayUrl query parameter.
                        String h5Url = responseData.get("h5Url").getAsString() + "?wxPayUrl=" + responseData.get("wxPayUrl").getAsString();
                        // Saved for checkPayH5State, which needs it to look up this payment.
                        wxReqNumber = responseData.get("reqNumber").getAsString();
                        // The WebView is given the client that intercepts the app deep link and
                        // fires the pay script.
                        webView.setWebViewClient(webViewClient);
                        WebSettings webSettings = webView.getSettings();
                        // 让WebView能够执行javascript
                        webSettings.setJavaScriptEnabled(true);
                        // Lets the page's script open windows on its own, and disables the cache
                        // so every load fetches the page fresh.
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webView.loadUrl(h5Url);
                    } else {
                        hideLoading();
                        ToastUtil.show("预约报名失败");
                    }
                }

                @Override
                public void onFail(Throwable error) {
                    hideLoading();
                    ToastUtil.show("预约报名失败");
                }
            });
        } else {
            hideLoading();
            OneButtonDialog.newInstance("您还没有安装微信，请先下载微信客户端", "确定").show(getFragmentManager(), null);
        }
    }

    /**
     * 处理微信支付返回及入场方式结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 544 is the one used when the payment app is launched, so returning from it
        // hides the overlay and starts polling at once.
        if (requestCode == 544) {
            hideLoading();
            wxHandler.post(wxRunnable);
        } else if (19 == resultCode) {
            Live playLive = (Live) data.getSerializableExtra("meetingLive");
            showPwdDialog(playLive.getId());
        } else if (20 == resultCode) {
            Live playLive = (Live) data.getSerializableExtra("meetingLive");
            enroll(playLive.getId(), playLive.getName(), playLive.getChargeAmount());
        }
    }

    /**
     * Created with the fragment object, so it runs on the looper of the thread that constructs the
     * fragment. The poll runnable below is a single instance, which is what lets removeCallbacks
     * cancel pending polls.
     */
    Handler wxHandler = new Handler();
    Runnable wxRunnable = new Runnable() {
        @Override
        public void run() {
            checkPayH5State();
        }
    };

    /**
     * Built from the application instance when the fragment object is constructed, and reused for
     * every payment.
     */
    WebView webView = new WebView(BravivanApp.getInstance());
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with this prefix are not loaded in the WebView; they are sent to the system as
            // a view intent with request code 544, and returning true stops the load.
            if (url.startsWith("weixin://wap/")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                HomeLiveFragment.this.startActivityForResult(intent, 544);
                return true;
            }
            // All other URLs keep the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onPageFinished(WebView view, final String url) {
            // 页面首次加载完成时触发H5支付
            if (wxPayStep == 1) {
                // Moving to step 2 means later page loads of the same payment, such as redirects,
                // do not call clickH5Pay again.
                wxPayStep++;
                // Calls the page's clickH5Pay function; evaluateJavascript needs API 19, as the
                // annotation marks.
                view.evaluateJavascript("javascript:clickH5Pay()", null);
            }
        }
    };
    /**
     * 1 means the next finished page load should trigger payment; payWXH5 resets it on each new
     * payment.
     */
    private int wxPayStep = 1;
    /**
     * Request number of the current payment; empty until a pre-pay response arrives.
     */
    private String wxReqNumber = "";

    /**
     * 登录
     */
    private void loginZFSys() {
        // Logs into the payment host with isStore 4 and the device sn, saving the host's cookie
        // for payWXH5.
        RequestBuilder builder = RequestBuilder.post();
        builder
                .url("https://pay.paydesk.example/api/user/login")
                .saveCookie("https://pay.paydesk.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn());
        // All callbacks are empty, so a failed login is not reported and only affects the later
        // pre-pay request.
        request(builder, new QDZRequestListener() {
            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }
}
