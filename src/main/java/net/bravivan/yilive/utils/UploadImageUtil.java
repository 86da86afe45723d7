/*
 * The uploadImage overloads take a file path, a bitmap, a list of paths or a keyed map of paths.
 * Each creates its own OkHttpClient on the calling thread, runs on the IO scheduler and delivers
 * on the main thread. Every upload ends in send, which posts one multipart form part to the
 * upload_image endpoint and parses the JSON reply with Gson. The batch overloads call the
 * synchronous upload once per path, so a whole batch shares one client.
 */
package net.bravivan.yilive.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bravivan.library.request.RequestUtil;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.API;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uploads images (local files or bitmaps) to the image server as multipart POST requests and
 * parses each JSON reply into a Response. The async overloads run on the IO scheduler and deliver
 * results on the main thread.
 */
public class UploadImageUtil {

    /**
     * Every part goes out with this generic binary type; the kind of image is carried only by the
     * extension in the part's file name.
     */
    private static final MediaType IMAGE = MediaType.parse("application/octet-stream");

    /**
     * 上传单张图片
     */
    public static Subscription uploadImage(final String filePath, Subscriber<Response> subscriber) {
        // The client is built when uploadImage is called, before subscription, and the job
        // captures it.
        final OkHttpClient client = newHttpClient();
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                try {
                    subscriber.onNext(upload(client, filePath));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 上传位图，以JPEG格式发送
     */
    public static Subscription uploadImage(final Bitmap bitmap, Subscriber<Response> subscriber) {
        final OkHttpClient client = newHttpClient();
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Compression at quality 90 happens inside the job, so it runs on the IO
                    // thread. The bytes are held in memory and sent with the extension "jpg".
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    subscriber.onNext(send(client, RequestBody.create(IMAGE, stream.toByteArray()), "jpg"));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 按顺序上传多张图片，结果与路径一一对应；任一张失败即报错
     */
    public static Subscription uploadImage(final List<String> filePaths, Subscriber<List<Response>> subscriber) {
        final OkHttpClient client = newHttpClient();
        return Observable.create(new Observable.OnSubscribe<List<Response>>() {
            @Override
            public void call(Subscriber<? super List<Response>> subscriber) {
                List<Response> responses = new ArrayList<>();
                try {
                    // Paths are uploaded one after another on the same IO thread. The first
                    // exception skips the remaining paths and drops the replies already collected,
                    // so the subscriber gets either the full list or onError.
                    for (String filePath : filePaths) {
                        responses.add(upload(client, filePath));
                    }
                    subscriber.onNext(responses);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 上传多张图片，结果按同一个键返回；任一张失败即报错
     */
    public static Subscription uploadImage(final HashMap<String, String> filePaths, Subscriber<HashMap<String, Response>> subscriber) {
        final OkHttpClient client = newHttpClient();
        return Observable.create(new Observable.OnSubscribe<HashMap<String, Response>>() {
            @Override
            public void call(Subscriber<? super HashMap<String, Response>> subscriber) {
                HashMap<String, Response> responses = new HashMap<>();
                try {
                    // Keys come in HashMap order, not insertion order. Each reply is stored under
                    // its path's key, e.g. {"front": "/a.png"} yields {"front": reply}. A failure
                    // drops the whole map and goes to onError.
                    for (String key : filePaths.keySet()) {
                        responses.put(key, upload(client, filePaths.get(key)));
                    }
                    subscriber.onNext(responses);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Public so that callers of the synchronous upload can supply a client. Connecting, reading
     * and writing each get 30 seconds.
     */
    public static OkHttpClient newHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 同步上传一张本地图片，须在后台线程调用
     */
    public static Response upload(OkHttpClient client, String filePath) throws Exception {
        // OkHttp reads the file from disk when it writes the request. The extension comes from
        // FileUtil.getEndSuffix, so a path without one gives a file name ending in a bare dot,
        // e.g. "1234567890123.".
        return send(client, RequestBody.create(IMAGE, new File(filePath)), FileUtil.getEndSuffix(filePath));
    }

    private static Response send(OkHttpClient client, RequestBody file, String suffix) throws Exception {
        // The current time in milliseconds is both the form field name and the file name stem,
        // e.g. field 1234567890123 with file 1234567890123.png.
        String name = System.currentTimeMillis() + "";
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(name, name + "." + suffix, file)
                .build();
        Request request = new Request.Builder()
                .url(RequestUtil.serverUrl(API.live.upload_image))
                .post(body)
                .build();
        okhttp3.Response response = client.newCall(request).execute();
        // The body is read before the status check, so a failed upload throws with the server's
        // reply text as its message.
        String content = response.body().string();
        if (!response.isSuccessful()) {
            throw new Exception(content);
        }
        // Gson fills Response from the reply text. Invalid JSON throws here, and the async
        // callers' catch blocks pass it to onError.
        return GsonUtil.newGson().fromJson(content, Response.class);
    }

    /**
     * The upload reply; same shape as UploadFileUtil.Response.
     */
    public static class Response extends UploadFileUtil.Response {
    }
}
