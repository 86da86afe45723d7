/*
 * Runs the broadcaster's screen for a live room: it joins the room, plays the room's stream in a
 * TXLivePlayer, counts down, starts the meeting on the server, and later finishes it and opens the
 * finish screen. Setup runs from onCreate through findViews, registerViews and initViews; showInfo
 * then parses the Live passed in the arguments and calls checkNetwork, which leads to join, then
 * start plus the countdown, then startLive. authKey is set only after the meeting starts and is
 * cleared when it finishes; stopLive, onPause and onConnect branch on it. A chain of payment
 * requests lets the host send a red packet, and the holder fragment pushes chat, member,
 * red-packet and network events in through the public methods.
 */
package net.bravivan.yilive.live.fragments;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.AuthKey;
import net.bravivan.yilive.live.RecorderFinishFragment;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.callbacks.NetworkStatusChangedCallback;
import net.bravivan.yilive.live.chat.ChatClient;
import net.bravivan.yilive.live.chat.FullChatAdapter;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.entity.LiveRecomCommodity;
import net.bravivan.yilive.live.entity.SignEntity;
import net.bravivan.yilive.live.red.Red;
import net.bravivan.yilive.live.red.controller.ComingReceiveController;
import net.bravivan.yilive.live.red.controller.DianzanReceiveController;
import net.bravivan.yilive.live.red.controller.GuanzongRedOperator;
import net.bravivan.yilive.live.red.controller.RedRankController;
import net.bravivan.yilive.live.red.controller.ZhuboReceiveRedController;
import net.bravivan.yilive.live.red.controller.ZhuboRedController;
import net.bravivan.yilive.live.red.controller.ZhuboRedOperator;
import net.bravivan.yilive.live.red.dialog.SendRedDialog;
import net.bravivan.yilive.meeting.MeetingUtil;
import net.bravivan.yilive.meeting.manage.ManageClientFragment;
import net.bravivan.yilive.money.ChargeFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.mqtt.MQTTMessage;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.service.CommonService;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.utils.NetworkUtils;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.AutoDismissImageView;
import net.bravivan.yilive.view.ControllableViewPager;
import net.bravivan.yilive.view.RecorderTimer;
import net.bravivan.yilive.view.RedRainContainer;

/**
 * Host-side playback fragment; every callback that touches views is guarded by created, since
 * those views and live exist only after initViews has run.
 */
public class RecorderPlayFragment extends BaseNotifyFragment implements View.OnClickListener, ZhuboRedOperator, GuanzongRedOperator, OnRecommendChangedListener, NetworkStatusChangedCallback {

    /**
     * What-codes for the one Handler below: alive_message repeats the keep-alive call to the
     * holder, start_downtime drives the one-second countdown before the live starts.
     */
    private static final int alive_message = 71;
    private static final int start_downtime = 72;


    private View fullButton;
    private TextView retryButton;
    private TextView infoTextView;
    private TXCloudVideoView videoView;
    private TXLivePlayer player;
    private View downTimeView;
    private TextView downTimeTextView;
    private View downTimeLabelView;
    private View noticeView;
    private FullView fullView;
    private ControllableViewPager fullViewPager;
    private HolderGetter<VideoFragment> holderGetter;
    /**
     * Parsed from the "data" argument in showInfo; almost every request and the layout choices
     * read it, so it must be set before checkHasRed and setFullScreen run.
     */
    private Live live;
    /**
     * Set to the finish response when finishMeeting succeeds.
     */
    private Response finishResult;
    /**
     * Holds "true" once release has run; the player listener then stops playback on every event it
     * gets.
     */
    private String released = "";
    private FullChatAdapter chatAdapter;
    /**
     * True when the parsed Live has status 1; only then does a successful join start playback and
     * the countdown.
     */
    private boolean isLiving = false;
    /**
     * Non-null only between a successful startMeeting and a successful finishMeeting. It decides
     * whether closing needs a confirm dialog and whether pausing or reconnecting should pause or
     * resume the timer.
     */
    private AuthKey authKey;
    /**
     * Set at the end of initViews setup; public callbacks that arrive earlier return without
     * touching views.
     */
    private boolean created = false;
    private boolean isPaused = false;
    /**
     * Set as soon as finishLive runs, even if the request later fails, so onLiveEnd does not start
     * a second finish.
     */
    private boolean endFinish = false;
    /**
     * Seconds left in the countdown. From 11 the overlay shows 10s down to 1s, then the start
     * text, and startLive runs on the eleventh tick.
     */
    private int downTime = 11;
    /**
     * Play URL returned by joinroom; start does nothing while it is empty.
     */
    private String videoUrl;
    /**
     * Runs on the main thread and reschedules itself for both codes, so finishLive, stopPush and
     * onDestroy must remove its messages to end the loops.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case start_downtime:
                    // Trace from downTime 11: the first tick shows "10s" and stores 10. The tick
                    // with 2 shows "1s". The tick with 1 shows the start text, hides the label and
                    // stores 0. The next tick, about 11 seconds after the first, hides the overlay
                    // and starts the live without rescheduling.
                    if (downTime == 0) {
                        downTimeView.setVisibility(View.GONE);
                        startLive();
                        return;
                    } else if (downTime == 1) {
                        downTimeTextView.setText("开始直播");
                        downTimeLabelView.setVisibility(View.INVISIBLE);
                    } else {
                        downTimeTextView.setText(downTime - 1 + "s");
                    }
                    downTime--;
                    handler.sendEmptyMessageDelayed(start_downtime, 1000);
                    break;
                // The first alive message is sent with no delay when startMeeting succeeds, so the
                // holder is told at once and then once a minute until the handler is cleared.
                case alive_message:
                    holderGetter.getHolder().onLiveAlive();
                    handler.sendEmptyMessageDelayed(alive_message, 60 * 1000);
                    break;
            }
        }
    };
    /**
     * Set only after a successful join; release calls leaveMeeting only when it is true.
     */
    private boolean joined = false;

    /**
     * Updated by the network callbacks; the retry button checks it before resuming.
     */
    private boolean connected = true;
    /**
     * Last type passed to onConnect. Type 2 turns an empty info text into the mobile-network
     * notice for five seconds.
     */
    private int networkType = 0;

    /**
     * Passes the Live as JSON under "data" for showInfo to parse back. The holder getter is only a
     * field, so it lives on the instance and not in the arguments.
     */
    public static RecorderPlayFragment newInstance(Live live, HolderGetter<VideoFragment> holder) {
        Bundle b = new Bundle();
        b.putString("data", GsonUtil.newGson().toJson(live));
        RecorderPlayFragment fragment = new RecorderPlayFragment();
        fragment.setHolderGetter(holder);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only setHolderGetter sets the holder, and newInstance calls it; an instance built any
        // other way has none, so it closes before building views that call the holder.
        if (holderGetter == null) {
            finish();
            return;
        }
        setContentView(R.layout.fragment_video_play_recorder);
        findViews();
        registerViews();
        initViews();
        // setupTab runs after initViews, so the fragment's views and live already exist when the
        // holder sets up its tabs.
        holderGetter.getHolder().setupTab();
    }

    /**
     * Joins as a logged-in user, or as a guest that sends back any ticket saved from an earlier
     * join. The reply carries the play URL and, for guests, a new ticket to store.
     */
    private void join() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://api.streamhub.example/live/joinroom");
        requestBuilder.addParameter("meetingId", live.getId());
        requestBuilder.addParameter("gust", AppUser.isLogin() ? "false" : "true");
        if (!AppUser.isLogin()) {
            String gustticket = SharedPreferenceUtil.getStringContent(getContext(), "gustticket", "");
            if (!TextUtils.isEmpty(gustticket)) {
                requestBuilder.addParameter("tick", gustticket);
            }
        }
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtil.show("加入直播间失败");
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    AuthKey key = response.convertDataToObject(AuthKey.class);
                    videoUrl = key.getPlayUrl();
                    // Playback and the countdown start only for a room whose status was live in
                    // showInfo; other rooms just record the URL and joined.
                    if (isLiving) {
                        start();
                        downTimeView.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(start_downtime);
                    }
                    if (!AppUser.isLogin()) {
                        SharedPreferenceUtil.saveStringContent(getContext(), "gustticket", key.getGustticket());
                    }
                    joined = true;
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Only clears isPaused; playback and the timer resume from onConnect or the retry button, not
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Once the live has started, pausing also pauses the timer and tells the holder. Before that
     * only isPaused changes, and stopPush is not called, so a running countdown keeps ticking.
     */
    @Override
    public void onPause() {
        isPaused = true;
        if (authKey != null) {
            stopPush();
            holderGetter.getHolder().onLivePause();
        }
        super.onPause();
    }

    /**
     * Clears every pending countdown and keep-alive message so none fires after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Besides looking up views, this creates the player and binds it to the video view, and it
     * builds FullView before the pager adapter below hands out fullView.rootView.
     */
    @Override
    protected void findViews() {
        infoTextView = (TextView) findView(R.id.recorder_info);
        retryButton = (TextView) findView(R.id.recorder_retry);
        videoView = (TXCloudVideoView) findView(R.id.player_video_view);
        player = new TXLivePlayer(getContext());
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        player.setPlayListener(new PlayerListener());
        player.setPlayerView(videoView);
        downTimeView = findView(R.id.recorder_downtime_layout);
        downTimeTextView = (TextView) findView(R.id.recorder_downtime);
        downTimeLabelView = findView(R.id.recorder_downtime_label);
        noticeView = findView(R.id.recorder_notice);
        fullButton = findView(R.id.recorder_full);
        fullView = new FullView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_recorder_full, null), this, holderGetter);
        fullViewPager = (ControllableViewPager) findView(R.id.recorder_pager);
        fullViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Leaving the control page for the empty page hides the holder's like control, and
            // coming back shows it again.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    holderGetter.getHolder().hideDianzan();
                } else {
                    holderGetter.getHolder().showDianzan();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Page 0 is an empty page, page 1 holds the overlay controls
        fullViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view;
                if (position == 0) {
                    view = new View(container.getContext());
                } else {
                    view = fullView.rootView;
                }
                container.addView(view);
                return view;
            }

            // Does not remove the page views, so the same rootView instance stays attached to the
            // pager.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
        // Starts on page 1 so the controls are visible first; swiping back to page 0 shows only
        // the video.
        fullViewPager.setCurrentItem(1);
    }

    /**
     * Order matters: showInfo sets live, and checkHasRed and setFullScreen both read it
     * afterwards. created is set before showInfo so the setInfo calls made inside it are not
     * dropped.
     */
    @Override
    protected void initViews() {
        fullView.chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        getBaseView().setClickable(true);
        created = true;
        showInfo();
        // Passes false, so an unclaimed red packet is only shown in the counter and no send dialog
        // opens.
        checkHasRed(false);
        setFullScreen();
    }

    @Override
    protected void registerViews() {
        fullButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        findView(R.id.recorder_close).setOnClickListener(this);
    }

    /**
     * Only resumes the on-screen timer; it does not touch the player or the server.
     */
    public void startPush() {
        fullView.recorderTimer.resume();
    }

    /**
     * Takes the activity's key events so the back key goes through stopLive, which asks for
     * confirmation once the live has started, and the key is consumed.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VideoActivity activity = (VideoActivity) getActivity();
        if (activity != null) {
            activity.setOnKeyDownListener(new OnKeyDownListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        stopLive();
                        return true;
                    }
                    return false;
                }
            });
        }
        // Below Android 4.4 the fragment shows a notice and closes right after its views are made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ToastUtil.show("仅支持Android4.4及以上系统版本开启直播");
            finish();
        }
    }

    /**
     * Shares one handler between the fragment's own buttons and the FullView buttons wired with
     * this listener in its constructor.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recorder_action_share:
                ShareDialog.shareLive(getFragmentManager(), live.getRealName(), live.getCircleId(), live.getId(), live.getName());
                break;
            case R.id.recorder_action_goods:
                holderGetter.getHolder().showGoods();
                break;
            // The full and small buttons both call setFullScreen, so either one sets the same
            // full-screen layout.
            case R.id.recorder_full:
                setFullScreen();
                break;
            case R.id.recorder_close:
                stopLive();
                break;
            case R.id.recorder_action_small:
                setFullScreen();
                break;
            // Retry clears the message and resumes the timer only while connected; otherwise it
            // only shows a disconnected toast.
            case R.id.recorder_retry:
                if (connected) {
                    setInfo("");
                    startPush();
                } else {
                    ToastUtil.show("网络已断开，请检查网络！");
                }
                break;
            case R.id.recorder_action_red:
                checkHasRed(true);
                break;
            case R.id.recorder_action_chat:
            case R.id.recorder_action_chat_full:
                holderGetter.getHolder().inputMessage();
                break;
            case R.id.recorder_sign_content:
                ManageClientFragment.open(getContext(), live.getId());
                break;
        }
    }

    /**
     * Maps player events to the info line: a network disconnect shows a message with the retry
     * button, play begin clears it, and loading shows a buffering note.
     */
    private class PlayerListener implements ITXLivePlayListener {

        @Override
        public void onPlayEvent(int event, Bundle param) {
            // After release, any later event stops playback again instead of updating the UI.
            if (released == null || "true".equals(released)) {
                stopPlay();
                return;
            }
            switch (event) {
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                    setInfo("直播网络已经断开，点击重试", true);
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                    setInfo("");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                    setInfo("直播缓冲中...");
                    break;
            }

        }

        @Override
        public void onNetStatus(Bundle status) {

        }
    }

    private void setInfo(String info) {
        setInfo(info, false);
    }

    /**
     * Ignored before created is set. An empty message with networkType 2 becomes the
     * mobile-network notice. After 5 seconds networkType is reset to 0 and setInfo("") clears the
     * line, since the notice is not shown again.
     */
    private void setInfo(String info, boolean showRetry) {
        if (!created) {
            return;
        }
        if (TextUtils.isEmpty(info) && networkType == 2) {
            // Each such call posts its own delayed clear on a new Handler that onDestroy does not
            // clear.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkType = 0;
                    setInfo("");
                }
            }, 5000);
            info = "当前使用移动网络";
        }
        infoTextView.setText(info);
        retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }


    /**
     * Holds the overlay views and the controllers that animate arrivals, likes, red packets, the
     * rank and recommended goods. Its button clicks go to the listener passed in, which is the
     * fragment.
     */
    public static class FullView {

        private View rootView;
        private ImageView cameraButton;
        private ImageView faceButton;
        private ImageView lightButton;
        private RecorderTimer recorderTimer;
        private FrameLayout signContent;
        private TextView signText;
        private LiveTitleController liveTitleController;
        ComingReceiveController comingReceiveController;
        DianzanReceiveController dianzanReceiveController;
        RedRankController redRankController;
        ZhuboRedController zhuboRedController;
        ZhuboReceiveRedController zhuboReceiveRedController;
        FloatNewRecommendGoodsController floatRecommendGoodsController;
        RecyclerView chatRecyclerView;
        private View shareButton;
        private TextView goodsButton;
        private View chatView;
        private View fullChatView;

        FullView(View rootView, View.OnClickListener onClickListener, final HolderGetter<VideoFragment> holder) {
            this.rootView = rootView;
            cameraButton = (ImageView) rootView.findViewById(R.id.recorder_camera);
            faceButton = (ImageView) rootView.findViewById(R.id.recorder_face);
            lightButton = (ImageView) rootView.findViewById(R.id.recorder_light);
            recorderTimer = (RecorderTimer) rootView.findViewById(R.id.recorder_timer);
            recorderTimer.setVisibility(View.GONE);
            signContent = (FrameLayout) rootView.findViewById(R.id.recorder_sign_content);
            signText = (TextView) rootView.findViewById(R.id.recorder_sign);
            liveTitleController = new LiveTitleController(rootView.findViewById(R.id.live_title), holder, null);
            comingReceiveController = new ComingReceiveController(rootView.findViewById(R.id.receive_coming_slide));
            dianzanReceiveController = new DianzanReceiveController(rootView.findViewById(R.id.receive_zan_slide));
            redRankController = new RedRankController(rootView.findViewById(R.id.live_red_rank), holder);
            zhuboRedController = new ZhuboRedController(rootView.findViewById(R.id.live_red_count), holder);
            zhuboReceiveRedController = new ZhuboReceiveRedController(rootView.findViewById(R.id.receive_red_slide),
                    (SVGAImageView) rootView.findViewById(R.id.recorder_red_svg),
                    (AutoDismissImageView) rootView.findViewById(R.id.recorder_red_gif),
                    (RedRainContainer) rootView.findViewById(R.id.recorder_red_rain), null);
            floatRecommendGoodsController = new FloatNewRecommendGoodsController(rootView.findViewById(R.id.live_commodities), true, holder);
            chatRecyclerView = (RecyclerView) rootView.findViewById(R.id.recorder_chat_list);
            chatRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRecyclerView.getLayoutParams();
            // Starts at one third of the screen height; showInfo later sets the size again from
            // the screen orientation.
            layoutParams.height = ScreenUtil.getScreenHeight(rootView.getContext()) / 3;
            chatRecyclerView.setLayoutParams(layoutParams);
            shareButton = rootView.findViewById(R.id.recorder_action_share);
            goodsButton = (TextView) rootView.findViewById(R.id.recorder_action_goods);
            // The camera, face and light buttons are hidden on this playback screen.
            cameraButton.setVisibility(View.GONE);
            faceButton.setVisibility(View.GONE);
            lightButton.setVisibility(View.GONE);
            signContent.setOnClickListener(onClickListener);
            chatView = rootView.findViewById(R.id.recorder_action_chat);
            fullChatView = rootView.findViewById(R.id.recorder_action_chat_full);
            chatView.setOnClickListener(onClickListener);
            fullChatView.setOnClickListener(onClickListener);
            shareButton.setOnClickListener(onClickListener);
            rootView.findViewById(R.id.recorder_action_small).setOnClickListener(onClickListener);
            goodsButton.setOnClickListener(onClickListener);
            rootView.findViewById(R.id.recorder_action_red).setOnClickListener(onClickListener);
        }

        FrameLayout getSignContent() {
            return signContent;
        }

        TextView getSignText() {
            return signText;
        }
    }

    /**
     * Passes the member count to the title bar, once the views exist.
     */
    public void setMemberCount(long count) {
        if (!created) {
            return;
        }
        fullView.liveTitleController.setMemberCount(count);
    }

    /**
     * Refreshes the whole chat list and scrolls to the newest item. An empty list skips the
     * scroll, which would otherwise get position -1.
     */
    public void messageReceived() {
        if (!created) {
            return;
        }
        chatAdapter.notifyDataSetChanged();
        int count = chatAdapter.getItemCount();
        if (count > 0) {
            fullView.chatRecyclerView.scrollToPosition(count - 1);
        }
    }

    public void setHolderGetter(HolderGetter<VideoFragment> holderGetter) {
        this.holderGetter = holderGetter;
    }

    /**
     * Before the live has started there is nothing to end on the server, so the screen just
     * closes; after that the host must confirm first.
     */
    public void stopLive() {
        if (!created) {
            return;
        }
        if (authKey == null) {
            finish();
        } else {
            stopLiveDialog();
        }
    }

    /**
     * Playback always stops, but the finish request is skipped while paused or once finishLive has
     * already run.
     */
    public void onLiveEnd() {
        if (!created) {
            return;
        }
        stopPlay();
        if (isPaused) {
            return;
        }
        if (!endFinish) {
            finishLive();
        }
    }


    /**
     * Confirming pauses the timer and finishes the meeting; cancelling leaves the live running.
     */
    private void stopLiveDialog() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("结束后不能再开始直播，是否确认结束直播？", "确认", "取消");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                stopPush();
                finishLive();
            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * For screen 0 it also forces landscape and hides the notice view. The video and overlay fill
     * the screen, and the pager is allowed to swipe.
     */
    private void setFullScreen() {
        getBaseView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (live.getScreen() == 0) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            noticeView.setVisibility(View.GONE);
        }
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fullView.rootView.setVisibility(View.VISIBLE);
        fullButton.setVisibility(View.GONE);
        fullViewPager.setCanScroll(true);
    }

    /**
     * Returns early without "data", leaving live null. Otherwise it fills the title, rank and
     * goods count, sizes the chat list by orientation, attaches the chat adapter, and ends by
     * checking the network, which leads to join.
     */
    private void showInfo() {
        Bundle bundle = getArguments();
        if (bundle == null || !bundle.containsKey("data")) {
            return;
        }
        String data = bundle.getString("data");
        live = GsonUtil.newGson().fromJson(data, Live.class);
        fullView.liveTitleController.showInfo(live);
        fullView.redRankController.setLiveId(live, live.getMeetUserNumber());
        // estate 1 hides the goods button; any other value shows it with the product count.
        fullView.goodsButton.setVisibility(live.getEstate() == 1 ? View.GONE : View.VISIBLE);
        fullView.goodsButton.setText("" + live.getCommoditiescount());
        isLiving = live.getStatus() == 1;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullView.chatRecyclerView.getLayoutParams();
        // For screen 0 the chat list is 280dp wide and as tall as the screen width minus 259dp; at
        // 1080px wide and density 3 that is 1080 - 777 = 303px. If the result is negative it uses
        // a third of the width. Otherwise the list is 250dp wide and a third of the height tall,
        // 640px on a 1920px screen.
        if (live.getScreen() == 0) {
            fullView.fullChatView.setVisibility(View.VISIBLE);
            fullView.chatView.setVisibility(View.GONE);
            layoutParams.width = ScreenUtil.dip2px(getContext(), 280);
            int addRecorderWidth = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 259);
            layoutParams.height = addRecorderWidth < 0 ? ScreenUtil.getScreenWidth(getContext()) / 3 : addRecorderWidth;
        } else {
            fullView.fullChatView.setVisibility(View.GONE);
            fullView.chatView.setVisibility(View.VISIBLE);
            layoutParams.width = ScreenUtil.dip2px(getContext(), 250);
            layoutParams.height = ScreenUtil.getScreenHeight(getContext()) / 3;
        }
        fullView.chatRecyclerView.setLayoutParams(layoutParams);
        // The item count comes from the holder's MQTT list, and a tap on a name asks the holder
        // for that user's details.
        chatAdapter = new FullChatAdapter(getContext()) {
            @Override
            public EMMessage getMessage(int position) {
                return ChatClient.getMessages().get(position);
            }

            @Override
            public MQTTMessage getMQTTMessage(int position) {
                return holderGetter.getHolder().getMqttMessages().get(position);
            }

            @Override
            public int getItemCount() {
                return holderGetter.getHolder().getMqttMessages().size();
            }

            @Override
            public void onClickListener(int position, String username) {
                holderGetter.getHolder().getPersonalDetail(username);
            }
        };
        fullView.chatRecyclerView.setAdapter(chatAdapter);
        // A room that is not live shows its status text in the info line in place of the stream.
        if (!isLiving) {
            setInfo(live.getStatusString());
        }
        checkNetwork();
    }

    /**
     * Called when the countdown ends. On success it starts the keep-alive loop, stores the auth
     * key, sets the timer start and resumes it.
     */
    private void startLive() {
        MeetingUtil.startMeeting(this, live.getId(), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("开始直播失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    handler.sendEmptyMessage(alive_message);
                    authKey = response.convertDataToObject(AuthKey.class);
                    fullView.recorderTimer.setStartTime(authKey.getRealStartTime(), 2L);
                    startPush();
                } else if (response.getMessage().contains("余额不足")) {
                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("您的直播账户金额不足，请及时充值！", "取消", "充值");
                    dialog.setCancelable(false);
                    dialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                            finish();
                        }

                        @Override
                        public void clickNegativeButton() {
                            JumpUtil.jumpForResult(RecorderPlayFragment.this, ChargeFragment.class.getName(), "账户充值", 18);
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void finishLive() {
        finishLive(0);
    }

    /**
     * Marks the live as ended and clears all handler messages before sending the request. On
     * success authKey is cleared, so a later stopLive just closes, and the response data goes to
     * the finish screen.
     */
    public void finishLive(int reason) {
        endFinish = true;
        handler.removeCallbacksAndMessages(null);
        MeetingUtil.finishMeeting(this, live.getId(), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtil.show("结束直播失败");
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    finishResult = response;
                    authKey = null;
                    setInfo("直播已结束");
                    settle(GsonUtil.newGson().toJson(response.getData()));
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Passes the finish data as JSON under "data" to the finish screen, then closes this one.
     */
    private void settle(String finishInfo) {
        Bundle b = new Bundle();
        b.putString("data", finishInfo);
        JumpUtil.jump(getContext(), RecorderFinishFragment.class.getName(), "直播结束", b);
        finish();
    }

    /**
     * Pauses the timer and then finishes the meeting.
     */
    public void disable(int reason) {
        stopPush();
        finishLive(reason);
    }

    /**
     * Hides a running countdown and cancels its next tick, so startLive will not fire, and pauses
     * the timer. It does not stop the player.
     */
    private void stopPush() {
        if (downTimeView.getVisibility() == View.VISIBLE) {
            downTimeView.setVisibility(View.GONE);
            handler.removeMessages(start_downtime);
        }
        fullView.recorderTimer.pause();
    }

    /**
     * Warns about the minutes left while the screen is created and not paused. The positive button
     * only closes the dialog; the negative one pauses the timer and opens the charge screen.
     */
    public void onNoEnoughMoney(int minutes) {
        if (!created || isPaused) {
            return;
        }
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("您的直播余额已不足" + minutes + "分钟，届时将强制结束直播", "继续直播", "去充值");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
                stopPush();
                JumpUtil.jump(getContext(), ChargeFragment.class.getName(), "账户充值");
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Looks up a red packet not yet fully claimed in this room. With 发红包 true the result leads to
     * sending a new one; with it false an existing packet is only shown in the counter, and an
     * empty result or a server error is silent.
     */
    private void checkHasRed(final boolean 发红包) {
        request(RequestBuilder.post().url("https://pay.paydesk.example/service/live/findSurplusRedPacket").useCookie("https://pay.paydesk.example")
                .addParameter("orgId", AppUser.getUser().getNumber())
                .addParameter("meetId", live.getId())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            // No remaining packet: sending goes straight to the wallet login
                            // chain.
                            if (response.getDatabody() == null || response.getDatabody().isJsonNull()) {
                                if (发红包) {
                                    loginMoney();
                                }
                            } else {
                                final Red red = response.convert(Red.class);
                                if (发红包) {
                                    // The negative button, labelled as confirm, cancels the old
                                    // packet before the send chain runs; the positive one does
                                    // nothing.
                                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("您有尚未领取完的红包，重新发起，原红包未领取金额将会退还到您的红包账户里。", "取消", "确认");
                                    dialog.setOperator(new TwoButtonDialog.Operator() {
                                        @Override
                                        public void clickPositiveButton() {

                                        }

                                        @Override
                                        public void clickNegativeButton() {
                                            cancelRed(red);
                                        }
                                    });
                                    dialog.show(getFragmentManager(), null);
                                } else {
                                    fullView.zhuboRedController.观众抢红包(red);
                                }
                            }
                        } else if (发红包) {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Ends the given packet on the server, then continues to loginMoney so a new one can be sent.
     */
    private void cancelRed(Red red) {
        request(RequestBuilder.post().url("https://pay.paydesk.example/service/live/updateEndRedPacket").useCookie("https://pay.paydesk.example")
                .addParameter("meetId", live.getId())
                .addParameter("meetName", live.getName())
                .addParameter("id", red.getId())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            loginMoney();
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Logs in to the wallet and saves its cookie, stores the account, then fetches the balance;
     * getBalance reads that account, so it must come after this.
     */
    private void loginMoney() {
        request(RequestBuilder.post().url("https://pay.paydesk.example/api/user/login").saveCookie("https://pay.paydesk.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            WalletUser.setAccount(response.convert(Account.class));
                            getBalance();
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends the stored account's payaccount and seckey, stores the balance, and only then opens
     * the send dialog.
     */
    private void getBalance() {
        request(RequestBuilder.post().url("https://pay.paydesk.example/user/bank/search/accountbalance").useCookie("https://pay.paydesk.example")
                        .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                        .addParameter("seckey", WalletUser.getAccount().getSeckey())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            WalletUser.setBalance(response.convert(Balance.class));
                            showSendRedDialog();
                        } else {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * The dialog gets the stored balance amount; sending asks for the pay password next.
     */
    private void showSendRedDialog() {
        SendRedDialog.newInstance(WalletUser.getBalance().getAmount(), new SendRedDialog.Callback() {
            @Override
            public void send(double amount, int count, String words) {
                inputPwd(amount, count, words);
            }
        }).show(getFragmentManager(), null);
    }

    private void inputPwd(final double amount, final int count, final String words) {
        PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
            @Override
            public void onFinishInput(String password) {
                sendRed(amount, count, words, password);
            }
        });
    }

    /**
     * Formats the amount with Utils.getMoneyString and sends the count as text. On success nothing
     * changes on screen here; only a failure shows a message.
     */
    private void sendRed(double amount, int count, String words, String payPwd) {
        request(RequestBuilder.post().url("https://pay.paydesk.example/service/live/addSplitRedPacket").useCookie("https://pay.paydesk.example")
                        .addParameter("meetId", live.getId())
                        .addParameter("meetName", live.getName())
                        .addParameter("amount", Utils.getMoneyString(amount))
                        .addParameter("count", count + "")
                        .addParameter("payPwd", payPwd)
                        .addParameter("sentence", words)
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                        hideLoading();
                        if (!response.isSuccess()) {
                            ToastUtil.show(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Updates the red-packet counter and plays the sending effect with the host's head image.
     */
    @Override
    public void 主播发红包(Red red) {
        fullView.zhuboRedController.主播发红包(red);
        fullView.zhuboReceiveRedController.主播发红包(live.getHead(), red);
    }

    @Override
    public void 观众抢红包(Red red) {
        fullView.zhuboRedController.观众抢红包(red);
    }

    /**
     * Records the reward in the rank, then plays the receive effect. A missing amount attribute
     * gives "0", and text that will not parse falls back to 0, while "12.5" gives 12.5.
     */
    @Override
    public void 主播收到观众打赏的红包(EMMessage message) {
        if (!created) {
            return;
        }
        fullView.redRankController.主播收到观众打赏的红包(message);
        double amount;
        try {
            amount = Double.parseDouble(message.getStringAttribute("amount", "0"));
        } catch (Exception e) {
            amount = 0;
            e.printStackTrace();
        }
        fullView.zhuboReceiveRedController.receiveRed(message.getStringAttribute("realName", ""),
                message.getStringAttribute("head", ""), amount);
    }

    @Override
    public void showRecommend(String liveId, LiveRecomCommodity liveRecomCommodity) {
        if (created) {
            fullView.floatRecommendGoodsController.showRecommend(liveId, liveRecomCommodity);
        }
    }

    @Override
    public void hideRecommend() {
        fullView.floatRecommendGoodsController.hideRecommend();
    }

    /**
     * Sets released before stopping, so any player event that still arrives stops playback again.
     * The room is left only if join succeeded.
     */
    public void release() {
        released = "true";
        if (joined) {
            CommonService.leaveMeeting(getContext(), live.getId());
        }
        stopPlay();
    }

    /**
     * Exceptions from stopPlay are printed and ignored, so release and onLiveEnd go on.
     */
    private void stopPlay() {
        try {
            player.stopPlay(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same effect as the message-based overload but with values already parsed; the rank
     * controller gets null and no message.
     */
    public void 主播收到观众打赏的红包(String head, String realName, double amount) {
        fullView.zhuboReceiveRedController.receiveRed(realName, head, amount);
        fullView.redRankController.主播收到观众打赏的红包(null);
    }

    /**
     * A visitor above level 5 gets no slide-in banner, and only the chat list is refreshed; level
     * 6 takes that path, level 5 shows the banner.
     */
    public void 观众加入(String head, String realName, int level) {
        if (level > 5) {
            messageReceived();
            return;
        }
        fullView.comingReceiveController.receiveComing(realName, head, level);
    }

    @Override
    public void onDisconnect() {
        connected = false;
        setInfo("你的网络已经断开，点击重试", true);
    }

    /**
     * Resumes the timer only once the live has started, then clears the info line, which for type
     * 2 shows the mobile-network notice for five seconds.
     */
    @Override
    public void onConnect(int type) {
        connected = true;
        networkType = type;
        if (created && authKey != null) {
            startPush();
        }
        setInfo("");
    }

    public void setZan(String head, String realName, String avater) {
        fullView.dianzanReceiveController.receiveZan(head, realName, avater);
    }

    /**
     * The sign area is shown only for private rooms. Counts above 999 read "999+", so 1200 shows
     * "999+" while 999 shows "999".
     */
    public void setSignEntity(SignEntity signEntity){
        fullView.getSignContent().setVisibility(live.isBooleanPrivate() ? View.VISIBLE : View.GONE);
        if (signEntity.getListkick() > 999){
            fullView.getSignText().setText("999+");
        }else{
            fullView.getSignText().setText(signEntity.getListkick() + "");
        }
    }

    /**
     * Off Wi-Fi, a dialog that cannot be dismissed asks first: continuing joins, declining closes
     * the screen. On Wi-Fi it joins at once.
     */
    private void checkNetwork() {
        if (NetworkUtils.getNetworkType(getActivity()) != NetworkUtils.NetworkType.NETWORK_WIFI) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("当前未连接wifi，继续开播将使用流量。", "继续开播", "暂不直播");
            dialog.setCancelable(false);
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                    join();
                }

                @Override
                public void clickNegativeButton() {
                    finish();
                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            join();
        }
    }

    /**
     * Plays the joined URL as an RTMP live stream; an empty URL does nothing.
     */
    private void start() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        player.startPlay(videoUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
    }
}
