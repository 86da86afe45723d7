/*
 * Uploads local files to a server as multipart POST requests and turns the JSON reply into a
 * response object. The blocking upload method does the network work, and the three uploadFile
 * overloads wrap it in RxJava Observables for one path, a list of paths or a keyed map of paths.
 * Each overload builds its own OkHttpClient and runs the uploads on the io scheduler. Results come
 * back to the subscriber on the Android main thread. The map overload skips failed keys, while the
 * other two report a failure through onError.
 */
package net.bravivan.yilive.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bravivan.library.utils.GsonUtil;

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

public class UploadFileUtil {

    /**
     * 上传单个文件
     */
    public static Subscription uploadFile(String filePath, Subscriber<UploadImageUtil.Response> subscriber) {
        // A new client is built for each call and shared by every upload made inside that call.
        final OkHttpClient okHttpClient = newHttpClient();
        // Nothing runs until subscribe; subscribeOn moves the blocking upload to the io scheduler
        // and observeOn delivers the events on the Android main thread.
        Observable<UploadImageUtil.Response> observable = Observable.create(new Observable.OnSubscribe<UploadImageUtil.Response>() {
            @Override
            public void call(Subscriber<? super UploadImageUtil.Response> subscriber) {
                subscriber.onStart();
                try {
                    // upload blocks until the server answers; a network failure or an unsuccessful
                    // status throws, and the exception is handed to onError.
                    subscriber.onNext(upload(okHttpClient, filePath));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // The returned Subscription lets the caller unsubscribe so that later events are no longer
        // delivered.
        return observable.subscribe(subscriber);
    }

    /**
     * 上传多个文件
     */
    public static Subscription uploadFile(List<String> filePath, Subscriber<List<UploadImageUtil.Response>> subscriber) {
        final OkHttpClient okHttpClient = newHttpClient();
        Observable<List<UploadImageUtil.Response>> observable = Observable.create(new Observable.OnSubscribe<List<UploadImageUtil.Response>>() {
            @Override
            public void call(Subscriber<? super List<UploadImageUtil.Response>> subscriber) {
                subscriber.onStart();
                List<UploadImageUtil.Response> responses = new ArrayList<UploadImageUtil.Response>();
                try {
                    // Files are sent one after another in list order, so responses.get(i) belongs
                    // to filePath.get(i); the first exception ends the loop.
                    for (int i = 0; i < filePath.size(); i++) {
                        responses.add(upload(okHttpClient, filePath.get(i)));
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onNext(responses);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable.subscribe(subscriber);
    }

    /**
     * 上传多个文件
     */
    public static Subscription uploadFile(HashMap<String, String> filePaths, Subscriber<HashMap<String, UploadImageUtil.Response>> subscriber) {
        final OkHttpClient okHttpClient = newHttpClient();
        Observable<HashMap<String, UploadImageUtil.Response>> observable = Observable.create(new Observable.OnSubscribe<HashMap<String, UploadImageUtil.Response>>() {
            @Override
            public void call(Subscriber<? super HashMap<String, UploadImageUtil.Response>> subscriber) {
                subscriber.onStart();
                HashMap<String, UploadImageUtil.Response> resultMap = new HashMap<String, UploadImageUtil.Response>();
                // Each key is uploaded on its own, and a failure is only printed, so its key is
                // missing from resultMap; for example, three paths with one failing yield a map of
                // two entries and no onError.
                for (String key : filePaths.keySet()) {
                    try {
                        resultMap.put(key, upload(okHttpClient, filePaths.get(key)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                subscriber.onNext(resultMap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable.subscribe(subscriber);
    }

    /**
     * Connect, read and write each time out after 30 seconds.
     */
    private static OkHttpClient newHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 同步上传文件
     */
    public static UploadImageUtil.Response upload(OkHttpClient client, String filePath) throws Exception {
        // The extension that FileUtil.getEndSuffix takes from the path becomes the suffix of the
        // uploaded file name.
        String endFix = FileUtil.getEndSuffix(filePath);
        // A single form part sends the raw file bytes as application/octet-stream; its part name
        // and file name both come from System.currentTimeMillis(), read twice, so the file name
        // looks like <millis>.<suffix>.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(System.currentTimeMillis() + "", System.currentTimeMillis() + "." + endFix, RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath)))
                .build();
        // The endpoint string goes through RequestUtil.serverUrl, and its result is the address
        // that is posted to.
        Request request = new Request.Builder()
                .url(net.bravivan.library.request.RequestUtil.serverUrl("https://upload.example/api/system/fileUpLoad?bucketName=ytosimages"))
                .post(requestBody)
                .build();
        // execute() is synchronous, so callers must be off the main thread, as the uploadFile
        // overloads are.
        okhttp3.Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            // Only a successful status reaches this point; the body text is parsed with Gson into
            // UploadImageUtil.Response.
            return GsonUtil.newGson().fromJson(response.body().string(), UploadImageUtil.Response.class);
        }
        // On failure the body text of the error response becomes the exception message.
        throw new Exception(response.body().string());
    }

    /**
     * Holds the fields of an upload reply, with getters only; toString serializes the object back
     * to JSON through GsonUtil.
     */
    public static class Response {
        private String name;
        private String originalName;
        private String size;
        private String state;
        private String type;
        private String url;
        private String viewurl;
        private String saveurl;
        private String md5Url;

        public boolean isSuccess() {
            // Compares state with "SUCCESS" exactly, so state must be non-null when this is
            // called.
            return state.equals("SUCCESS");
        }

        public String getName() {
            return name;
        }

        public String getOriginalName() {
            return originalName;
        }

        public String getSize() {
            return size;
        }

        public String getState() {
            return state;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getViewurl() {
            return viewurl;
        }

        public String getSaveurl() {
            return saveurl;
        }

        public String getMd5Url() {
            return md5Url;
        }

        @Override
        public String toString() {
            return GsonUtil.newGson().toJson(this);
        }
    }
}
