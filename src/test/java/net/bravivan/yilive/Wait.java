package net.bravivan.yilive;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;

/**
 * Answers come back on other threads: these run the main looper until the screen shows what is
 * expected (for at most five seconds), then assert it.
 */
public final class Wait {
    private Wait() {
    }

    public static <T> void until(T expected, Supplier<T> actual) {
        long end = System.currentTimeMillis() + 5000;
        while (!Objects.equals(expected, actual.get()) && System.currentTimeMillis() < end) {
            AppTest.run(100);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(expected, actual.get());
    }

    public static void toast(String expected) {
        until(expected, () -> {
            CharSequence text = ShadowToast.getTextOfLatestToast();
            return text == null ? null : text.toString();
        });
    }
}
