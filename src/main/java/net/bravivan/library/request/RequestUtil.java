/*
 * Builds OkHttp requests from a RequestBuilder and runs them either asynchronously through an
 * RxJava Observable or synchronously through getResponse. getRequest turns the builder's method,
 * parameters and headers into a no-cache request whose url passes through serverUrl. request
 * executes it on the io scheduler and delivers a ResponseData to the subscriber on the Android
 * main thread. That ResponseData holds the body text, plus the Set-Cookie header when asked for.
 * One shared client with 20-second connect, read and write timeouts serves all calls through the
 * lazily created instance.
 */
package net.bravivan.library.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.bravivan.library.utils.LogUtil;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestUtil {
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    private static RequestUtil instance;

    public static RequestUtil getInstance(){
        if(instance == null){
            instance = new RequestUtil();
        }
        return instance;
    }

    private RequestUtil(){};

    public Subscription request(final RequestBuilder builder, Subscriber<ResponseData> subscriber){
        return Observable.create(new Observable.OnSubscribe<ResponseData>() {
            @Override
            public void call(Subscriber<? super ResponseData> subscriber) {
                subscriber.onStart();
                try {
                    okhttp3.Response response = okHttpClient.newCall(getRequest(builder)).execute();
                    // A non-2xx status becomes an exception whose message is the error body, so
                    // the subscriber gets onError rather than onNext.
                    if (!response.isSuccessful()) {
                        throw new Exception(response.body().string());
                    }
                    ResponseData responseData = new ResponseData();
                    // setCookie is called only when saveCookie returns a non-empty string.
                    if(!TextUtils.isEmpty(builder.saveCookie())) {
                        responseData.setCookie(response.header("Set-Cookie"));
                    }
                    // Reading the body consumes it, so it is read here only on the success path;
                    // the failure branch above reads it for the exception message instead.
                    responseData.setContent(response.body().string());
                    subscriber.onNext(responseData);
                } catch (Exception e) {
                    LogUtil.logInfo("Request-Error", e.toString());
                    subscriber.onError(e);
                    // Returning here keeps onCompleted from following onError.
                    return;
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Blocks the calling thread and hands back the raw response without checking its status.
     */
    public okhttp3.Response getResponse(RequestBuilder builder) throws Exception{
        return okHttpClient.newCall(getRequest(builder)).execute();
    }

    private Request getRequest(RequestBuilder builder){
        LogUtil.logError("Request-Request", builder.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());
        HashMap params = builder.getParameters();
        String method = builder.getMethod();
        // Only GET and POST are handled: GET puts parameters in the query string, and POST sends
        // them as a form body.
        switch (method){
            case "GET":
                String url = serverUrl(builder.getUrl());
                String args = "";
                if(params != null && !params.isEmpty()){
                    for(String key : (Set<String>) params.keySet()){
                        if(!TextUtils.isEmpty(args)){
                            args += "&";
                        }
                        // Keys go in unencoded and values through Uri.encode; for example, {q: "a
                        // b"} gives url?q=a%20b. Pair order follows HashMap iteration, and values
                        // must be Strings or the cast throws ClassCastException.
                        args += key + "=" + Uri.encode((String) params.get(key));
                    }
                }
                url += TextUtils.isEmpty(args) ? "" : "?" + args;
                requestBuilder.url(url);
                break;
            case "POST":
                requestBuilder.url(serverUrl(builder.getUrl()));
                FormBody.Builder formBuilder = new FormBody.Builder();
                if(params != null && !params.isEmpty()){
                    for(String key : (Set<String>) params.keySet()){
                        formBuilder.add(key, (String) params.get(key));
                    }
                }
                requestBuilder.post(formBuilder.build());
                break;
        }

        HashMap<String, String> headers = builder.getHeaders();
        if(headers != null && !headers.isEmpty()){
            for(String key :headers.keySet()) {
                // addHeader appends, so a Cache-Control entry here is added alongside the no-cache
                // one set above rather than replacing it.
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
        return requestBuilder.build();
    }

    /**
     * With the system property yilive.server set (e.g. http://127.0.0.1:8080), a request for
     * https://host/path?query goes to http://127.0.0.1:8080/host/path?query instead. Unset, the
     * url is left as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("yilive.server");
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        return server + "/" + url.replaceFirst("^[a-zA-Z]+://", "");
    }

    /**
     * Returns "" when the package manager cannot find this package.
     */
    public static String getVersionName(Context context){
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
