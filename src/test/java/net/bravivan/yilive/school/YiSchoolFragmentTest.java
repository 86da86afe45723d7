/*
 * Robolectric walkthrough of the school home page reached from MainActivity. The server gets a
 * /college/index answer, the mine tab and then the school entry are clicked, and the started
 * intent is built into the ContainerActivity that shows YiSchoolFragment. The test checks the
 * entrance texts and the first hot-problem and video rows. It then checks that clicking a problem,
 * a video, the manager entrance or the search action starts an intent naming the right fragment
 * and carrying the id from the answer. Last, the hot-problem change button is expected to ask for
 * page 2.
 */
package net.bravivan.yilive.school;

import android.content.Intent;
import android.view.View;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.school.problem.ProblemWebFragment;
import net.bravivan.yilive.school.problem.UserProblemFragment;
import net.bravivan.yilive.school.search.ProblemSearchFragment;
import net.bravivan.yilive.school.video.VideoPlayerFragment;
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
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.row;
import static net.bravivan.yilive.AppTest.text;

@RunWith(RobolectricTestRunner.class)
public class YiSchoolFragmentTest {
    /**
     * Host the /college/index answer is registered under.
     */
    private static final String HOST = "api.school-app.example";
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
    public void mineOpensTheSchoolWithItsSectionsAndTheirPages() {
        // Two main entrances (11 成员/怎么买, 12 管理员/怎么卖), one hot problem 21 on a list of two pages,
        // one video 31; these ids and texts are the ones asserted below.
        server.answer(HOST, "/college/index", "{\"banner\":[],\"mainEntrance\":[{\"id\":11,\"entrance\":\"成员\",\"secondaryName\":\"怎么买\"},"
                + "{\"id\":12,\"entrance\":\"管理员\",\"secondaryName\":\"怎么卖\"}],\"subEntrance\":[],"
                + "\"problem\":{\"totalPageCount\":2,\"data\":[{\"id\":21,\"name\":\"如何退款\",\"sketch\":\"三步\"}]},"
                + "\"video\":[{\"id\":31,\"name\":\"开店教程\",\"coverImg\":\"c.jpg\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        // Cleared so that getNextStartedActivity returns the intent started by the school entry
        // and not one started earlier by the main page.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.school_layout).performClick();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppTest.run(800);
        View root = AppTest.shown(page, YiSchoolFragment.class).getView();
        assertEquals("成员", text(root, R.id.answer_first_title));
        assertEquals("怎么卖", text(root, R.id.answer_second_content));
        // The change button is expected visible with totalPageCount 2 in the answer.
        assertEquals(View.VISIBLE, root.findViewById(R.id.hot_problem_change).getVisibility());
        View problem = row(root.findViewById(R.id.hot_problem_recyclerView), 0);
        assertEquals("如何退款", text(problem, R.id.problem_title));
        View video = row(root.findViewById(R.id.train_video_recyclerView), 0);
        assertEquals("开店教程", text(video, R.id.video_content));

        // The problem row's id 21 must arrive as the int "problemId" in the article page's bundle.
        problem.performClick();
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(ProblemWebFragment.class.getName(), article.getStringExtra("className"));
        assertEquals(21, article.getBundleExtra("bundle").getInt("problemId"));

        // The video row's id 31 goes out as "videoId" rather than "id".
        video.performClick();
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayerFragment.class.getName(), player.getStringExtra("className"));
        assertEquals(31, player.getBundleExtra("bundle").getInt("videoId"));

        // The manager entrance is the second main entrance, so its intent carries entrance id 12
        // and the title 管理员专区.
        root.findViewById(R.id.manager_user).performClick();
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals(UserProblemFragment.class.getName(), guide.getStringExtra("className"));
        assertEquals("管理员专区", guide.getStringExtra("title"));
        assertEquals(12, guide.getBundleExtra("bundle").getInt("id"));

        // The first child of the page's action layout is the control that opens
        // ProblemSearchFragment.
        page.getActionLayout().getChildAt(0).performClick();
        assertEquals(ProblemSearchFragment.class.getName(), shadowOf(page).getNextStartedActivity().getStringExtra("className"));

        // After the first page of hot problems, a change is expected to request pageNum 2.
        root.findViewById(R.id.hot_problem_change).performClick();
        assertNotNull(Until.request(server, "/problem/findHotProblem", "pageNum", "2"));
    }
}
