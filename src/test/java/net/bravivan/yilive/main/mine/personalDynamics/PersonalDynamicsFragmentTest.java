/*
 * Checks another user's personal page. goIn starts ContainerActivity for user 9, and the page
 * loads that user's profile and the first page of their posts from two replies. The test then taps
 * three parts of the first post. The location opens the map page with the post's street and
 * coordinates. The content opens the post detail with its id. The like control sends a like for
 * that id. Each started page is read from Robolectric's shadow instead of being launched.
 */
package net.bravivan.yilive.main.mine.personalDynamics;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.local.DynamicDetailFragment;
import net.bravivan.yilive.local.MapFragment;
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
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.text;

@RunWith(RobolectricTestRunner.class)
public class PersonalDynamicsFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void anotherUsersPageShowsThemAndTheirPostsWhichOpenTheMapTheDetailAndTakeALike() {
        // The profile reply supplies the name and signature shown in the page header.
        server.answer("api.service.example", "/liveBooking/indexmyself", "{\"userName\":\"老王\",\"userStr\":\"种果树\"}");
        // One post, id 5, whose content is a JSON string inside the JSON. It is placed at 果园路,
        // 30.1 / 120.2, and is not yet liked, with 4 likes.
        server.answer("api.videoapp.example", "/article/findmyarticlelist", "{\"totalCount\":1,\"data\":[{\"id\":5,\"title\":\"果园开放\","
                + "\"type\":0,\"content\":\"[{\\\"text\\\":\\\"欢迎\\\"}]\",\"userId\":\"9\",\"userName\":\"老王\",\"street\":\"果园路\",\"lat\":30.1,\"lng\":120.2,"
                + "\"isthumbsup\":false,\"thumbsup\":4}]}");
        // goIn is called with the application context, so the started intent is read from the
        // application's shadow.
        PersonalDynamicsFragment.goIn(RuntimeEnvironment.getApplication(), "9");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("个人中心", intent.getStringExtra("title"));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Both requests and their replies complete within this wait.
        AppTest.run(1000);
        assertEquals("9", Until.request(server, "/liveBooking/indexmyself").param("userId"));
        StandInServer.Request posts = Until.request(server, "/article/findmyarticlelist");
        assertEquals("9", posts.param("userId"));
        assertEquals("1", posts.param("pageNo"));
        // Header views are looked up under android.R.id.content, the activity's content root.
        assertEquals("老王", text(page.findViewById(android.R.id.content), R.id.personal_dynamics_nick));
        assertEquals("种果树", text(page.findViewById(android.R.id.content), R.id.personal_dynamics_sign));

        RecyclerView list = page.findViewById(R.id.personal_dynamics_released_list);
        View post = AppTest.row(list, 0);
        // The row shows the post author's userName.
        assertEquals("老王", text(post, R.id.local_name));

        post.findViewById(R.id.local_location_area).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(MapFragment.class.getName(), map.getStringExtra("className"));
        // The map page itself runs the served AMap SDK, which calls its own servers: not opened here.
        assertEquals("果园路", map.getBundleExtra("bundle").getString("name"));
        // The latitude is compared with a tolerance of 1e-9, since it travels as a double inside a
        // LatLng.
        assertEquals(30.1, ((LatLng) map.getBundleExtra("bundle").getParcelable("latLng")).latitude, 1e-9);

        post.findViewById(R.id.local_content).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(DynamicDetailFragment.class.getName(), detail.getStringExtra("className"));
        // The post id is passed as the string "5", although the reply served it as a number.
        assertEquals("5", detail.getBundleExtra("bundle").getString("articleId"));

        // The post is served with isthumbsup false, so the tap adds a like through /favorite/add.
        post.findViewById(R.id.local_dianzan).performClick();
        AppTest.run(400);
        assertEquals("5", Until.request(server, "/favorite/add").param("id"));
    }
}
