package net.bravivan.yilive;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import net.bravivan.library.entity.AppUser;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * What the app's tests share: letting the main looper and the request threads run, the fragment a
 * screen shows, and forgetting the process-wide state a test left behind.
 */
public final class AppTest {
    private AppTest() {
    }

    /** Runs the main looper for the given time of its clock, letting requests come back. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The fragment of that class that is added and not hidden, or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Static state lives as long as the test JVM: each test starts logged out, as a new process. */
    public static void reset() {
        AppUser.clear();
        BravivanApp.eAppData = null;
        BravivanApp.eAppLogin = false;
        BravivanApp.coldStart = true;
    }
}
