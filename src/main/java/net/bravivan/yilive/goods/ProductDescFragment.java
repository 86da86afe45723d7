/*
 * Edits a product description as rich HTML. The initial content comes from the "description"
 * argument or, if that is missing or empty, from a draft stored under "newProduct" in shared
 * preferences. Adding a picture first checks the storage permission, requesting it if needed, then
 * opens a picker for a single image; the picked image is uploaded and its returned URL is inserted
 * into the editor. Saving stores the HTML as the draft, returns it to the activity under
 * "htmlContent" with result code 20, and finishes.
 */
package net.bravivan.yilive.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import io.github.yedaxia.richeditor.IImageLoader;
import io.github.yedaxia.richeditor.RichTextEditor;
import io.github.yedaxia.richeditor.YUtils;

import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;
import rx.Subscription;

/**
 * 商品详情描述
 */
public class ProductDescFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * These request codes tell the picker result apart from the permission result.
     */
    private static final int REQUEST_CODE_SELECT_IMG = 17;
    private static final int REQUEST_CODE_PERMISSION = 18;

    private BaseActivity baseActivity;
    private RichTextEditor richTextEditor;
    private String description;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product_desc);
        // init runs first because initRichEditor, called from findViews, reads description.
        init();
        findViews();
    }

    @Override
    protected void findViews() {
        baseActivity = getBaseActivity();
        richTextEditor = findView(R.id.rich_editor);
        findView(R.id.tv_add_pic).setOnClickListener(this);
        findView(R.id.tv_save_desc).setOnClickListener(this);
        registerViews();
        initRichEditor();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("description")) {
            description = bundle.getString("description");
        }
    }

    private void initRichEditor() {
        richTextEditor.setImageLoader(new IImageLoader() {
            @Override
            public void loadIntoImageView(ImageView imageView, Uri uri) {
                Glide.with(getContext()).load(uri).centerCrop().into(imageView);
            }
        });
        // The argument takes priority over the saved draft; with neither, the editor starts empty.
        if (!TextUtils.isEmpty(description)) {
            richTextEditor.setHtmlContent(description);
        } else {
            String content = SharedPreferenceUtil.getStringContent(getContext(), "newProduct", "");
            if (!TextUtils.isEmpty(content)) {
                richTextEditor.setHtmlContent(content);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_pic:
                onAddImageClick();
                break;
            case R.id.tv_save_desc:
                onSaveDraftClick();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result is handled, and each returned uri is uploaded separately.
        if (requestCode == REQUEST_CODE_SELECT_IMG && resultCode == Activity.RESULT_OK) {
            final List<Uri> selectedImgs = Matisse.obtainResult(data);
            for (Uri uri : selectedImgs) {
                uploadImage(uri);
            }
        }
    }

    private void uploadImage(final Uri uri) {
        // Without the activity there is nowhere to register the subscription, so no upload starts.
        if (baseActivity == null) return;
        // The picked uri is turned into a file path before it is uploaded.
        String path = YUtils.getRealPathFromUri(getContext(), uri);
        Subscription subscription = UploadImageUtil.uploadImage(path, new Subscriber<UploadImageUtil.Response>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("上传图片资源失败");
            }

            @Override
            public void onNext(UploadImageUtil.Response response) {
                // The editor receives the uploaded file's URL, not the local uri; if inserting it
                // throws, the trace is printed and the image is skipped.
                String url = response.getSaveurl();
                try {
                    Uri uri = Uri.parse(url);
                    richTextEditor.insertImage(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        baseActivity.addSubscribe(subscription);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; a denial does nothing, and the user must tap again.
        if (REQUEST_CODE_PERMISSION == requestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSelectImageIntent();
            }
        }
    }

    private void onAddImageClick() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        } else {
            startSelectImageIntent();
        }
    }

    private void startSelectImageIntent() {

        // Any mime type may be chosen, but at most one item; the result arrives in
        // onActivityResult under REQUEST_CODE_SELECT_IMG.
        Matisse.from(this)
                .choose(MimeType.allOf())
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_SELECT_IMG);
    }

    private void onSaveDraftClick() {
        String content = richTextEditor.getHtmlContent();
        LogUtil.logInfo("hz", "htmlContent->" + content);
        // The draft is saved even when there is no activity to return to, so reopening without a
        // description restores it.
        SharedPreferenceUtil.saveStringContent(getContext(), "newProduct", content);
        if (baseActivity != null) {
            Intent intent = new Intent();
            intent.putExtra("htmlContent", content);
            ToastUtil.show("保存成功！");
            baseActivity.setResult(20, intent);
            baseActivity.finish();
        }
    }
}
