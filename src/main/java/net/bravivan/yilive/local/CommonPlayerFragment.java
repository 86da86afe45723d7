/*
 * Plays one video in a TXLivePlayer bound to the layout's TXCloudVideoView, either a remote
 * address as VOD MP4 or a local file. play() packs the path and the remote flag into arguments for
 * JumpUtil.jump. onCreate reads them and builds the player, and onViewCreated starts playback.
 * onPause and onResume then stop and restart it, using stoppedOnPause as their shared flag. For
 * local files only, a text button on the container opens the video editor with the same path.
 */
package net.bravivan.yilive.local;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.tencent.liteav.demo.shortvideo.choose.TCVideoFileInfo;
import com.tencent.liteav.demo.shortvideo.editor.TCVideoEditerActivity;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

public class CommonPlayerFragment extends BaseFragment {

    public static void play(Context context, String video, boolean remote) {
        Bundle args = new Bundle();
        args.putString("video", video);
        args.putBoolean("remote", remote);
        JumpUtil.jump(context, CommonPlayerFragment.class.getName(), "", args);
    }

    private String video;

    private boolean remote;


    private TXLivePlayer player;

    /**
     * True only between an onPause and the next onResume. onViewCreated already starts playback
     * before the first onResume, so the flag keeps that first resume from calling startPlay a
     * second time.
     */
    private boolean stoppedOnPause;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.video = getArguments().getString("video");
        this.remote = getArguments().getBoolean("remote");
        // The layout must be set before findView so the player can be bound to the common_player
        // view.
        setContentView(R.layout.fragment_common_player);
        player = new TXLivePlayer(getActivity());
        player.setPlayerView((TXCloudVideoView) findView(R.id.common_player));
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 6: the player's type for a local video file
        if (remote) player.startPlay(video, TXLivePlayer.PLAY_TYPE_VOD_MP4);
        else player.startPlay(video, 6);
        ContainerActivity containerActivity = getContainerActivity();
        // Editing is offered only for local files, and only when the fragment sits in a
        // ContainerActivity.
        if (containerActivity != null && !remote) {
            containerActivity.addTextButton("编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPreview();
                    // The player's activity is finished right after the editor is launched, so it
                    // does not stay in the back stack behind the editor.
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped on every pause and started again in onResume.
        player.stopPlay(true);
        stoppedOnPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stoppedOnPause) {
            stoppedOnPause = false;
            if (remote) player.startPlay(video, TXLivePlayer.PLAY_TYPE_VOD_MP4);
            else player.startPlay(video, 6);
        }
    }

    /**
     * Hands the local path to the editor activity, wrapped in a TCVideoFileInfo under the
     * single_video extra.
     */
    private void startPreview() {
        Intent intent = new Intent(getActivity(), TCVideoEditerActivity.class);
        TCVideoFileInfo fileInfo = new TCVideoFileInfo();
        fileInfo.setFilePath(video);
        intent.putExtra("single_video", fileInfo);
        startActivity(intent);
    }
}
