/*
 * Offers a camera shot, gallery choice or cancel. For the camera it reuses
 * ChooseImageDialog.takePhoto with its own request code and keeps the target file in photoFile
 * until the result comes back. The gallery button starts no activity; it only calls
 * operator.imageChoose and dismisses, so the caller runs its own selector.
 */
package net.bravivan.yilive.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;

import rx.functions.Action1;

/**
 * Bottom sheet for adding images to a list: a camera shot comes back as a path
 * (Operator.imageTake); choosing from the gallery is left to the caller's multi-image selector
 * (Operator.imageChoose).
 */
public class ChooseMultiImageFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Kept apart from ChooseImageDialog's 301 and 302.
     */
    private static final int REQUEST_TAKE = 303;

    private Operator operator;
    /**
     * Written when the camera starts and read in onActivityResult; nothing else sets it.
     */
    private File photoFile;

    public static ChooseMultiImageFragment newInstance() {
        return new ChooseMultiImageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_multi_image);
        findView(R.id.choose_multi_image_take).setOnClickListener(this);
        findView(R.id.choose_multi_image_system).setOnClickListener(this);
        findView(R.id.choose_multi_image_cancel).setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_multi_image_take:
                new RxPermissions(getActivity()).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // takePhoto opens the camera from this fragment, so the result returns
                            // to this fragment's onActivityResult.
                            photoFile = ChooseImageDialog.takePhoto(ChooseMultiImageFragment.this, REQUEST_TAKE);
                        }
                    }
                });
                break;
            case R.id.choose_multi_image_system:
                // The sheet closes even without an operator, in which case the tap has no effect
                // beyond that.
                if (operator != null) {
                    operator.imageChoose();
                }
                dismiss();
                break;
            case R.id.choose_multi_image_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, or any other request code, leaves the sheet open.
        if (requestCode == REQUEST_TAKE && resultCode == Activity.RESULT_OK && photoFile != null) {
            if (operator != null) {
                operator.imageTake(photoFile.getAbsolutePath());
            }
            dismiss();
        }
    }

    /**
     * An abstract class rather than an interface, so callers supply it as a subclass implementing
     * both callbacks.
     */
    public static abstract class Operator {
        /**
         * @param path local path of the photo just taken
         */
        public abstract void imageTake(String path);

        /**
         * The user wants to pick images from the gallery.
         */
        public abstract void imageChoose();
    }
}
