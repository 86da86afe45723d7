package net.bravivan.library.request;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs doing() on the io scheduler and delivers its result, or its exception, on the main thread.
 */
public abstract class RxMission<T> {

    public abstract T doing() throws Exception;

    public Subscription subscribe(Subscriber<T> subscriber) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> s) {
                try {
                    s.onNext(doing());
                    s.onCompleted();
                } catch (Exception e) {
                    s.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
