/*
 * Hosts one live-video screen in one of three modes: recording (liveType 1), watching (2) or
 * replay (3). The static launchers choose the mode, and the meeting record from the server may
 * then change it. Startup runs onCreate, then onViewCreated (which checks permissions when
 * recording), then an optional wallet login, then getMeetingInfo; that builds exactly one of
 * RecorderFragment, RecorderPlayFragment, PlayerFragment or ReplayFragment and calls setupMQTT.
 * setupMQTT puts that fragment in the player slot and, outside replay, opens an MQTT client whose
 * receiver sends room events (chat, likes, red packets, goods, live state, network) to whichever
 * child fragments are non-null. Like totals, the chat log and member counts are held here and
 * shared with the children through callbacks, getMqttMessages and getHolder, while a Handler runs
 * the like animations and the notice-banner timeout.
 */
package net.bravivan.yilive.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.live.callbacks.ChatOptionCallback;
import net.bravivan.yilive.live.callbacks.ClickGoodsCallback;
import net.bravivan.yilive.live.callbacks.DianzanCallback;
import net.bravivan.yilive.live.callbacks.StarCallback;
import net.bravivan.yilive.live.chat.ChatAdapter;
import net.bravivan.yilive.live.chat.ChatEditDialog;
import net.bravivan.yilive.live.chat.DianZanButton;
import net.bravivan.yilive.live.chat.DianZanPopContainer;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.entity.LivePersonal;
import net.bravivan.yilive.live.entity.LiveRecomCommodity;
import net.bravivan.yilive.live.entity.SignEntity;
import net.bravivan.yilive.live.fragments.ChatFragment;
import net.bravivan.yilive.live.fragments.MeetingFileFragment;
import net.bravivan.yilive.live.fragments.PlayerFragment;
import net.bravivan.yilive.live.fragments.RecorderFragment;
import net.bravivan.yilive.live.fragments.RecorderPlayFragment;
import net.bravivan.yilive.live.fragments.ReplayFragment;
import net.bravivan.yilive.live.product.AnchorLandGoodsLayout;
import net.bravivan.yilive.live.product.AnchorPortGoodsLayout;
import net.bravivan.yilive.live.red.Red;
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment;
import net.bravivan.yilive.meeting.MeetingUtil;
import net.bravivan.yilive.meeting.manage.ManageCustomerFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.mqtt.MQTTContent;
import net.bravivan.yilive.mqtt.MQTTManager;
import net.bravivan.yilive.mqtt.MQTTMessage;
import net.bravivan.yilive.mqtt.MQTTReceiver;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.NetworkUtils;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

import rx.functions.Action1;

import win.smartown.mqtt.MQTTClient;

/**
 * Implements the callback interfaces that child fragments, goods layouts and the like button call
 * back into. Most events fan out to all child fragments behind null checks, because only the
 * fragment for the final mode is ever created.
 */
public class VideoFragment extends BaseNotifyFragment
        implements ClickGoodsCallback, ChatOptionCallback, RecorderFragment.OnLiveStateChangeListener, DianZanButton.OnDianZanListener, DianzanCallback, StarCallback, HolderGetter<VideoFragment> {

    /**
     * Handler message codes: AUTO_FLAG repeats one like pop per second, MANUL_FLAG plays queued
     * pops for other viewers' likes every 200 ms, and DISMISS_FLAG hides the notice banner.
     */
    private static final int AUTO_FLAG = 15;
    private static final int MANUL_FLAG = 16;
    private static final int DISMISS_FLAG = 17;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Stays null until getMeetingInfo succeeds; setupTab, showGoods, getPersonal and
     * getPersonalDetail all dereference it, so they must run only after that response.
     */
    private Live live;
    private String liveId;
    /**
     * Mode code: 1 records, 2 plays and 3 replays, as set by the record, play and replay
     * launchers. getMeetingInfo may rewrite it, and later MQTT handlers and goods logic read the
     * rewritten value.
     */
    private int liveType;
    /**
     * Recording launcher without a push configuration, so livePushConfig stays null when
     * RecorderFragment is created.
     */
    public static void record(Context context, String member, String liveId) {
        open(context, member, liveId, 1);
    }
    /**
     * Recording launcher that also carries a push configuration string, which init copies into
     * livePushConfig.
     */
    public static void record(Context context, String livePushConfig, String member, String liveId) {
        open(context, livePushConfig, member, liveId);
    }
    /**
     * Watching launcher; getMeetingInfo may turn this mode into replay or, for the owner of a PC
     * live, into recording.
     */
    public static void play(Context context, String member, String liveId) {
        open(context, member, liveId, 2);
    }
    /**
     * Replay launcher; in this mode setupMQTT only attaches ReplayFragment and opens no MQTT
     * connection.
     */
    public static void replay(Context context, String member, String liveId) {
        open(context, member, liveId, 3);
    }
    /**
     * Packs the id and mode into a Bundle stored under the "arguments" extra; the keys are the
     * same ones init reads back through getArguments.
     */
    private static void open(Context context, String member, String liveId, int liveType) {
        Intent intent = new Intent(context, VideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        bundle.putInt("liveType", liveType);
        intent.putExtra("arguments", bundle);
        context.startActivity(intent);
    }
    /**
     * Like the other open, but with the mode fixed at 1 and an extra "livePushConfig" key, whose
     * presence init checks with containsKey.
     */
    private static void open(Context context, String livePushConfig, String member, String liveId) {
        Intent intent = new Intent(context, VideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        bundle.putInt("liveType", 1);
        bundle.putString("livePushConfig", livePushConfig);
        intent.putExtra("arguments", bundle);
        context.startActivity(intent);
    }
    /**
     * Only the fragments for the mode getMeetingInfo settles on are created and the rest stay
     * null; every forwarding method uses these null checks to find its target.
     */
    private ManageCustomerFragment customerFragment;
    private RecorderFragment recorderFragment;
    private PlayerFragment playerFragment;
    private ReplayFragment replayFragment;
    private RecorderPlayFragment recorderPlayFragment;
    private LiveTabFragment.LiveInfoFragment liveInfoFragment;
    /**
     * Both stay null in replay mode, because setupMQTT returns before creating them, so onDestroy
     * and the like and state publishers check for null first.
     */
    private MQTTReceiver mqttReceiver;
    private MQTTClient mqttClient;
    /**
     * Shared event log: chat lines, joins from the sixth viewer on, and every action text from
     * showChatText are appended here. getMqttMessages returns this same list, so its readers see
     * later appends.
     */
    private List<MQTTMessage> mqttMessages = new ArrayList<>();
    private AnchorLandGoodsLayout anchorGoods;
    private AnchorPortGoodsLayout anchorPortGoods;
    //点赞
    private View dianzanView;
    private TextView dianzanTextView;
    /**
     * Counter for a burst of continuous taps; it replaces dianzanTextView while the burst runs and
     * hands the total back through onDianZanEnd.
     */
    private DianZanButton dianzanContinutyTextView;
    private DianZanPopContainer dianZanPopContainer;
    /**
     * Set once the server disables this live. After that, pause and resume events no longer reach
     * the player, and onLivePause, onLiveResume and onLiveAlive stop publishing.
     */
    private boolean liveDisabled = false;
    /**
     * onConnect returns early when this is empty; it starts as "not" and nothing in this class
     * assigns it again.
     */
    private String destroyedCheck = "not";

    /**
     * Main-thread handler; onStop removes every pending message of all three kinds through
     * removeCallbacksAndMessages(null), which ends the self-repeating loops.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           // Each AUTO_FLAG tick pops one like and posts the next tick 1000 ms later, so one pop
           // per second continues until onStop clears the queue.
           if (msg.what == AUTO_FLAG) {
               if (dianZanPopContainer != null)
                   dianZanPopContainer.pop();
               handler.sendEmptyMessageDelayed(AUTO_FLAG, 1000);
           } else if (msg.what == MANUL_FLAG) {
              if (dianZanPopContainer != null)
                   dianZanPopContainer.pop();
               // Each tick pops one like and, while lastCount is still non-negative, posts another
               // tick in 200 ms and decrements it. Starting at lastCount 2, ticks pop at 2, 1 and
               // 0, and the tick posted from 0 pops once more with lastCount -1 and stops.
               if (lastCount >= 0){
                   LogUtil.logError("error", lastCount + "??????????????????????????");
                   handler.sendEmptyMessageDelayed(MANUL_FLAG, 200);
                   lastCount--;
               }
            } else if (msg.what == DISMISS_FLAG) {
                // Runs 3000 ms after showLiveNotice filled the banner.
                tvLiveNotice.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Highest like total seen so far; setDianzanCount only ever raises it.
     */
    private long dianzanCount = 0;
    /**
     * Pending pops for likes from other viewers, raised by onUserDianzan and drained by the
     * MANUL_FLAG ticks; it can end below zero, and later additions start from there.
     */
    private long lastCount = 0;

    /**
     * Keeps the screen on for the whole screen. init runs before setContentView and findViews, so
     * liveId and liveType are already set when views are bound and the like click listener reads
     * liveType.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
        setContentView(R.layout.fragment_video);
        findViews();
    }

    /**
     * Without arguments, liveId stays null and liveType 0, which matches no case in
     * getMeetingInfo's switch. livePushConfig is only assigned when its key is present.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            liveId = bundle.getString("liveId");
            liveType = bundle.getInt("liveType");
            if (bundle.containsKey("livePushConfig")) {
                livePushConfig = bundle.getString("livePushConfig");
            }
        }
    }

    /**
     * Recording needs KitKat or later, otherwise the activity finishes. RxPermissions emits true
     * only when both camera and microphone are granted, and a refusal ends the screen. The other
     * modes continue straight to goOn.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (liveType == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ToastUtil.show("仅支持Android4.4及以上系统版本开启直播");
                getActivity().finish();
                return;
            }
            new RxPermissions(getActivity())
                    .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                goOn();
                            } else {
                                ToastUtil.show("请开启相机和录音权限来开始直播");
                                finish();
                            }
                        }
                    });
        } else {
            goOn();
        }
    }

    /**
     * Logged-in users first renew their wallet session; getMeetingInfo runs either way, after the
     * wallet call finishes when there is one.
     */
    private void goOn() {
        if (AppUser.isLogin()) {
            loginWallet();//重新登录钱包
        } else
            getMeetingInfo();
    }
    /**
     * The exit notice is published before disconnect so it goes out while the client is still
     * connected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mqttReceiver != null)
            getActivity().unregisterReceiver(mqttReceiver);
        if (mqttClient != null) {
            mqttClient.sendMessage("yjjcs", MQTTManager.exit(liveId, "" + AppUser.getUser().getId()));
            mqttClient.disConnect();
        }
    }

    /**
     * Binds the tab pager, both goods layouts, the like views and the notice banner; this must run
     * before any network callback because those callbacks write into these views.
     */
    @Override
    protected void findViews() {
        tabLayout = (TabLayout) findView(R.id.video_tab);
        viewPager = (ViewPager) findView(R.id.video_fragment);
        tabLayout.setupWithViewPager(viewPager);
        anchorGoods = (AnchorLandGoodsLayout) findView(R.id.anchors_layout);
        anchorPortGoods = (AnchorPortGoodsLayout) findView(R.id.anchors_prot_layout);
        dianzanView = findView(R.id.video_dianzan_layout);
        dianZanPopContainer = (DianZanPopContainer) findView(R.id.video_dianzan_animation);
        dianzanTextView = (TextView) findView(R.id.video_dianzan_count);
        dianzanContinutyTextView = (DianZanButton) findView(R.id.video_dianzan_continuty_count);
        // Hidden until the first tap; the click listener below swaps it in.
        dianzanContinutyTextView.setVisibility(View.GONE);
        dianzanContinutyTextView.setOnDianZanListener(this);
        // Taps do nothing in replay mode. Otherwise the static count is hidden and the
        // DianZanButton is reset and started; it reports each tap through onDianZan and the burst
        // total through onDianZanEnd.
        dianzanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveType != 3) {
                    dianzanTextView.setVisibility(View.GONE);
                    dianzanContinutyTextView.reset().startDianZan();
                }
            }
        });
        // Sizes the placeholder to 16:9 of the screen width: a width of 1080 gives 1080 / 16 * 9 =
        // 607.5, which the int cast truncates to 607.
        float width = ScreenUtil.getScreenWidth(getContext());
        View mEmptyView = findView(R.id.video_empty);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, (int) (width / 16f * 9f));
        mEmptyView.setLayoutParams(params);
        // Fills the banner and schedules DISMISS_FLAG, so the banner disappears after three
        // seconds.
        showLiveNotice();
    }

    //重新登录钱包
    private void loginWallet() {
        // Posts the user's sn with isStore 4 and stores the session cookie for the pay host. The
        // Account is saved to WalletUser only when the response reports success, and both failure
        // and success go on to getMeetingInfo, so the live loads whether or not the wallet login
        // works.
        request(RequestBuilder.post().url("https://pay.paysite.example/api/user/login")
                .saveCookie("https://pay.paysite.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn()), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                getMeetingInfo();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    Account account = response.convert(Account.class);
                    WalletUser.setAccount(account);
                }
                getMeetingInfo();
            }
        });
    }

    private void getMeetingInfo() {
        // Loads the Live record, settles the final mode, builds the matching child fragment and
        // goods layouts, and then starts setupMQTT; a failed request only shows a toast and builds
        // nothing.
        MeetingUtil.getMeetingInfo(this, liveId, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    live = response.convertDataToObject(Live.class);
                    // A disabled live closes the activity before any fragment or MQTT setup.
                    if (!live.isEnable()) {
                        ToastUtil.show("直播已被禁用");
                        getActivity().finish();
                        return;
                    }
                    //录制中的判断
                    if (live.getUserId().equals(String.valueOf(AppUser.getUser().getId())) && live.getStatus() == 1) {
                        // Reached when the current user owns a live whose status is 1. A PC live
                        // becomes mode 2, so case 2's owner-and-PC branch attaches
                        // RecorderPlayFragment and resets the mode to 1; any other such live
                        // becomes mode 1 for the phone recorder.
                        if (live.isPC())
                            liveType = 2;
                        else
                            liveType = 1;
                    }
                    ((VideoActivity) getActivity()).setHeadImage(live.getHead());
                    // Seeds the like counter from the server's thumb-up total without a pop
                    // animation.
                    receiveDianzan(false, live.getThumUp());
                    switch (liveType) {
                        case 1:
                            ((VideoActivity) getActivity()).setRecord(true);
                            recorderFragment = RecorderFragment.newInstance(live, livePushConfig, VideoFragment.this);
                            // Screen 0 uses the portrait goods layout and any other value the
                            // landscape one; the true flag marks this user as the anchor.
                            if (live.getScreen() == 0) {
                                anchorPortGoods.setHolderGetter(live, true, VideoFragment.this, liveType);
                            } else {
                                anchorGoods.setHolderGetter(live, true, VideoFragment.this, liveType);
                            }
                            break;
                        case 2:
                            // A watched live with status above 1: a replayable live switches to
                            // replay mode. Otherwise a dialog that cannot be cancelled closes the
                            // activity, and the return skips setupMQTT.
                            if (live.getStatus() > 1) {
                                if (live.isRepalyable()) {
                                    liveType = 3;
                                    anchorPortGoods.setHolderGetter(live, false, VideoFragment.this, liveType);
                                    anchorGoods.setHolderGetter(live, false, VideoFragment.this, liveType);
                                    replayFragment = ReplayFragment.newInstance(live, VideoFragment.this);
                                } else {
                                    OneButtonDialog dialog = OneButtonDialog.newInstance("直播已经结束", "确定");
                                    dialog.setCancelable(false);
                                    dialog.setOperator(new OneButtonDialog.Operator() {
                                        @Override
                                        public void clickButton() {
                                            getActivity().finish();
                                        }
                                    });
                                    dialog.show(getFragmentManager(), null);
                                    return;
                                }
                            } else if (live.getUserId().equals(String.valueOf(AppUser.getUser().getId())) && live.isPC()) {
                                // The owner opening their own PC live on this device gets
                                // RecorderPlayFragment in mode 1, so later handlers treat the
                                // owner as the broadcaster.
                                liveType = 1;
                                ((VideoActivity) getActivity()).setRecord(true);
                                recorderPlayFragment = RecorderPlayFragment.newInstance(live, VideoFragment.this);
                                if (live.getScreen() == 0) {
                                    anchorPortGoods.setHolderGetter(live, true, VideoFragment.this, liveType);
                                } else {
                                    anchorGoods.setHolderGetter(live, true, VideoFragment.this, liveType);
                                }
                            } else {
                                // An ordinary viewer: PlayerFragment, with both goods layouts set
                                // up for viewing because the orientation decides later which one
                                // is shown.
                                playerFragment = PlayerFragment.newInstance(live, VideoFragment.this);
                                anchorPortGoods.setHolderGetter(live, false, VideoFragment.this, liveType);
                                anchorGoods.setHolderGetter(live, false, VideoFragment.this, liveType);
                            }
                            break;
                        // Replay mode from the launcher: both goods layouts plus ReplayFragment,
                        // which setupMQTT attaches without opening a connection.
                        case 3:
                            anchorPortGoods.setHolderGetter(live, false, VideoFragment.this, liveType);
                            anchorGoods.setHolderGetter(live, false, VideoFragment.this, liveType);
                            replayFragment = ReplayFragment.newInstance(live, VideoFragment.this);
                            break;
                    }
                    // Runs for every branch except the ended, non-replayable live, which returned
                    // above.
                    setupMQTT();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.logError("error", "this is configre");
        if (liveType != 1) {
            anchorPortGoods.setVisibility(View.GONE);
            anchorGoods.setVisibility(View.GONE);
        }
    }

    /**
     * Needs live to be loaded. When recording, the tabs are files (only when estate is 1), chat,
     * customers and live info. Otherwise, estate 1 gives files and info; any other estate gives
     * goods only when status is not 1, then info. Example: watching a live with estate 0 and
     * status 1 shows only the info tab.
     */
    public void setupTab() {
        List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        initLiveInfoFragment();
        if (liveType == 1) {
            if (live.getEstate() == 1) {
                fragments.add(MeetingFileFragment.newInstance(live));
                titles.add("会议资料");
            }
            ChatFragment chatFragment = ChatFragment.newInstance();
            // The chat tab reports reply requests back here through ChatOptionCallback.
            chatFragment.setChatOptionCallback(this);
            fragments.add(chatFragment);
            titles.add("互动记录");
            // The second argument is true unless isPrivate equals 1.
            customerFragment = ManageCustomerFragment.newInstance(live.getId(), live.getIsPrivate() == 1 ? false : true);
            fragments.add(customerFragment);
            titles.add("客户信息");
            fragments.add(liveInfoFragment);
            titles.add("直播信息");
        } else {
            if (live.getEstate() == 1) {
                fragments.add(MeetingFileFragment.newInstance(live));
                titles.add("会议资料");
                fragments.add(liveInfoFragment);
                titles.add("直播信息");
            } else {
            if (live.getStatus() != 1) {
                fragments.add(LiveTabFragment.GoodsFragment.Companion.newInstance(live));
                titles.add("商品");
            }
            fragments.add(liveInfoFragment);
            titles.add("直播信息");
            }
        }
        if (!fragments.isEmpty()) {
            tabLayout.setVisibility(View.VISIBLE);
            // Uses the child fragment manager, and the adapter reads the fragments and titles
            // lists captured above, so its page count is fixed once it is built.
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles.get(position);
                }

                // With an empty body, the superclass's detach of a page fragment is skipped, so
                // each page stays attached once it has been created.
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {

                }
            });
        }
        // Sign-in data is fetched only for logged-in users; the recommended-goods lookup runs for
        // everyone.
        if (AppUser.isLogin()) {
            signRequest();
        }
        meetingDisplay();

    }

    /**
     * Star changes made in the info tab are passed on to the player and replay fragments;
     * onStarStateChanged and onStarStateChanging below carry changes the other way.
     */
    private void initLiveInfoFragment() {
        liveInfoFragment = LiveTabFragment.LiveInfoFragment.Companion.newInstance(live);
        liveInfoFragment.setStarCallback(new StarCallback() {
            @Override
            public void onStarStateChanged(boolean isStar) {
                if (playerFragment != null) {
                    playerFragment.onStarStateChanged(isStar);
                }
                if (replayFragment != null) {
                    replayFragment.onStarStateChanged(isStar);
                }
            }

            @Override
            public void onStarStateChanging() {
                if (playerFragment != null) {
                    playerFragment.onStarStateChanging();
                }
                if (replayFragment != null) {
                    replayFragment.onStarStateChanging();
                }
            }
        });
    }

    private void setupMQTT() {
        // Replay needs no live events: the fragment is attached only if it is not already added,
        // and no receiver or client is created.
        if (liveType == 3) {
            if (replayFragment != null && !replayFragment.isAdded()) {
                getFragmentManager().beginTransaction().replace(R.id.video_player, replayFragment).commitAllowingStateLoss();
            }
            return;
        }
        // Each callback checks which child fragments exist and, where it matters, that the event's
        // meeting id equals liveId before forwarding.
        mqttReceiver = new MQTTReceiver(getActivity()) {
            @Override
            protected void onConnect() {
                // Attaches the first existing fragment in the order recorder, player, PC recorder.
                // The recorder and player are attached only if not yet added; the PC recorder is
                // replaced on every connect. Then a join notice is sent on the "yjjcs" topic.
                if (TextUtils.isEmpty(destroyedCheck))
                    return;
                if (recorderFragment != null && !recorderFragment.isAdded())
                    getFragmentManager().beginTransaction().replace(R.id.video_player, recorderFragment).commitAllowingStateLoss();
                else if (playerFragment != null && !playerFragment.isAdded())
                    getFragmentManager().beginTransaction().replace(R.id.video_player, playerFragment).commitAllowingStateLoss();
                else if (recorderPlayFragment != null) {
                    getFragmentManager().beginTransaction().replace(R.id.video_player, recorderPlayFragment).commitAllowingStateLoss();
                }
                mqttClient.sendMessage("yjjcs", MQTTManager.join(liveId, "" + AppUser.getUser().getId()));
            }

            @Override
            public void onMemberJoin(String memberSn, int number, int totalNumber) {

            }

            @Override
            public void onMemberExit(String memberSn, int number, int totalNumber) {

            }


            // The end notice reaches a fragment only when the mode matches its role and the
            // meeting id is this live's.
            @Override
            public void onLiveEnd(String meetingId) {
                if (playerFragment != null && liveType == 2 && liveId.equals(meetingId))
                    playerFragment.onLiveEnd();
                if (recorderFragment != null && liveType == 1 && liveId.equals(meetingId))
                    recorderFragment.onLiveEnd();
                if (recorderPlayFragment != null && liveType == 1 && liveId.equals(meetingId))
                    recorderPlayFragment.onLiveEnd();
            }

            @Override
            public void onLiveStart(String meetingId) {
                if (playerFragment != null && liveType == 2 && liveId.equals(meetingId))
                    playerFragment.onLiveStart();
            }

            @Override
            public void onLiveDisabled(String meetingId) {
                if (liveId.equals(meetingId)) {
                    liveDisabled = true;
                    if (playerFragment != null) {
                        OneButtonDialog dialog = OneButtonDialog.newInstance("直播已强制结束！", "确定");
                        dialog.setCancelable(false);
                        dialog.setOperator(new OneButtonDialog.Operator() {
                            @Override
                            public void clickButton() {
                                getActivity().finish();
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                    if (recorderFragment != null)
                        recorderFragment.disable(1);
                    if (recorderPlayFragment != null)
                        recorderPlayFragment.disable(1);
                }
            }

            @Override
            public void onCommodityStateChanged() {
                // Goods layouts refresh only when setHolderGetter has given them a holder, that
                // is, after getMeetingInfo configured them.
                if (anchorGoods != null && anchorGoods.getHolderGetter() != null) {
                    anchorGoods.onRefresh();
                }
                if (anchorPortGoods != null && anchorPortGoods.getHolderGetter() != null) {
                    anchorPortGoods.onRefresh();
                }
            }

            @Override
            public void onMemberNum(String meetingId, int number) {
                LogUtil.logError("error,num", number + "hello................3");
                onMemberCountChanged(number);
            }

            @Override
            public void onDianzan(int count, String member, String memberName, String num) {
                if (AppUser.isLogin()) {
                    setZan(member, memberName, num);
                }
                if (dianzanCount < count) {
                    dianzanCount = count;
                    receiveDianzan(false, count);
                }
            }

            @Override
            public void onUserDianzan(String member, String memberName, String head, String num) {
                if (!member.equals("" + AppUser.getUser().getId()) && AppUser.isLogin()) {
                    lastCount = lastCount + Integer.valueOf(num);
                    receiveDianzan(true, dianzanCount + Integer.valueOf(num));
                    handler.sendEmptyMessageDelayed(MANUL_FLAG, 200);
                }
            }

            @Override
            public void onRemoveUser(String userId) {
                if (AppUser.isLogin() && userId.equals("" + AppUser.getUser().getId())) {
                    ToastUtil.show("已被限制观看本场直播");
                    getActivity().finish();
                }
            }

            @Override
            public void onLivePause(String meetingId) {
                if (liveId.equals(meetingId)) {
                    if (playerFragment != null && !liveDisabled)
                        playerFragment.onLivePause();
                }
            }

            @Override
            public void onLiveResume(String meetingId) {
                if (liveId.equals(meetingId)) {
                    if (playerFragment != null && !liveDisabled) {
                        playerFragment.onLiveStart();
                    }
                }
            }

            @Override
            public void onNoEnoughMoney(int liveType) {
                if (recorderFragment != null) {
                    recorderFragment.onNoEnoughMoney(liveType);
                } else if (recorderPlayFragment != null) {
                    recorderPlayFragment.onNoEnoughMoney(liveType);
                }
            }

            @Override
            public void onNoMoney() {
                if (recorderFragment != null) {
                    recorderFragment.disable(2);
                } else if (recorderPlayFragment != null) {
                    recorderPlayFragment.disable(2);
                }
            }

            @Override
            public void onNetWorkChange() {
                NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(getContext());
                switch (networkType) {
                    default:
                        if (recorderFragment != null) {
                            recorderFragment.onConnect(1);
                        }
                        if (playerFragment != null) {
                            playerFragment.onConnect(1);
                        }
                        if (recorderPlayFragment != null) {
                            recorderPlayFragment.onConnect(1);
                        }
                        break;
                    case NETWORK_4G:
                    case NETWORK_3G:
                    case NETWORK_2G:
                        if (recorderFragment != null) {
                            recorderFragment.onConnect(2);
                        }
                        if (playerFragment != null) {
                            playerFragment.onConnect(2);
                        }
                        if (recorderPlayFragment != null) {
                            recorderPlayFragment.onConnect(2);
                        }
                        break;
                    case NETWORK_NO:
                        if (recorderFragment != null) {
                            recorderFragment.onDisconnect();
                        }
                        if (playerFragment != null) {
                            playerFragment.onDisconnect();
                        }
                        if (recorderPlayFragment != null) {
                            recorderPlayFragment.onDisconnect();
                        }
                        break;
                }
            }

            @Override
            public void onLiveRecommend(String data) {
                LiveRecomCommodity bean = ParcelableData.convert(data, LiveRecomCommodity.class);
                if (playerFragment != null) {
                    playerFragment.showRecommend(liveId, bean);
                }
                if (recorderFragment != null) {
                    recorderFragment.showRecommend(liveId, bean);
                }
                if (recorderPlayFragment != null) {
                    recorderPlayFragment.showRecommend(liveId, bean);
                }
            }

            @Override
            public void onReceiveAction(String type, String content, MQTTContent.Data data) {
                switch (type) {
                    case "publish":
                        if (playerFragment != null)
                            playerFragment.onLiveStart();
                        break;
                    case "publish_done":
                        if (playerFragment != null)
                            playerFragment.onPushStopped();
                        break;
                    case "updatesign":
                        if (AppUser.isLogin()) {
                            signRequest();
                        }
                        break;
                    case "updaterecommendedgroom":
                    case "updatecancelseckill":
                    case "addSeckillDirectOrder":
                    case "addseckill":
                        if (anchorGoods != null && anchorGoods.getHolderGetter() != null) {
                            anchorGoods.onRefresh();
                        }
                        if (anchorPortGoods != null && anchorPortGoods.getHolderGetter() != null) {
                            anchorPortGoods.onRefresh();
                        }
                        showChatText(content, data);
                        break;
                    case "updatekick":
                        if (playerFragment != null)
                            playerFragment.kickUser(data.getUserId());
                        break;
                    case "updatenotdisplaygroom":
                        if (playerFragment != null)
                            playerFragment.hideRecommend();
                        if (recorderFragment != null)
                            recorderFragment.hideRecommend();
                        if (recorderPlayFragment != null)
                            recorderPlayFragment.hideRecommend();
                        if (anchorGoods != null && anchorGoods.getHolderGetter() != null) {
                            anchorGoods.onRefresh();
                        }
                        if (anchorPortGoods != null && anchorPortGoods.getHolderGetter() != null) {
                            anchorPortGoods.onRefresh();
                        }
                        showChatText(content, data);
                        break;
                    case "mqttChatMessage":
                        // Builds a chat entry from the payload, appends it to the shared log, and
                        // tells each existing fragment to re-read it through messageReceived.
                        MQTTMessage message = new MQTTMessage(data.getUserId(), data.getUserHeaderImageUrlString(), data.getRealNameString(), data.isChatFromZb(), data.getMessageTextString(), data.getIsFans(), data.getPayGoodCount(), "chat");
                        mqttMessages.add(message);
                        if (recorderFragment != null) {
                            recorderFragment.messageReceived();
                        }
                        if (recorderPlayFragment != null) {
                            recorderPlayFragment.messageReceived();
                        }
                        if (playerFragment != null) {
                            playerFragment.messageReceived();
                        }
                        break;
                    case "isJoin":
                        // Every join reaches the fragments' 观众加入, but only joins numbered 6 or
                        // higher are logged in chat. A non-numeric num makes parseInt throw.
                        int count = Integer.parseInt(data.getNum());
                        if (count >= 6) {
                            mqttMessages.add(new MQTTMessage(data.getRealName(), data.getNum(), content, "txt"));
                        }
                        if (recorderFragment != null) {
                            recorderFragment.观众加入(data.getHead(), data.getRealName(), count);
                        }
                        if (recorderPlayFragment != null) {
                            recorderPlayFragment.观众加入(data.getHead(), data.getRealName(), count);
                        }
                        if (playerFragment != null) {
                            playerFragment.观众加入(data.getHead(), data.getRealName(), count);
                        }
                        break;
                    case "setRedPacket":
                        if (recorderFragment != null) {
                            recorderFragment.主播发红包(new Red(data));
                        }
                        if (recorderPlayFragment != null) {
                            recorderPlayFragment.主播发红包(new Red(data));
                        }
                        if (playerFragment != null) {
                            playerFragment.主播发红包(new Red(data));
                        }
                        showChatText(content, data);
                        break;
                    case "getRedPacket":
                        if (recorderFragment != null) {
                            recorderFragment.观众抢红包(new Red(data));
                        }
                        if (recorderPlayFragment != null) {
                            recorderPlayFragment.观众抢红包(new Red(data));
                        }
                        if (playerFragment != null) {
                            playerFragment.观众抢红包(new Red(data));
                        }
                        showChatText(content, data);
                        break;
                    case "USER_GIFT":
                        if (recorderFragment != null) {
                            recorderFragment.主播收到观众打赏的红包(data.getHead(), data.getRealName(), data.getAmount());
                        }
                        if (recorderPlayFragment != null) {
                            recorderPlayFragment.主播收到观众打赏的红包(data.getHead(), data.getRealName(), data.getAmount());
                        }
                        if (playerFragment != null) {
                            playerFragment.主播收到观众打赏的红包(data.getHead(), data.getRealName(), data.getAmount());
                        }
                        showChatText(content, data);
                        break;
                    default:
                        showChatText(content, data);
                        break;
                }
            }


        };
        if (AppUser.isLogin()) {
            // Logged-in users connect as their id; guests get a random UUID, so each guest session
            // has a different client identity.
            mqttClient = MQTTReceiver.newClient(getActivity(), liveId, "" + AppUser.getUser().getId());
        } else {
            mqttClient = MQTTReceiver.newClient(getActivity(), liveId, UUID.randomUUID().toString());
        }
        mqttClient.connect();
        // A guest watcher gets the player attached at once instead of waiting for onConnect, and
        // the return also skips the automatic like loop.
        if (liveType == 2 && !AppUser.isLogin()) {
            if (playerFragment != null && !playerFragment.isAdded())
                getFragmentManager().beginTransaction().replace(R.id.video_player, playerFragment).commitAllowingStateLoss();
            return;
        }
        // Starts the one-per-second pop loop half a second after connecting, for all modes that
        // reach this point.
        if (liveType != 3)
            handler.sendEmptyMessageDelayed(AUTO_FLAG, 500);
    }

    /**
     * Appends action text to the chat log as a "txt" entry. An empty action is dropped; a missing
     * payload or name becomes an empty name, so the entry never holds null for the name.
     */
    private void showChatText(String action, MQTTContent.Data data) {
        if (!TextUtils.isEmpty(action)) {
            String name = "";
            if (data != null)
                name = data.getRealName();
            if (TextUtils.isEmpty(name))
                name = "";
            mqttMessages.add(new MQTTMessage(name, action, "txt"));
            if (recorderFragment != null) {
                recorderFragment.messageReceived();
            }
            if (recorderPlayFragment != null) {
                recorderPlayFragment.messageReceived();
            }
            if (playerFragment != null) {
                playerFragment.messageReceived();
            }
        }
    }

    private TextView tvLiveNotice;

    private void showLiveNotice() {
        // Shows a fixed two-colour HTML notice, and the handler hides it after 3000 ms.
        tvLiveNotice = (TextView) findView(R.id.tv_live_notice);
        tvLiveNotice.setText(Html.fromHtml("<font color='#f25a81'>星河直播官方:</font> <font color='#dcd5ce'>如直播间出现违法违规、色情低俗、黄赌毒等行为，请及时举报。管理员24小时在线巡查并接受举报。感谢你与星河直播一起努力，守护我们共同的圈子！</font>"));
        handler.sendEmptyMessageDelayed(DISMISS_FLAG, 3000);
    }

    private void setZan(String member, String name, String num) {
        // Forwards only bursts above 49: a num of "50" reaches the fragments and "49" does not. An
        // empty num is skipped; a non-numeric num throws from Integer.valueOf.
        if (!TextUtils.isEmpty(num)) {
            if (Integer.valueOf(num) > 49) {
                if (recorderFragment != null) {
                    recorderFragment.setZan(member, name, num);
                }
                if (playerFragment != null) {
                    playerFragment.setZan(member, name, num);
                }
                if (recorderPlayFragment != null) {
                    recorderPlayFragment.setZan(member, name, num);
                }
            }
        }
    }

    private void onMemberCountChanged(int count) {
        // Recording sends the count to the phone recorder, or else to the PC recorder. Watching
        // and replay send it to the player, or else to the PC recorder. The customer tab refreshes
        // in every mode.
        switch (liveType) {
            case 1:
                if (recorderFragment != null)
                    recorderFragment.setMemberCount(count);
                else if (recorderPlayFragment != null)
                    recorderPlayFragment.setMemberCount(count);
                break;
            case 2:
            case 3:
                if (playerFragment != null) {
                    playerFragment.setMemberCount(count);
                } else if (recorderPlayFragment != null) {
                    recorderPlayFragment.setMemberCount(count);
                }
                break;
        }
        if (customerFragment != null) {
            customerFragment.refresh();
        }
    }

    private void meetingDisplay() {
        // Loads the current recommended goods for this live and shows them on each existing video
        // fragment; an empty data object ends quietly.
        request(RequestBuilder.get()
                .url("https://api.livesite.example/commodityseckill/meetingdisplay")
                .addParameter("meetingId", liveId), new RequestListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    LiveRecomCommodity bean = response.convertDataToObject(LiveRecomCommodity.class);
                    if (bean == null)
                        return;
                    if (playerFragment != null) {
                        playerFragment.showRecommend(liveId, bean);
                    }
                    if (recorderFragment != null) {
                        recorderFragment.showRecommend(liveId, bean);
                    }
                    if (recorderPlayFragment != null) {
                        recorderPlayFragment.showRecommend(liveId, bean);
                    }
                }
            }
        });
    }

    private void signRequest() {
        // Fetches this user's sign data; it goes to exactly one fragment, in the order recorder,
        // player, PC recorder.
        request(RequestBuilder.get()
                .url("https://api.livesite.example/meeting/meetingmincount")
                .addParameter("meetingId", liveId)
                .addParameter("userId", "" + AppUser.getUser().getId()), new RequestListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    SignEntity entity = response.convertDataToObject(SignEntity.class);
                    if (recorderFragment != null) {
                        recorderFragment.setSignEntity(entity);
                    } else if (playerFragment != null) {
                        playerFragment.setSignEntity(entity);
                    } else if (recorderPlayFragment != null) {
                        recorderPlayFragment.setSignEntity(entity);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void showGoods() {
        switch (liveType) {
            case 1:
                if (live.getScreen() == 0)
                    anchorPortGoods.setVisibility(View.VISIBLE);
                else
                    anchorGoods.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (playerFragment != null) {
                    int screenHeight = ScreenUtil.getScreenHeight(getContext());
                    int screenWidth = ScreenUtil.getScreenWidth(getContext());
                    if (screenHeight > screenWidth) {
                        anchorPortGoods.setVisibility(View.GONE);
                        anchorGoods.setVisibility(View.VISIBLE);
                    } else {
                        anchorPortGoods.setVisibility(View.VISIBLE);
                        anchorGoods.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                if (replayFragment != null) {
                    int screenHeight = ScreenUtil.getScreenHeight(getContext());
                    int screenWidth = ScreenUtil.getScreenWidth(getContext());
                    if (screenHeight > screenWidth) {
                        anchorPortGoods.setVisibility(View.GONE);
                        anchorGoods.setVisibility(View.VISIBLE);
                    } else {
                        anchorPortGoods.setVisibility(View.VISIBLE);
                        anchorGoods.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void report() {
        ReportDialog.report(getFragmentManager(), new ReportDialog.Callback() {
            @Override
            public void report(int item) {
                reportRequest(item);
            }
        });
    }

    /**
     * Reports another user in this live with the same dialog and passes their id to
     * reportUserRequest.
     */
    public void reportUser(String id) {
        ReportDialog.report(getFragmentManager(), new ReportDialog.Callback() {
            @Override
            public void report(int item) {
                reportUserRequest(id, item);
            }
        });
    }

    private void reportRequest(final int item) {
        // Guests are sent to the visitor login instead of sending a report.
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(getActivity());
            return;
        }
        request(RequestBuilder.post()
                .url("https://api.livesite.example/meeting/addreport")
                .addParameter("status", item + "")
                .addParameter("meetingId", liveId)
                .addParameter("userId", "" + AppUser.getUser().getId()), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("举报成功！感谢您的参与，我们将尽快核实！");
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void reportUserRequest(String userId, int item) {
        // Like reportRequest, but with type 3 and the reported user's id added.
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(getActivity());
            return;
        }
        request(RequestBuilder.post()
                .url("https://api.livesite.example/meeting/reportmeetinguser")
                .addParameter("status", item + "")
                .addParameter("meetingId", liveId)
                .addParameter("type", "3")
                .addParameter("reportuserId", userId)
                .addParameter("userId", "" + AppUser.getUser().getId()), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("举报成功！感谢您的参与，我们将尽快核实！");
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void inputMessage() {
        ChatEditDialog.edit(getFragmentManager(), new ChatEditDialog.Operator() {
            @Override
            public void finishInput(String content) {
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                getPersonal(content);
            }
        });
    }

    private void getPersonal(final String content) {
        // Needs live loaded. The room record tells whether the user is gagged, a fan and how many
        // paid goods they hold. A non-gagged user's message goes to this live's room topic,
        // flagged as from the anchor when this screen is recording.
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(getActivity());
            return;
        }
        request(RequestBuilder.get()
                .url("https://api.livesite.example/meeting/findbyroom")
                .addParameter("userId", "" + AppUser.getUser().getId())
                .addParameter("meetingId", live.getId())
                .addParameter("circleId", live.getCircleId()), new RequestListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    LivePersonal personal = response.convertDataToObject(LivePersonal.class);
                    if (!personal.isGag()) {
                            mqttClient.sendMessage("yjjcs/room/" + liveId, MQTTManager.chatMessage(liveId, "" + AppUser.getUser().getId(),
                                    AppUser.getUser().getRealName(), AppUser.getUser().getHead(), liveType == 1, content, personal.isfans() ? "1" : "0", "" + personal.getPayGoodCount()));
                    } else {
                        ToastUtil.show("你已被主播禁言");
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("发生未知错误，请重试！");
            }
        });
    }

    public void getPersonalDetail(String userId) {
        // Fetches the tapped user's room details and opens PlayerDetailDialog. The first argument
        // is true when the current user owns the live, and the dialog's callbacks lead to
        // reportUser or to the user's dynamics page.
        request(RequestBuilder.get()
                .url("https://api.livesite.example/meeting/findbyroomdetails")
                .addParameter("userId", userId)
                .addParameter("meetingId", live.getId())
                .addParameter("circleId", live.getCircleId()), new RequestListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    LivePersonal personal = response.convertDataToObject(LivePersonal.class);
                    PlayerDetailDialog.checkByPerson(live.getUserId().equals(String.valueOf(AppUser.getUser().getId())), VideoFragment.this, personal, live, getFragmentManager(), new PlayerDetailDialog.Operator() {
                        @Override
                        public void report(String id) {
                            reportUser(id);
                        }

                        @Override
                        public void detail(String userId) {
                            if (!TextUtils.isEmpty(userId)) {
                                PersonalDynamicsFragment.goIn(getActivity(), "" + userId);
                            }
                        }
                    });
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    @Override
    public void replyMessage(ChatAdapter.Reply reply) {
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(getActivity());
            return;
        }
        ChatEditDialog.replyTo(getFragmentManager(), reply.getName(), new ChatEditDialog.Operator() {
            @Override
            public void finishInput(String content) {
            }
        });
    }

    public void onLoginHx() {

    }

    @Override
    public void onDianZan() {
        updateDianzan();
    }

    @Override
    public void onDianZanEnd(int count) {
        dianzanTextView.setVisibility(View.VISIBLE);
        dianzan(count);
    }

    public Live getLive() {
        return live;
    }

    private void setDianzanCount(long num) {
        // Keeps the count monotonic: a lower value, such as a stale broadcast, is ignored.
        if (num > dianzanCount) {
            this.dianzanCount = num;
        }
    }

    private String getDZCountText() {
        // Counts above 9999 are shown in units of 10000 with one decimal followed by 万: 12345
        // shows as "1.2万", 10000 as "1.0万", and 9999 stays "9999".
        if (dianzanCount > 9999) {
            return String.format(Locale.CHINA, "%.1f", dianzanCount / 10000d) + "万";
        } else {
            return dianzanCount + "";
        }
    }

    private void dianzan(int count) {
        // Sends the burst both as a total update on "yjjcs" and as a per-user like on the room
        // topic. Guests send empty id, name and head, and nothing is sent before MQTT is set up.
        if (mqttClient != null) {
            if (AppUser.isLogin()) {
                mqttClient.sendMessage("yjjcs", MQTTManager.dianzan(liveId, "" + AppUser.getUser().getId(), AppUser.getUser().getRealName(), AppUser.getUser().getHead(), String.valueOf(count)));
                mqttClient.sendMessage("yjjcs/room/" + liveId, MQTTManager.userDianzan(liveId, "" + AppUser.getUser().getId(), AppUser.getUser().getRealName(), AppUser.getUser().getHead(), String.valueOf(count)));
            } else {
                mqttClient.sendMessage("yjjcs", MQTTManager.dianzan(liveId, "", "", "", String.valueOf(count)));
                mqttClient.sendMessage("yjjcs/room/" + liveId, MQTTManager.userDianzan(liveId, "", "", "", String.valueOf(count)));
            }
        }
    }

    private void updateDianzan() {
        receiveDianzan(true, dianzanCount + 1);
    }

    private void receiveDianzan(boolean ischeck, long count) {
        // Updates the stored count first, so the text shows the new maximum; ischeck adds one pop
        // animation.
        setDianzanCount(count);
        if (ischeck) {
            dianZanPopContainer.pop();
        }
        dianzanTextView.setText(getDZCountText());
    }

    @Override
    public void onLivePause() {
        if (mqttClient != null && !liveDisabled)
            mqttClient.sendMessage("yjjcs/room/" + liveId, MQTTManager.livePause(liveId));
    }

    @Override
    public void onLiveResume() {
        if (mqttClient != null && !liveDisabled)
            mqttClient.sendMessage("yjjcs/room/" + liveId, MQTTManager.liveResume(liveId));
    }

    @Override
    public void onLiveAlive() {
        if (mqttClient != null && !liveDisabled)
            mqttClient.sendMessage("yjjcs", MQTTManager.liveAlive(liveId));
    }

    @Override
    public void showDianzan() {
        dianzanView.setVisibility(View.VISIBLE);
        dianZanPopContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDianzan() {
        dianzanView.setVisibility(View.GONE);
        dianZanPopContainer.setVisibility(View.GONE);
    }

    @Override
    public void clickDianzan() {
        onDianZan();
    }

    @Override
    public void onStarStateChanged(boolean isStar) {
        if (liveInfoFragment != null) {
            liveInfoFragment.onStarStateChanged(isStar);
        }
    }

    @Override
    public void onStarStateChanging() {
        if (liveInfoFragment != null) {
            liveInfoFragment.onStarStateChanging();
        }
    }

    public void release() {
        // Releases only one player, in the order replay, player, PC recorder; the phone recorder
        // is never released here.
        if (replayFragment != null)
            replayFragment.release();
        else if (playerFragment != null)
            playerFragment.release();
        else if (recorderPlayFragment != null)
            recorderPlayFragment.release();
    }

    public void recommendNext() {
        // Moves both goods layouts to their next recommendation, whichever one is visible.
        if (anchorPortGoods != null)
            anchorPortGoods.recommendNext();
        if (anchorGoods != null)
            anchorGoods.recommendNext();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the live list itself, so callers see later appends and any change they make affects
     * this fragment's log.
     */
    public List<MQTTMessage> getMqttMessages() {
        return mqttMessages;
    }

    @Override
    public VideoFragment getHolder() {
        return this;
    }

    /**
     * Set only when the launch bundle has the "livePushConfig" key and handed to
     * RecorderFragment.newInstance; otherwise null.
     */
    private String livePushConfig;
}
