/*
 * Tests the live tab's list. The tab asks the live host for banners of type 3, a header section
 * and page 1 of lives. It shows a header row and then one card per live, and a card tap starts
 * VideoActivity with the live's id in the arguments bundle. One test checks that a refused banner
 * answer still lets the list load. Another uses the header's switch to list the lives the user
 * entered, asked for from page 1. Each test runs against a fresh StandInServer.
 */
package net.bravivan.yilive.main.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.VideoActivity;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeLiveFragmentTest {
    private static final String HOST = "api.livehub.example";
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
    public void liveTabListsTheLivesAndACardPlaysIt() {
        server.answer(HOST, "/liveBooking/indexBanner", "[]");
        server.answer(HOST, "/liveBooking/homelive", "{\"homeLive\":[{\"id\":1,\"name\":\"明日预告\"}]}");
        server.answer(HOST, "/meeting/meetingList", "[{\"id\":\"m7\",\"name\":\"果园直播\",\"status\":1,\"usercount\":12}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home tab's own start-up work run before the live tab is opened.
        AppTest.run(300);
        main.findViewById(R.id.main_live).performClick();
        // The list request must exist before the clock is run, so its answer can be bound into the
        // list.
        Until.request(server, "/meeting/meetingList");
        AppTest.run(600);
        HomeLiveFragment live = AppTest.shown(main, HomeLiveFragment.class);
        // The home tab asks the same path on its own host, so the live host's request is picked out.
        assertEquals("3", server.requests().stream().filter(r -> r.host.equals(HOST) && r.path.equals("/liveBooking/indexBanner"))
                .findFirst().get().param("type"));
        assertEquals("1", Until.request(server, "/meeting/meetingList").param("pageNo"));
        RecyclerView list = live.getView().findViewById(R.id.recyclerView);
        AppTest.laidOut(list, 20000);
        // Two items: the header row at position 0 and the single live's card at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        // The homelive answer holds one entry, and the header's trailer layout is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.trailer_live_layout).getVisibility());
        View card = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("果园直播", ((TextView) card.findViewById(R.id.wonderful_live_desc)).getText().toString());
        // usercount 12 is shown followed by the viewer suffix.
        assertEquals("12 人在看", ((TextView) card.findViewById(R.id.wonderful_live_count)).getText().toString());

        shadowOf(main).clearNextStartedActivities();
        card.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("m7", play.getBundleExtra("arguments").getString("liveId"));
    }

    @Test
    public void aRefusedBannerAnswerStillLoadsTheLiveList() {
        // The banner call comes back as a raw envelope with state 500 and null data. The test only
        // requires the list to reach its two items anyway.
        server.answerRaw(HOST, "/liveBooking/indexBanner", 200, "{\"state\":500,\"errcode\":1,\"message\":\"轮播图维护中\",\"data\":null}");
        server.answer(HOST, "/meeting/meetingList", "[{\"id\":\"m7\",\"name\":\"果园直播\",\"status\":1,\"usercount\":12}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        main.findViewById(R.id.main_live).performClick();
        assertEquals("1", Until.request(server, "/meeting/meetingList").param("pageNo"));
        RecyclerView list = AppTest.shown(main, HomeLiveFragment.class).getView().findViewById(R.id.recyclerView);
        // The two items are the header and the card for m7, so the list still loaded despite the
        // refused banners.
        Until.until(2, () -> list.getAdapter().getItemCount());
    }

    @Test
    public void theEnteredSwitchListsTheLivesIEntered() {
        // Only the entered list is answered here; the banner and header calls go unanswered.
        server.answer(HOST, "/meeting/meetingEnterList", "[{\"id\":\"m8\",\"name\":\"我进过的\",\"status\":2}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        main.findViewById(R.id.main_live).performClick();
        Until.request(server, "/meeting/meetingList");
        AppTest.run(600);
        RecyclerView list = AppTest.shown(main, HomeLiveFragment.class).getView().findViewById(R.id.recyclerView);
        AppTest.laidOut(list, 20000);
        // tv_train sits in the header row and switches the list to entered lives, asked for from
        // page 1.
        list.findViewById(R.id.tv_train).performClick();
        assertEquals("1", Until.request(server, "/meeting/meetingEnterList").param("pageNo"));
        AppTest.run(600);
        AppTest.laidOut(list, 20000);
        // After the switch, position 1 holds the first entered live's card.
        assertEquals("我进过的", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wonderful_live_desc)).getText().toString());
    }
}
