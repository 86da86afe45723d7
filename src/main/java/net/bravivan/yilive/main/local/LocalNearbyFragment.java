/*
 * Shows a paged list of nearby posts fetched with the device's coordinates, and on Wi-Fi
 * autoplays, muted, the first live or video row that lies fully inside the list. Control runs from
 * onViewCreated through checkLocation to either a permission request and location fix or straight
 * to refresh, then getNextPage. Each successful page asks getVodInfo for details of new video ids,
 * and then findVideoInSight scans the visible rows. findVideoInSight stores the chosen item in
 * videoTypeAndId and currentVideoItemHolder; startPlay either plays a cached URL from vodUrlMap or
 * fetches one through getLiveInfo or getVodUrl, whose callbacks call startPlay again. stopPlay
 * runs on pause and on drag and clears that selection, while the two maps are only ever added to,
 * so they outlive refresh.
 */
package net.bravivan.yilive.main.local;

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

public class LocalNearbyFragment extends BaseCircleFragment implements PageLoadView, HolderGetter<BaseNotifyFragment>, VideoInfoGetter {

    /**
     * Pixel height of a 16:9 video area, set in init; findVideoInSight uses it to test whether a
     * whole video fits inside the list.
     */
    private int videoViewHeight;
    /**
     * Screen-space top and bottom of the list, measured once after layout in findViews; both stay
     * 0 until that posted runnable runs.
     */
    private int recyclerViewTopInScreen;
    private int recyclerViewBottomInScreen;
    private RefreshableRecyclerView recyclerView;

    /**
     * Backing list for both the adapter and the click handler; refresh clears it and each
     * successful page appends to it.
     */
    private List<Event> events;
    /**
     * Holds only videos whose status is "Normal", keyed by video id, so getNextPage skips ids it
     * already knows and rows can read details through getVideoInfo.
     */
    private HashMap<String, VideoInfo> videoInfoMap;
    /**
     * Play URLs keyed by id; live meeting ids and video ids share this one map.
     */
    private HashMap<String, String> vodUrlMap;

    /**
     * Last page requested: refresh sets it to 0 and getNextPage increments it before sending, so
     * the first request is page 1.
     */
    private int pageNo;
    /**
     * Empty until a location fix arrives; an empty lat is what makes checkLocation ask for
     * permission and locate again.
     */
    private String lat;
    private String lng;

    private LocalEventItemClickHandler itemClickHandler;
    private RecyclerView.Adapter adapter;

    private TXLivePlayer player;
    /**
     * first is 1 for a live stream played over RTMP and 2 for a video played as MP4; second is the
     * id looked up in vodUrlMap.
     */
    private Pair<Integer, String> videoTypeAndId;
    /**
     * Row that owns the current playback; it receives onStart and onEnd from the player listener
     * and from stopPlay.
     */
    private VideoItemHolder currentVideoItemHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refreshable_recycler_view);
        // init must run before findViews, because findViews attaches the adapter that init
        // creates.
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    /**
     * 获取定位信息，并刷新列表
     */
    public void checkLocation() {
        // Once a fix has been stored, later refreshes reuse the same coordinates without locating
        // again.
        recyclerView.setEnabled();
        if (TextUtils.isEmpty(lat)) {
            checkPermission();
        } else {
            refresh();
        }
    }

    /**
     * check手机定位权限
     */
    private void checkPermission() {
        new RxPermissions(getActivity())
                .request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // RxPermissions delivers true only when the requested permissions are granted;
                // otherwise the settings prompt is shown.
                if (aBoolean) {
                    locate();
                } else {
                    noLocationPermission();
                }
            }
        });
    }

    /**
     * 定位
     */
    private void locate() {
        new LocationUtil(getActivity()).locate(new LocationUtil.LocateListener() {
            @Override
            public void onReceive(AMapLocation location) {
                if (location != null) {
                    // Locale.US forces a dot as the decimal separator, so a longitude is sent as
                    // text such as "116.397128" whatever the device language.
                    lng = String.format(Locale.US, "%.6f", location.getLongitude());
                    lat = String.format(Locale.US, "%.6f", location.getLatitude());
                    refresh();
                } else {
                    // No request is made on this path, so the refresh indicator has to be stopped
                    // here.
                    recyclerView.complete();
                    ToastUtil.show("定位失败，可能是未授予APP定位权限，或者手机没有开启定位服务，请检查相关设置", Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 没有定位权限的处理
     */
    private void noLocationPermission() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("云集生活尚未获得定位权限，请前往应用管理开启定位权限", "暂不开启", "去开启");
        // Not cancelable, so the user has to pick one of the two buttons; the negative one opens
        // this app's system settings page.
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

    private void init() {
        // For example, a 1080 px wide screen at density 3 gives 1080 - 96 = 984 px of width, and
        // 984 / 16 * 9 = 553.5 is truncated to 553 px.
        int videoWidth = ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 32);
        videoViewHeight = (int) (videoWidth / 16f * 9);

        events = new ArrayList<>();
        videoInfoMap = new HashMap<>();
        vodUrlMap = new HashMap<>();

        // One player serves the whole list, so only one row can play at a time.
        player = new TXLivePlayer(getActivity());
        player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                switch (i) {
                    // Audio is muted as soon as playback begins, and the current row is told to
                    // show its playing state.
                    case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                        if (player != null) {
                            player.setMute(true);
                        }
                        if (currentVideoItemHolder != null) {
                            currentVideoItemHolder.onStart();
                        }
                        break;
                    case TXLiveConstants.PLAY_EVT_PLAY_END:
                        if (currentVideoItemHolder != null) {
                            currentVideoItemHolder.onEnd();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });

        // Every callback indexes events by adapter position; deleting a row rebinds the whole
        // list, while toggling a like rebinds only that row.
        itemClickHandler = new LocalEventItemClickHandler(this) {
            @Override
            public boolean isInPersonalDynamics() {
                return false;
            }

            @Override
            public Event getEvent(int position) {
                return events.get(position);
            }

            @Override
            public void onDelete(int position) {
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
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Binding is delegated to LocalEventUtils with this fragment passed as the
                // VideoInfoGetter, so rows can look up entries in videoInfoMap.
                LocalEventUtils.showItem(position, holder, events.get(position), itemClickHandler, LocalNearbyFragment.this);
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
        // Posted so the list has been laid out before its on-screen position and height are read.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = {0, 0};
                recyclerView.getLocationOnScreen(location);
                recyclerViewTopInScreen = location[1];
                recyclerViewBottomInScreen = recyclerViewTopInScreen + recyclerView.getHeight();
            }
        });
        // With no item animator, the notifyItemChanged calls from likes rebind rows without change
        // animations.
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.getRecyclerView().setAdapter(adapter);

        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkLocation();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

        // Starting a drag stops playback and reaching idle looks for a new video; settling is
        // ignored because the drag before it has already stopped playback.
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        findVideoInSight();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        stopPlay();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
    }

    /**
     * 刷新列表
     */
    @Override
    public void refresh() {
        // Resets paging and re-enables load-more before clearing the list, so the getNextPage call
        // below fetches page 1 into an empty list.
        pageNo = 0;
        recyclerView.setCanLoadMore(true);
        events.clear();
        adapter.notifyDataSetChanged();
        getNextPage();
    }

    /**
     * 请求下一页
     */
    @Override
    public void getNextPage() {
        // pageNo is not rolled back on failure; onFail instead turns load-more off until the next
        // refresh.
        pageNo++;
        request(RequestBuilder.get()
                .url("https://api.shopapp.example/article/findarticlelist")
                .addParameter("pageNo", "" + pageNo)
                .addParameter("pageSize", "20")
                .addParameter("userId", "" + AppUser.getUser().getId())
                .addParameter("lng", lng)
                .addParameter("lat", lat), new RequestListener() {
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
                    // A page shorter than the requested pageSize of 20 is treated as the last one.
                    if (events.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    LocalNearbyFragment.this.events.addAll(events);
                    adapter.notifyDataSetChanged();

                    // Only the new page is scanned, because the local list shadows the field;
                    // type-3 ids not yet cached are joined with commas, for example "a,b".
                    String videoIds = "";
                    for (int i = 0; i < events.size(); i++) {
                        Event event = events.get(i);
                        if (event.getType() == 3 && !videoInfoMap.containsKey(event.getImageorvideo())) {
                            if (!TextUtils.isEmpty(videoIds)) {
                                videoIds += ",";
                            }
                            videoIds += event.getImageorvideo();
                        }
                    }
                    if (!TextUtils.isEmpty(videoIds)) {
                        getVodInfo(videoIds);
                    } else {
                        // The 100 ms delay lets the list lay out the new rows before
                        // findVideoInSight reads child positions.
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
        });
    }

    /**
     * 开始加载数据
     */
    @Override
    public void startLoading() {
        // Only the first page shows the pull-to-refresh spinner.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    /**
     * 停止加载数据
     */
    @Override
    public void finishLoading() {
        recyclerView.complete();
        recyclerView.setEnabled();
    }

    /**
     * 获取视频信息
     *
     * @param videoIds 视频id，多个之间用英文逗号分隔
     */
    private void getVodInfo(String videoIds) {
        // Failures are ignored. Videos whose status is not "Normal" are not stored, so they are
        // never autoplayed and their ids are sent again if a later page contains them.
        request(RequestBuilder.post()
                .url("https://api.shopapp.example/vod/getvideoInfo")
                .addParameter("videoIds", videoIds), new RequestListener() {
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
                        if ("Normal".equals(videoInfo.getStatus())) {
                            videoInfoMap.put(videoInfo.getVideoId(), videoInfo);
                        }
                    }
                    // Rebinds so rows can show the new video details, then scans for a video after
                    // the same 100 ms layout delay.
                    adapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findVideoInSight();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * 获取视频的播放地址
     *
     * @param videoId 视频id
     */
    private void getVodUrl(final String videoId) {
        // Caches the play URL of the first returned entry and calls startPlay again, which now
        // finds the URL; if stopPlay has cleared the selection in the meantime, startPlay returns
        // without playing.
        request(RequestBuilder.post()
                .url("https://api.shopapp.example/vod/getOpenPlayInfo")
                .addParameter("videoId", videoId), new RequestListener() {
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
                    if (list != null && !list.isEmpty()) {
                        VodInfo vodInfo = list.get(0);
                        vodUrlMap.put(videoId, vodInfo.getPlayURL());
                        startPlay();
                    }
                }
            }
        });
    }

    /**
     * Asks to join the live room, as a guest when no user is logged in; the play URL is cached
     * under the meeting id, and a failed result shows the server's message.
     */
    private void getLiveInfo(final String liveId) {
        request(RequestBuilder.post()
                .url("https://api.shopapp.example/live/joinroom")
                .addParameter("meetingId", liveId)
                .addParameter("gust", AppUser.isLogin() ? "false" : "true"), new RequestListener() {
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
                    vodUrlMap.put(liveId, authKey.getPlayUrl());
                    startPlay();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public BaseNotifyFragment getHolder() {
        return this;
    }

    @Override
    public VideoInfo getVideoInfo(String videoId) {
        // Returns null both for unknown ids and for videos whose status was not "Normal", because
        // only "Normal" ones are stored.
        return videoInfoMap.containsKey(videoId) ? videoInfoMap.get(videoId) : null;
    }

    /**
     * 查找在屏幕内看到的视频
     */
    private void findVideoInSight() {
        try {
            // Autoplay happens only on Wi-Fi; on any other network type the method returns without
            // selecting anything.
            if (NetworkUtils.getNetworkType(getActivity()) != NetworkUtils.NetworkType.NETWORK_WIFI) return;

            // Adapter position of the first attached child; each later child is assumed to follow
            // it in adapter order.
            int firstVisiblePosition = recyclerView.getRecyclerView().getChildAdapterPosition(recyclerView.getRecyclerView().getChildAt(0));
            int visibleCount = recyclerView.getRecyclerView().getLayoutManager().getChildCount();
            for (int i = 0; i < visibleCount; i++) {
                View view = recyclerView.getRecyclerView().getChildAt(i);
                View videoView = view.findViewById(R.id.video_player);
                if (videoView == null) continue;
                // The events index is the child's adapter position; results outside the
                // list are skipped.
                int position = firstVisiblePosition + i;
                if (position < 0 || position >= events.size()) continue;
                Pair<Integer, String> videoTypeAndId = null;
                Event event = events.get(position);
                // Type 2 plays a live stream keyed by its meeting id; type 3 plays a video only if
                // its info is cached with status "Normal"; any other type is skipped.
                switch (event.getType()) {
                    case 2:
                        videoTypeAndId = new Pair<>(1, event.getMeetingGoodId());
                        break;
                    case 3:
                        String videoId = event.getImageorvideo();
                        VideoInfo videoInfo = getVideoInfo(videoId);
                        if (videoInfo == null || !"Normal".equals(videoInfo.getStatus())) continue;
                        videoTypeAndId = new Pair<>(2, videoId);
                        break;
                    default:
                        break;
                }
                if (videoTypeAndId == null) continue;
                int[] videoLocationInScreen = {0, 0};
                videoView.getLocationOnScreen(videoLocationInScreen);
                int videoViewTop = videoLocationInScreen[1];
                // The whole video must sit inside the list. For example, with list bounds
                // 200..1800 and a height of 553, a top of 300 ends at 853 and plays, while a top
                // of 1300 ends at 1853 and is skipped.
                if (videoViewTop > recyclerViewTopInScreen && videoViewTop + videoViewHeight < recyclerViewBottomInScreen) {
                    this.videoTypeAndId = videoTypeAndId;
                    // The first qualifying row wins and the scan stops.
                    currentVideoItemHolder = new VideoItemHolder(view);
                    startPlay();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放视频
     */
    private void stopPlay() {
        try {
            player.stopPlay(true);
            if (currentVideoItemHolder != null) {
                currentVideoItemHolder.onEnd();
                currentVideoItemHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the selection makes any URL response that arrives later return early in
        // startPlay instead of starting playback.
        videoTypeAndId = null;
    }

    /**
     * 开始播放视频
     */
    private void startPlay() {
        try {
            // Nothing happens without both a selection and a target row, or while the player is
            // already playing.
            if (videoTypeAndId == null || currentVideoItemHolder == null || player.isPlaying()) return;
            // A cached URL is played in the row's video view; otherwise the URL is fetched, and
            // that request's callback calls this method again.
            if (vodUrlMap.containsKey(videoTypeAndId.second)) {
                player.setPlayerView(currentVideoItemHolder.getVideoView());
                switch (videoTypeAndId.first) {
                    case 1:
                        player.startPlay(vodUrlMap.get(videoTypeAndId.second), TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                        break;
                    case 2:
                        player.startPlay(vodUrlMap.get(videoTypeAndId.second), TXLivePlayer.PLAY_TYPE_VOD_MP4);
                        break;
                }
            } else {
                switch (videoTypeAndId.first) {
                    case 1:
                        getLiveInfo(videoTypeAndId.second);
                        break;
                    case 2:
                        getVodUrl(videoTypeAndId.second);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update() {
        // Also reloads the list from page 1.
        super.update();
        refresh();
    }
}
