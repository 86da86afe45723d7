/*
 * Maps the checked radio button to a target bitrate, builds a fixed push config around it,
 * serialises it with Gson, and stores the JSON under "livePushConfig" before passing it to the
 * listener. The listener has to be set before the confirm click; without one, the dialog simply
 * dismisses itself.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;

import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.meeting.create.CreateLiveFragment;

/**
 * Lets the anchor pick the stream quality before a live. The choice becomes a push config (JSON
 * of AlivcLivePushConfig), saved as the default "livePushConfig" and handed to the listener,
 * which closes the dialog.
 */
public class BitrateConfigDialog extends BaseDialogFragment implements View.OnClickListener {

    private CreateLiveFragment.BitrateListener bitrateListener;
    private RadioGroup bitrateGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bitrate_config);
        bitrateGroup = findView(R.id.bitrate_group);
        // High is preselected; it has no case in getBitrate, so it resolves through the default to
        // 1200.
        bitrateGroup.check(R.id.bitrate_high);
        findView(R.id.bitrate_sure).setOnClickListener(this);
    }

    public void setBitrateListener(CreateLiveFragment.BitrateListener bitrateListener) {
        this.bitrateListener = bitrateListener;
    }

    /**
     * Target video bitrate in kbps of the checked quality.
     */
    private int getBitrate() {
        // Smooth 600, standard 800, super 1500; high, or any other id, falls to 1200.
        switch (bitrateGroup.getCheckedRadioButtonId()) {
            case R.id.bitrate_smooth:
                return 600;
            case R.id.bitrate_standard:
                return 800;
            case R.id.bitrate_super:
                return 1500;
            default:
                return 1200;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bitrate_sure) {
            AlivcLivePushConfig config = new AlivcLivePushConfig();
            config.setTargetVideoBitrate(getBitrate());
            // Only the bitrate varies; auto resolution, mirrored preview and aspect-fill display
            // are the same for every choice.
            config.setEnableAutoResolution(true);
            config.setPreviewMirror(true);
            config.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
            String json = GsonUtil.newGson().toJson(config);
            // Saved before the listener runs, so the stored default already matches the JSON the
            // listener receives.
            SharedPreferenceUtil.saveStringContent(getContext(), "livePushConfig", json);
            // With a listener the dialog is left open here; closing it is up to the listener.
            if (bitrateListener != null) {
                bitrateListener.onBitrateConfig(this, json);
            } else {
                dismiss();
            }
        }
    }
}
