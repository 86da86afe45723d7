/*
 * Captures a view as a bitmap, writes it as a PNG into external storage and broadcasts a media
 * scan so the gallery lists it. savePoster first asks for write permission through RxPermissions.
 * Once that is granted, it snapshots the view from its drawing cache and saves it under the public
 * DCIM directory with a timestamped name. The path that comes back decides which toast is shown.
 * savePhotoToSDCard returns an empty string when storage is not mounted, the bitmap is null,
 * compression fails, or writing or closing throws.
 */
package net.bravivan.yilive.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.bravivan.library.utils.LogUtil;

import rx.functions.Action1;

/**
 * 保存图片工具类
 **/

public class SaveImageUtil {


    public static void savePoster(Activity activity, View v) {
        // Null arguments fail at once, without asking for any permission.
        if (activity == null || v == null) {
            ToastUtil.show("保存失败");
            return;
        }
        // The subscriber runs once the permission result is known, so the snapshot and save happen
        // only after the user responds.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // Passing true skips measure and layout, so the view must already be
                            // laid out. The bitmap that comes back is the view's own drawing
                            // cache, and the cache is left enabled.
                            Bitmap bitmap = getBitmapByView(activity, v, true);
                            // The file name is YTPoster_ followed by the current epoch
                            // milliseconds, and savePhotoToSDCard adds .png. Saves within the same
                            // millisecond would share a name.
                            String path = savePhotoToSDCard(activity, bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "YTPoster_" + System.currentTimeMillis());
                            // savePhotoToSDCard reports failure with an empty string rather than
                            // null, so the length check is the test that matters.
                            if (path != null && path.length() > 0) {
                                ToastUtil.show("已保存到相册");
                            } else {
                                ToastUtil.show("保存失败");
                            }
                        } else {
                            ToastUtil.show("保存失败");
                        }
                    }
                });
    }

    /***
     * Description 根据布局获取图片信息
     * @param context 上下文
     * @param view  要转换的控件
     * @param withDrawCache 为false时先测量并布局控件
     * @return Bitmap 位图信息
     */

    private static Bitmap getBitmapByView(Context context, View view, boolean withDrawCache) {
        // 启用DrawingCache并创建位图
        view.setDrawingCacheEnabled(true);
        // With withDrawCache false, the screen's pixel width and height are passed directly as
        // measure specs before the view is laid out.
        if (!withDrawCache) {
            view.measure(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
            // Right and bottom are set to the measured width and height, not to left or top plus
            // those sizes.
            view.layout(view.getLeft(), view.getTop(), view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view.getDrawingCache();
    }

    /**
     * The cache is copied into a new bitmap before the cache is disabled, because disabling
     * destroys the cached bitmap; the copy stays valid for the caller.
     */
    public static Bitmap getBitmapByView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    private static boolean checkSDCardAvailable() {
        // Only a fully mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static void updateAlbum(Context context, String imgPath) {
        // The media scanner indexes the file at this Uri, which makes a newly written image show
        // up in gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(imgPath));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    public static String savePhotoToSDCard(Context context, Bitmap photoBitmap, String path, String photoName) {
        String localPath = "";
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            // A failed mkdirs is not treated as an error; opening the stream then throws and the
            // save fails.
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    LogUtil.logInfo("SaveImage", "创建成功！");
                }
            }
            // An existing file with the same name is overwritten.
            File photoFile = new File(path, photoName + ".png");
            FileOutputStream fileOutputStream = null;
            boolean saved = false;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    // PNG is lossless, so Android ignores the quality value of 80.
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream)) {
                        fileOutputStream.flush();
                        saved = true;
                    }
                }
            } catch (IOException e) {
                // Removes any partly written file after an I/O error so no broken image is left
                // behind.
                if (photoFile.delete()) {
                    LogUtil.logInfo("SaveImage", "删除成功！");
                }
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                        // The path is recorded and the gallery scan sent only after the bitmap
                        // was written and close succeeds.
                        if (saved) {
                            localPath = photoFile.getPath();
                            updateAlbum(context, photoFile.getPath());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // This is an empty string unless the write, flush and close all succeeded.
        return localPath;
    }

}
