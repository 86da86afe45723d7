package net.bravivan.yilive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.yilive.dialog.TwoButtonDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;

/**
 * What the app's tests share: letting the main looper and the request threads run, the fragment a
 * screen shows, opening screens and reading their lists, and forgetting the process-wide state a test
 * left behind.
 */
public final class AppTest {
    private AppTest() {
    }

    /** Work the app has handed to RxJava's io threads (its requests and uploads) and that has not ended yet. */
    private static final AtomicInteger IO_PENDING = new AtomicInteger();

    static {
        RxJavaHooks.setOnIOScheduler(io -> new Scheduler() {
            @Override
            public Worker createWorker() {
                return new CountingWorker(io.createWorker());
            }
        });
    }

    /**
     * Runs the main looper for the given time of its clock; before each step it waits (up to 10 s) until the
     * app's io work has ended, so the answers to its requests have been handed to the main looper.
     */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            long end = System.currentTimeMillis() + 10000;
            do {
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } while (IO_PENDING.get() > 0 && System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** An io worker that counts its scheduled actions in IO_PENDING until they have run or been dropped. */
    private static final class CountingWorker extends Scheduler.Worker {
        private final Scheduler.Worker worker;
        private final Set<AtomicBoolean> pending = ConcurrentHashMap.newKeySet();

        CountingWorker(Scheduler.Worker worker) {
            this.worker = worker;
        }

        @Override
        public Subscription schedule(Action0 action) {
            return schedule(action, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
            AtomicBoolean done = new AtomicBoolean();
            pending.add(done);
            IO_PENDING.incrementAndGet();
            return worker.schedule(() -> {
                try {
                    action.call();
                } finally {
                    finish(done);
                }
            }, delay, unit);
        }

        private void finish(AtomicBoolean done) {
            if (done.compareAndSet(false, true)) {
                pending.remove(done);
                IO_PENDING.decrementAndGet();
            }
        }

        @Override
        public void unsubscribe() {
            worker.unsubscribe();
            pending.forEach(this::finish);
        }

        @Override
        public boolean isUnsubscribed() {
            return worker.isUnsubscribed();
        }
    }

    /** The fragment of that class that is added and not hidden, or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        return shown(activity.getSupportFragmentManager(), type);
    }

    /** The same, among the fragments of one manager, such as a screen's own pager pages. */
    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Opens a screen directly in ContainerActivity, the way JumpUtil builds its Intent. */
    public static ContainerActivity open(Class<? extends Fragment> type, String title, Bundle bundle) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        i.putExtra("className", type.getName());
        i.putExtra("title", title);
        if (bundle != null) i.putExtra("bundle", bundle);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        run(400);
        return c;
    }

    /** The ContainerActivity started next from that activity, set up, after checking it shows that fragment class. */
    public static ContainerActivity next(Activity from, Class<? extends Fragment> type) {
        Intent i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), i.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        run(400);
        return c;
    }

    /** Lays the view out at 1080 px wide and that tall, so a list binds the rows that fit (lists here never scroll). */
    public static <T extends View> T laidOut(T view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    /** The row at that position of the list (a RecyclerView's by adapter position), after a layout pass; or null. */
    public static View row(ViewGroup list, int position) {
        laidOut(list, 4000);
        if (list instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }
        return list.getChildAt(position);
    }

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps that button of the shown TwoButtonDialog whose text contains the given text. */
    public static void answer(FragmentActivity activity, String text, int button) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TwoButtonDialog && f.isAdded()
                    && text(((TwoButtonDialog) f).getDialog().getWindow().getDecorView(), R.id.dialog_content).contains(text)) {
                ((TwoButtonDialog) f).getDialog().findViewById(button).performClick();
                run(500);
                return;
            }
        }
        throw new AssertionError("no dialog saying " + text);
    }

    /** Static state lives as long as the test JVM: each test starts logged out, as a new process. */
    public static void reset() {
        AppUser.clear();
        BravivanApp.eAppData = null;
        BravivanApp.eAppLogin = false;
        BravivanApp.coldStart = true;
    }
}
