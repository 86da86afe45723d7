package net.bravivan.library.rxBus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * App-wide event bus: each tag has its own subject; {@link #post} sends a text to the tag's
 * current observers, which receive it on the main thread.
 */
public class RxBus {

    private static volatile RxBus sInstance;

    private final Map<String, Subject<Object, Object>> mSubjects = new HashMap<>();
    private final Map<String, CompositeSubscription> mSubscriptions = new HashMap<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    private synchronized Subject<Object, Object> getSubject(String tag) {
        Subject<Object, Object> subject = mSubjects.get(tag);
        if (subject == null) {
            subject = new SerializedSubject<>(PublishSubject.create());
            mSubjects.put(tag, subject);
        }
        return subject;
    }

    public void post(String tag, String content) {
        getSubject(tag).onNext(content);
    }

    /**
     * Observes the tag: each later post to it is handed to the result on the main thread.
     */
    public synchronized void toObserverableOnMainThread(String tag, final RxBusResult result) {
        Subscription subscription = getSubject(tag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        result.onRxBusResult(o);
                    }
                });
        CompositeSubscription subscriptions = mSubscriptions.get(tag);
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
            mSubscriptions.put(tag, subscriptions);
        }
        subscriptions.add(subscription);
    }

    /**
     * Ends every observer of the tag and drops its subject.
     */
    public synchronized void removeObserverable(String tag) {
        CompositeSubscription subscriptions = mSubscriptions.remove(tag);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        mSubjects.remove(tag);
    }

    /**
     * Ends every observer of every tag.
     */
    public synchronized void removeAll() {
        for (CompositeSubscription subscriptions : mSubscriptions.values()) {
            subscriptions.unsubscribe();
        }
        mSubscriptions.clear();
        mSubjects.clear();
    }
}
