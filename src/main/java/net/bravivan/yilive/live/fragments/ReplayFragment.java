/*
 * Plays back the recorded segments of a finished live session in a Tencent TXLivePlayer, with a
 * swipeable overlay of controls. onCreate builds the player and a two-page pager whose second page
 * holds the FullView overlay, then showInfo parses the Live from the arguments and fills the
 * overlay. checkNetwork may ask the user to confirm before replay() requests an AuthKey; playNext
 * then feeds the player one URL after another. PlayerListener turns player events into overlay
 * updates and moves to the next segment when one ends. PlayerController calls back into this
 * fragment to seek, pause and resume.
 */
package net.bravivan.yilive.live.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.live.AuthKey;
import net.bravivan.yilive.live.PlayerController;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.callbacks.StarCallback;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.red.controller.RedRankController;
import net.bravivan.yilive.utils.NetworkUtils;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.ControllableViewPager;

public class ReplayFragment extends BaseNotifyFragment implements View.OnClickListener, StarCallback, PlayerController.Callback {

    /**
     * Parsed from the "data" argument in showInfo and read by replay() for the meeting id, so
     * replay() only runs after showInfo has set it.
     */
    private Live live;
    // 直播播放
    private TXLivePlayer player;
    /**
     * Overlay shown as pager page 1; it must exist before showInfo runs, because showInfo fills
     * its controllers.
     */
    private FullView fullView;
    private TextView infoTextView;
    /**
     * Set from the replay response; until then playNext does nothing.
     */
    private AuthKey authKey;
    private HolderGetter<VideoFragment> holderGetter;
    /**
     * Kept as a string flag: "true" (set by release()) or null both make PlayerListener stop the
     * player instead of handling the event.
     */
    private String released = "";
    /**
     * Last URL taken from authKey; "noRecord" leads to the end-of-live dialog and an empty value
     * means the list is used up.
     */
    private String videoUrl;
    /**
     * The Live travels as JSON in the arguments, but the holder getter is only set on this
     * instance, so a fragment rebuilt from its arguments alone has a null holder getter, and
     * onCreate then finishes it.
     */
    public static ReplayFragment newInstance(Live live, HolderGetter<VideoFragment> holderGetter) {
        Bundle bundle = new Bundle();
        bundle.putString("data", GsonUtil.newGson().toJson(live));
        ReplayFragment fragment = new ReplayFragment();
        fragment.setHolderGetter(holderGetter);
        fragment.setArguments(bundle);

        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The pager callbacks, the tab setup and the overlay all call the holder, so without it
        // the fragment closes before building anything.
        if (null == holderGetter) {
            finish();
            return;
        }
        setContentView(R.layout.fragment_video_replay);
        getBaseView().setClickable(true);

        TXCloudVideoView videoView = (TXCloudVideoView) findView(R.id.replay_video_view);

        // SDK player 相关
        player = new TXLivePlayer(this.getContext());
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        player.setPlayListener(new PlayerListener());
        player.setPlayerView(videoView);

        infoTextView = (TextView) findView(R.id.replay_info);
        findView(R.id.replay_close).setOnClickListener(this);

        // Inflated with no parent because the pager adds it later; this fragment acts as the click
        // listener and the PlayerController callback, and the holder acts as the StarCallback.
        fullView = new FullView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_replay_full, null), this, holderGetter.getHolder(), holderGetter, this);

        ControllableViewPager controllableViewPager = (ControllableViewPager) findView(R.id.replay_pager);
        controllableViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is a blank view used to clear the screen, so the like control is hidden
                // there and shown on the overlay page.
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
        controllableViewPader(controllableViewPager);
        // Opens on the overlay page, so controls are visible at first and swiping to page 0 hides
        // them.
        controllableViewPager.setCurrentItem(1);
        // Must come after fullView is built and the adapter is set, since showInfo writes into the
        // overlay and can start playback.
        showInfo();
        holderGetter.getHolder().setupTab();
    }

    private void controllableViewPader(ControllableViewPager controllableViewPager) {
        controllableViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is fixed at two: the blank page and the overlay.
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
                    // Position 1 returns the one overlay view created in onCreate rather than a
                    // new view.
                    view = fullView.rootView;
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replay_action_small:
                changeScreen();
                break;
            case R.id.replay_close:
                finish();
                break;
            case R.id.replay_action_goods:
                holderGetter.getHolder().showGoods();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setInfo(String info) {
        infoTextView.setText(info);
        // Empty text hides the bar and any text shows it; for example PLAY_EVT_PLAY_BEGIN calls
        // setInfo("") and so hides the buffering message.
        if (infoTextView.length() == 0) {
            if (infoTextView.getVisibility() == View.VISIBLE) {
                infoTextView.setVisibility(View.GONE);
            }
        } else {
            if (View.GONE == infoTextView.getVisibility()) {
                infoTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void changeScreen() {
        int orientation = getActivity().getRequestedOrientation();

        // Toggles orientation: unspecified or portrait switches to landscape, and any other
        // requested orientation switches back to portrait.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void showInfo() {
        Bundle bundle = getArguments();
        // With no "data" argument nothing is shown and playback is never requested.
        if (null != bundle && bundle.containsKey("data")) {
            String data = bundle.getString("data");
            live = GsonUtil.newGson().fromJson(data, Live.class);
            fullView.redRankController.setLiveId(live, live.getMeetUserNumber());
            fullView.liveTitleController.showInfo(live);
            String goodsCount = live.getCommoditiescount() + "";
            fullView.goodsButton.setText(goodsCount);
            // An estate value of 1 hides the goods button; any other value shows it with the
            // commodity count.
            fullView.goodsButton.setVisibility(live.getEstate() == 1 ? View.GONE : View.VISIBLE);
            checkNetwork();
        }
    }

    private void checkNetwork() {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(getContext());
        // Any type other than Wi-Fi, including no connection, opens a non-cancelable dialog, so
        // the user must choose "continue" (replay) or "not now" (finish).
        if (networkType != NetworkUtils.NetworkType.NETWORK_WIFI) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("当前未连接wifi，继续观看将使用流量。", "继续观看", "暂不观看");
            dialog.setCancelable(false);
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                    replay();
                }

                @Override
                public void clickNegativeButton() {
                    finish();
                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            replay();
        }
    }

    public void release() {
        // The flag is set before stopping so that events still coming from the player stop it
        // again rather than updating the UI.
        released = "true";
        stopPlay();
    }

    private void stopPlay() {
        // Exceptions from stopPlay are caught and only printed, so release() can be called
        // whatever state the player is in.
        try {
            boolean clearLastFrame = true;
            player.stopPlay(clearLastFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PlayerListener implements ITXLivePlayListener {
        @Override
        public void onPlayEvent(int event, Bundle param) {
            if (released == null || "true".equals(released)) {
                stopPlay();
                return;
            }
            // On disconnect the fragment shows a message, pauses the player and sets the
            // controller to paused, so the user resumes by hand.
            if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                setInfo("网络出现问题，请尝试连接网络…");
                pause();
                fullView.playerController.onPlayPause();
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                setInfo("");
                fullView.playerController.onPlayStart();
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
                // Progress and duration come from the event bundle and go to the controller
                // unchanged.
                int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
                int total = param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
                fullView.playerController.updateProgress(progress, total);
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
                setInfo("缓冲中...");
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                // One recorded segment has ended, so the next URL from authKey is played.
                playNext();
            }
        }

        @Override
        public void onNetStatus(Bundle status) {

        }
    }

    /**
     * Holds the overlay view and its controllers; one instance is built per fragment in onCreate,
     * and its fields are reached directly by the outer class.
     */
    public static final class FullView {
        private View rootView;
        private LiveTitleController liveTitleController;
        private PlayerController playerController;
        RedRankController redRankController;
        TextView goodsButton;

        FullView(View rootView, View.OnClickListener onClickListener, StarCallback starCallback, HolderGetter<VideoFragment> holderGetter,
                 PlayerController.Callback callback) {
            this.rootView = rootView;
            liveTitleController = new LiveTitleController(rootView.findViewById(R.id.live_title), holderGetter, starCallback);
            playerController = new PlayerController(rootView.findViewById(R.id.replay_controller), callback);
            redRankController = new RedRankController(rootView.findViewById(R.id.live_red_rank), holderGetter);
            goodsButton = (TextView) rootView.findViewById(R.id.replay_action_goods);
            goodsButton.setOnClickListener(onClickListener);
            rootView.findViewById(R.id.replay_action_small).setOnClickListener(onClickListener);
        }
    }

    public void setHolderGetter(HolderGetter<VideoFragment> holderGetter) {
        this.holderGetter = holderGetter;
    }

    private void replay() {
        request(RequestBuilder.post().url("https://api.videoapp.example/live/getreplay")
                .addParameter("meetingId", live.getId()), new RequestListener() {

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    Gson gson = GsonUtil.newGson();
                    // The response is turned back into JSON with every space removed, including
                    // spaces inside string values, and parsed again before its data becomes an
                    // AuthKey.
                    String json = gson.toJson(result).replace(" ", "");
                    Response response = gson.fromJson(json, Response.class);
                    authKey = response.convertDataToObject(AuthKey.class);
                    // The recorded video list is set up before playNext asks for its first URL.
                    authKey.initRecordVideos();
                    playNext();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }

            // A failed request leaves authKey null, so nothing plays and no message is shown.
            @Override
            public void onFail(Throwable e) {
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void playNext() {
        // A null authKey means no response yet or a failed one, so the call is ignored.
        if (authKey != null) {
            videoUrl = authKey.getNextVideoUrl();
            if ("noRecord".equals(videoUrl)) {
                noRecord();
            } else {
                start();
            }
        }
    }

    private void start() {
        // An empty URL means no more segments: authKey is reset, the player is paused, the
        // controller shows the finished state and a "playback finished" toast appears.
        if (TextUtils.isEmpty(videoUrl)) {
            authKey.reset();
            player.pause();
            fullView.playerController.onPlayOver();
            ToastUtil.show("播放结束");
            return;
        }
        LogUtil.logInfo("Req videoUrl", videoUrl);
        // play type 3: on-demand stream
        int type = 3;
        // Each segment starts as a new play request, so the progress events restart for each URL.
        player.startPlay(videoUrl, type);
    }

    private void noRecord() {
        // The dialog can't be dismissed, so its single "exit" button, which finishes the fragment,
        // is the only way out.
        OneButtonDialog dialog = OneButtonDialog.newInstance("直播已结束", "退出直播");
        dialog.setCancelable(false);
        dialog.setOperator(new OneButtonDialog.Operator() {
            @Override
            public void clickButton() {
                finish();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onStarStateChanged(boolean hasStarred) {
        fullView.liveTitleController.onStarStateChanged(hasStarred);
    }

    @Override
    public void onStarStateChanging() {
        fullView.liveTitleController.onStarStateChanging();
    }

    @Override
    public void rePlayList() {
        playNext();
    }

    @Override
    public void seekTo(int offset) {
        // The offset from the controller goes to the player unchanged.
        player.seek(offset);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }
}
