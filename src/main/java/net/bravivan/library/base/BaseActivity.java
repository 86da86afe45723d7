/*
 * Provides a base FragmentActivity that sends HTTP requests through RequestUtil with shared
 * headers and a stored cookie, and ties every Rx subscription it starts to the activity's
 * lifetime. Asynchronous calls go through request(builder, listener), which adds headers,
 * subscribes and hands results to the listener, while requestTimes runs a list of builders one
 * after another on an IO thread through the private synchronous request. All subscriptions collect
 * in one CompositeSubscription that onDestroy unsubscribes. It also pins the font scale to 1,
 * clears Glide memory under memory pressure and drops saved fragment state.
 */
package net.bravivan.library.base;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.BaseRequestListener;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.RequestUtil;
import net.bravivan.library.request.Response;
import net.bravivan.library.request.ResponseData;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends FragmentActivity {

    /**
     * Created lazily on the first addSubscribe; once unSubscribed in onDestroy, RxJava
     * unsubscribes any subscription added to it afterwards straight away.
     */
    private CompositeSubscription compositeSubscription;

    public void addSubscribe(Subscription subscription) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }

    public void unSubscribe() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Headers are added to the caller's builder itself, so reusing a builder adds them again; the
     * order is version, then userId and token only when logged in, then Cookie.
     */
    public <T> void request(RequestBuilder builder, final BaseRequestListener<T> requestListener) {
        builder.addHeader("version", RequestUtil.getVersionName(this));
        if (AppUser.isLogin()) {
            builder.addHeader("userId", AppUser.getUser().getId() + "");
            builder.addHeader("token", AppUser.getToken());
        }
        // Any non-empty useCookie value turns on sending the cookie saved under "cookies", or an
        // empty string if none was saved.
        if (!TextUtils.isEmpty(builder.useCookie())) {
            builder.addHeader("Cookie", SharedPreferenceUtil.getStringContent(this, "cookies", ""));
        }
        // onCompleted does nothing, so the listener only hears onStart, onFail and a successful
        // onNext.
        addSubscribe(RequestUtil.getInstance().request(builder, new Subscriber<ResponseData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onStart() {
                requestListener.onStart();
            }

            @Override
            public void onError(Throwable e) {
                requestListener.onFail(e);
            }

            @Override
            public void onNext(ResponseData responseData) {
                // Overwrites the stored cookie with whatever the response carries, so later
                // requests with useCookie send it.
                if (!TextUtils.isEmpty(builder.saveCookie())) {
                    SharedPreferenceUtil.saveStringContent(BaseActivity.this, "cookies", responseData.getCookie());
                }
                String result = responseData.getContent();
                LogUtil.logError("Request-Result", result);
                // When convert returns null the listener gets neither onSuccess nor onFail, so the
                // call ends silently.
                T value = requestListener.convert(result);
                if (value != null) {
                    requestListener.onSuccess(value);
                    // State 402 is handled after onSuccess has already run: the listener first
                    // gets the value, then onTokenOut with this activity.
                    if (value instanceof Response && ((Response) value).getState() == 402 && requestListener instanceof RequestListener) {
                        ((RequestListener) requestListener).onTokenOut(BaseActivity.this);
                    }
                }
            }
        }));
    }

    /**
     * Blocks the calling thread, so it is only called from requestTimes on the IO scheduler;
     * exceptions from getResponse propagate to the caller.
     */
    private ResponseData request(RequestBuilder builder) throws Exception {
        builder.addHeader("version", RequestUtil.getVersionName(this));
        if (AppUser.isLogin()) {
            builder.addHeader("userId", AppUser.getUser().getId() + "");
            builder.addHeader("token", AppUser.getToken());
        }
        if (!TextUtils.isEmpty(builder.useCookie())) {
            builder.addHeader("Cookie", SharedPreferenceUtil.getStringContent(this, "cookies", ""));
        }
        okhttp3.Response response = RequestUtil.getInstance().getResponse(builder);
        ResponseData responseData = new ResponseData();
        // A non-2xx response only has its body closed, so the returned ResponseData has neither
        // content nor cookie set.
        if (response.isSuccessful()) {
            String cookie = builder.saveCookie();
            if (!TextUtils.isEmpty(cookie)) {
                responseData.setCookie(response.header("Set-Cookie")); //未处理
            }
            responseData.setContent(response.body().string());
            if (!TextUtils.isEmpty(cookie)) {
                SharedPreferenceUtil.saveStringContent(this, "cookies", responseData.getCookie());
            }
        } else {
            response.body().close();
        }
        return responseData;
    }

    /**
     * Runs the builders strictly in list order, one at a time, and delivers all results as a
     * single list on the main thread. For three builders where the second throws, the subscriber
     * gets onError only, with no partial list; an empty list yields onNext with an empty list.
     */
    public void requestTimes(final List<RequestBuilder> requestBuilders, Subscriber<List<ResponseData>> subscriber) {
        addSubscribe(Observable.create(new Observable.OnSubscribe<List<ResponseData>>() {
            @Override
            public void call(Subscriber<? super List<ResponseData>> subscriber) {
                subscriber.onStart();
                List<ResponseData> responseDatas = new ArrayList<>();
                for (int i = 0; i < requestBuilders.size(); i++) {
                    try {
                        // Index i always equals the current size here, so this appends in request
                        // order.
                        responseDatas.add(i, request(requestBuilders.get(i)));
                    } catch (Exception e) {
                        subscriber.onError(e);
                        return;
                    }
                }
                subscriber.onNext(responseDatas);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber));
    }

    /**
     * 上传访问量
     *
     * @param accessType
     * @param accessId
     * @param productId
     */
    public void saveDataCount(String accessType, String accessId, String productId) {
        // Sends the saved "location" value, falling back to the literal default when none was
        // stored.
        String location = SharedPreferenceUtil.getStringContent(this, "location", "未知地址");
        RequestBuilder builder = RequestBuilder.post().url("https://api.sample.example/dataCount/saveDataCount");
        builder.addParameter("portType", "2");
        builder.addParameter("accessType", accessType);
        builder.addParameter("accessId", accessId);
        builder.addParameter("productId", productId);
        builder.addParameter("Location", location);
        builder.addParameter("phoneBrand", Build.BRAND);
        // Logged-out users are identified by the stored uniqueId with a "Y" prefix; logged-in
        // users carry userId and token through the headers that request adds.
        if (!AppUser.isLogin()) {
            builder.addParameter("deviceId", "Y" + SharedPreferenceUtil.getStringContent(this, "uniqueId", ""));
        }
        // Every callback is empty, so the outcome of the count upload is ignored.
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * True only when a ConnectivityManager exists, an active network is reported and it is
     * available; any missing piece gives false.
     */
    protected boolean isConnected() {
        ConnectivityManager cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cMgr != null) {
            netInfo = cMgr.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Removes the support library's saved fragment state, so fragments are not recreated from
        // this bundle on restore.
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onDestroy() {
        unSubscribe();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI_HIDDEN clears Glide's whole memory cache; every level, including this one, is then
        // passed on to trimMemory.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {//表示应用程序已经从活动页面退出
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    /**
     * The cast is unchecked: choosing a type that does not match the view throws
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int resId) {
        return (T) findViewById(resId);
    }

    /**
     * Empty hooks for subclasses; nothing in this class calls them, so a subclass decides when
     * they run.
     */
    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void registerViews() {
    }

    //去除系统设置大小可以改变字体，并且去除app自带缩放功能影响
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called for its side effect of resetting the font scale before the
        // superclass sees the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    //去除系统设置大小可以改变字体，并且去除app自带缩放功能影响
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // When the user's system font scale is, say, 1.3, the resources are updated with a default
        // Configuration whose fontScale is 1, so text sizes ignore the system setting.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
