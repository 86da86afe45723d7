/*
 * Release screen for a single video post, with a two-step submit. The chosen video is first
 * uploaded through UploadVideoUtil, and the string that upload returns is then posted as
 * "videostr" with type "3". The selected video lives in defaultImage. It comes either from the
 * "select_result" argument at creation or from a selector result with request code 256. updateView
 * shows the thumbnail and play icon only while it is set. onCreate reads the arguments before the
 * views exist, and creates the uploader before registerViews because registerViews attaches the
 * upload callbacks to it.
 */
package net.bravivan.yilive.local.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.local.CommonPlayerFragment;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.local.selector.entity.Image;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadVideoUtil;

/**
 * 发布视频
 */
public class ReleaseVideoFragment extends ReleaseFragment {

    /**
     * Null means no video is chosen; checkInput, updateView, isHasEdit and the delete button all
     * depend on this.
     */
    private Image defaultImage = null;

    private UploadVideoUtil util;

    private ImageView videoPlay;

    private ImageView videoView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_video_release);
        // Must come before registerViews, which calls util.setVideoInterface; with the order
        // reversed, util would still be null there and throw a NullPointerException.
        this.util = new UploadVideoUtil(this);
        findViews();
        registerViews();
        // The description box is hidden, so video posts send an empty "content" parameter.
        editDesc.setVisibility(View.GONE);
        findView(R.id.fragment_rel_select).setVisibility(View.GONE);
        // Shows the video passed in the arguments right away, or hides both views when none was
        // given.
        updateView();
    }

    private void init() {
        Bundle bundle = getArguments();
        // The argument is a serialized Image string; a missing key leaves defaultImage null.
        if (bundle != null && bundle.containsKey("select_result")) {
            defaultImage = ParcelableData.convert(bundle.getString("select_result"), Image.class);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        videoView = (ImageView) findView(R.id.item_release_video);
        videoPlay = (ImageView) findView(R.id.fragment_iv_play);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the local file; the view is only visible, and so only clickable, when
                // updateView has found defaultImage non-null.
                CommonPlayerFragment.play(getContext(), defaultImage.getPath(), false);
            }
        });
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        util.setVideoInterface(new UploadVideoUtil.VideoInterface() {
            @Override
            public void onUploadSucceed(String result) {
                // The upload's result string is forwarded to the article request; the loading
                // indicator from checkInput stays up until that request finishes.
                releaseToNet(result);
            }

            @Override
            public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                // Upload failure ends the flow here; no article request is sent.
                hideLoading();
                ToastUtil.show("上传失败");
            }

            @Override
            public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {

            }
        });
    }

    @Override
    protected void checkInput() {
        if (!checkBaseInput()) {
            return;
        }
        // The same prompt as the text screen is reused when no video has been picked.
        if (defaultImage == null) {
            ToastUtil.show("还是写一些内容吧~");
            return;
        }
        // The indicator is shown before the upload starts and is hidden only by the upload-failure
        // callback or by the article request's callbacks.
        showLoading();
        util.uploadVideo(defaultImage.path);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The delete control clears the selection, which hides the preview and makes checkInput
        // refuse to submit.
        if (v.getId() == R.id.item_release_del) {
            defaultImage = null;
            updateView();
        }
    }

    private void releaseToNet(String content) {
        request(RequestBuilder.post()
                .url("https://api.host.example/article/addarticle")
                .addParameter("title", editTitle.getText().toString().trim())
                .addParameter("content", "")
                .addParameter("videostr", content)
                .addParameter("province", province)
                .addParameter("type", "3")
                .addParameter("city", city)
                .addParameter("area", area)
                .addParameter("street", street)
                .addParameter("userId", userId)
                .addParameter("userName", userName)
                .addParameter("userHead", userHead)
                .addParameter("lng", "" + lng)
                .addParameter("lat", "" + lat)
                .addParameter("phone", phone), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("发布成功");
                    MainActivity.goMain(getContext(), "local");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 256 is the request code that ReleaseSelector passes for video selection. SELECT_SUCCESS
        // is the only result code accepted here.
        if (requestCode == 256 && resultCode == MultiImageSelector.SELECT_SUCCESS) {
            // Reads the same "select_result" key that init reads from the arguments, so both
            // sources give the same Image form.
            defaultImage = ParcelableData.convert(data.getStringExtra("select_result"), Image.class);
            updateView();
        }
    }

    private void updateView() {
        if (defaultImage == null) {
            videoPlay.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + defaultImage.path, videoView, 4);
            videoPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isHasEdit() {
        // Unsaved input means a non-blank title or a chosen video.
        return !TextUtils.isEmpty(editTitle.getText().toString().trim())
                || defaultImage != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onStop();
    }
}
