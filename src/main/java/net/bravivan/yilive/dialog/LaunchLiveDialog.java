/*
 * A dialog anchored to the bottom of the screen that lets the user start either a sale live or a
 * meeting live; each choice opens its creation screen and then closes the dialog. On first use a
 * guide overlay is shown once, gated by a stored boolean preference. Closing the guide hides only
 * the overlay and leaves the dialog open. The window spans the full screen width, wraps its height
 * and uses a bottom window animation.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.meeting.create.CreateMeetingLiveFragment;
import net.bravivan.yilive.meeting.create.CreateSaleLiveFragment;

/**
 * 选择开启直播间类型对话框
 */
public class LaunchLiveDialog extends BaseDialogFragment implements View.OnClickListener {

    private View guideView;

    /**
     * An empty Bundle is attached so that getArguments returns this bundle rather than null.
     */
    public static LaunchLiveDialog newInstance() {
        Bundle bundle = new Bundle();
        LaunchLiveDialog fragment = new LaunchLiveDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_launch_live);

        findView(R.id.sale).setOnClickListener(this);
        findView(R.id.meeting).setOnClickListener(this);
        findView(R.id.close).setOnClickListener(this);
        // guideView must be assigned before showGuide runs, because showGuide changes its
        // visibility.
        guideView = findView(R.id.guide_layout);
        findView(R.id.guide_close).setOnClickListener(this);
        showGuide();
    }

    private void showGuide() {
        // The flag is saved before the overlay is made visible. The guide therefore appears at
        // most once per stored preference, even if the dialog is dismissed straight away.
        if (!SharedPreferenceUtil.getBooleanContent(getActivity(), "createLive2", false)) {
            SharedPreferenceUtil.saveBooleanContent(getActivity(), "createLive2", true);
            guideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The width equals the screen width in pixels, so the bottom sheet spans edge to edge; the
        // height follows the content.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sale:
                CreateSaleLiveFragment.create(getActivity());
                break;
            case R.id.meeting:
                CreateMeetingLiveFragment.create(getActivity());
                break;
            // Closing the guide returns early so the dialog stays open. The sale, meeting and
            // close ids, and any other id, fall through to dismiss.
            case R.id.guide_close:
                guideView.setVisibility(View.GONE);
                return;
        }
        dismiss();
    }
}
