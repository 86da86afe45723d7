/*
 * Gives a Service the same request pipeline as the activity base: request(builder, listener) adds
 * version, login and cookie headers, subscribes through RequestUtil and routes results to the
 * listener. Every subscription is kept in one CompositeSubscription that onDestroy unsubscribes.
 */
package net.bravivan.library.base;

import android.app.Service;
import android.text.TextUtils;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.BaseRequestListener;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.RequestUtil;
import net.bravivan.library.request.Response;
import net.bravivan.library.request.ResponseData;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 请求网络通用Service
 */

public abstract class BaseService extends Service {
    /**
     * Lazily created; after onDestroy unsubscribes it, RxJava unsubscribes anything added later
     * immediately.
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
     * Mutates the caller's builder with headers, so a reused builder gets duplicate headers.
     */
    public <T> void request(RequestBuilder builder, final BaseRequestListener<T> requestListener) {
        builder.addHeader("version", RequestUtil.getVersionName(this));
        if (AppUser.isLogin()) {
            builder.addHeader("userId", AppUser.getUser().getId() + "");
            builder.addHeader("token", AppUser.getToken());
        }
        if (!TextUtils.isEmpty(builder.useCookie())) {
            builder.addHeader("Cookie", SharedPreferenceUtil.getStringContent(this, "cookies", ""));
        }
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
                // Any non-empty saveCookie replaces the cookie stored under "cookies" with the one
                // from this response.
                if (!TextUtils.isEmpty(builder.saveCookie())) {
                    SharedPreferenceUtil.saveStringContent(BaseService.this, "cookies", responseData.getCookie());
                }
                String result = responseData.getContent();
                LogUtil.logInfo("Request-Result", result);
                // A null result from convert means no onSuccess and no onFail are called.
                T value = requestListener.convert(result);
                if (value != null) {
                    requestListener.onSuccess(value);
                    // Only after onSuccess: a Response with state 402 and a RequestListener also
                    // triggers onTokenOut with this service.
                    if (value instanceof Response && ((Response) value).getState() == 402 && requestListener instanceof RequestListener) {
                        ((RequestListener) requestListener).onTokenOut(BaseService.this);
                    }
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Cancels every request still running so no callbacks reach a destroyed service.
        unSubscribe();
        super.onDestroy();
    }
}
