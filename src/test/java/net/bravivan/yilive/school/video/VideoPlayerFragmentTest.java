/*
 * Robolectric test of VideoPlayerFragment. A logged-in user opens video 31 by intent, and the page
 * asks /video/findById with that id and then /vod/getOpenPlayInfo with the videoId string from the
 * first answer. It fills the title and play count and shows the player. Clicking the mark icon
 * sends /video/addBeofuse and raises 有用（2） to 3, while clicking the count sends
 * /video/reduceBeofuseCount and returns it to 2. Share opens a ShareDialog whose URL holds
 * videoDetail.html?id=31.
 */
package net.bravivan.yilive.school.video;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {
    private static final String HOST = "api.app.example";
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

    /**
     * Reads a TextView's text by id from the page.
     */
    private static String text(ContainerActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoLoadsItsPlayUrlPlaysAndCanBeLikedAndShared() {
        // Logs in user 7 before the page opens.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // beofuse 2 is the starting count; videoId "v-31" is a string distinct from the numeric id
        // 31 and is what the play info request must send.
        server.answer(HOST, "/video/findById", "{\"id\":31,\"name\":\"开店教程\",\"playCount\":9,\"beofuse\":2,"
                + "\"dinazhanState\":0,\"flog\":0,\"videoId\":\"v-31\",\"description\":\"<p>x</p>\"}");
        server.answer(HOST, "/vod/getOpenPlayInfo", "[{\"playURL\":\"http://vod.example/31.mp4\"}]");
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", VideoPlayerFragment.class.getName()).putExtra("title", "视频详情")
                .putExtra("bundle", JumpUtil.BundleBuilder.newBuilder().putInt("videoId", 31).getBundle());
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        AppTest.run(800);
        assertEquals("31", Until.request(server, "/video/findById").param("id"));
        // The second request's videoId comes from the first answer, so it can only go out after
        // findById has been answered.
        assertEquals("v-31", Until.request(server, "/vod/getOpenPlayInfo").param("videoId"));
        assertEquals("开店教程", text(page, R.id.video_problem_title));
        // playCount 9 is shown as 9次播放.
        assertEquals("9次播放", text(page, R.id.video_play_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.train_video_player).getVisibility());

        page.findViewById(R.id.video_thumb_state).performClick();
        AppTest.run(1000);
        // One mark: the count goes from the answered 2 to 3.
        assertEquals("31", Until.request(server, "/video/addBeofuse").param("id"));
        assertEquals("有用（3）", text(page, R.id.video_thumb_count));
        page.findViewById(R.id.video_thumb_count).performClick();
        AppTest.run(1000);
        // Clicking the count removes the mark: 3 goes back to 2.
        assertEquals("31", Until.request(server, "/video/reduceBeofuseCount").param("id"));
        assertEquals("有用（2）", text(page, R.id.video_thumb_count));

        page.findViewById(R.id.video_share_image).performClick();
        AppTest.run(200);
        assertTrue(AppTest.shown(page, ShareDialog.class).getArguments().getString("url").contains("videoDetail.html?id=31"));
    }
}
