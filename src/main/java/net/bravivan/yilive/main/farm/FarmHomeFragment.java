/*
 * Store home screen. It loads an index of banners, best circles and industries, then pages through
 * the circles near the user's last saved location. onCreate builds the adapter and screen sizes,
 * inflates the layout, finds the views (which also starts the location check) and registers
 * listeners. onViewCreated calls refresh, and a successful index response triggers the first page
 * and the header update. Locating writes the position as JSON under "location" in shared
 * preferences, and getNextPage reads it back. Without a saved location no page is requested, so
 * the locate callback starts the first page itself when the index arrived first.
 */
package net.bravivan.yilive.main.farm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.stx.xhb.xbanner.XBanner;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.BestStoreListFragment;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.clientele.adapter.DividerItem;
import net.bravivan.yilive.dialog.ChooseLocationDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.local.entity.Location;
import net.bravivan.yilive.main.circle.ActionBar;
import net.bravivan.yilive.main.circle.contentView.IndustryView;
import net.bravivan.yilive.main.circle.contentView.ShopView;
import net.bravivan.yilive.main.circle.entity.BestIndex;
import net.bravivan.yilive.main.home.entity.Banner;
import net.bravivan.yilive.main.home.entity.BannerInfo;
import net.bravivan.yilive.utils.LocationUtil;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.ObservableNestedScrollView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 店铺首页
 */

public class FarmHomeFragment extends BaseNotifyFragment implements PageLoadView, HolderGetter<BaseActivity>, View.OnClickListener {

    //控件
    private XBanner banner;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingMoreView;
    private RecyclerView recyclerView;
    private ObservableNestedScrollView scrollView;
    private IndustryView industryView;
    private ShopView shopView;
    private View storeBack;

    //适配器
    private EasyAdapter adapter;

    //actionBar
    private ActionBar actionBar;

    //请求结果
    private BestIndex index;
    /**
     * Circles collected across all loaded pages; the adapter reads this list directly, and refresh
     * clears it.
     */
    private List<Circle> mNearbyCircles;

    //page
    private int mPageNo;

    //storeView
    private int bannerHeight;
    /**
     * Set by initSize; bannerHeight is derived from it.
     */
    private int screenWidth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first: initViews, reached through findViews, needs the adapter and
        // screenWidth that init creates.
        init();
        setContentView(R.layout.fragment_main_store);
        findViews();
        registerViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs once the view exists, because refresh touches the adapter and the
        // scroll view.
        refresh();
    }

    private void init() {
        mNearbyCircles = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemCount() {
                return mNearbyCircles.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_shop_locate;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                // The click listeners below look up the circle from mNearbyCircles by this index
                // when they are clicked, not when they are bound.
                final int index = position;
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(mNearbyCircles.get(position).getHead()), holder.getImageView(R.id.iv_shop_locate));
                holder.getTextView(R.id.tv_shop_locate).setText(mNearbyCircles.get(position).getName());
                holder.getTextView(R.id.tv_locate_location).setText(mNearbyCircles.get(position).getStreetaddress());
                holder.getTextView(R.id.tv_locate_industry).setText(mNearbyCircles.get(position).getIndustryName());
                // getDistance formats the circle's meters for display.
                holder.getTextView(R.id.tv_locate_metres).setText(getDistance(mNearbyCircles.get(position).getMeters()));

                holder.getView(R.id.lin_locate_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Concatenating with "" converts the id to a String for the "circleId"
                        // extra.
                        bundle.putString("circleId", mNearbyCircles.get(index).getId() + "");
                        JumpUtil.jump(getActivity(), CircleInfoFragment.class.getName(), "圈子首页", bundle);
                    }
                });

                holder.getView(R.id.lin_detail_locate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a dialog seeded with this circle's coordinates and street address.
                        ChooseLocationDialog chooseLocationDialog = ChooseLocationDialog.newInstance(mNearbyCircles.get(index).getLat(), mNearbyCircles.get(index).getLng(), mNearbyCircles.get(index).getStreetaddress());
                        chooseLocationDialog.show(getFragmentManager(), null);
                    }
                });


                holder.getView(R.id.iv_shop_locate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleInfoFragment.Open.showCircleInfo(getContext(), "" + mNearbyCircles.get(index).getId());
                    }
                });

            }

            // Below 1000 meters the value is shown in meters, e.g. 850 gives "850 米"; otherwise it
            // is whole kilometers by integer division, so 1999 gives "1 公里".
            private String getDistance(int meters) {
                if (meters < 1000) {
                    return String.format(Locale.CHINA, "%d 米", meters);
                } else {
                    return String.format(Locale.CHINA, "%d 公里", meters / 1000);
                }
            }
        };
        initSize();
    }

    /**
     * 初始化大小数据;
     */
    private void initSize() {
        screenWidth = ScreenUtil.getScreenWidth(getActivity());
        // A 2:1 banner, e.g. a 1080 px wide screen gives a 540 px high banner.
        bannerHeight = (int) (screenWidth / 2f);
    }

    @Override
    protected void findViews() {
        super.findViews();
        //初始化控件
        this.banner = (XBanner) findView(R.id.shop_banner);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.shop_refresh);
        this.loadingMoreView = findView(R.id.refreshable_loading_more);
        // ActionBar finds its own child views and handles the search click.
        this.actionBar = new ActionBar(findView(R.id.action_bar));
        this.recyclerView = (RecyclerView) findView(R.id.shop_store);
        this.scrollView = (ObservableNestedScrollView) findView(R.id.shop_scroll);
        this.industryView = (IndustryView) findView(R.id.industry_view);
        this.shopView = (ShopView) findView(R.id.shop_view);
        this.storeBack = findView(R.id.store_back);
        //配置控件
        initViews();
        // Called from findViews, so locating or the permission dialog starts during onCreate,
        // before the first refresh.
        checkPermission();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FarmHomeFragment.this.refresh();
            }
        });
        scrollView.setOnScrollListener(new ObservableNestedScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {

            }

            @Override
            public void onScrollToEnd() {
                // Reaching the bottom requests the next page; refresh turns load-more off and
                // getNextPage turns it back on only after a full page.
                getNextPage();
            }
        });
        findView(R.id.store_more).setOnClickListener(this);
    }


    @Override
    protected void initViews() {
        super.initViews();
        //banner
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
        banner.setLayoutParams(layoutParams);

        swipeRefreshLayout.setColorSchemeColors(Color.rgb(0xff, 0x66, 0x00),
                Color.rgb(0x70, 0xdb, 0xff),
                Color.rgb(0x94, 0xff, 0x70));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItem(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_shape, ScreenUtil.dip2px(getActivity(), 10), true));
        recyclerView.setHasFixedSize(true);
        // The RecyclerView sits inside the outer scroll view, so its own nested scrolling is
        // turned off and the outer view does the scrolling and end detection.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

    }

    private void checkPermission() {
        // Only fine location is checked; with it granted the device is located at once, otherwise
        // the permission dialog is shown.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            noLocationPermission();
        }
    }

    private void noLocationPermission() {
        // The action bar shows the in-progress label while the dialog is up.
        actionBar.setLocate("定位中...");
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("示例商城尚未获得定位权限，请前往应用管理开启定位权限", "暂不开启", "去开启");
        // Not cancelable, so the user has to press one of its two buttons; only
        // clickNegativeButton acts, opening the app settings.
        dialog.setCancelable(false);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                Utils.openAppSettings(getActivity());
            }
        });
        dialog.show(getFragmentManager(), null);

    }

    private void locate() {
        LocationUtil locationUtil = new LocationUtil(getActivity());
        locationUtil.locate(new LocationUtil.LocateListener() {
            @Override
            public void onReceive(AMapLocation aMapLocation) {
                // A null result is treated as a failed location, showing the failure label and a
                // long toast.
                if (aMapLocation != null) {
                    // The saved JSON is what searchForLocate later parses, so getNextPage only
                    // works after this write or one from an earlier session.
                    SharedPreferenceUtil.saveStringContent(getContext(), "location", GsonUtil.newGson().toJson(new net.bravivan.yilive.local.entity.Location(aMapLocation.getLongitude(), aMapLocation.getLatitude(), aMapLocation.getCity(), aMapLocation.getDistrict(), aMapLocation.getStreet())));
                    // Loads the first page only when the index has already arrived and no page has
                    // been requested. This covers the index arriving before the location, when
                    // getNextPage had returned early, without duplicating a page that has already
                    // loaded.
                    if (index != null && mPageNo == 0) {
                        getNextPage();
                    }
                } else {
                    actionBar.setLocate("定位失败");
                    ToastUtil.show("定位失败，可能是未授予APP定位权限，或者手机没有开启定位服务，请检查相关设置", Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void refresh() {
        getData();
        mPageNo = 0;
        mNearbyCircles.clear();
        adapter.notifyDataSetChanged();
        scrollView.setCanLoadMore(false);
    }

    @Override
    public void getNextPage() {
        // A null location means nothing is saved or the saved text can't be parsed; in that case
        // no request is made and mPageNo is unchanged.
        Location location = searchForLocate();
        if (location != null) {
            // The saved district replaces the locating label in the action bar.
            actionBar.setLocate(location.getDistrict());
            // Incremented before the request, so the first page requested is 1. A failed request
            // rolls this back.
            mPageNo++;
            try {
                // Each page asks for 20 circles around the saved longitude and latitude, with
                // 30000 sent as the meters parameter.
                this.request(RequestBuilder.get().url("https://api.shop-app.example/best/store")
                        .addParameter("pageNo", mPageNo + "")
                        .addParameter("pageSize", "20")
                        .addParameter("lng", String.valueOf(location.getLongitude()))
                        .addParameter("lat", String.valueOf(location.getLatitude()))
                        .addParameter("meters", "30000"), new RequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        finishLoading();
                        // The failed page number is released, so the next call asks for the same
                        // page again.
                        mPageNo--;
                    }

                    @Override
                    public void onSuccess(Response result) {
                        finishLoading();
                        if (result.isSuccess()) {
                            List<Circle> circles = result.convertDataToList(Circle.class);
                            // Pages are appended, so the list grows across calls until refresh
                            // clears it.
                            mNearbyCircles.addAll(circles);
                            adapter.notifyDataSetChanged();
                            // Only a full page of 20 turns load-more on; a shorter page leaves it
                            // as it was, since refresh has already turned it off.
                            if (circles.size() >= 20) {
                                scrollView.setCanLoadMore(true);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions from building or sending the request are reported to Bugly as caught
                // exceptions, not thrown.
                CrashReport.postCatchedException(e);
            }
        }
    }

    private Location searchForLocate() {
        // The empty default stands for "no saved location".
        String locationStr = SharedPreferenceUtil.getStringContent(getContext(), "location", "");
        Location location = null;
        if (!TextUtils.isEmpty(locationStr)) {
            try {
                // A parse failure is swallowed and location stays null, which callers treat the
                // same as no saved location.
                location = ParcelableData.convert(locationStr, Location.class);
            } catch (Exception e) {

            }
        }
        return location;
    }

    @Override
    public void startLoading() {
        // Pull-to-refresh is disabled while a page loads and re-enabled in finishLoading, whether
        // the load succeeds or fails.
        swipeRefreshLayout.setEnabled(false);
        loadingMoreView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishLoading() {
        swipeRefreshLayout.setEnabled(true);
        loadingMoreView.setVisibility(View.GONE);
    }

    private void getData() {
        // Fetches the index that fills the banner, best circles and industries, showing the
        // refresh spinner for the duration of the request.
        this.request(RequestBuilder.get().url("https://api.shop-app.example/best/all"), new RequestListener() {
            @Override
            public void onStart() {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFail(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Response result) {
                swipeRefreshLayout.setRefreshing(false);
                if (result.isSuccess()) {
                    index = result.convertDataToObject(BestIndex.class);
                    // The first page is requested as soon as the index arrives; if no location is
                    // saved yet, the locate callback requests it instead.
                    getNextPage();
                    updateData();
                } else {
                    // An unsuccessful response shows its message, and index keeps its previous
                    // value.
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    private void updateData() {
        // The industry view and store background are shown on every successful index load, even
        // when the lists are empty.
        industryView.setVisibility(View.VISIBLE);
        //店家背景
        storeBack.setVisibility(View.VISIBLE);
        //banner
        if (index != null && !index.getBanner().isEmpty()) {
            banner.setVisibility(View.VISIBLE);
            banner.setData(index.getBanner(), null);
            banner.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
                    // The image URL is read from index by position, not from the model argument.
                    String imageUrl = index.getBanner().get(position).getBannerImage();
                    ImageView imageView = (ImageView) view;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoadUtils.loadBannerImage(getActivity(), Utils.getBigImageUrl(imageUrl), imageView);
                }
            });
            banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                @Override
                public void onItemClick(XBanner banner, Object model, View view, int position) {
                    // A banner click fetches that banner's details by id, and getBannerInfo then
                    // acts on them.
                    getBannerInfo(index.getBanner().get(position).getId());
                }
            });
        } else {
            banner.setVisibility(View.GONE);
        }

        //圈子
        if (index != null && index.getBest().size() > 0) {
            // The best and industry lists are passed only when non-empty; otherwise these views
            // keep whatever data they had before.
            shopView.setDatas(index.getBest());
        }

        //行业
        if (index != null && index.getIndexIndustry().size() > 0) {
            industryView.setDatas(index.getIndexIndustry());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_more:
                if (index != null) {
                    // Opens the full best-store list from the index; nothing happens until the
                    // index has loaded.
                    BestStoreListFragment.showBestStore(getContext(),index.getBest());
                }
                break;
        }
    }

    /**
     * Shows a loading indicator while banner details load, then hands the parsed BannerInfo this
     * fragment so it can act on the click.
     */
    private void getBannerInfo(String id) {
        this.request(RequestBuilder.get().url("https://api.shop-app.example/banner/info").addParameter("id", id), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    BannerInfo info = result.convertDataToObject(BannerInfo.class);
                    // BannerInfo.onClick receives this fragment as its HolderGetter, reaching the
                    // activity through getHolder.
                    info.onClick(FarmHomeFragment.this);
                }
            }
        });
    }

    @Override
    public BaseActivity getHolder() {
        // Gives collaborators such as BannerInfo the hosting BaseActivity.
        return getBaseActivity();
    }
}
