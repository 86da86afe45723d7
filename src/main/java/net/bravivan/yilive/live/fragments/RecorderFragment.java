/*
 * Runs the broadcaster's side of a live session: a camera push pipeline built from a stored or
 * passed-in push configuration, a two-page pager whose second page holds the control, chat, goods
 * and red-packet overlay, and server calls that start and end the broadcast. Starting goes
 * liveBegin, then checkModel, then checkNetwork, then an eleven-second countdown on the
 * main-thread handler, then startLive, whose reply supplies the authKey that startPush,
 * restartPush and the push URL callback all read. A non-null authKey marks a running live, and
 * stopLive, onPause and onConnect branch on it. Sending a red packet is a chain of cookie-based
 * wallet requests: leftover check, optional cancel, login, balance, amount dialog, password
 * dialog, then sendRed. A holderGetter must be set through newInstance before onCreate, or the
 * fragment finishes at once.
 */
package net.bravivan.yilive.live.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.detect.TaoFaceFilter;
import com.alivc.live.filter.TaoBeautyFilter;
import com.alivc.live.pusher.AlivcBeautyLevelEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.SurfaceStatus;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.request.StringRequestListener;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.BeautyConfigDialog;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.AuthKey;
import net.bravivan.yilive.live.RecorderFinishFragment;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.callbacks.NetworkStatusChangedCallback;
import net.bravivan.yilive.live.chat.ChatClient;
import net.bravivan.yilive.live.chat.FullChatAdapter;
import net.bravivan.yilive.live.entity.BeautyConfig;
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
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.utils.NetworkUtils;
import net.bravivan.yilive.utils.SystemUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.AutoDismissImageView;
import net.bravivan.yilive.view.ControllableViewPager;
import net.bravivan.yilive.view.RecorderController;
import net.bravivan.yilive.view.RecorderTimer;
import net.bravivan.yilive.view.RedRainContainer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The implemented interfaces let other parts drive this fragment: the timer calls liveStart and
 * liveEnd, the red-packet operators deliver packet events, the recommend listener shows and hides
 * goods, and the network callback reports connect and disconnect.
 */
public class RecorderFragment extends BaseNotifyFragment implements RecorderTimer.LiveTimeControl,
        View.OnClickListener, RecorderController, ZhuboRedOperator, GuanzongRedOperator,
        OnRecommendChangedListener, NetworkStatusChangedCallback {

    /**
     * Lets the beauty dialog report the on/off switch back; the fragment copies it into the face
     * button's selected state, which is what the next dialog opens with.
     */
    public interface BeautySwitchListener {
        void onBeautySwitch(boolean isBeautyOpen);
    }

    /**
     * Lets the beauty dialog hand back edited settings; the fragment keeps them in beautyConfig so
     * the next dialog starts from the last edit.
     */
    public interface BeautyConfigListener {
        void onBeautyConfig(BeautyConfig beautyConfig);
    }

    /**
     * Holds the overlay page shown as page 1 of the pager. The constructor finds every view,
     * builds the controllers that animate arrivals, likes, red packets and goods, and gives every
     * button the same click listener, so the fragment's onClick tells them apart only by view id.
     */
    public static class FullView {

        private View rootView;

        private ImageView cameraButton;
        private ImageView faceButton;
        private ImageView lightButton;

        private TextView beginButton;

        private RecorderTimer recorderTimer;

        private TextView currentBitrate;
        private TextView currentFps;
        private TextView currentFrame;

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
        TextView goodsButton;

        private View chatView;
        private View fullChatView;

        FullView(View rootView, View.OnClickListener listener, HolderGetter<VideoFragment> holderGetter) {
            this.rootView = rootView;

            cameraButton = (ImageView) rootView.findViewById(R.id.recorder_camera);
            faceButton = (ImageView) rootView.findViewById(R.id.recorder_face);
            // Beauty starts as on; the dialog reads this selected state as the current switch
            // value.
            faceButton.setSelected(true);
            lightButton = (ImageView) rootView.findViewById(R.id.recorder_light);

            beginButton = (TextView) rootView.findViewById(R.id.recorder_begin);
            // Stays visible until liveBegin hides it, so the host must tap it to start.
            beginButton.setVisibility(View.VISIBLE);

            recorderTimer = (RecorderTimer) rootView.findViewById(R.id.recorder_timer);

            currentBitrate = (TextView) rootView.findViewById(R.id.current_bitrate);
            currentFps = (TextView) rootView.findViewById(R.id.current_fps);
            currentFrame = (TextView) rootView.findViewById(R.id.current_frame);

            signContent = (FrameLayout) rootView.findViewById(R.id.recorder_sign_content);
            signText = (TextView) rootView.findViewById(R.id.recorder_sign);

            liveTitleController = new LiveTitleController(rootView.findViewById(R.id.live_title), holderGetter, null);

            comingReceiveController = new ComingReceiveController(rootView.findViewById(R.id.receive_coming_slide));
            dianzanReceiveController = new DianzanReceiveController(rootView.findViewById(R.id.receive_zan_slide));
            redRankController = new RedRankController(rootView.findViewById(R.id.live_red_rank), holderGetter);
            zhuboRedController = new ZhuboRedController(rootView.findViewById(R.id.live_red_count), holderGetter);
            zhuboReceiveRedController = new ZhuboReceiveRedController(rootView.findViewById(R.id.receive_red_slide),
                    (SVGAImageView) rootView.findViewById(R.id.recorder_red_svg),
                    (AutoDismissImageView) rootView.findViewById(R.id.recorder_red_gif),
                    (RedRainContainer) rootView.findViewById(R.id.recorder_red_rain), null);
            floatRecommendGoodsController = new FloatNewRecommendGoodsController(rootView.findViewById(R.id.live_commodities), true, holderGetter);

            chatRecyclerView = (RecyclerView) rootView.findViewById(R.id.recorder_chat_list);
            chatRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            // Initial chat list height is a third of the screen height, for example 1920 px gives
            // 640 px; showInfo later replaces both width and height based on the live's screen
            // value.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatRecyclerView
                    .getLayoutParams();
            params.height = ScreenUtil.getScreenHeight(rootView.getContext()) / 3;
            chatRecyclerView.setLayoutParams(params);

            shareButton = rootView.findViewById(R.id.recorder_action_share);
            goodsButton = (TextView) rootView.findViewById(R.id.recorder_action_goods);

            cameraButton.setOnClickListener(listener);
            faceButton.setOnClickListener(listener);
            lightButton.setOnClickListener(listener);

            beginButton.setOnClickListener(listener);

            signContent.setOnClickListener(listener);

            chatView = rootView.findViewById(R.id.recorder_action_chat);
            fullChatView = rootView.findViewById(R.id.recorder_action_chat_full);
            chatView.setOnClickListener(listener);
            fullChatView.setOnClickListener(listener);

            shareButton.setOnClickListener(listener);
            rootView.findViewById(R.id.recorder_action_small).setOnClickListener(listener);
            goodsButton.setOnClickListener(listener);
            rootView.findViewById(R.id.recorder_action_red).setOnClickListener(listener);

            // Flash cannot be used until switchCamera picks the back camera, which is the only
            // place this is made clickable again.
            lightButton.setClickable(false);
        }

        public FrameLayout getSignContent() {
            return signContent;
        }

        public TextView getSignText() {
            return signText;
        }
    }

    /**
     * Message codes for the fragment's handler; they only need to differ from each other inside
     * its switch.
     */
    private static final int alive_message = 71;
    private static final int start_downtime = 72;
    private static final int show_bitrate = 73;
    private static final int show_fps = 80;
    private static final int show_frame = 81;
    private static final int push_resume = 82;

    private TextView infoTextView;
    private TextView retryButton;
    private View fullButton;
    private View downTimeView;
    private TextView downTimeTextView;
    private View downTimeLabelView;
    private SurfaceView surfaceView;

    private Live live;
    private AuthKey authKey;
    private BeautyConfig beautyConfig;

    private ControllableViewPager fullViewPager;
    private FullView fullView;

    private HolderGetter<VideoFragment> holderGetter;

    private FullChatAdapter chatAdapter;

    private AlivcLivePushConfig mAlivcLivePushConfig;

    private AlivcLivePusher recorder;

    private Context mContext;

    /**
     * Becomes true at the end of initViews; public entry points return early while it is false, so
     * calls that arrive before the views and recorder exist are dropped.
     */
    private boolean created = false;
    /**
     * Set in onPause and cleared in onResume; while set, the low-balance dialog is not shown and
     * onLiveEnd stops after pausing the push.
     */
    private boolean isPaused = false;
    /**
     * Set only when onConnect restarts the push; liveBegin then skips the model and network checks
     * entirely.
     */
    private boolean isRestart;
    /**
     * Set by finishLive so that onLiveEnd does not finish the same live a second time.
     */
    private boolean endFinish = false; //是否已经结束直播

    /**
     * -1 means the phone model has not been checked; checkModel stores the matched server value,
     * or -2 when the list failed to load or had no match. liveBegin calls checkModel only while
     * the value is still -1.
     */
    private int acType = -1;
    /**
     * Preview size in pixels from surfaceChanged; tap-to-focus divides by these and is skipped
     * while either is 0.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Compared against the front camera id of the push SDK; switchCamera flips it between front
     * and back ids before telling the recorder.
     */
    private int mCameraId = 1;
    /**
     * Tracks the surface lifecycle so preview is started only on the first surfaceCreated.
     */
    private SurfaceStatus mSurfaceStatus = SurfaceStatus.UNINITED;
    ScheduledExecutorService mExecutorService = new ScheduledThreadPoolExecutor(1);
    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Created and destroyed by the pusher through the custom filter and detect callbacks below;
     * they are null outside that window, which is why every use checks for null.
     */
    TaoBeautyFilter taoBeautyFilter;
    TaoFaceFilter taoFaceFilter;

    /**
     * The Live is stored as JSON under "data" and read back by showInfo. A config equal to the
     * empty string is left out, so initRecorder falls back to the shared-preference copy. The
     * holderGetter is set on the instance rather than in the bundle, so a fragment recreated by
     * the system has none and onCreate finishes it.
     */
    public static RecorderFragment newInstance(Live live, String config, HolderGetter<VideoFragment> holderGetter) {
        Bundle b = new Bundle();
        Gson gson = GsonUtil.newGson();
        String data = gson.toJson(live);
        b.putString("data", data);
        if (!"".equals(config)) {
            b.putString("livePushConfig", config);
        }
        RecorderFragment fragment = new RecorderFragment();
        fragment.setHolderGetter(holderGetter);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (holderGetter == null) {
            finish();
            return;
        }
        setContentView(R.layout.fragment_video_recorder);
        mContext = getContext();
        findViews();
        initViews();
        holderGetter.getHolder().setupTab();
    }

    @Override
    protected void findViews() {

        surfaceView = (SurfaceView) findView(R.id.recorder_video_view);

        infoTextView = (TextView) findView(R.id.recorder_info);
        retryButton = (TextView) findView(R.id.recorder_retry);
        downTimeView = findView(R.id.recorder_downtime_layout);
        downTimeTextView = (TextView) findView(R.id.recorder_downtime);
        downTimeLabelView = findView(R.id.recorder_downtime_label);

        fullButton = findView(R.id.recorder_full);

        // Inflated without a parent so the pager adapter can add it as page 1; the fragment is
        // passed as the click listener for every overlay button.
        fullView = new FullView(LayoutInflater.from(mContext).inflate(R.layout.fragment_video_recorder_full, null), this, holderGetter);
        fullView.recorderTimer.setLiveControl(this);
        fullViewPager = (ControllableViewPager) findView(R.id.recorder_pager);
        fullViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    fullViewPager.setCanScroll(false);
                    holderGetter.getHolder().hideDianzan();
                } else {
                    fullViewPager.setCanScroll(true);
                    holderGetter.getHolder().showDianzan();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Always two pages; instantiateItem adds a fresh blank View for page 0 and the single
        // shared overlay root for page 1. destroyItem leaves the views where they are.
        fullViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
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

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }
        });

        // Opens on the overlay page so the controls are visible first.
        fullViewPager.setCurrentItem(1);

        registerViews();
    }

    @Override
    protected void initViews() {
        // Replaces the layout manager set in the FullView constructor with one built from the
        // fragment's context.
        fullView.chatRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        //防止点击穿透
        getBaseView().setClickable(true);

        initRecorder();
        created = true;

        showInfo();
        checkHasRed(false);

        setFullScreen();
        mDetector = new GestureDetector(mContext, mGestureDetector);
        mScaleDetector = new ScaleGestureDetector(mContext, mScaleGestureListener);
        surfaceView.setOnTouchListener(mOnTouchListener);
    }

    @Override
    protected void registerViews() {
        fullButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        findView(R.id.recorder_close).setOnClickListener(this);
        surfaceView.getHolder().addCallback(surfaceCallback);
    }



    /**
     * The config JSON comes from the "livePushConfig" argument when present, otherwise from shared
     * preferences with "" as default. Gson returns null for null or empty JSON, and checkRecorder
     * then fills in a default config. The pusher is initialised with that config, then given
     * face-detect and beauty hooks that forward to the Tao filters, and finally the listeners are
     * registered.
     */
    private void initRecorder() {
        Gson gson = GsonUtil.newGson();
        Bundle arguments = getArguments();
        String config;
        if (arguments != null && arguments.containsKey("livePushConfig")) {
            config = arguments.getString("livePushConfig");
        } else {
            config = SharedPreferenceUtil.getStringContent(getContext(), "livePushConfig", "");
        }
        mAlivcLivePushConfig = gson.fromJson(config, AlivcLivePushConfig.class);
        checkRecorder();
        recorder = new AlivcLivePusher();
        //初始化推流SDK
        recorder.init(mContext, mAlivcLivePushConfig);
        //初始化Custom Detect
        recorder.setCustomDetect(new AlivcLivePushCustomDetect() {
            @Override
            public void customDetectCreate() {
                taoFaceFilter = new TaoFaceFilter(mContext);
                taoFaceFilter.customDetectCreate();
            }

            // Returns 0 while the face filter has not been created by customDetectCreate.
            @Override
            public long customDetectProcess(long dataIn, int width, int height, int textureID, int textureOut, long extra) {
                if (taoFaceFilter != null) {
                    return taoFaceFilter.customDetectProcess(dataIn, width, height, textureID, textureOut, extra);
                } else {
                    return 0;
                }
            }

            @Override
            public void customDetectDestroy() {
                if (taoFaceFilter != null) {
                    taoFaceFilter.customDetectDestroy();
                }
            }
        });
        //初始化Filter
        recorder.setCustomFilter(new AlivcLivePushCustomFilter() {
            @Override
            public void customFilterCreate() {
                taoBeautyFilter = new TaoBeautyFilter();
                taoBeautyFilter.customFilterCreate();
            }

            @Override
            public void customFilterUpdateParam(float fWhite, float fBuffing, float fRuddy, float fbigeye, float fthinface, float fShortenFace, float fLips) {
                if (taoBeautyFilter != null) {
                    taoBeautyFilter.customFilterUpdateParam(fWhite, fBuffing, fRuddy, fbigeye, fthinface, fShortenFace, fLips);
                }
            }

            @Override
            public void customFilterSwitch(boolean open) {
                if (taoBeautyFilter != null) {
                    taoBeautyFilter.customFilterSwitch(open);
                }
            }

            // Without a beauty filter the input texture is returned unchanged, so frames still go
            // out unprocessed.
            @Override
            public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
                if (taoBeautyFilter != null) {
                    return taoBeautyFilter.customFilterProcess(inputTexture, textureWidth, textureHeight, extra);
                } else {
                    return inputTexture;
                }
            }

            @Override
            public void customFilterDestroy() {
                if (taoBeautyFilter != null) {
                    taoBeautyFilter.customFilterDestroy();
                }
                // Cleared after destroy so any later process call passes frames through instead of
                // using a destroyed filter.
                taoBeautyFilter = null;
            }
        });

        // Must run after recorder is assigned, because registerRecorder sets the three listeners
        // on it.
        RecorderListener listener = new RecorderListener();
        listener.registerRecorder();
    }

    /**
     * Default push settings are built only when no config was loaded. beautyConfig is reset to the
     * same fixed numbers every time, whatever the loaded config holds, so the beauty dialog always
     * starts from these values.
     */
    private void checkRecorder() {
        if (mAlivcLivePushConfig == null) {
            mAlivcLivePushConfig = new AlivcLivePushConfig();
            mAlivcLivePushConfig.setTargetVideoBitrate(1200);
            mAlivcLivePushConfig.setEnableAutoResolution(true);
            mAlivcLivePushConfig.setPreviewMirror(true);
            mAlivcLivePushConfig.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
            mAlivcLivePushConfig.setBeautyLevel(AlivcBeautyLevelEnum.BEAUTY_Professional);
            mAlivcLivePushConfig.setBeautyWhite(70);
            mAlivcLivePushConfig.setBeautyBuffing(40);
            mAlivcLivePushConfig.setBeautyRuddy(40);
            mAlivcLivePushConfig.setBeautyBigEye(30);
            mAlivcLivePushConfig.setBeautyThinFace(40);
            mAlivcLivePushConfig.setBeautyShortenFace(50);
            mAlivcLivePushConfig.setBeautyCheekPink(15);
        }
        beautyConfig = new BeautyConfig();
        beautyConfig.setCheekPink(15);
        beautyConfig.setWhite(70);
        beautyConfig.setSkin(40);
        beautyConfig.setRuddy(40);
        beautyConfig.setSlimFace(40);
        beautyConfig.setShortenFace(50);
        beautyConfig.setBigEye(30);

    }


    /**
     * Needs a non-null authKey; it is reached from startLive's success, the retry button,
     * startPushOrTimer once a key exists, and network recovery. The timer is resumed together with
     * the push.
     */
    public void startPush() {
        recorder.startPushAysnc(authKey.getPushUrl());
        fullView.recorderTimer.resume();
    }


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
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Every click runs on the main thread, one at a time and in click order. Only
        // IllegalArgumentException and IllegalStateException are swallowed; any other exception
        // ends that task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (id) {
                        case R.id.recorder_camera:
                            // 切换摄像头
                            switchCamera();
                            break;
                        case R.id.recorder_face:
                            // The dialog gets the face button's selected state as the current
                            // switch and the last beautyConfig, and reports changes through the
                            // two listeners below.
                            if (fullView.faceButton != null) {
                                BeautyConfigDialog dialog = BeautyConfigDialog.newInstance(fullView.faceButton.isSelected(), beautyConfig);
                                dialog.setAlivcLive(recorder);
                                dialog.setBeautySwitchListener(mBeautySwitchListener);
                                dialog.setBeautyConfigListener(mBeautyConfigListener);
                                dialog.show(getFragmentManager(), "beautyDialog");
                            }
                            break;
                        case R.id.recorder_light:
                            // 闪光灯
                            toggleFlashLight();
                            break;
                        case R.id.recorder_retry:
                            // connected is cleared by onDisconnect and set by onConnect; while it
                            // is false the retry only shows a toast.
                            if (connected) {
                                setInfo("");
                                startPush();
                            } else {
                                showAsyncToast("网络已断开，请检查网络！");
                            }
                            break;
                        case R.id.recorder_close:
                            // 停止直播
                            stopLive();
                            break;
                        case R.id.recorder_full:
                            //全屏
                            setFullScreen();
                            break;
                        case R.id.recorder_begin:
                            // 开始直播
                            liveBegin();
                            break;
                        case R.id.recorder_action_small:
                            //全屏
                            setFullScreen();
                            break;
                        case R.id.recorder_action_chat:
                        // Both chat buttons do the same thing; showInfo shows only one of them
                        // depending on the live's screen value.
                        case R.id.recorder_action_chat_full:
                            holderGetter.getHolder().inputMessage();
                            break;
                        case R.id.recorder_action_share:
                            //分享
                            ShareDialog.shareLive(getFragmentManager(), live.getRealName(), live.getCircleId(), live.getId(), live.getName());
                            break;
                        case R.id.recorder_action_goods:
                            //商品
                            holderGetter.getHolder().showGoods();
                            break;
                        case R.id.recorder_action_red:
                            //发红包
                            checkHasRed(true);
                            break;
                        case R.id.recorder_sign_content:
                            ManageClientFragment.open(getContext(), live.getId());
                            break;
                        default:
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置提示信息
     */
    private void setInfo(String info) {
        setInfo(info, false);
    }

    /**
     * Does nothing before created. When asked to clear the text while networkType is 2, the
     * mobile-network notice is shown instead and a reset is scheduled 5000 ms later: it sets
     * networkType to 0 and clears again, which then really blanks the text. Example: onConnect(2)
     * shows the notice, and five seconds later the info line is empty.
     */
    private void setInfo(String info, final boolean retry) {
        if (!created) return;
        if (TextUtils.isEmpty(info) && networkType == 2) {
            // The reset is posted to the main looper, whichever thread calls this.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkType = 0;
                    setInfo("");
                }
            }, 5000);
            info = "当前使用移动网络";
        }
        final String finalInfo = info;
        // Both updates are posted through the views, so setInfo can be called from the push SDK's
        // callbacks; retry false hides the retry button.
        infoTextView.post(new Runnable() {
            @Override
            public void run() {
                infoTextView.setText(finalInfo);
            }
        });
        retryButton.post(new Runnable() {
            @Override
            public void run() {
                retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 沉浸显示，全屏显示
     */
    private void setFullScreen() {
        getBaseView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (live.getScreen() == 0 || mAlivcLivePushConfig.getPreviewOrientation() == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.getOrientation()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示直播信息
     */
    private void showInfo() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("data")) {
            Gson gson = GsonUtil.newGson();
            String data = arguments.getString("data");
            live = gson.fromJson(data, Live.class);
            fullView.liveTitleController.showInfo(live);
            fullView.redRankController.setLiveId(live, live.getMeetUserNumber());
            fullView.goodsButton.setVisibility(live.getEstate() == 1 ? View.GONE : View.VISIBLE);
            fullView.goodsButton.setText("" + live.getCommoditiescount());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fullView.chatRecyclerView
                    .getLayoutParams();
            // Screen value 0 gets the full chat button, a 280 dp wide list and a height of a third
            // of the screen width, for example 1080 px gives 360 px; any other value gets the
            // plain chat button, 250 dp and a third of the screen height.
            if (live.getScreen() == 0) {
                fullView.fullChatView.setVisibility(View.VISIBLE);
                fullView.chatView.setVisibility(View.GONE);
                params.width = ScreenUtil.dip2px(getActivity(), 280);
                params.height = ScreenUtil.getScreenWidth(getActivity()) / 3;
            } else {
                fullView.fullChatView.setVisibility(View.GONE);
                fullView.chatView.setVisibility(View.VISIBLE);
                params.width = ScreenUtil.dip2px(getActivity(), 250);
                params.height = ScreenUtil.getScreenHeight(getActivity()) / 3;
            }
            fullView.chatRecyclerView.setLayoutParams(params);

            // The item count comes from the holder's MQTT message list, and getMQTTMessage reads
            // the same list by position, so the chat view always mirrors that holder-owned list.
            chatAdapter = new FullChatAdapter(getActivity()) {
                @Override
                public EMMessage getMessage(int location) {
                    return ChatClient.getMessages().get(location);
                }

                @Override
                public MQTTMessage getMQTTMessage(int location) {
                    return holderGetter.getHolder().getMqttMessages().get(location);
                }

                @Override
                public int getItemCount() {
                    return holderGetter.getHolder().getMqttMessages().size();
                }

                @Override
                public void onClickListener(int location, String username) {
                    holderGetter.getHolder().getPersonalDetail(username);
                }
            };
            fullView.chatRecyclerView.setAdapter(chatAdapter);
        }
    }

    /**
     * 显示在线人数
     */
    public void setMemberCount(long onlines) {
        if (!created) return;
        fullView.liveTitleController.setMemberCount(onlines);
    }

    /**
     * Refreshes the whole list and scrolls to the newest item; with an empty list no scroll
     * happens.
     */
    public void messageReceived() {
        if (!created) return;
        chatAdapter.notifyDataSetChanged();
        int count = chatAdapter.getItemCount();
        if (count > 0) {
            fullView.chatRecyclerView.scrollToPosition(count - 1);
        }
    }

    /**
     * With more than 5 members an arrival only refreshes the chat list; with 5 or fewer it gets a
     * slide-in banner. Example: memberCount 3 shows the banner, 6 refreshes the list.
     */
    public void 观众加入(String userId, String realname, int memberCount) {
        if (memberCount > 5) {
            messageReceived();
        } else {
            fullView.comingReceiveController.receiveComing(realname, userId, memberCount);
        }
    }

    public void setHolderGetter(HolderGetter<VideoFragment> holderGetter) {
        this.holderGetter = holderGetter;
    }

    /**
     * Preview starts only on the first creation, moving UNINITED to CREATED; a surface created
     * again after surfaceDestroyed is only marked RECREATED here and no preview call is made.
     * Preview exceptions are logged and swallowed.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setKeepScreenOn(true);
            if (mSurfaceStatus == SurfaceStatus.UNINITED) {
                mSurfaceStatus = SurfaceStatus.CREATED;
                if (recorder != null) {
                    try {
                        recorder.startPreview(surfaceView);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } else if (mSurfaceStatus == SurfaceStatus.DESTROYED) {
                mSurfaceStatus = SurfaceStatus.RECREATED;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Keeps the latest size for tap-to-focus ratios.
            mSurfaceStatus = SurfaceStatus.CHANGED;
            mPreviewWidth = width;
            mPreviewHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceStatus = SurfaceStatus.DESTROYED;
        }
    };

    /**
     * Preview and pushed video are mirrored only while the front camera is in use.
     */
    private void setMirror() {
        recorder.setPreviewMirror(mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId());
        recorder.setPushMirror(mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId());
    }

    @Override
    public void switchCamera() {
        mCameraId = mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId() ?
                AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId() : AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
        recorder.switchCamera();
        setMirror();
        fullView.lightButton.setClickable(mCameraId != AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId());
        if (mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()) {
            recorder.setFlash(false);
            fullView.lightButton.setSelected(false);
        } else {
            fullView.lightButton.setSelected(isLightOn());
        }
    }

    @Override
    public void toggleFlashLight() {
        recorder.setFlash(!isLightOn());
        fullView.lightButton.setSelected(!isLightOn());
    }

    @Override
    public boolean isLightOn() {
        return fullView.lightButton.isSelected();
    }

    /**
     * Before the live has an authKey the fragment just closes; once live, a confirmation dialog is
     * shown and only its positive button calls finishLive.
     */
    public void stopLive() {
        if (!created)
            return;
        if (authKey == null) {
            finish();
        } else {
            stopLiveDialog();
        }
    }

    private void stopLiveDialog(){
        if (getActivity() == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                TwoButtonDialog dialog = TwoButtonDialog.newInstance("结束后不能再开始直播，是否确认结束直播？", "确认", "取消");
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {
                        finishLive();
                    }

                    @Override
                    public void clickNegativeButton() {

                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });
    }

    /**
     * The push is always paused; while the fragment is paused nothing more happens, and otherwise
     * the live is finished once, guarded by endFinish.
     */
    public void onLiveEnd() {
        if (!created)
            return;
        stopPush();
        if (isPaused) return;
        if (!endFinish) {
            finishLive();
        }
    }

    /**
     * On a successful reply the alive heartbeat starts, authKey is stored, the timer takes the
     * server's start time and duration, and the push begins. A failure message containing the
     * insufficient-balance text opens a non-cancelable dialog whose positive button closes the
     * activity and whose negative button opens recharge with request code 18; any other failure is
     * shown as a toast.
     */
    private void startLive() {
        MeetingUtil.startMeeting(this, live.getId(), new RequestListener() {
            @Override
            public void onStart() {
                showAsyncLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideAsyncLoading();
                showAsyncToast("开始直播失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideAsyncLoading();
                if (response.isSuccess()) {
                    handler.sendEmptyMessage(alive_message);
                    authKey = response.convertDataToObject(AuthKey.class);
                    fullView.recorderTimer.setStartTime(authKey.getRealStartTime(), authKey.getDuration());
                    startPush();
                } else if (response.getMessage().contains("余额不足")) {
                    if (getActivity() == null) return;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TwoButtonDialog dialog = TwoButtonDialog.newInstance("您的现金账户金额不足，请及时充值！", "取消", "充值");
                            dialog.setCancelable(false);
                            dialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {
                                    getActivity().finish();
                                }

                                @Override
                                public void clickNegativeButton() {
                                    JumpUtil.jumpForResult(RecorderFragment.this, ChargeFragment.class.getName(), "账户充值", 18);
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        }
                    });
                } else {
                    showAsyncToast(response.getMessage());
                }
            }
        });
    }

    private void finishLive() {
        finishLive(0);
    }

    /**
     * endFinish is set and all handler messages are removed first, which stops the heartbeat and
     * any countdown; the recorder is destroyed before the server call, so a failed request leaves
     * the push already gone and only shows a toast. On success authKey is cleared and the server
     * data goes to settle as JSON.
     */
    public void finishLive(final int reason) {
        endFinish = true;
        handler.removeCallbacksAndMessages(null);
        recorder.destroy();
        MeetingUtil.finishMeeting(this, live.getId(), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                showAsyncToast("结束直播失败");
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    authKey = null;
                    setInfo("直播已结束");
                    Gson gson = GsonUtil.newGson();
                    String data = gson.toJson(response.getData());
                    settle(data);
                } else {
                    showAsyncToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Opens the end-of-live summary with the server data and closes the current activity.
     */
    private void settle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        JumpUtil.jump(getActivity(), RecorderFinishFragment.class.getName(), "直播已结束", bundle);
        getActivity().finish();
    }


    /**
     * Pauses the push before finishing, the same order liveEnd uses.
     */
    public void disable(int reason) {
        stopPush();
        finishLive(reason);
    }

    /**
     * A visible countdown is hidden and its pending tick removed, so startLive cannot fire after a
     * stop. Timer and pusher are paused; an IllegalStateException from the pusher is logged and
     * ignored.
     */
    private void stopPush(){
        if (downTimeView.getVisibility() == View.VISIBLE) {
            downTimeView.setVisibility(View.GONE);
            handler.removeMessages(start_downtime);
        }
        fullView.recorderTimer.pause();
        try {
            if (recorder != null) {
                recorder.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * left is shown as minutes in the message. The positive button keeps the live going; the
     * negative one pauses the push and opens recharge. Nothing is shown before created or while
     * paused.
     */
    public void onNoEnoughMoney(int left) {
        if (!created) {
            return;
        }
        if (isPaused) {
            return; //如果已经暂停了就不弹窗
        }
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("您的直播余额已不足" + left + "分钟，届时将强制结束直播", "继续直播", "去充值");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
                //去充值
                stopPush();
                JumpUtil.jump(getActivity(), ChargeFragment.class.getName(), "账户充值");
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The three async helpers post to the main looper so request callbacks can use them, and do
     * nothing once the fragment is detached.
     */
    private void showAsyncLoading() {
        if (getActivity() == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
    }

    private void hideAsyncLoading() {
        if (getActivity() == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    private void showAsyncToast(final String msg) {
        if (getActivity() == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * The server returns a JSON array of objects with phoneModel and acType; the first entry
     * matching this device sets acType. Value 1 shows a toast and closes the activity; any other
     * match, no match (stored as -2) or a failed request all go on to checkNetwork. Example: entry
     * phoneModel "X" with acType 0 on device "X" goes straight to checkNetwork. A parse exception
     * is only logged and checkNetwork is not reached.
     */
    private void checkModel() {
        request(RequestBuilder.get().url("http://up.liveapp.example/phoneModel.json"), new StringRequestListener() {
            @Override
            public void onStart() {
                showAsyncLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideAsyncLoading();
                acType = -2;
                checkNetwork();
            }

            @Override
            public void onSuccess(String content) {
                hideAsyncLoading();
                try {
                    String systemModel = SystemUtil.getSystemModel();
                    JSONArray jsonArray = new JSONArray(content);
                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (systemModel.equals(jsonObject.getString("phoneModel"))) {
                            acType = jsonObject.getInt("acType");
                            if (acType == 1) {
                                showAsyncToast("暂不支持当前手机直播");
                                getActivity().finish();
                                return;
                            }
                            break;
                        }
                    }
                    if (acType == 0) {
                        checkNetwork();
                        return;
                    }
                    if (acType == -1) {
                        acType = -2;
                    }
                    checkNetwork();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for this host's unfinished red packet. With post false (at setup) a found
     * packet is handed to the count controller and an empty body does nothing. With post true (the
     * button) an empty body starts the wallet login chain, while a found packet opens a dialog
     * whose negative button cancels it and then continues the chain. Errors are toasted only when
     * post is true.
     */
    private void checkHasRed(final boolean post) {
        request(RequestBuilder.post()
                .url("https://pay.liveapp.example/service/live/findSurplusRedPacket")
                .useCookie("https://pay.liveapp.example")
                .addParameter("orgId", AppUser.getUser().getNumber())
                .addParameter("meetId", live.getId()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showAsyncLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideAsyncLoading();
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                hideAsyncLoading();
                if (response.isSuccess()) {
                    if (response.getDatabody() == null || response.getDatabody().isJsonNull()) {
                        if (post) {
                            loginMoney();
                        }
                    } else {
                        final Red red = response.convert(Red.class);
                        if (post) {
                            if (getActivity() == null) return;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TwoButtonDialog dialog = TwoButtonDialog.newInstance("您有尚未领取完的红包，重新发起，原红包未领取金额将会退还到您的现金账户里。", "取消", "确认");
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
                                }
                            });
                        } else {
                            fullView.zhuboRedController.观众抢红包(red);
                        }
                    }

                } else {
                    if (post) {
                        showAsyncToast(response.getMsg());
                    }

                }
            }
        });
    }

    /**
     * Ends the old packet on the server; only on success does the chain continue to loginMoney.
     */
    private void cancelRed(final Red red) {
        request(RequestBuilder.post()
                .url("https://pay.liveapp.example/service/live/updateEndRedPacket")
                .useCookie("https://pay.liveapp.example")
                .addParameter("meetId", live.getId())
                .addParameter("meetName", live.getName())
                .addParameter("id", red.getId()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showAsyncLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideAsyncLoading();
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                hideAsyncLoading();
                if (response.isSuccess()) {
                    loginMoney();
                } else {
                    showAsyncToast(response.getMsg());
                }
            }
        });
    }

    /**
     * saveCookie keeps the login session that the later useCookie requests send. On success the
     * Account is stored in WalletUser and getBalance follows.
     */
    private void loginMoney() {
        request(RequestBuilder.post()
                .url("https://pay.liveapp.example/api/user/login")
                .saveCookie("https://pay.liveapp.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showAsyncLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideAsyncLoading();
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                hideAsyncLoading();
                if (response.isSuccess()) {
                    WalletUser.setAccount(response.convert(Account.class));
                    getBalance();
                } else {
                    showAsyncToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Depends on loginMoney having stored the account, whose payaccount and seckey are sent here;
     * on success the Balance is stored and the amount dialog opens.
     */
    private void getBalance() {
        request(RequestBuilder.post()
                .url("https://pay.liveapp.example/user/bank/search/accountbalance")
                .useCookie("https://pay.liveapp.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showAsyncLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideAsyncLoading();
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                hideAsyncLoading();
                if (response.isSuccess()) {
                    WalletUser.setBalance(response.convert(Balance.class));
                    showSendRedDialog();
                } else {
                    showAsyncToast(response.getMsg());
                }
            }
        });
    }

    /**
     * The dialog is given the stored balance amount and passes amount, count and words on to the
     * password step.
     */
    private void showSendRedDialog(){
        if (getActivity() == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SendRedDialog dialog = SendRedDialog.newInstance(WalletUser.getBalance().getAmount(), new SendRedDialog.Callback() {
                    @Override
                    public void send(double amount, int count, String words) {
                        inputPwd(amount, count, words);
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });
    }

    /**
     * The password entered goes straight into sendRed together with the values from the amount
     * dialog.
     */
    private void inputPwd(final double amount, final int count, final String words){
        if (getActivity() == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
                    @Override
                    public void onFinishInput(String password) {
                        sendRed(amount, count, words, password);
                    }
                });
            }
        });
    }

    /**
     * The amount is sent as formatted by Utils.getMoneyString and the count as a decimal string;
     * success is silent here and only a failure message is toasted.
     */
    private void sendRed(double amount, int count, String words, String password) {
        request(RequestBuilder.post()
                .url("https://pay.liveapp.example/service/live/addSplitRedPacket")
                .useCookie("https://pay.liveapp.example")
                .addParameter("meetId", live.getId())
                .addParameter("meetName", live.getName())
                .addParameter("amount", Utils.getMoneyString(amount))
                .addParameter("count", count + "")
                .addParameter("payPwd", password)
                .addParameter("sentence", words), new QDZRequestListener() {
            @Override
            public void onStart() {
                showAsyncLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideAsyncLoading();
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                hideAsyncLoading();
                if (!response.isSuccess()) {
                    showAsyncToast(response.getMsg());
                }
            }
        });
    }

    @Override
    public void 主播发红包(Red red) {
        // Updates the packet count view and plays the receive animation with the live's head
        // image.
        fullView.zhuboRedController.主播发红包(red);
        fullView.zhuboReceiveRedController.主播发红包(live.getHead(), red);
    }

    @Override
    public void 观众抢红包(Red red) {
        fullView.zhuboRedController.观众抢红包(red);
    }

    /**
     * The amount attribute defaults to "0"; text that does not parse becomes 0, so "12.5" gives
     * 12.5 and "abc" gives 0. The rank controller gets the whole message.
     */
    @Override
    public void 主播收到观众打赏的红包(final EMMessage message) {
        if (!created) return;
        fullView.redRankController.主播收到观众打赏的红包(message);
        double amount;
        try {
            amount = Double.parseDouble(message.getStringAttribute("amount", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            amount = 0;
        }
        fullView.zhuboReceiveRedController.receiveRed(
                message.getStringAttribute("realName", ""),
                message.getStringAttribute("head", ""),
                amount);
    }

    /**
     * Same display for callers without a chat message; the rank controller receives null.
     */
    public void 主播收到观众打赏的红包(String head, String realName, double amount) {
        fullView.zhuboReceiveRedController.receiveRed(realName, head, amount);
        fullView.redRankController.主播收到观众打赏的红包(null);
    }

    @Override
    public void showRecommend(String liveId, LiveRecomCommodity goods) {
        if (!created) return;
        fullView.floatRecommendGoodsController.showRecommend(liveId, goods);
    }

    @Override
    public void hideRecommend() {
        fullView.floatRecommendGoodsController.hideRecommend();
    }

    /**
     * Clears connected so the retry button only toasts, and shows the retry prompt.
     */
    @Override
    public void onDisconnect() {
        connected = false;
        setInfo("你的网络已经断开，点击重试", true);
    }

    private boolean connected = true;
    private int networkType = 0;

    /**
     * The push is restarted only when created, the recorder exists and a live has started;
     * isRestart is set first so a later liveBegin skips its checks. Restart exceptions are logged.
     * setInfo("") then clears the line, or shows the mobile-network notice when type is 2.
     */
    @Override
    public void onConnect(int type) {
        connected = true;
        networkType = type;
        if (created && recorder != null && authKey != null) {
            try {
                isRestart = true;
                recorder.restartPush();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        setInfo("");
    }

    public void setZan(String userId, String realname, String avatar) {
        fullView.dianzanReceiveController.receiveZan(userId, realname, avatar);
    }

    /**
     * The sign area is shown only for private lives; counts above 999 show "999+", so 1000 gives
     * "999+" and 999 gives "999".
     */
    public void setSignEntity(SignEntity signEntity){
        fullView.getSignContent().setVisibility(live.isBooleanPrivate() ? View.VISIBLE : View.GONE);
        if (signEntity.getListkick() > 999) {
            fullView.getSignText().setText("999+");
        } else {
            fullView.getSignText().setText("" + signEntity.getListkick());
        }
    }

    /**
     * Called by the timer; the value is inserted into the notice text before its hours unit.
     */
    @Override
    public void liveStart(final long day) {
        if (getActivity() == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                OneButtonDialog dialog = OneButtonDialog.newInstance("温馨提示\n\n亲爱的用户您好，您的免费直播时长为" + day + "小时，请合理安排您的直播时间。", "确定");
                dialog.show(getFragmentManager(), null);
            }
        });
    }

    /**
     * Timer-driven end: pauses and finishes without any confirmation dialog.
     */
    @Override
    public void liveEnd() {
        stopPush();
        finishLive();
    }

    /**
     * Does nothing but hide the begin button once the push was restarted by onConnect. Otherwise
     * the model list is fetched only while acType is -1; later taps go straight to the network
     * check.
     */
    private void liveBegin() {
        if (!isRestart) {
            if (acType == -1) {
                checkModel();
            } else {
                checkNetwork();
            }
        }
        if (fullView.beginButton != null) {
            fullView.beginButton.setVisibility(View.GONE);
        }
    }

    /**
     * On a non-WiFi connection a non-cancelable dialog asks first: continue proceeds and refusing
     * closes the activity.
     */
    private void checkNetwork() {
        if (getActivity() == null) {
            return;
        }
        if (NetworkUtils.getNetworkType(getActivity()) != NetworkUtils.NetworkType.NETWORK_WIFI) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("当前未连接wifi，继续开播将使用流量。", "继续开播", "暂不直播");
            dialog.setCancelable(false);
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                    startPushOrTimer();
                }

                @Override
                public void clickNegativeButton() {
                    getActivity().finish();
                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            startPushOrTimer();
        }
    }

    /**
     * Without an authKey a countdown starts, unless one is already pending, so repeated taps do
     * not stack ticks; with a key the push starts at once. downTime is 11 because each tick shows
     * downTime - 1.
     */
    private void startPushOrTimer() {
        if (authKey == null) {
            if (handler.hasMessages(start_downtime)) {
                return;
            }
            downTime = 11;
            downTimeView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(start_downtime);
        } else {
            startPush();
        }
    }

    /**
     * The initial 10 is always replaced by startPushOrTimer before the countdown runs.
     */
    private int downTime = 10;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case alive_message:
                    //直播开始才设置直播状态
                    holderGetter.getHolder().onLiveAlive();
                    // The heartbeat repeats every 60000 ms until finishLive or onDestroy removes
                    // all messages.
                    handler.sendEmptyMessageDelayed(alive_message, 60000);
                    break;
                case start_downtime:
                    // Countdown trace from 11: ticks at 11 to 2 show "10s" to "1s", the tick at 1
                    // shows the start text and hides the label, and the tick at 0 hides the view
                    // and calls startLive, about eleven seconds after the first tick.
                    if (downTime == 0) {
                        downTimeView.setVisibility(View.GONE);
                        startLive();
                    } else if (downTime == 1) {
                        downTimeTextView.setText("开始直播");
                        downTimeLabelView.setVisibility(View.INVISIBLE);
                        downTime--;
                        handler.sendEmptyMessageDelayed(start_downtime, 1000);
                    } else {
                        downTimeTextView.setText(downTime - 1 + "s");
                        downTime--;
                        handler.sendEmptyMessageDelayed(start_downtime, 1000);
                    }
                    break;
                case show_bitrate:
                    if (View.GONE == fullView.currentBitrate.getVisibility()) {
                        fullView.currentBitrate.setVisibility(View.VISIBLE);
                    }
                    fullView.currentBitrate.setText((String) msg.obj);
                    break;
                case show_fps:
                    if (View.GONE == fullView.currentFps.getVisibility()) {
                        fullView.currentFps.setVisibility(View.VISIBLE);
                    }
                    fullView.currentFps.setText((String) msg.obj);
                    break;
                case show_frame:
                    if (View.GONE == fullView.currentFrame.getVisibility()) {
                        fullView.currentFrame.setVisibility(View.VISIBLE);
                    }
                    fullView.currentFrame.setText((String) msg.obj);
                    break;
                case push_resume:
                    if (fullView.recorderTimer != null) {
                        fullView.recorderTimer.resume();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (recorder != null) {
            try {
                if (isPaused) {
                    isPaused = false;
                    recorder.resume();
                    holderGetter.getHolder().onLiveResume();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        isPaused = true;
        if (authKey != null) {
            stopPush();
            holderGetter.getHolder().onLivePause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            try {
                recorder.destroy();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        mDetector = null;
        mScaleDetector = null;
        surfaceView = null;
        recorder = null;
        super.onDestroy();
        // The executor is shut down last; tasks already queued still run.
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
    }

    /**
     * One object serves as info, error and network listener for the pusher; most callbacks are
     * left empty, and view changes go through setInfo or the handler.
     */
    private class RecorderListener implements
            AlivcLivePushInfoListener,
            AlivcLivePushErrorListener,
            AlivcLivePushNetworkListener {

        void registerRecorder() {
            recorder.setLivePushErrorListener(this);
            recorder.setLivePushInfoListener(this);
            recorder.setLivePushNetworkListener(this);
        }

        @Override
        public void onPreviewStarted(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onPreviewStoped(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onPushStarted(AlivcLivePusher alivcLivePusher) {
            // Mirror settings are applied again once pushing has begun.
            setMirror();
        }

        @Override
        public void onPushPauesed(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onPushResumed(AlivcLivePusher alivcLivePusher) {
            // Timer resume goes through the handler rather than running on the callback's thread.
            handler.sendEmptyMessage(push_resume);
            setInfo("");
        }

        @Override
        public void onPushStoped(AlivcLivePusher alivcLivePusher) {
            setInfo("直播已经断开，点击重试", true);
        }

        @Override
        public void onPushRestarted(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onDropFrame(AlivcLivePusher alivcLivePusher, int i, int i1) {
            // The first number is the frame count before dropping and the second after.
            String info = "丢帧前：" + i + "，丢帧后：" + i1;
            Message message = Message.obtain();
            message.what = show_frame;
            message.obj = info;
            handler.sendMessage(message);
        }

        @Override
        public void onAdjustBitRate(AlivcLivePusher alivcLivePusher, int i, int i1) {
            String info = "当前码率：" + i + "Kps，目标码率：" + i1 + "Kps";
            Message message = Message.obtain();
            message.what = show_bitrate;
            message.obj = info;
            handler.sendMessage(message);
        }

        @Override
        public void onAdjustFps(AlivcLivePusher alivcLivePusher, int i, int i1) {
            String info = "当前帧率：" + i + "，目标帧率：" + i1;
            Message message = Message.obtain();
            message.what = show_fps;
            message.obj = info;
            handler.sendMessage(message);
        }

        @Override
        public String onPushURLAuthenticationOverdue(AlivcLivePusher alivcLivePusher) {
            // Hands back the same push URL from authKey; it relies on authKey still being set when
            // the SDK asks.
            return authKey.getPushUrl();
        }

        @Override
        public void onSendDataTimeout(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onSendMessage(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onNetworkPoor(AlivcLivePusher alivcLivePusher) {
            setInfo("你的当前直播网络缓慢");
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher alivcLivePusher) {
            setInfo("");
            // After recovery, the push starts again with the current authKey unless it is already
            // running.
            if (authKey == null) return;
            try {
                startPush();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReconnectStart(AlivcLivePusher alivcLivePusher) {
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onReconnectFail(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onSDKError(AlivcLivePusher alivcLivePusher, AlivcLivePushError alivcLivePushError) {

        }

        @Override
        public void onSystemError(AlivcLivePusher alivcLivePusher, AlivcLivePushError alivcLivePushError) {

        }

        @Override
        public void onConnectFail(AlivcLivePusher alivcLivePusher) {
            setInfo("你的网络已经断开，点击重试", true);
        }

        @Override
        public void onConnectionLost(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onPacketsLost(AlivcLivePusher alivcLivePusher) {

        }

        @Override
        public void onFirstAVFramePushed(AlivcLivePusher alivcLivePusher) {

        }
    }

    /**
     * Matches the holder calls this class makes: onLiveAlive from the heartbeat, onLivePause from
     * onPause and onLiveResume from onResume.
     */
    public interface OnLiveStateChangeListener {

        void onLiveAlive();

        void onLivePause();

        void onLiveResume();
    }

    /* ----------------------------美颜-------------------------------- */
    private BeautySwitchListener mBeautySwitchListener = new BeautySwitchListener() {
        @Override
        public void onBeautySwitch(boolean isBeautyOpen) {
            if (fullView.faceButton != null) {
                fullView.faceButton.setSelected(isBeautyOpen);
            }
        }
    };

    /**
     * Stores the dialog's latest settings so the next dialog opens with them.
     */
    private BeautyConfigListener mBeautyConfigListener = new BeautyConfigListener() {
        @Override
        public void onBeautyConfig(BeautyConfig beautyConfig) {
            RecorderFragment.this.beautyConfig = beautyConfig;
        }
    };

    /* ----------------------------手势：点击对焦，横向滑动切回操作页-------------------------------- */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        // Both detectors see every event and the surface consumes all touches by returning true.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
            return true;
        }
    };

    private GestureDetector.OnGestureListener mGestureDetector = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        // Focus takes ratios of the preview size: a tap at (540, 960) on a 1080 by 1920 preview
        // focuses at (0.5, 0.5). Nothing happens until surfaceChanged has given a size.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                float xRatio = e.getX() / (float) mPreviewWidth;
                float yRatio = e.getY() / (float) mPreviewHeight;
                recorder.focusCameraAtAdjustedPoint(xRatio, yRatio, true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        // A horizontal fling faster than 1000 px/s in either direction, for example -1500,
        // re-enables swiping and returns to the overlay page.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > 1000) {
                fullViewPager.setCanScroll(true);
                fullViewPager.setCurrentItem(1);
                return true;
            }
            return false;
        }
    };

    /* ----------------------------手势缩放-------------------------------- */

    private float scaleFactor = 1.0F;
    /**
     * Zoom moves in fixed steps rather than by the pinch ratio: +0.5 per spreading event and -2
     * per pinching event, kept between 1 and the recorder's max zoom, and setZoom receives the
     * integer part. Example: 1.0 goes to 1.5 (zoom 1) and then 2.0 (zoom 2), and one pinch event
     * takes 2.0 to 0, which is raised to 1. Returning false makes the detector keep measuring
     * against the gesture's start, so getScaleFactor stays above or below 1 for the whole gesture.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (detector.getScaleFactor() > 1.0F) {
                scaleFactor = (float) (scaleFactor + 0.5);
            } else {
                scaleFactor -= 2;
            }
            if (scaleFactor <= 1.0F) {
                scaleFactor = 1.0F;
            }
            if (scaleFactor >= recorder.getMaxZoom()) {
                scaleFactor = recorder.getMaxZoom();
            }

            recorder.setZoom((int) scaleFactor);
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };


}
