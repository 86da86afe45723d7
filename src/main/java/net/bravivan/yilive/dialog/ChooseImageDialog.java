/*
 * Arguments set in newInstance (showBig, type) decide in onCreate whether the big-image row and a
 * document title are shown. A camera tap asks for the CAMERA permission, then takePhoto launches
 * the camera and its target file is kept in photoFile. A gallery tap asks for
 * READ_EXTERNAL_STORAGE, then starts a pick intent. Both results return to onActivityResult, which
 * turns them into a path, passes it to the operator and dismisses. takePhoto is package-visible
 * and also used by ChooseMultiImageFragment.
 */
package net.bravivan.yilive.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.FileUtil;

import rx.functions.Action1;

/**
 * Bottom sheet that gets one image, from the camera or the gallery, and hands its local path to
 * the Operator. With showBig it also offers "查看大图" (ShowBigOperator); a type (1 ID card front,
 * 2 ID card back, 3 business licence) names the document to photograph.
 */
public class ChooseImageDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * These request codes tell camera and gallery results apart in onActivityResult;
     * ChooseMultiImageFragment uses 303 for its own camera.
     */
    private static final int REQUEST_TAKE = 301;
    private static final int REQUEST_PICK = 302;
    /**
     * Indexed by type; slot 0 is empty because type 0 means no title.
     */
    private static final String[] TYPE_TITLES = {"", "请拍摄身份证正面", "请拍摄身份证反面", "请拍摄营业执照"};

    private Operator operator;
    /**
     * Set when the camera is launched and read back when its result arrives; it is the only link
     * between the two.
     */
    private File photoFile;

    public static ChooseImageDialog newInstance() {
        return newInstance(false, 0);
    }

    public static ChooseImageDialog newInstance(boolean showBig) {
        return newInstance(showBig, 0);
    }

    public static ChooseImageDialog newInstance(int type) {
        return newInstance(false, type);
    }

    /**
     * The public overloads each fix one argument: showBig false or type 0.
     */
    private static ChooseImageDialog newInstance(boolean showBig, int type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBig", showBig);
        bundle.putInt("type", type);
        ChooseImageDialog dialog = new ChooseImageDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_image);
        Bundle bundle = getArguments();
        // Without arguments the dialog falls back to no big-image row and no title.
        boolean showBig = bundle != null && bundle.getBoolean("showBig");
        int type = bundle == null ? 0 : bundle.getInt("type");
        findView(R.id.choose_image_big).setVisibility(showBig ? View.VISIBLE : View.GONE);
        findView(R.id.choose_image_big_line).setVisibility(showBig ? View.VISIBLE : View.GONE);
        // Only types 1 to 3 set a title; anything else leaves the title view as the layout has it.
        if (type > 0 && type < TYPE_TITLES.length) {
            TextView title = findView(R.id.choose_image_title);
            title.setText(TYPE_TITLES[type]);
            title.setVisibility(View.VISIBLE);
        }
        findView(R.id.choose_image_big).setOnClickListener(this);
        findView(R.id.choose_image_take).setOnClickListener(this);
        findView(R.id.choose_image_system).setOnClickListener(this);
        findView(R.id.choose_image_cancel).setOnClickListener(this);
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
        // Full screen width and content height; together with Gravity.BOTTOM this makes a bottom
        // sheet.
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
            case R.id.choose_image_big:
                // The big-image callback reaches only a ShowBigOperator; the dialog closes either
                // way.
                if (operator instanceof ShowBigOperator) {
                    ((ShowBigOperator) operator).onShowBigImage();
                }
                dismiss();
                break;
            case R.id.choose_image_take:
                // The request completes asynchronously; on denial nothing happens and the sheet
                // stays open.
                new RxPermissions(getActivity()).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            photoFile = takePhoto(ChooseImageDialog.this, REQUEST_TAKE);
                        }
                    }
                });
                break;
            case R.id.choose_image_system:
                new RxPermissions(getActivity()).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult under REQUEST_PICK.
                            startActivityForResult(intent, REQUEST_PICK);
                        }
                    }
                });
                break;
            case R.id.choose_image_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the sheet open for another try.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_TAKE && photoFile != null) {
            path = photoFile.getAbsolutePath();
        } else if (requestCode == REQUEST_PICK && data != null) {
            // FileUtil turns the content Uri into a file path; if that yields null or empty,
            // nothing is delivered and the sheet stays open.
            path = FileUtil.getFilePathFromUri(getActivity(), data.getData());
        }
        if (!TextUtils.isEmpty(path)) {
            if (operator != null) {
                operator.onGetImage(path);
            }
            dismiss();
        }
    }

    /**
     * Opens the camera writing into a new file of the app's cache, with the result going to the
     * fragment's onActivityResult under requestCode; returns that file.
     */
    static File takePhoto(Fragment fragment, int requestCode) {
        File dir = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? fragment.getActivity().getCacheDir()
                : fragment.getActivity().getExternalCacheDir(), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current time in milliseconds, so each shot gets a new file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(fragment.getActivity(), fragment.getActivity().getPackageName() + ".fileProvider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the content Uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
        // The file is returned as soon as the camera starts; it is only filled once the result
        // comes back OK.
        return file;
    }

    public interface Operator {
        /**
         * @param filePath local path of the chosen or taken image
         */
        void onGetImage(String filePath);
    }

    /**
     * Operator of a dialog that also offers to show the current image large.
     */
    public static abstract class ShowBigOperator implements Operator {
        public abstract void onShowBigImage();
    }
}
