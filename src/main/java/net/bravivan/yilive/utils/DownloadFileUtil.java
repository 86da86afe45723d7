/*
 * Wraps two blocking jobs in RxJava 1 Observables: fetching an image with OkHttp and decoding it,
 * and writing a bitmap as a JPEG into the shared pictures folder. Each job starts on subscription
 * on the IO scheduler and delivers to the caller's Subscriber on the Android main thread. Failures
 * go to onError instead of being thrown. The returned Subscription lets the caller unsubscribe.
 */
package net.bravivan.yilive.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import net.bravivan.library.request.RequestUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Downloads images into bitmaps and saves bitmaps to the pictures folder, off the main thread.
 */
public class DownloadFileUtil {

    /**
     * Emits the decoded bitmap, or null when the body is not an image.
     */
    public static Subscription downloadImage(final String url, Subscriber<Bitmap> subscriber) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // A new client with 30-second connect and read timeouts is built for every
                // subscription. The url goes through RequestUtil.serverUrl before the request is
                // built.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder().url(RequestUtil.serverUrl(url)).build();
                // try-with-resources closes the response, and with it the body stream, after
                // decoding. A non-2xx status becomes an error carrying the code, e.g. "HTTP 404".
                try (okhttp3.Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new Exception("HTTP " + response.code());
                    }
                    InputStream stream = response.body().byteStream();
                    // decodeStream gives null for data it cannot decode, and that null is passed
                    // to onNext as it is.
                    subscriber.onNext(BitmapFactory.decodeStream(stream));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Saves the bitmap as name.jpg in the public pictures folder, tells the gallery about it and
     * emits a message with the saved path.
     */
    public static Subscription saveImage(final Context context, final Bitmap bitmap, final String name,
                                         Subscriber<String> subscriber) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, name + ".jpg");
                try {
                    // mkdirs runs only when the folder is missing. If it fails, the job ends in
                    // onError before any file is opened.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new Exception("cannot create " + dir);
                    }
                    // FileOutputStream overwrites any existing file of the same name; 100 is the
                    // highest JPEG quality.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    // The scan broadcast is sent only after the stream has closed, so the gallery
                    // sees the complete file.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    subscriber.onNext("图片已保存至" + file.getAbsolutePath());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
