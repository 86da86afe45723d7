package net.bravivan.yilive;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (answers come back on it), for at most 10 s. */
public final class Until {
    private Until() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppTest.run(100);
        }
    }

    /** Runs the looper until the screen shows what is expected, then asserts it. */
    public static <T> void until(T expected, java.util.function.Supplier<T> actual) {
        until(() -> java.util.Objects.equals(expected, actual.get()));
        org.junit.Assert.assertEquals(expected, actual.get());
    }

    /** Runs the looper until a request to that path has come in (failing if none does); returns the last one. */
    public static standin.StandInServer.Request request(standin.StandInServer server, String path) {
        until(() -> server.requests().stream().anyMatch(r -> r.path.equals(path)));
        return request(server.last(path), path);
    }

    /** Runs the looper until a request to that path with that parameter value has come in (failing if none does), and returns it. */
    public static standin.StandInServer.Request request(standin.StandInServer server, String path, String name, String value) {
        until(() -> server.requests().stream().anyMatch(r -> r.path.equals(path) && value.equals(r.param(name))));
        return request(server.requests().stream().filter(r -> r.path.equals(path) && value.equals(r.param(name))).reduce((a, b) -> b).orElse(null), path);
    }

    private static standin.StandInServer.Request request(standin.StandInServer.Request found, String path) {
        org.junit.Assert.assertNotNull("no request to " + path, found);
        return found;
    }

    /** Runs the looper until a toast with that text was shown (failing if none is); returns the latest toast's text. */
    public static String toast(String text) {
        until(text, org.robolectric.shadows.ShadowToast::getTextOfLatestToast);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
