/*
 * Starts the app like the launcher does and saves a PNG of each screen it reaches. First it gives
 * the splash one second and shoots it, then polls in one-second steps until the splash starts its
 * next activity. It then builds MainActivity from that Intent, clicks each bottom tab and shoots
 * after two seconds each. Nothing is asserted; the test fails only if a step throws.
 */
package net.bravivan.yilive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.bravivan.yilive.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app under Robolectric as the launcher does, with the stand-in server
 * answering, and writes a PNG of each screen it reaches to target/screenshots/.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * TABS and TAB_NAMES are paired by index, so both arrays must keep the same length and order.
     */
    private static final int[] TABS = {R.id.main_store, R.id.main_live, R.id.main_cart, R.id.main_mine};
    private static final String[] TAB_NAMES = {"03-store", "04-live", "05-cart", "06-mine"};

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server even when a screenshot throws.
        try (StandInServer server = StandInServer.start()) {
            server.answer("api.live.example", "/bootpage/pull", "{\"resource\":\"" + server.address() + "/splash.png\"}");
            // NewYearTheme 0 leaves the theme off for the screenshots.
            server.answerRaw("update.live.example", "/ios/phone/app/version.js", 200, "[{\"NewYearTheme\":0}]");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            AppTest.run(1000);
            shot(splash, "01-splash");
            Intent next = null;
            // Stops at the first started activity, or after 20 steps, which is 20 s of looper
            // time.
            for (int i = 0; i < 20 && next == null; i++) {
                AppTest.run(1000);
                next = shadowOf(splash).getNextStartedActivity();
            }

            // MainActivity is built from the Intent the splash started, so it gets the same extras
            // the app passed.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            AppTest.run(2000);
            shot(main, "02-home");
            for (int i = 0; i < TABS.length; i++) {
                main.findViewById(TABS[i]).performClick();
                AppTest.run(2000);
                shot(main, TAB_NAMES[i]);
            }
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current laid-out size. NATIVE graphics mode makes the
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs does nothing when the folder already exists, so repeated runs overwrite the same
        // files.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
