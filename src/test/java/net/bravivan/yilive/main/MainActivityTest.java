/*
 * Clicks through MainActivity's bottom tabs with no user logged in, checking which fragment each
 * tab shows. The mine tab posts an access record with accessType 501. The cart tab starts the
 * login page in ContainerActivity and leaves the mine tab in view.
 */
package net.bravivan.yilive.main;

import android.content.Intent;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.farm.FarmHomeFragment;
import net.bravivan.yilive.main.home.HomeLiveFragment;
import net.bravivan.yilive.main.home.HomeSaleFragment;
import net.bravivan.yilive.main.mine.MineNewFragment;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void eachTabShowsItsPageAndTheCartSendsALoggedOutUserToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        // The home tab is shown first, before any click.
        assertNotNull(AppTest.shown(main, HomeSaleFragment.class));

        main.findViewById(R.id.main_store).performClick();
        AppTest.run(300);
        assertNotNull(AppTest.shown(main, FarmHomeFragment.class));
        // Switching tabs hides the previous page, so HomeSaleFragment is no longer reported as
        // shown.
        assertNull(AppTest.shown(main, HomeSaleFragment.class));

        main.findViewById(R.id.main_live).performClick();
        AppTest.run(300);
        assertNotNull(AppTest.shown(main, HomeLiveFragment.class));

        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        assertNotNull(AppTest.shown(main, MineNewFragment.class));
        assertEquals("501", Until.request(server, "/dataCount/saveDataCount").param("accessType"));

        // Earlier starts are cleared, so the next intent read comes from the cart click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.main_cart).performClick();
        AppTest.run(300);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("className"));
        // The user isn't logged in, so the cart tab only starts login and the current tab stays
        // MineNewFragment.
        assertNotNull(AppTest.shown(main, MineNewFragment.class));
    }
}
