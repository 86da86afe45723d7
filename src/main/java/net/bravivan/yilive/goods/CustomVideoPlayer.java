/*
 * Video player view built on JzvdStd. It hides the retry, back, battery and start controls, and
 * toggles its own visibility against an external control button. The button is shown when playback
 * completes or when the item is an image, and hidden while a video prepares. setVideoControlButton
 * must be called before setImageVideoPath, which does nothing while no button is set.
 */
package net.bravivan.yilive.goods;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;

public class CustomVideoPlayer extends JzvdStd {

    private ImageView videoControlButton;

    public CustomVideoPlayer(Context context) {
        super(context);
        mRetryLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        batteryTimeLayout.setVisibility(View.GONE);
        batteryLevel.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
    }

    public void setVideoControlButton(ImageView videoControlButton) {
        this.videoControlButton = videoControlButton;
    }

    public void setImageVideoPath(String imageUrl, boolean isVideo) {
        if (videoControlButton == null) {
            return;
        }
        if (isVideo) {
            // For a video, the thumbnail is disabled and the large version of the image URL is
            // loaded into it.
            thumbImageView.setEnabled(false);
            ImageLoadUtils.loadImage(getContext(), Utils.getBigImageUrl(imageUrl), thumbImageView);
        } else {
            // For an image, the player is hidden and only the control button is shown.
            videoControlButton.setVisibility(View.VISIBLE);
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (videoControlButton != null) {
            videoControlButton.setVisibility(View.VISIBLE);
        }
        // After playback finishes, the player hides itself so that the control button can be used
        // to replay.
        setVisibility(View.GONE);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (videoControlButton != null) {
            videoControlButton.setVisibility(View.GONE);
        }
        // Preparing a video swaps the control button out and the player in.
        setVisibility(View.VISIBLE);
    }
}
