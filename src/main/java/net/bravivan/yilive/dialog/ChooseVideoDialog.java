/*
 * A bottom sheet that offers to record a new video or pick an existing one, with a cancel button.
 * It does no capturing or picking itself; it calls back into an Operator. Each option first
 * requests its runtime permission through RxPermissions: camera for recording, external-storage
 * read for picking. It calls the matching Operator method only if the permission is granted and an
 * Operator is set.
 */
package net.bravivan.yilive.dialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tbruyelle.rxpermissions.RxPermissions;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

import rx.functions.Action1;

public class ChooseVideoDialog extends BaseDialogFragment implements View.OnClickListener {
    public static ChooseVideoDialog newInstance() {
        return new ChooseVideoDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_video);
        findView(R.id.choose_video_take).setOnClickListener(this);
        findView(R.id.choose_video_system).setOnClickListener(this);
        findView(R.id.choose_video_cancel).setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window can be null, so the bottom slide animation is only set when it exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_video_cancel:
                dismiss();
                break;
            case R.id.choose_video_take:
                new RxPermissions(getActivity()).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // The record path leaves the dialog open after calling VideoTake,
                            // while the pick path below dismisses it after VideoChoose.
                            if (operator != null)
                                operator.VideoTake();
                        }
                    }
                });
                break;
            case R.id.choose_video_system:
                new RxPermissions(getActivity()).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (operator != null) {
                                operator.VideoChoose();
                                dismiss();
                            }
                        }
                    }
                });
        }
    }

    /**
     * Set by setOperator; while it is null, a granted permission leads to no action for either
     * option.
     */
    private Operator operator;

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * Callback contract: VideoChoose follows the pick option and VideoTake follows the record
     * option, each only after its permission is granted.
     */
    public interface Operator {
        void VideoChoose();

        void VideoTake();
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

}
