/*
 * Looks up the player, cover and controller views of one video row once, then toggles between two
 * states: onStart hides the cover and controller and shows the player, and onEnd restores them.
 * The row layout must contain all three ids, or the later visibility calls fail on null.
 */
package net.bravivan.yilive.main.local.itemContentView;

import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;

import net.bravivan.yilive.R;

public class VideoItemHolder {

    private TXCloudVideoView videoView;
    private View coverImageView;
    private View controlButton;

    public VideoItemHolder(View itemView) {
        videoView = (TXCloudVideoView) itemView.findViewById(R.id.video_player);
        coverImageView = itemView.findViewById(R.id.video_cover);
        controlButton = itemView.findViewById(R.id.video_controller);
    }

    public TXCloudVideoView getVideoView() {
        return videoView;
    }

    public void onStart() {
        coverImageView.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
    }

    public void onEnd() {
        coverImageView.setVisibility(View.VISIBLE);
        controlButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }
}
