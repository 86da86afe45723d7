/*
 * Shows one user's released posts in a paged list and auto-plays one muted video row that is fully
 * in view. refresh and getNextPage fill the shared events list page by page, and each page
 * triggers a batch lookup of on-demand video details into videoInfoMap. findVideoInSight then
 * picks the first fully visible live or on-demand row and records it in videoTypeAndId and
 * currentVideoItemHolder. startPlay plays it from a URL cached in vodUrlMap, or fetches the URL
 * through getLiveInfo or getVodUrl, which call startPlay again once the URL is stored. Dragging
 * the list or pausing the fragment stops playback.
 */
package net.bravivan.yilive.main.mine.personalDynamics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.PageData;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.live.AuthKey;
import net.bravivan.yilive.main.local.entity.Event;
import net.bravivan.yilive.main.local.entity.VideoInfo;
import net.bravivan.yilive.main.local.entity.VodInfo;
import net.bravivan.yilive.main.local.itemContentView.LocalEventItemClickHandler;
import net.bravivan.yilive.main.local.itemContentView.LocalEventUtils;
import net.bravivan.yilive.main.local.itemContentView.VideoInfoGetter;
import net.bravivan.yilive.main.local.itemContentView.VideoItemHolder;
import net.bravivan.yilive.utils.NetworkUtils;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.LoadMoreRecyclerView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class ReleasedFragment extends BasePageLoadFragment implements VideoInfoGetter {

    /**
     * When set, receives the total post count reported by each loaded page.
     */
    private HolderGetter<MyDynamicsFragment> holderGetter;
    /**
     * Read only inside init(), when the click handler is built, so it must be set before onCreate
     * to reach that handler.
     */
    private HolderGetter<BaseNotifyFragment> notifyFragmentHolderGetter;
    private String userId;
    /**
     * 1-based number of the last page requested; refresh resets it to 0 and getNextPage increments
     * it before each request.
     */
    private int pageNo;

    private View emptyView;
    private LoadMoreRecyclerView recyclerView;
    private View loadingMoreView;

    private List<Event> events;
    private LocalEventItemClickHandler itemClickHandler;
    private RecyclerView.Adapter adapter;

    /**
     * Vertical screen bounds of the list, set once after the first layout; findVideoInSight only
     * starts a video whose whole frame lies between them.
     */
    private int recyclerViewTopInScreen;
    private int recyclerViewBottomInScreen;
    /**
     * Height of a 16:9 video frame spanning the screen width minus 16dp margins on each side.
     */
    private int videoViewHeight;

    /**
     * Keyed by on-demand video id and holding only entries whose status is "Normal"; rows read it
     * through getVideoInfo.
     */
    private HashMap<String, VideoInfo> videoInfoMap;
    /**
     * Holds play URLs for both live meeting ids and on-demand video ids in one key space.
     */
    private HashMap<String, String> vodUrlMap;
    private TXLivePlayer player;

    /**
     * Current playback target: first is the kind (1 or 2), second is the meeting or video id; null
     * when nothing is selected.
     */
    private Pair<Integer, String> videoTypeAndId;
    private VideoItemHolder currentVideoItemHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run first because findViews attaches the adapter that init() creates.
        init();
        setContentView(R.layout.fragment_personal_dynamics_released);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only after findViews has set up the list and loading views.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    private void init() {
        // For example, a 1080px-wide screen at density 3 gives (1080 - 96) / 16 * 9 = 553.5,
        // truncated to 553px.
        videoViewHeight = (int) ((ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 16 * 2)) / 16F * 9F);
        userId = getArguments().getString("userId");
        events = new ArrayList<>();
        videoInfoMap = new HashMap<>();
        vodUrlMap = new HashMap<>();
        player = new TXLivePlayer(getActivity());
        // Rows always autoplay without sound; mute is set again whenever playback begins.
        player.setMute(true);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                switch (event) {
                    // playback started
                    case TXLiveConstants.PLAY_EVT_PLAY_BEGIN: {
                        if (player != null)
                            player.setMute(true);
                        // Lets the selected row update its own view when its video starts or ends.
                        if (currentVideoItemHolder != null)
                            currentVideoItemHolder.onStart();
                        break;
                    }
                    // playback ended
                    case TXLiveConstants.PLAY_EVT_PLAY_END: {
                        if (currentVideoItemHolder != null)
                            currentVideoItemHolder.onEnd();
                        break;
                    }
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        // Row positions passed to these callbacks index directly into events.
        itemClickHandler = new LocalEventItemClickHandler(notifyFragmentHolderGetter) {
            @Override
            public Event getEvent(int position) {
                return events.get(position);
            }

            @Override
            public void onDelete(int position) {
                // A full data refresh is used so every row after the removed one rebinds with its
                // new position.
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

            @Override
            public boolean isInPersonalDynamics() {
                return true;
            }
        };
        // Every row uses the same layout. The fragment passes itself as the VideoInfoGetter so
        // that a row can look up its details in videoInfoMap.
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                LocalEventUtils.showItem(position, holder,
                        events.get(position), itemClickHandler, ReleasedFragment.this);
            }

            @Override
            public int getItemCount() {
                return events.size();
            }

            @Override
            public int getItemLayout(int position) {
                return R.layout.item_main_local;
            }
        };
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void findViews() {
        // Posted so the base view has been measured; the list bounds are derived by treating the
        // view as ending at the screen bottom, e.g. 1920 - 1200 gives a top of 720.
        getBaseView().post(new Runnable() {
            @Override
            public void run() {
                int screenHeight = ScreenUtil.getScreenHeight(getActivity());
                int height = getBaseView().getHeight();
                recyclerViewTopInScreen = screenHeight - height;
                recyclerViewBottomInScreen = screenHeight;
            }
        });

        emptyView = findView(R.id.personal_dynamics_released_empty);
        TextView emptyTextView = (TextView) findView(R.id.personal_dynamics_released_empty_text);

        recyclerView = (LoadMoreRecyclerView) findView(R.id.personal_dynamics_released_list);
        loadingMoreView = findView(R.id.refreshable_loading_more);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });

        // When the list settles, a visible video may start; as soon as the user drags, the current
        // one stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        findVideoInSight();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        stopPlay();
                        break;
                }
            }
        });

        // The user id is compared with the logged-in user's id as a string, so the owner and
        // visitors see different empty messages.
        if (AppUser.isLogin() && userId.equals("" + AppUser.getUser().getId()))
            emptyTextView.setText("你的动态什么都没有，去说点什么周边事吧~");
        else emptyTextView.setText("ta还没发不过周边事~");
    }

    @Override
    public void refresh() {
        pageNo = 0;
        events.clear();
        // Clears the rows before the first page arrives, and re-enables paging that an earlier
        // short or failed page had switched off.
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // isLoadingMore is set by startLoading in the request's onStart, so repeated scroll
        // triggers do not request the same page twice.
        if (recyclerView.isLoadingMore())
            return;
        pageNo++;
        request(RequestBuilder.get().url("https://api.videoapp.example/article/findmyarticlelist")
                .addParameter("pageNo", pageNo + "")
                .addParameter("pageSize", "20")
                .addParameter("userId", userId), new RequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onSuccess(Response response) {
                finishLoading();
                if (response.isSuccess()) {
                    PageData pageData = response.convertDataToObject(PageData.class);
                    // The total count is taken from every page, not only the first.
                    if (holderGetter != null)
                        holderGetter.getHolder().setEventTotalCount(pageData.getTotalCount());
                    List<Event> loadedAllData = pageData.convertData(Event.class);
                    // A page shorter than the 20 requested is treated as the last one; for
                    // example, 13 items turns paging off.
                    if (loadedAllData.size() < 20)
                        recyclerView.setCanLoadMore(false);

                    events.addAll(loadedAllData);
                    adapter.notifyDataSetChanged();

                    // Scans all loaded events, not only the new page, and collects the ids of type
                    // 3 posts that have no details yet into a comma-separated list such as "a,b".
                    String vodIds = "";
                    for (int i = 0; i < events.size(); i++) {
                        Event event = events.get(i);
                        if (event.getType() == 3) {
                            if (!videoInfoMap.containsKey(event.getImageorvideo())) {
                                if (!TextUtils.isEmpty(vodIds))
                                    vodIds = vodIds + ",";
                                vodIds = vodIds + event.getImageorvideo();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(vodIds))
                        getVodInfo(vodIds);
                    else {
                        // With nothing to look up, the visible-video search runs after a 100ms
                        // delay so the new rows have been laid out before their positions are
                        // measured.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findVideoInSight();
                            }
                        }, 100);
                    }

                    // The empty view reflects the whole list, so it stays hidden once any page has
                    // returned rows.
                    if (events.isEmpty())
                        emptyView.setVisibility(View.VISIBLE);
                    else
                        emptyView.setVisibility(View.GONE);
                } else {
                    // A response that is not a success stops further paging until the next
                    // refresh.
                    recyclerView.setCanLoadMore(false);
                }
            }

            @Override
            public void onFail(Throwable e) {
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }
        });
    }

    @Override
    public void startLoading() {
        loadingMoreView.setVisibility(View.VISIBLE);
        recyclerView.setLoadingMore(true);
    }

    @Override
    public void finishLoading() {
        loadingMoreView.setVisibility(View.GONE);
        recyclerView.setLoadingMore(false);
    }

    /**
     * Fetches details for several on-demand videos in one request and then re-runs the
     * visible-video search whatever the outcome.
     */
    private void getVodInfo(String vodIds) {
        request(RequestBuilder.post().url("https://api.videoapp.example/vod/getvideoInfo")
                .addParameter("videoIds", vodIds), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    List<VideoInfo> videoInfos = response.convertDataToList(VideoInfo.class);
                    // Only "Normal" videos are stored. Others stay absent, so getVideoInfo returns
                    // null for them and findVideoInSight skips them.
                    for (VideoInfo videoInfo : videoInfos)
                        if ("Normal".equals(videoInfo.getStatus()))
                            videoInfoMap.put(videoInfo.getVideoId(), videoInfo);
                    adapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findVideoInSight();
                        }
                    }, 100);
                } else
                    findVideoInSight();
            }

            @Override
            public void onFail(Throwable e) {
                findVideoInSight();
            }
        });
    }

    /**
     * Fetches the play URL of one on-demand video, stores the first returned entry under its id,
     * then calls startPlay. If nothing is returned, nothing plays.
     */
    private void getVodUrl(final String vodId) {
        request(RequestBuilder.post().url("https://api.videoapp.example/vod/getOpenPlayInfo")
                .addParameter("videoId", vodId), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    List<VodInfo> vodInfos = response.convertDataToList(VodInfo.class);
                    if (vodInfos != null && !vodInfos.isEmpty()) {
                        VodInfo vodInfo = vodInfos.get(0);
                        vodUrlMap.put(vodId, vodInfo.getPlayURL());
                        // startPlay reads the selection as it is now, so if the user has moved to
                        // another row it handles that one instead.
                        startPlay();
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    /**
     * Joins the live room as a guest when nobody is logged in, stores its play URL under the
     * meeting id, and then calls startPlay.
     */
    private void getLiveInfo(final String meetingId) {
        request(RequestBuilder.post()
                .url("https://api.videoapp.example/live/joinroom")
                .addParameter("meetingId", meetingId)
                .addParameter("gust", AppUser.isLogin() ? "false" : "true"), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    AuthKey authKey = response.convertDataToObject(AuthKey.class);
                    vodUrlMap.put(meetingId, authKey.getPlayUrl());
                    startPlay();
                } else
                    ToastUtil.show(response.getMessage());
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    public void setHolderGetter(HolderGetter<MyDynamicsFragment> holderGetter) {
        this.holderGetter = holderGetter;
    }

    public void setNotifyFragmentHolderGetter(HolderGetter<BaseNotifyFragment> notifyFragmentHolderGetter) {
        this.notifyFragmentHolderGetter = notifyFragmentHolderGetter;
    }

    @Override
    public VideoInfo getVideoInfo(String videoId) {
        // Returns null for ids that were never loaded or whose status was not "Normal".
        if (videoInfoMap.containsKey(videoId))
            return videoInfoMap.get(videoId);
        return null;
    }

    // Starts playing the first fully visible video item, on Wi-Fi only
    private void findVideoInSight() {
        try {
            // Autoplay happens only on Wi-Fi; any other network type leaves the current state
            // unchanged.
            if (NetworkUtils.getNetworkType(getActivity()) != NetworkUtils.NetworkType.NETWORK_WIFI)
                return;
            // Assumes the children run in adapter order, so the child at index i maps to adapter
            // position firstVisible + i.
            int firstVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            int childCount = recyclerView.getLayoutManager().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View itemContainer = recyclerView.getChildAt(i);
                View videoPlayer = itemContainer.findViewById(R.id.video_player);
                if (videoPlayer != null) {
                    int position = firstVisible + i;
                    // Skips children whose computed position is outside events, e.g. while the
                    // list is being refreshed.
                    if (position < 0 || position >= events.size())
                        continue;
                    Pair<Integer, String> typeAndId = null;
                    Event event = events.get(position);
                    switch (event.getType()) {
                        // Type 2 posts play as live streams keyed by meeting id; type 3 posts play
                        // on demand, and only once their details are known to be "Normal".
                        case 2: {
                            typeAndId = new Pair<>(1, event.getMeetingGoodId());
                            break;
                        }
                        case 3: {
                            String vodId = event.getImageorvideo();
                            VideoInfo videoInfo = getVideoInfo(vodId);
                            if (videoInfo != null && "Normal".equals(videoInfo.getStatus())) {
                                typeAndId = new Pair<>(2, vodId);
                            }
                            break;
                        }
                    }
                    if (typeAndId != null) {
                        int[] location = new int[]{0, 0};
                        videoPlayer.getLocationOnScreen(location);
                        int top = location[1];
                        // The whole frame must fit inside the list bounds; with a top bound of
                        // 720, a bottom bound of 1920 and a height of 553, the frame's top must
                        // lie strictly between 720 and 1367.
                        if (top > recyclerViewTopInScreen && top + videoViewHeight < recyclerViewBottomInScreen) {
                            // Reselecting the row that is already playing keeps it running,
                            // because startPlay returns early while the player is playing.
                            if (!typeAndId.equals(videoTypeAndId))
                                stopPlay();
                            videoTypeAndId = typeAndId;
                            currentVideoItemHolder = new VideoItemHolder(itemContainer);
                            startPlay();
                            // Only the first qualifying row is chosen.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any error during the search is printed and ends the search, e.g. when the list has
            // no children yet.
            e.printStackTrace();
        }
    }

    private void stopPlay() {
        try {
            // Stops the player, lets the row show its ended state, and then clears the selection
            // so startPlay has nothing to resume.
            player.stopPlay(true);
            currentVideoItemHolder.onEnd();
            videoTypeAndId = null;
            currentVideoItemHolder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Type 1 is a live stream, type 2 a video on demand
    private void startPlay() {
        try {
            // Does nothing when no row is selected or the player is already busy.
            if (videoTypeAndId == null || currentVideoItemHolder == null
                    || player.isPlaying())
                return;
            // With a cached URL the video plays in the selected row's view; otherwise a fetch is
            // started whose success path calls this method again.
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
}
