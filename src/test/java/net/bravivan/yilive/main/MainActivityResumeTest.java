/*
 * Checks what MainActivity starts by itself when user 7 is logged in. It answers /live/check,
 * which decides whether an interrupted live is offered in a TwoButtonDialog, and
 * /user/getFootprintToAppOpen, which decides what last-seen page opens. The first test also sets
 * the yilive.location property and grants location permission, so that /user/addr is posted.
 * Because several activities may start, the tests skip through the started intents until they
 * reach the one they look for.
 */
package net.bravivan.yilive.main;

import android.Manifest;
import android.content.Intent;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** What MainActivity does on its own when a logged-in user opens the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityResumeTest {
    /**
     * The host both answers are registered on.
     */
    private static final String HOST = "api.shop.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        // yilive.location is a JVM-wide system property, so it is cleared here to keep it from
        // reaching other tests.
        System.clearProperty("yilive.location");
        server.close();
        AppTest.reset();
    }

    @Test
    public void anInterruptedLiveIsOfferedTheGoodsLastSeenOpensAndTheLocationIsReported() {
        // ispc false means the live was interrupted on the phone, so the dialog is offered.
        server.answer(HOST, "/live/check", "{\"meetingId\":\"m5\",\"meetingName\":\"果园直播\",\"ispc\":false}");
        // toAppType "1" opens the goods detail of toAppId, here g9.
        server.answer(HOST, "/user/getFootprintToAppOpen", "{\"toAppType\":\"1\",\"toAppId\":\"g9\"}");
        // Fields in order: latitude, longitude, province, city, county, street. The asserts below
        // read lat 30.5, lng 120.1, 浙江省 and 西湖区 from it.
        System.setProperty("yilive.location", "30.5,120.1,浙江省,杭州市,西湖区,文三路");
        // Both location permissions are granted, so the location is read and reported.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(1500);

        Intent goods = shadowOf(main).getNextStartedActivity();
        // Other activities may start first, so the intents are skipped until one names
        // GoodsDetailFragment.
        while (goods != null && !GoodsDetailFragment.class.getName().equals(goods.getStringExtra("className"))) {
            goods = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("g9", goods.getBundleExtra("bundle").getString("goodsId"));

        StandInServer.Request addr = Until.request(server, "/user/addr");
        assertEquals("浙江省", addr.param("province"));
        assertEquals("西湖区", addr.param("county"));
        // Coordinates are sent with six decimals, so 120.1 becomes "120.100000" and 30.5 becomes
        // "30.500000".
        assertEquals("120.100000", addr.param("lng"));
        assertEquals("30.500000", addr.param("lat"));

        TwoButtonDialog dialog = AppTest.shown(main, TwoButtonDialog.class);
        // Accepting the dialog starts VideoActivity for m5 with liveType 1.
        dialog.getDialog().findViewById(R.id.dialog_positive_button).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("m5", record.getBundleExtra("arguments").getString("liveId"));
        assertEquals(1, record.getBundleExtra("arguments").getInt("liveType"));
    }

    @Test
    public void aVideoLastSeenPlaysAndALiveOnThePcIsNotOffered() {
        // ispc true means the live ran on the PC, so no dialog is shown. toAppType "2" plays video
        // v3 with liveType 2.
        server.answer(HOST, "/live/check", "{\"meetingId\":\"m5\",\"meetingName\":\"果园直播\",\"ispc\":true}");
        server.answer(HOST, "/user/getFootprintToAppOpen", "{\"toAppType\":\"2\",\"toAppId\":\"v3\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(1500);
        Intent play = shadowOf(main).getNextStartedActivity();
        while (play != null && !VideoActivity.class.getName().equals(play.getComponent().getClassName())) {
            play = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("v3", play.getBundleExtra("arguments").getString("liveId"));
        assertEquals(2, play.getBundleExtra("arguments").getInt("liveType"));
        assertNull(AppTest.shown(main, TwoButtonDialog.class));
    }
}
