/*
 * Plays one live stream inside an overlay of chat, gifts and red-envelope controls, and reacts to
 * events pushed in by the hosting VideoFragment. onCreate builds the TXLivePlayer and a two-page
 * pager whose second page is the FullView overlay, then calls showInfo. showInfo parses the Live
 * from the arguments, sets up the chat list and runs checkNetwork, then join, which fetches the
 * play URL, then start. Most public entry points return early until created is true, and release
 * stops playback for good. Sending a red envelope chains login, getBalance, showRedDialog, an
 * optional password prompt and postRedRequest.
 */
package net.bravivan.yilive.live.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.AuthKey;
import net.bravivan.yilive.live.PlayerFinishFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.callbacks.NetworkStatusChangedCallback;
import net.bravivan.yilive.live.callbacks.StarCallback;
import net.bravivan.yilive.live.chat.ChatClient;
import net.bravivan.yilive.live.chat.FullChatAdapter;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.entity.LiveRecomCommodity;
import net.bravivan.yilive.live.entity.SignEntity;
import net.bravivan.yilive.live.red.Red;
import net.bravivan.yilive.live.red.RedDialog;
import net.bravivan.yilive.live.red.controller.ComingReceiveController;
import net.bravivan.yilive.live.red.controller.DianzanReceiveController;
import net.bravivan.yilive.live.red.controller.GuanzongRedOperator;
import net.bravivan.yilive.live.red.controller.RedRankController;
import net.bravivan.yilive.live.red.controller.ZhuboReceiveRedController;
import net.bravivan.yilive.live.red.controller.ZhuboRedController;
import net.bravivan.yilive.live.red.controller.ZhuboRedOperator;
import net.bravivan.yilive.live.red.received.ReceiveRedDialog;
import net.bravivan.yilive.live.red.received.ReceiveRedEmptyDialog;
import net.bravivan.yilive.live.red.received.ReceiveRedMoneyDialog;
import net.bravivan.yilive.meeting.MeetingUtil;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.mqtt.MQTTMessage;
import net.bravivan.yilive.pay.PasswordDialog;
import net.bravivan.yilive.service.CommonService;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.NetworkUtils;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.AutoDismissImageView;
import net.bravivan.yilive.view.ControllableViewPager;
import net.bravivan.yilive.view.RedRainContainer;

/**
 * Acts as the click listener for its own views and the overlay, and as the red-envelope, star,
 * red-rain, recommendation and network callback, passing most events on to the FullView
 * controllers.
 */
public class PlayerFragment extends BaseNotifyFragment implements View.OnClickListener, GuanzongRedOperator, ZhuboRedOperator, StarCallback, RedRainContainer.Callback, OnRecommendChangedListener, NetworkStatusChangedCallback {
    /**
     * Created in onCreate, started only by start() and stopped only through stopPlay().
     */
    private TXLivePlayer player;
    private TextView retryButton;
    private TextView infoTextView;
    private View fullButton;
    private ControllableViewPager fullViewPager;
    /**
     * Amount chosen in the red-envelope dialog, read later by postRedRequest.
     */
    private String redAmount;
    /**
     * Payment password kept after the first prompt so later sends skip the dialog; it is reset to
     * "" whenever a send fails.
     */
    private String payPwd;
    /**
     * Layout params of the chat list, assigned in showInfo and reused by onConfigurationChanged,
     * which needs showInfo to have run first.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private PopupWindow moreActionPopupWindow;
    private FullChatAdapter chatAdapter;
    /**
     * Horizontal offset of the more-action popup from the screen edge: 38dp in portrait and 88dp
     * in landscape.
     */
    private int dialogPadding;
    private int orientation;
    /**
     * Holds "true" once release() has run; from then on the play listener stops the player on
     * every event it receives.
     */
    private String released = "";
    private Live live;
    private HolderGetter<VideoFragment> holderGetter;
    /**
     * Overlay views and controllers shown on the pager's second page.
     */
    private FullView full;
    /**
     * Taken from the Live status when it is parsed (status 1). join starts playback only when this
     * is true; otherwise onLiveStart starts it later.
     */
    private boolean isLiving = false;
    /**
     * Set at the end of onCreate. setInfo and most public event handlers do nothing while it is
     * false.
     */
    private boolean created = false;
    /**
     * Tracks onPause/onResume so that the end-of-live screen and the grab-red dialog are not
     * opened while the fragment is paused.
     */
    private boolean paused = false;
    /**
     * Becomes true only after joinroom succeeds, so release leaves the meeting only if it was
     * actually joined.
     */
    private boolean joined = false;
    /**
     * Play URL returned by join. start() does nothing while it is empty.
     */
    private String videoUrl;
    /**
     * Cleared by onDisconnect and set by onConnect. The retry button checks it before restarting
     * playback.
     */
    private boolean hasNetwork = true;
    /**
     * Network type passed to onConnect. The value 2 makes the next empty setInfo show a
     * five-second notice, after which it is reset to 0.
     */
    private int nwType = 0;

    /**
     * Stores the Live as JSON under "data", which showInfo parses back. The holder getter is only
     * kept in a field, so a fragment the system recreates from its arguments has no holder getter,
     * and onCreate finishes it.
     */
    public static PlayerFragment newInstance(Live live, HolderGetter<VideoFragment> holderGetter) {
        Bundle bundle = new Bundle();
        bundle.putString("data", GsonUtil.newGson().toJson(live));
        PlayerFragment fragment = new PlayerFragment();
        fragment.setHolderGetter(holderGetter);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The order is fixed: the player and FullView must exist before showInfo uses them, and
     * created must be true before showInfo so that its setInfo call takes effect.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step goes through the holder getter, so the fragment closes at once without
        // one.
        if (holderGetter == null) {
            finish();
            return;
        }
        setContentView(R.layout.fragment_video_player);
        // A clickable root consumes touches so they do not fall through to views beneath the
        // player.
        getBaseView().setClickable(true);
        TXCloudVideoView playerView = (TXCloudVideoView) findView(R.id.player_video_view);
        player = new TXLivePlayer(getContext());
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        player.setPlayListener(new PlayerListener());
        player.setPlayerView(playerView);
        infoTextView = (TextView) findView(R.id.player_info);
        retryButton = (TextView) findView(R.id.player_retry);
        retryButton.setOnClickListener(this);
        fullButton = findView(R.id.player_full);
        fullButton.setOnClickListener(this);
        findView(R.id.player_close).setOnClickListener(this);
        // The overlay is inflated from its own layout and becomes pager page 1. This fragment
        // serves as its click listener, star callback and red-rain callback, and a grab request
        // from ZhuboRedController goes to 收到主播发的红包.
        full = new FullView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_player_full, null
        ), this, holderGetter, new ZhuboRedController.Callback() {
            @Override
            public void 抢红包(Red red) {
                收到主播发的红包(red);
            }
        }, holderGetter.getHolder(), this);
        fullViewPager = (ControllableViewPager) findView(R.id.player_pager);
        fullViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to the empty page 0 hides the like control, and returning to the overlay
                // page shows it again.
                if (holderGetter.getHolder() != null) {
                    if (position == 0) {
                        holderGetter.getHolder().hideDianzan();
                    } else {
                        holderGetter.getHolder().showDianzan();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Exactly two pages. destroyItem removes nothing, so the single overlay view stays
        // attached instead of being rebuilt.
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
                // page 0 is an empty page that hides the overlay controls
                if (position == 0) {
                    view = new View(container.getContext());
                } else {
                    // The same FullView root is returned each time, so both pages share one
                    // overlay instance.
                    view = full.rootView;
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
        // Opens on the overlay page, not the empty one.
        fullViewPager.setCurrentItem(1);
        created = true;
        showInfo();
        holderGetter.getHolder().setupTab();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            dialogPadding = ScreenUtil.dip2px(getContext(), 88);
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;
            dialogPadding = ScreenUtil.dip2px(getContext(), 38);
        }
        // An open popup was placed with the old padding, so it is dismissed rather than left
        // misplaced.
        hideMoreAction();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            full.fullChatView.setVisibility(View.GONE);
            full.chatView.setVisibility(View.VISIBLE);
            layoutParams.width = ScreenUtil.dip2px(getContext(), 250);
            layoutParams.height = ScreenUtil.getScreenHeight(getContext()) / 3;
        } else {
            full.fullChatView.setVisibility(View.VISIBLE);
            full.chatView.setVisibility(View.GONE);
            layoutParams.width = ScreenUtil.dip2px(getContext(), 280);
            // Example: with a landscape screen height of 1080px at density 3, 259dp is 777px and
            // the height is 303px. At density 4.5, 259dp is about 1166px, the result is negative,
            // and the height falls back to 1080 / 3 = 360px.
            int height = ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.dip2px(getContext(), 259);
            if (height < 0) {
                height = ScreenUtil.getScreenHeight(getContext()) / 3;
            }
            layoutParams.height = height;
        }
        full.chatRecyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Marks the fragment released before stopping, so play events still arriving are answered with
     * another stop. The meeting is left only if join succeeded.
     */
    public void release() {
        released = "true";
        if (joined) {
            CommonService.leaveMeeting(getContext(), live.getId());
        }
        stopPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_close:
                finish();
                break;
            case R.id.player_full:
                break;
            case R.id.player_retry:
                // Retry only restarts the stream while a connection exists; otherwise a toast is
                // shown and nothing else happens.
                if (hasNetwork) {
                    start();
                } else {
                    ToastUtil.show("网络已断开，请检查网络！");
                }
                break;
            case R.id.player_action_chat:
            case R.id.player_action_chat_full:
                holderGetter.getHolder().inputMessage();
                break;
            case R.id.iv_live_sign:
                signing();
                break;
            case R.id.player_action_goods:
                holderGetter.getHolder().showGoods();
                break;
            case R.id.player_action_share:
                share();
                break;
            case R.id.player_action_small:
                changeScreen();
                break;
            case R.id.player_action_more:
                showMoreAction();
                break;
            case R.id.player_action_more_jubao:
                hideMoreAction();
                holderGetter.getHolder().report();
                break;
            // A logged-in user starts the wallet login chain that ends in the red-envelope dialog.
            // Anyone else is sent to the login screen.
            case R.id.player_action_red:
                if (AppUser.isLogin()) {
                    login();
                } else {
                    JumpUtil.jump(getContext(), LoginFragment.class.getName(), "登录");
                }
                break;
        }
    }

    /**
     * Any requested orientation other than unspecified or portrait counts as landscape and
     * switches to portrait. Unspecified or portrait switches to landscape, so the first tap from
     * the default state goes to landscape.
     */
    private void changeScreen() {
        int orientation = getActivity().getRequestedOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Posts the meeting and the current user id. On success the sign icon is hidden; otherwise the
     * server message is shown.
     */
    private void signing() {
        RequestBuilder builder = RequestBuilder.post().url("https://api.live-platform.example/meeting/meetingsignuser")
                .addParameter("meetingId", live.getId())
                .addParameter("userId", AppUser.getUser().getId() + "");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    full.getChatSign().setVisibility(View.GONE);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Only the success flag of the share-URL response is checked. The dialog itself is filled from
     * the fields of live.
     */
    private void share() {
        MeetingUtil.getShareUrl(this, live.getId(), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    ShareDialog.shareLive(getFragmentManager(), live.getRealName(), live.getCircleId(), live.getId(), live.getName());
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("发生未知错误，请重试！");
            }
        });
    }

    /**
     * A new popup is built on each call and replaces the stored reference. The empty ColorDrawable
     * background lets touches outside the popup dismiss it, and it sits at the top-end corner,
     * dialogPadding in and 48dp down.
     */
    private void showMoreAction() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_player_more_action, null);
        layout.findViewById(R.id.player_action_more_jubao).setOnClickListener(this);
        moreActionPopupWindow = new PopupWindow(layout, ScreenUtil.dip2px(getActivity(), 64), ScreenUtil.dip2px(getContext(), 35));
        moreActionPopupWindow.setBackgroundDrawable(new ColorDrawable());
        moreActionPopupWindow.setFocusable(true);
        moreActionPopupWindow.setTouchable(true);
        moreActionPopupWindow.showAtLocation(getContentView(), Gravity.TOP | Gravity.END, dialogPadding, ScreenUtil.dip2px(getContext(), 48));
    }

    /**
     * Safe to call when nothing is showing; clearing the reference makes a second call a no-op.
     */
    private void hideMoreAction() {
        if (moreActionPopupWindow != null) {
            moreActionPopupWindow.dismiss();
            moreActionPopupWindow = null;
        }
    }

    /**
     * Text only, so the retry button is hidden.
     */
    private void setInfo(String info) {
        setInfo(info, "");
    }

    /**
     * Ignored before onCreate finishes. The retry button is visible only when buttonText is
     * non-empty. An empty info while nwType is 2 is replaced by a notice, and a reset is
     * scheduled.
     */
    private void setInfo(String info, String buttonText) {
        if (created) {
            if (TextUtils.isEmpty(info) && nwType == 2) {
                // Example: onConnect(2) calls setInfo(""), which shows the notice; 5000 ms later
                // nwType becomes 0 and setInfo("") runs again, which now clears the text.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nwType = 0;
                        setInfo("");
                    }
                }, 5000);
                info = "当前使用移动网络";
            }
            infoTextView.setText(info);
            retryButton.setText(buttonText);
            retryButton.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Without a "data" argument this returns silently and live stays null. Otherwise the parsed
     * Live fills the title, rank and goods views and the chat list, then checkNetwork begins the
     * join flow.
     */
    private void showInfo() {
        Bundle arguments = getArguments();
        if (arguments == null || !arguments.containsKey("data")) {
            return;
        }
        String dataString = arguments.getString("data");
        live = GsonUtil.newGson().fromJson(dataString, Live.class);
        isLiving = live.getStatus() == 1;
        full.liveTitleController.showInfo(live);
        full.redRankController.setLiveId(live, live.getMeetUserNumber());
        // The goods button is hidden when estate is 1 and otherwise shows the commodity count.
        full.goodsButton.setVisibility(live.getEstate() == 1 ? View.GONE : View.VISIBLE);
        full.goodsButton.setText(live.getCommoditiescount() + "");
        layoutParams = (RelativeLayout.LayoutParams) full.chatRecyclerView.getLayoutParams();
        // Screen value 1 means a portrait layout with 38dp padding; any other value means
        // landscape with 88dp. The chat size below starts from the portrait values in either case.
        dialogPadding = ScreenUtil.dip2px(getContext(), live.getScreen() == 1 ? 38 : 88);
        orientation = live.getScreen() == 1 ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        layoutParams.width = ScreenUtil.dip2px(getActivity(), 250);
        layoutParams.height = ScreenUtil.getScreenHeight(getActivity()) / 3;
        full.chatRecyclerView.setLayoutParams(layoutParams);
        full.fullChatView.setVisibility(View.GONE);
        full.chatView.setVisibility(View.VISIBLE);
        // Item count and MQTT rows come from the holder's MQTT list, while getMessage reads
        // ChatClient's list. Tapping a row opens that user's detail.
        chatAdapter = new FullChatAdapter(getActivity()) {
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
            public void onClickListener(int position, String userId) {
                holderGetter.getHolder().getPersonalDetail(userId);
            }
        };
        full.chatRecyclerView.setAdapter(chatAdapter);

        checkNetwork();
        // A live that is not streaming shows its status text, and playback waits for onLiveStart.
        if (!isLiving) {
            setInfo(live.getStatusString());
        }
    }

    /**
     * On anything but Wi-Fi, a dialog that cannot be dismissed asks the user to join or close; on
     * Wi-Fi it joins directly.
     */
    private void checkNetwork() {
        if (NetworkUtils.getNetworkType(getActivity()) != NetworkUtils.NetworkType.NETWORK_WIFI) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("当前未连接wifi，继续观看将使用流量。", "继续观看", "暂不观看");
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
     * Playback needs the URL from join. If join has not returned yet, start() is a no-op, and join
     * itself starts play only if isLiving was true when the Live was parsed.
     */
    public void onLiveStart() {
        if (!created) {
            return;
        }
        setInfo("");
        start();
    }

    /**
     * Playback always stops. The summary request and the jump to the finish screen happen only
     * while the fragment is not paused.
     */
    public void onLiveEnd() {
        if (!created) {
            return;
        }
        stopPlay();
        if (paused) {
            return;
        }
        liveSettle();
    }

    /**
     * Unlike onLiveEnd, the fragment stays open with a waiting message until onLiveStart arrives.
     */
    public void onLivePause() {
        if (!created) {
            return;
        }
        stopPlay();
        setInfo("主播网络已经断开，重试中...");
    }

    /**
     * Any exception from the player is logged and swallowed, so the method can be called
     * repeatedly, including after a release.
     */
    private void stopPlay() {
        try {
            player.stopPlay(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMemberCount(long count) {
        if (!created) {
            return;
        }
        full.liveTitleController.setMemberCount(count);
        full.liveTitleController.updateMemberCount();
    }

    /**
     * Rebinds the whole list and scrolls to the newest row. An empty list is left unscrolled.
     */
    public void messageReceived() {
        if (!created) {
            return;
        }
        chatAdapter.notifyDataSetChanged();
        int itemCount = chatAdapter.getItemCount();
        if (itemCount > 0) {
            full.chatRecyclerView.scrollToPosition(itemCount - 1);
        }
    }

    /**
     * Only a kick aimed at the current user's id, compared as a string, closes the fragment. Empty
     * or other ids are ignored.
     */
    public void kickUser(String userId) {
        if (TextUtils.isEmpty(userId) || !userId.equals(String.valueOf(AppUser.getUser().getId()))) {
            return;
        }
        ToastUtil.show("已被限制观看本场直播");
        finish();
    }

    public void setHolderGetter(HolderGetter<VideoFragment> holderGetter) {
        this.holderGetter = holderGetter;
    }

    /**
     * Every event after release stops the player again. Only disconnect, loading and begin change
     * the info text, and disconnect is the only one that adds the retry button.
     */
    private class PlayerListener implements ITXLivePlayListener {
        @Override
        public void onPlayEvent(int event, Bundle param) {
            if (released == null || "true".equals(released)) {
                stopPlay();
                return;
            }
            switch (event) {
                // A network disconnect shows the message with a retry button, loading shows
                // buffering, and play begin clears the text.
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                    setInfo("直播网络已经断开，点击重试", "重试");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                    setInfo("直播缓冲中...");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                    setInfo("");
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    }

    /**
     * Fetches the end-of-live summary. On success it passes the data as JSON to the finish screen
     * and closes; on a request failure it just closes; on a server error it stays and shows the
     * message.
     */
    private void liveSettle() {
        request(RequestBuilder.get().url("https://api.live-platform.example/meeting/endusershow")
                .addParameter("id", live.getId()), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                finish();
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", GsonUtil.newGson().toJson(response.getData()));
                    JumpUtil.jump(getContext(), PlayerFinishFragment.class.getName(), "直播已结束", bundle);
                    finish();
                } else {
                    hideLoading();
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Sends the meeting id and a "gust" flag that is "true" for users who are not logged in. Those
     * users also send a ticket stored from an earlier join, if one exists. The reply supplies the
     * play URL and, for them, a new ticket to store.
     */
    private void join() {
        RequestBuilder builder = RequestBuilder.post().url("https://api.live-platform.example/live/joinroom");
        builder.addParameter("meetingId", live.getId());
        builder.addParameter("gust", AppUser.isLogin() ? "false" : "true");
        if (!AppUser.isLogin()) {
            String stringContent = SharedPreferenceUtil.getStringContent(getContext(), "gustticket", "");
            if (!TextUtils.isEmpty(stringContent)) {
                builder.addParameter("tick", stringContent);
            }
        }
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    AuthKey key = response.convertDataToObject(AuthKey.class);
                    videoUrl = key.getPlayUrl();
                    if (isLiving) {
                        start();
                    }
                    if (!AppUser.isLogin()) {
                        SharedPreferenceUtil.saveStringContent(getContext(), "gustticket", key.getGustticket());
                    }
                    // Set only on success, so release skips leaving a meeting that was never
                    // joined.
                    joined = true;
                } else {
                    String errorMessage = response.getMessage();
                    ToastUtil.show(response.getMessage());
                    // Only a rejection whose message contains this phrase closes the fragment;
                    // other errors just show a toast.
                    if (errorMessage.contains("已对你限制")) {
                        finish();
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("发生未知错误，请重试！");
            }
        });
    }

    /**
     * Logs in to the wallet service and saves its cookie, which getBalance then sends. Each step
     * runs only after the previous one succeeds, and each failure just hides the loading view.
     */
    private void login() {
        request(RequestBuilder.post().url("https://pay.wallet-platform.example/api/user/login")
                .saveCookie("https://pay.wallet-platform.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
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
     * Uses the pay account and secret key stored by login, then opens the red-envelope dialog with
     * the balance amount.
     */
    private void getBalance() {
        request(RequestBuilder.post().url("https://pay.wallet-platform.example/user/bank/search/accountbalance")
                .useCookie("https://pay.wallet-platform.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(net.bravivan.yilive.money.entity.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setBalance(response.convert(Balance.class));
                    showRedDialog(WalletUser.getBalance().getAmount());
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * The password is asked for only when none is cached. Once entered it is reused for later
     * sends until a failure clears it.
     */
    private void showRedDialog(double balance) {
        RedDialog.show(getFragmentManager(), balance, new RedDialog.Callback() {
            @Override
            public void postRed(String amount) {
                redAmount = amount;
                if (TextUtils.isEmpty(payPwd)) {
                    PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
                        @Override
                        public void onFinishInput(String password) {
                            payPwd = password;
                            postRedRequest();
                        }
                    });
                } else {
                    postRedRequest();
                }
            }
        });
    }

    /**
     * Sends the cached password, the chosen amount and the meeting id. A success needs no local
     * update here, while any failure clears payPwd so the next send prompts again.
     */
    private void postRedRequest() {
        request(RequestBuilder.post().url("https://api.live-platform.example/live/gift")
                .addParameter("payPwd", payPwd)
                .addParameter("amount", redAmount)
                .addParameter("meetingId", live.getId()), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                payPwd = "";
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (!response.isSuccess()) {
                    ToastUtil.show(response.getMessage());
                    payPwd = "";
                }
            }
        });
    }

    /**
     * Holds the overlay's views and the controllers that animate titles, red envelopes, likes,
     * arrivals and recommended goods. The constructor wires each controller to its sub-view and
     * routes every action button to the fragment's onClick.
     */
    public final class FullView {
        private TextView goodsButton;
        private View shareButton;
        private RecyclerView chatRecyclerView;
        private ImageView chatSign;
        private ImageView playerScreen;
        private View chatView;
        private View fullChatView;
        private View rootView;
        LiveTitleController liveTitleController;
        RedRankController redRankController;
        ZhuboRedController zhuboRedController;
        DianzanReceiveController dianzanReceiveController;
        ZhuboReceiveRedController zhuboReceiveRedController;
        ComingReceiveController comingReceiveController;
        FloatNewRecommendGoodsController floatRecommendGoodsController;

        FullView(View rootView, View.OnClickListener clickListener, HolderGetter<VideoFragment> holderGetter,
                 ZhuboRedController.Callback zhuboRedCallback, StarCallback starCallback,
                 RedRainContainer.Callback redRainCallback) {
            this.rootView = rootView;
            liveTitleController = new LiveTitleController(rootView.findViewById(R.id.live_title), holderGetter, starCallback);
            redRankController = new RedRankController(rootView.findViewById(R.id.live_red_rank), holderGetter);
            zhuboRedController = new ZhuboRedController(rootView.findViewById(R.id.live_red_count), true, holderGetter);
            dianzanReceiveController = new DianzanReceiveController(rootView.findViewById(R.id.receive_zan_slide));
            zhuboRedController.setCallback(zhuboRedCallback);
            zhuboReceiveRedController = new ZhuboReceiveRedController(rootView.findViewById(R.id.receive_red_slide),
                    (SVGAImageView) rootView.findViewById(R.id.recorder_red_svg),
                    (AutoDismissImageView) rootView.findViewById(R.id.player_red_gif),
                    (RedRainContainer) rootView.findViewById(R.id.player_red_rain),
                    redRainCallback);
            comingReceiveController = new ComingReceiveController(rootView.findViewById(R.id.receive_coming_slide));
            floatRecommendGoodsController = new FloatNewRecommendGoodsController(rootView.findViewById(R.id.live_commodities),
                    false, holderGetter);
            goodsButton = (TextView) rootView.findViewById(R.id.player_action_goods);
            shareButton = rootView.findViewById(R.id.player_action_share);
            chatRecyclerView = (RecyclerView) rootView.findViewById(R.id.player_chat_list);
            // A vertical list a third of the screen tall. showInfo and onConfigurationChanged
            // resize it afterwards.
            chatRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRecyclerView.getLayoutParams();
            layoutParams.height = ScreenUtil.getScreenHeight(rootView.getContext()) / 3;
            chatRecyclerView.setLayoutParams(layoutParams);
            chatSign = (ImageView) rootView.findViewById(R.id.iv_live_sign);
            playerScreen = (ImageView) rootView.findViewById(R.id.player_action_small);
            chatView = rootView.findViewById(R.id.player_action_chat);
            fullChatView = rootView.findViewById(R.id.player_action_chat_full);
            chatView.setOnClickListener(clickListener);
            fullChatView.setOnClickListener(clickListener);
            shareButton.setOnClickListener(clickListener);
            rootView.findViewById(R.id.player_action_more).setOnClickListener(clickListener);
            goodsButton.setOnClickListener(clickListener);
            rootView.findViewById(R.id.player_action_red).setOnClickListener(clickListener);
            chatSign.setOnClickListener(clickListener);
            playerScreen.setOnClickListener(clickListener);
        }

        ImageView getChatSign() {
            return chatSign;
        }
    }

    /**
     * Does nothing until join has supplied a URL, and always requests an RTMP live stream.
     */
    private void start() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        LogUtil.logInfo("Req videoUrl", videoUrl);
        player.startPlay(videoUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
    }

    /**
     * Updates the rank, then shows the gift animation. A missing amount defaults to "0", and an
     * unparseable one such as "abc" is caught and also gives 0, while "12.5" gives 12.5.
     */
    @Override
    public void 主播收到观众打赏的红包(EMMessage message) {
        if (!created) {
            return;
        }
        full.redRankController.主播收到观众打赏的红包(message);
        double amount = 0;
        try {
            amount = Double.parseDouble(message.getStringAttribute("amount", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String headImageUrl = message.getStringAttribute("head", "");
        String name = message.getStringAttribute("realName", "");
        full.zhuboReceiveRedController.receiveRed(name, headImageUrl, amount);
    }

    /**
     * Passes the anchor's head image with the red envelope so the receive animation can show it.
     */
    @Override
    public void 主播发红包(Red red) {
        full.zhuboRedController.主播发红包(red);
        full.zhuboReceiveRedController.主播发红包(live.getHead(), red);
    }

    @Override
    public void 观众抢红包(Red red) {
        full.zhuboRedController.观众抢红包(red);
    }

    @Override
    public void onStarStateChanged(boolean starred) {
        full.liveTitleController.onStarStateChanged(starred);
    }

    @Override
    public void onStarStateChanging() {
        full.liveTitleController.onStarStateChanging();
    }

    /**
     * Dropped while not created or paused. After a grab the controller is marked as received, and
     * an amount above 0 opens the money dialog while 0 or less opens the empty one.
     */
    private void 收到主播发的红包(final Red red) {
        if (!created || paused) {
            return;
        }
        ReceiveRedDialog.newInstance(live.getId(), live.getName(), live.getHead(),
                live.getCirclename(), red, new ReceiveRedDialog.Callback() {
                    @Override
                    public void onGetRed(double amount) {
                        full.zhuboRedController.setReceived();
                        if (amount > 0) {
                            ReceiveRedMoneyDialog.newInstance(live.getHead(), live.getCirclename(), amount).show(getFragmentManager(), null);
                        } else {
                            ReceiveRedEmptyDialog.newInstance(live.getHead(), live.getCirclename()).show(getFragmentManager(), null);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastUtil.show("领取失败，请重试");
                    }
                }).show(getFragmentManager(), null);
    }

    /**
     * A finished red rain opens the same grab dialog as tapping the red-envelope counter.
     */
    @Override
    public void onRainFinish(Red red) {
        收到主播发的红包(red);
    }

    /**
     * Ignored until onCreate has built the overlay.
     */
    @Override
    public void showRecommend(String liveId, LiveRecomCommodity commodity) {
        if (created) {
            full.floatRecommendGoodsController.showRecommend(liveId, commodity);
        }
    }

    @Override
    public void hideRecommend() {
        full.floatRecommendGoodsController.hideRecommend();
    }

    /**
     * Blocks the retry button until onConnect and keeps the message shown.
     */
    @Override
    public void onDisconnect() {
        hasNetwork = false;
        setInfo("你的网络已经断开，正在重试中");
    }

    /**
     * Clearing the info with type 2 brings up the five-second notice. start() then reconnects, or
     * does nothing if no URL has been received yet.
     */
    @Override
    public void onConnect(int networkType) {
        hasNetwork = true;
        nwType = networkType;
        setInfo("");
        start();
    }

    public void setZan(String name, String head, String content) {
        full.dianzanReceiveController.receiveZan(name, head, content);
    }

    /**
     * Changes only the text; playback is not stopped here, unlike onLivePause.
     */
    public void onPushStopped() {
        setInfo("主播网络已经断开，重试中");
    }

    /**
     * The sign icon shows only for a private live (isPrivate 1) whose sign entity reports no
     * ticket.
     */
    public void setSignEntity(SignEntity signEntity) {
        full.getChatSign().setVisibility(live.getIsPrivate() == 1 && !signEntity.istick() ? View.VISIBLE : View.GONE);
    }

    /**
     * Used when no chat message is available, so the rank controller gets null instead of a
     * message.
     */
    public void 主播收到观众打赏的红包(String headImageUrl, String name, double amount) {
        full.zhuboReceiveRedController.receiveRed(name, headImageUrl, amount);
        full.redRankController.主播收到观众打赏的红包(null);
    }

    /**
     * Up to five arrivals play the arrival animation. For example, with number 6 the chat list is
     * refreshed instead and no animation is shown.
     */
    public void 观众加入(String name, String head, int number) {
        if (number > 5) {
            messageReceived();
            return;
        }
        full.comingReceiveController.receiveComing(name, head, number);
    }
}
