/*
 * Lets the user pick a file through the system content picker and hands its local path to a
 * registered Operator. Tapping the system option first asks for external-storage read permission
 * through RxPermissions. Only when that is granted does it start an ACTION_GET_CONTENT intent for
 * any openable type from this fragment. onActivityResult turns the returned Uri into a path and
 * checks its suffix with FileUtil. If the file is accepted, it calls the Operator and closes the
 * dialog.
 */
package net.bravivan.yilive.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tbruyelle.rxpermissions.RxPermissions;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.FileUtil;
import net.bravivan.yilive.utils.ToastUtil;

import rx.functions.Action1;

public class ChooseFileDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional; while it is null, picker results are ignored in onActivityResult.
     */
    private Operator mOperator;
    /**
     * Request code that ties the picker result back to this fragment in onActivityResult.
     */
    private final static int REQUEST_FILE = 293;

    public static ChooseFileDialog newInstance() {
        Bundle args = new Bundle();
        ChooseFileDialog fragment = new ChooseFileDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_file);
        findView(R.id.choose_file_system).setOnClickListener(this);
        findView(R.id.choose_file_cancel).setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_file_cancel:
                dismiss();
                break;
            case R.id.choose_file_system:
                new RxPermissions(getActivity()).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Started from the fragment, so the result arrives in this fragment's
                            // onActivityResult; a denied permission does nothing and the dialog
                            // stays open.
                            startActivityForResult(intent, REQUEST_FILE);
                        }

                    }
                });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three checks must pass; a cancelled picker, a different request code or a missing
        // Operator leaves the dialog open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FILE && mOperator != null) {
            Uri fileUri = data.getData();
            String filePath = FileUtil.getFilePathFromUri(getActivity(), fileUri);
            // A path that cannot be resolved is dropped silently. A path with a rejected suffix
            // shows a wrong-format toast. Both cases keep the dialog open for another choice.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (!FileUtil.isSuffix(filePath)) {
                ToastUtil.show("选择文件格式不正确");
                return;
            }
            mOperator.onGetFile(filePath);
            dismiss();
        }
    }

    public void setOperator(Operator operator) {
        mOperator = operator;
    }

    public interface Operator {
        void onGetFile(String filePath);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

}
