/*
 * Shows a paged feed of nearby posts and auto-plays the first live or on-demand video that is
 * fully inside the list, muted and only on WiFi. Location comes from a permission check, then a
 * locate call, and fills lng/lat, which go into every page request. Each page's new video ids are
 * batched into one info request; its results fill videoInfoMap, and after a short delay
 * findVideoInSight looks for a playable item. startPlay either plays a known URL from vodUrlMap or
 * fetches it through getLiveInfo or getVodUrl, which store it and call startPlay again. Dragging
 * the list or pausing the fragment stops playback and clears the chosen video.
 */
package net.bravivan.yilive.main.local;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.circle.BaseCircleFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.AuthKey;
import net.bravivan.yilive.main.local.entity.Event;
import net.bravivan.yilive.main.local.entity.VideoInfo;
import net.bravivan.yilive.main.local.entity.VodInfo;
import net.bravivan.yilive.main.local.itemContentView.LocalEventItemClickHandler;
import net.bravivan.yilive.main.local.itemContentView.LocalEventUtils;
import net.bravivan.yilive.main.local.itemContentView.VideoInfoGetter;
import net.bravivan.yilive.main.local.itemContentView.VideoItemHolder;
import net.bravivan.yilive.utils.LocationUtil;
import net.bravivan.yilive.utils.NetworkUtils;
import net.bravivan.yilive.utils.ToastUtil;

import rx.functions.Action1;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 同城
 */
public class LocalAllFragment extends BaseCircleFragment implements PageLoadView, HolderGetter<BaseNotifyFragment>, VideoInfoGetter {

    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Page last requested; refresh sets it to 0 and getNextPage increments it before each request,
     * so the first request sends pageNo 1.
     */
    private int pageNo;

    private List<Event> events;
    private LocalEventItemClickHandler itemClickHandler;
    /**
     * Video id to info, holding only entries whose status is "Normal"; ids already present are not
     * requested again.
     */
    private HashMap<String, VideoInfo> videoInfoMap;
    /**
     * Play URLs keyed by live id or video id; entries are kept across refreshes, so a later
     * startPlay for the same id skips the network.
     */
    private HashMap<String, String> vodUrlMap;
    private TXLivePlayer player;
    private VideoItemHolder currentVideoItemHolder;
    /**
     * first is 1 for a live item and 2 for an on-demand video; second is the id used as key in
     * vodUrlMap.
     */
    private Pair<Integer, String> videoTypeAndId;
    /**
     * Screen bounds of the list, measured once after layout; findVideoInSight needs them to decide
     * full visibility.
     */
    private int recyclerViewTopInScreen;
    private int recyclerViewBottomInScreen;
    /**
     * Expected height of a video view, computed in init rather than measured.
     */
    private int videoViewHeight;
    /**
     * Empty until a location fix arrives; checkLocation uses an empty lat to decide whether to
     * locate first.
     */
    private String lng = "";
    private String lat = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the first load once the view exists, because checkLocation touches recyclerView.
        checkLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback so the muted video does not keep playing while the fragment is hidden.
        stopPlay();
    }

    public void checkLocation() {
        recyclerView.setEnabled();
        // Once a fix is stored, pull-to-refresh reloads straight away without asking for
        // permission or locating again.
        if (TextUtils.isEmpty(lat)) {
            checkPermission();
        } else {
            refresh();
        }
    }

    private void checkPermission() {
        // Asks for coarse and fine location together; the callback gets true only when all
        // requested permissions are granted.
        new RxPermissions(getActivity()).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    locate();
                } else {
                    noLocationPermission();
                }
            }
        });
    }

    private void locate() {
        new LocationUtil(getActivity()).locate(new LocationUtil.LocateListener() {
            @Override
            public void onReceive(AMapLocation location) {
                if (location != null) {
                    // Formats with Locale.US and six decimals so the decimal separator is a dot
                    // whatever the device locale.
                    lng = String.format(Locale.US, "%.6f", location.getLongitude());
                    lat = String.format(Locale.US, "%.6f", location.getLatitude());
                    refresh();
                } else {
                    // Without a fix the feed still loads, with empty coordinates, and the user is
                    // told why location failed.
                    refresh();
                    ToastUtil.show("定位失败，可能是未授予APP定位权限，或者手机没有开启定位服务，请检查相关设置", Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void noLocationPermission() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("悦享生活尚未获得定位权限，请前往应用管理开启定位权限", "暂不开启", "去开启");
        dialog.setCancelable(false);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                // The positive button loads the feed without coordinates; the negative button
                // opens the app settings.
                refresh();
            }

            @Override
            public void clickNegativeButton() {
                Utils.openAppSettings(getActivity());
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void init() {
        int videoWidth = ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 32);
        // 16:9 height from the screen width minus 32dp. For example, width 1080 px at density 3
        // gives 1080 - 96 = 984, and 984 / 16 * 9 = 553.5, cut to 553.
        videoViewHeight = (int) (videoWidth / 16f * 9f);

        events = new ArrayList<>();
        videoInfoMap = new HashMap<>();
        vodUrlMap = new HashMap<>();
        player = new TXLivePlayer(getActivity());
        player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                switch (i) {
                    // 开始播放
                    case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                        if (player != null) {
                            // Autoplay starts muted, and the item holder is told so it can update
                            // its own views.
                            player.setMute(true);
                        }
                        // The holder may already be null when stopPlay ran before this event
                        // arrived.
                        if (currentVideoItemHolder != null) {
                            currentVideoItemHolder.onStart();
                        }
                        break;
                    // 播放结束
                    case TXLiveConstants.PLAY_EVT_PLAY_END:
                        if (currentVideoItemHolder != null) {
                            currentVideoItemHolder.onEnd();
                        }
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        itemClickHandler = new LocalEventItemClickHandler(LocalAllFragment.this) {
            @Override
            public boolean isInPersonalDynamics() {
                return false;
            }

            @Override
            public Event getEvent(int position) {
                // The handler works by adapter position, which equals the index in events because
                // the adapter shows events one to one.
                return events.get(position);
            }

            @Override
            public void onDelete(int position) {
                // A full notify, because removal shifts every later position.
                events.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDianzan(int position) {
                events.get(position).setIsthumbsup(true);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onCancelDianzan(int position) {
                events.get(position).setIsthumbsup(false);
                adapter.notifyItemChanged(position);
            }
        };
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_main_local;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int i) {
                LocalEventUtils.showItem(i, holder, events.get(i), itemClickHandler, LocalAllFragment.this);
            }

            @Override
            public int getItemCount() {
                return events.size();
            }
        };
    }

    @Override
    protected void findViews() {
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        // Posted so the measurement runs after layout, when getLocationOnScreen and getHeight
        // return real values.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[]{0, 0};
                recyclerView.getLocationOnScreen(location);
                recyclerViewTopInScreen = location[1];
                recyclerViewBottomInScreen = recyclerViewTopInScreen + recyclerView.getHeight();
            }
        });
        // Animations are off, so the many notifyDataSetChanged calls and item changes redraw in
        // place.
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through checkLocation so a missing fix is retried before
                // reloading.
                checkLocation();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LocalAllFragment.this.getNextPage();
            }
        });
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // When scrolling stops, a newly visible video may start; when a drag
                        // begins, playback stops.
                        findVideoInSight();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        stopPlay();
                        break;
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Resetting the page, re-enabling load-more and clearing the list before the request means
        // the reply for page 1 rebuilds the feed from empty.
        pageNo = 0;
        recyclerView.setCanLoadMore(true);
        events.clear();
        adapter.notifyDataSetChanged();
        // getNextPage bumps pageNo to 1, so startLoading shows the refresh spinner.
        getNextPage();
    }

    @Override
    public void getNextPage() {
        pageNo++;
        request(RequestBuilder.get()
                .url("https://api.liveapp.example/article/findarticlelistall")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "" + 20)
                .addParameter("userId", "" + AppUser.getUser().getId())
                .addParameter("lng", lng)
                .addParameter("lat", lat)
                , new RequestListener() {
                    @Override
                    public void onStart() {
                        startLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        finishLoading();
                        recyclerView.setCanLoadMore(false);
                    }

                    @Override
                    public void onSuccess(Response result) {
                        finishLoading();
                        if (result.isSuccess()) {
                            List<Event> events = result.convertDataToList(Event.class);
                            // A short page ends paging: 20 results keep load-more on, 7 turn it
                            // off.
                            if (events.size() < 20) {
                                recyclerView.setCanLoadMore(false);
                            }
                            LocalAllFragment.this.events.addAll(events);
                            adapter.notifyDataSetChanged();

                            // Collects ids of type 3 events not yet in videoInfoMap, comma-joined;
                            // ids "a" and "b" give "a,b". Ids repeated within one page are not
                            // merged.
                            String videoIds = "";
                            for (int i = 0; i < events.size(); i++) {
                                Event event = events.get(i);
                                if (event.getType() == 3) {
                                    if (!videoInfoMap.containsKey(event.getImageorvideo())) {
                                        if (!TextUtils.isEmpty(videoIds)) {
                                            videoIds += ",";
                                        }
                                        videoIds += event.getImageorvideo();
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(videoIds)) {
                                // Playback waits for the info request, because findVideoInSight
                                // only plays type 3 videos whose info is known.
                                getVodInfo(videoIds);
                            } else {
                                // The delay gives the list time to lay out the new rows before
                                // views are inspected.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        findVideoInSight();
                                    }
                                }, 100);
                            }
                        } else {
                            recyclerView.setCanLoadMore(false);
                        }
                    }
                }
        );
    }

    @Override
    public void startLoading() {
        // Only the first page shows the spinner; later pages rely on the list's own load-more
        // state.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Shared by both the success and failure paths, so the spinner always ends.
        recyclerView.complete();
        recyclerView.setEnabled();
    }

    private void getVodInfo(String videoIds) {
        request(RequestBuilder.post()
                .url("https://api.liveapp.example/vod/getvideoInfo")
                .addParameter("videoIds", videoIds)
                , new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable e) {

                    }

                    @Override
                    public void onSuccess(Response result) {
                        if (result.isSuccess()) {
                            List<VideoInfo> videoInfoList = result.convertDataToList(VideoInfo.class);
                            for (VideoInfo videoInfo : videoInfoList) {
                                // Only videos with status "Normal" are stored; other statuses
                                // leave no entry, so such videos are never auto-played.
                                if ("Normal".equals(videoInfo.getStatus())) {
                                    videoInfoMap.put(videoInfo.getVideoId(), videoInfo);
                                }
                            }
                            // Redraws rows that may show video info now that it is known.
                            adapter.notifyDataSetChanged();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findVideoInSight();
                                }
                            }, 100);
                        }
                    }
                }
        );
    }

    private void getVodUrl(final String videoId) {
        request(RequestBuilder.post()
                .url("https://api.liveapp.example/vod/getOpenPlayInfo")
                .addParameter("videoId", videoId)
                , new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable e) {

                    }

                    @Override
                    public void onSuccess(Response result) {
                        if (result.isSuccess()) {
                            List<VodInfo> list = result.convertDataToList(VodInfo.class);
                            // Only the first entry's play URL is used.
                            if (list != null && !list.isEmpty()) {
                                VodInfo vodInfo = list.get(0);
                                vodUrlMap.put(videoId, vodInfo.getPlayURL());
                                // Calls startPlay again, which now finds the URL; if stopPlay ran
                                // meanwhile, videoTypeAndId is null and nothing plays.
                                startPlay();
                            }
                        }
                    }
                }
        );
    }

    private void getLiveInfo(String liveId) {
        request(RequestBuilder.post()
                .url("https://api.liveapp.example/live/joinroom")
                .addParameter("meetingId", liveId)
                .addParameter("gust", AppUser.isLogin() ? "false" : "true")
                , new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable e) {

                    }

                    @Override
                    public void onSuccess(Response result) {
                        if (result.isSuccess()) {
                            AuthKey authKey = result.convertDataToObject(AuthKey.class);
                            // Live URLs share vodUrlMap with video URLs, keyed by the live id.
                            vodUrlMap.put(liveId, authKey.getPlayUrl());
                            startPlay();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    public BaseNotifyFragment getHolder() {
        return this;
    }

    @Override
    public VideoInfo getVideoInfo(String videoId) {
        // Returns null for ids never fetched or whose status was not "Normal".
        return videoInfoMap.containsKey(videoId) ? videoInfoMap.get(videoId) : null;
    }

    // 仅在WiFi下自动播放第一个完整显示在列表内的视频
    private void findVideoInSight() {
        try {
            if (NetworkUtils.getNetworkType(getActivity()) == NetworkUtils.NetworkType.NETWORK_WIFI) {
                // The event index is taken as the adapter position. Indexes outside events are
                // skipped below.
                int firstVisiblePosition = recyclerView.getRecyclerView().getChildAdapterPosition(recyclerView.getRecyclerView().getChildAt(0));
                // Loops over attached child views only; each child's index is added to the first
                // child's adapter position.
                final int visibleCount = recyclerView.getRecyclerView().getLayoutManager().getChildCount();
                for (int i = 0; i < visibleCount; i++) {
                    View view = recyclerView.getRecyclerView().getChildAt(i);
                    View videoView = view.findViewById(R.id.video_player);
                    if (videoView != null) {
                        int position = firstVisiblePosition + i;
                        // Indexes outside events are skipped, as the load-more footer or an empty
                        // list can shift the count.
                        if (position >= 0 && position < events.size()) {
                            Pair<Integer, String> videoTypeAndId = null;
                            Event event = events.get(position);
                            switch (event.getType()) {
                                // 直播
                                case 2:
                                    videoTypeAndId = new Pair<>(1, event.getMeetingGoodId());
                                    break;
                                // 点播视频
                                case 3:
                                    String videoId = event.getImageorvideo();
                                    VideoInfo videoInfo = getVideoInfo(videoId);
                                    if (videoInfo != null) {
                                        if ("Normal".equals(videoInfo.getStatus())) {
                                            videoTypeAndId = new Pair<>(2, videoId);
                                        }
                                    }
                                    break;
                            }
                            if (videoTypeAndId != null) {
                                int[] videoLocationInScreen = new int[]{0, 0};
                                videoView.getLocationOnScreen(videoLocationInScreen);
                                int videoViewTop = videoLocationInScreen[1];
                                // Fully visible means the top lies strictly below the list's top
                                // and top plus videoViewHeight lies strictly above its bottom. For
                                // example, a list spanning 200 to 1800 and a video top of 300 with
                                // height 553 passes, since 853 < 1800.
                                if (videoViewTop > recyclerViewTopInScreen && (videoViewTop + videoViewHeight) < recyclerViewBottomInScreen) {
                                    this.videoTypeAndId = videoTypeAndId;
                                    currentVideoItemHolder = new VideoItemHolder(view);
                                    startPlay();
                                    // Stops at the first match, so at most one video is started
                                    // per scan.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures while scanning are only printed; the list keeps working without autoplay.
            e.printStackTrace();
        }
    }

    private void stopPlay() {
        try {
            // The holder is told the video ended and dropped, so a later player event does not
            // touch its views.
            player.stopPlay(true);
            if (currentVideoItemHolder != null) {
                currentVideoItemHolder.onEnd();
                currentVideoItemHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so URL replies that arrive after stopping cannot start playback.
        videoTypeAndId = null;
    }

    private void startPlay() {
        try {
            // Plays only when a target and holder are set and nothing is playing, so a second scan
            // while playing does not restart or switch videos.
            if (videoTypeAndId != null && currentVideoItemHolder != null && !player.isPlaying()) {
                if (vodUrlMap.containsKey(videoTypeAndId.second)) {
                    player.setPlayerView(currentVideoItemHolder.getVideoView());
                    switch (videoTypeAndId.first) {
                        case 1:
                            // Type 1 plays as live RTMP, type 2 as an MP4 file.
                            player.startPlay(vodUrlMap.get(videoTypeAndId.second), TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                            break;
                        case 2:
                            player.startPlay(vodUrlMap.get(videoTypeAndId.second), TXLivePlayer.PLAY_TYPE_VOD_MP4);
                            break;
                    }
                } else {
                    // 播放地址未知时先请求，拿到后再次调用startPlay
                    switch (videoTypeAndId.first) {
                        case 1:
                            getLiveInfo(videoTypeAndId.second);
                            break;
                        case 2:
                            getVodUrl(videoTypeAndId.second);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update() {
        super.update();
        // Any outside update reloads the feed from page 1 with the stored coordinates.
        refresh();
    }
}
