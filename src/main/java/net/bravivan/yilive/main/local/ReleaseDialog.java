/*
 * Bottom sheet that offers three ways to publish a local post: text, image or video. Each choice
 * sets the selector's mode, starts it from this dialog and dismisses the dialog, while the close
 * button only dismisses. The sheet spans the screen width, wraps its height, sits at the bottom
 * and opens with the bottom window animation.
 */
package net.bravivan.yilive.main.local;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.local.release.ReleaseSelector;

public class ReleaseDialog extends BaseDialogFragment implements View.OnClickListener {

    private ReleaseSelector selector;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_release_local);

        // A single selector is made per dialog; its mode is set just before each start call.
        selector = ReleaseSelector.create();
        findView(R.id.release_text).setOnClickListener(this);
        findView(R.id.release_pic).setOnClickListener(this);
        findView(R.id.release_video).setOnClickListener(this);
        findView(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.release_text:
                selector.selectMode(ReleaseSelector.MODE_TEXT);
                selector.start(this);
                dismiss();
                break;
            case R.id.release_pic:
                selector.selectMode(ReleaseSelector.MODE_IMAGE);
                selector.start(this);
                dismiss();
                break;
            case R.id.release_video:
                selector.selectMode(ReleaseSelector.MODE_VIDEO);
                selector.start(this);
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the animation style to the dialog window built by the base class.
        dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width equals the full screen width, and height wraps the content.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
