/*
 * Shows one video's detail screen: it loads the video's record from the server, fills the title,
 * play count, date, HTML description and "useful" counter, and then starts playback. onCreate runs
 * init, findViews and getVideoDetailInfo in that order, so the id is read and the views are bound
 * before the request's callbacks use them. The loaded searchVideo is the shared state that the
 * click handler, the like/unlike requests and startPlayVideo all read. Playback either plays a
 * stored record URL directly or first asks the server for a play URL, and both paths end in
 * commonPlay.
 */
package net.bravivan.yilive.school.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.school.entity.SearchResult;
import net.bravivan.yilive.school.entity.UploadVideoInfo;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;

public class VideoPlayerFragment extends BaseNotifyFragment implements OnKeyDownListener, View.OnClickListener {
    /**
     * Stays null until the detail request succeeds, so onClick ignores taps until then. thumb and
     * noThumb update its count and state in place, so the next tap picks the opposite request
     * without reloading.
     */
    private SearchResult.SearchVideo searchVideo;
    /**
     * Taken from the "videoId" argument and left at 0 if that key is absent. It is sent as the
     * "id" of the detail, like and unlike requests.
     */
    private int videoId;
    /**
     * Cover image URL from the "videoImage" argument. It is only used as the player's thumbnail in
     * commonPlay.
     */
    private String videoImage;
    private TextView vProblemTitle;
    private TextView vPlayCount;
    private TextView vPlayDate;
    private WebView vProblemSolve;
    private ImageView vThumbState, vShareImage;
    private TextView vThumbCount, vShareTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_custom_video_player);
        // Order matters: init sets videoId before the request reads it, and findViews binds the
        // views the request callbacks write to.
        init();
        findViews();
        getVideoDetailInfo();
    }

    private void init() {
        ContainerActivity activity = getContainerActivity();
        // Registering here sends the container's key presses to onKeyDown, which is how the back
        // key reaches the player.
        if (activity != null)
            activity.setOnKeyDownListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("videoId"))
                videoId = bundle.getInt("videoId");
            if (bundle.containsKey("videoImage"))
                videoImage = bundle.getString("videoImage");
        }

    }

    @Override
    protected void findViews() {
        vProblemTitle = (TextView) findViewById(R.id.video_problem_title);
        vPlayCount = (TextView) findViewById(R.id.video_play_count);
        vPlayDate = (TextView) findViewById(R.id.video_play_date);
        vProblemSolve = (WebView) findViewById(R.id.video_problem_solve);
        vThumbState = (ImageView) findViewById(R.id.video_thumb_state);
        vShareImage = (ImageView) findViewById(R.id.video_share_image);
        vThumbCount = (TextView) findViewById(R.id.video_thumb_count);
        vShareTitle = (TextView) findViewById(R.id.video_share_title);
        // Listeners are attached as soon as the views are found, because registerViews
        // dereferences every view field.
        registerViews();

    }

    @Override
    protected void registerViews() {
        // The icon and the text of each action share one handler, so a tap on either does the same
        // thing.
        vThumbState.setOnClickListener(this);
        vShareImage.setOnClickListener(this);
        vThumbCount.setOnClickListener(this);
        vShareTitle.setOnClickListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing all players stops playback and frees the player whenever the fragment leaves
        // the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts; auto-repeats from holding the key return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Whether the player handled the back press is returned as whether the key was
            // consumed.
            return Jzvd.backPress();
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // video details not loaded (yet)
        if (searchVideo == null)
            return;
        switch (v.getId()) {
            case R.id.video_share_image:
            case R.id.video_share_title:
                // The share link carries the video id and the current time in milliseconds. For
                // example, id 42 gives a link ending "?id=42&timeStamp=" followed by the
                // millisecond value.
                String recordUrl = "http://m.app.example/component/circleSchool/videoDetail.html?id=" + searchVideo.getId() + "&timeStamp=" + DateUtils.getTimeMills();
                ShareDialog.share(getFragmentManager(), recordUrl, searchVideo.getName(),
                        searchVideo.getSketch(), "", ShareDialog.SHARE_TYPE_URL);
                break;
            case R.id.video_thumb_state:
            case R.id.video_thumb_count:
                // A user who is not logged in is sent to the visitor login, and no like request is
                // made.
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }
                // State 0 means not yet liked, so the like request is sent; any other value sends
                // the unlike request.
                if (searchVideo.getDinazhanState() == 0)
                    thumb();
                else noThumb();
                break;

        }
    }


    /**
     * Sends the like request for videoId. Only a server success changes local state: the count
     * goes up by one, the label and icon update, and the state becomes 1. A server refusal shows
     * its message, and a network failure only hides the loading view.
     */
    private void thumb() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.app.example/video/addBeofuse")
                .addParameter("id", videoId + "");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();

            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    int beofuse = searchVideo.getBeofuse();
                    // Worked case: a count of 5 becomes 6, and the label shows 6 in full-width
                    // parentheses.
                    beofuse++;
                    searchVideo.setBeofuse(beofuse);
                    String thumb = "有用（" + beofuse + "）";
                    vThumbCount.setText(thumb);
                    vThumbState.setImageResource(R.mipmap.local_dianzan_yes);
                    searchVideo.setDinazhanState(1);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Mirror of thumb: on success the count drops by one, the empty icon is shown and the state
     * returns to 0. For example, a count of 6 becomes 5.
     */
    private void noThumb() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.app.example/video/reduceBeofuseCount")
                .addParameter("id", videoId + "");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    int beofuse = searchVideo.getBeofuse();
                    beofuse--;
                    searchVideo.setBeofuse(beofuse);
                    String thumb = "有用（" + beofuse + "）";
                    vThumbCount.setText(thumb);
                    vThumbState.setImageResource(R.mipmap.local_dianzan_no);
                    searchVideo.setDinazhanState(0);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void startPlayVideo() {
        // A flog of 0 means the video needs a server lookup for its play URL, and 1 means
        // recordUrl can be played directly. Any other value plays nothing.
        switch (searchVideo.getFlog()) {
            case 0:
                getUploadVideoURL();
                break;
            case 1:
                commonPlay(searchVideo.getRecordUrl(), searchVideo.getName());
                break;
        }
    }

    /**
     * Loads the video record by videoId. On success it fills every detail view and then starts
     * playback, and on a server refusal it shows the message.
     */
    private void getVideoDetailInfo() {
        RequestBuilder builder = RequestBuilder.get()
                .url("https://api.app.example/video/findById")
                .addParameter("id", videoId + "");

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // This replaces any earlier record, so the like state and count shown come
                    // from the server.
                    searchVideo = response.convertDataToObject(SearchResult.SearchVideo.class);
                    vProblemTitle.setText(searchVideo.getName());
                    String play = searchVideo.getPlayCount() + "次播放";
                    vPlayCount.setText(play);
                    String time = DateUtils.getDateToString(searchVideo.getUpdateTime());
                    vPlayDate.setText(time);
                    // The description is HTML, loaded with a null base URL, so the WebView renders
                    // it as markup rather than plain text.
                    vProblemSolve.loadDataWithBaseURL(null, searchVideo.getDescription(), "text/html", "utf-8", null);
                    String thumb = "有用（" + searchVideo.getBeofuse() + "）";
                    vThumbCount.setText(thumb);
                    // Only state 1 shows the filled icon; every other value shows the empty one.
                    if (searchVideo.getDinazhanState() == 1)
                        vThumbState.setImageResource(R.mipmap.local_dianzan_yes);
                    else vThumbState.setImageResource(R.mipmap.local_dianzan_no);
                    // Playback starts only here, after the record that decides how to play has
                    // arrived.
                    startPlayVideo();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Asks the server for play info using the record's own video id, not this fragment's videoId.
     * The play URL is read from the first entry of the returned list.
     */
    private void getUploadVideoURL() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.app.example/vod/getOpenPlayInfo")
                .addParameter("videoId", searchVideo.getVideoId());
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    UploadVideoInfo uploadVideoInfo = response.convertDataToList(UploadVideoInfo.class).get(0);
                    String playVideoURL = uploadVideoInfo.getPlayURL();
                    String title = searchVideo.getName();
                    commonPlay(playVideoURL, title);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void commonPlay(String videoURL, String title) {
        JzvdStd jzvdStd = (JzvdStd) findViewById(R.id.train_video_player);
        jzvdStd.setVisibility(View.VISIBLE);
        LinearLayout videoContent = (LinearLayout) findViewById(R.id.train_video_content);
        videoContent.setVisibility(View.VISIBLE);
        // The player is set up in normal, non-fullscreen mode with the record's name as its title.
        jzvdStd.setUp(videoURL, title, Jzvd.SCREEN_NORMAL);
        // The cover comes from the fragment argument, not from the loaded record.
        ImageLoadUtils.loadBannerImage(getContext(), videoImage, jzvdStd.thumbImageView);
        jzvdStd.startVideo();
    }
}
