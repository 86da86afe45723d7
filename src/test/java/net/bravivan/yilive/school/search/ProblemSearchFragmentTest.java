/*
 * Robolectric tests of ProblemSearchFragment. setUp answers /keyword/list, and each test opens the
 * page by class name, types a key and fires the IME search action. Each test's /keyword/search
 * answer decides what the result lists show. The tests cover result rows that start the article
 * and player pages with their ids, the toast for an empty key, and the no-data view for an empty
 * answer. A last test runs a second search whose single video replaces three videos shown earlier
 * with the expand control.
 */
package net.bravivan.yilive.school.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.school.problem.ProblemWebFragment;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProblemSearchFragmentTest {
    /**
     * Host under which both the keyword list and the search answers are registered.
     */
    private static final String HOST = "api.app.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // Hot keyword answer, which the page is expected to request once when it opens.
        server.answer(HOST, "/keyword/list", "[{\"name\":\"退款\"}]");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    private ContainerActivity open() {
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", ProblemSearchFragment.class.getName()).putExtra("title", "问题搜索");
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // AppTest.run(500) gives the keyword list request its turn before a test begins.
        AppTest.run(500);
        return page;
    }

    /**
     * Sets the text and fires IME_ACTION_SEARCH on the input, as the keyboard's search key would,
     * then gives AppTest.run(500) for the answer.
     */
    private static void search(ContainerActivity page, String text) {
        EditText input = page.findViewById(R.id.problem_search_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.run(500);
    }

    /**
     * Row 0 of the given list, through AppTest.row.
     */
    private static View row(RecyclerView list) {
        return AppTest.row(list, 0);
    }

    @Test
    public void aSearchListsVideosAndQuestionsThatOpenTheirPages() {
        server.answer(HOST, "/keyword/search", "{\"searchVideo\":[{\"id\":31,\"name\":\"退款视频\"}],"
                + "\"searchProblem\":[{\"id\":21,\"name\":\"如何退款\"}]}");
        ContainerActivity page = open();
        // Exactly one /keyword/list request is expected after opening.
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/keyword/list")).count());
        search(page, "退款");
        assertEquals("退款", Until.request(server, "/keyword/search").param("name"));
        // Results appear in search_result_layout, which must be visible once the answer arrives.
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_result_layout).getVisibility());
        View problem = row(page.findViewById(R.id.search_problems_result));
        assertEquals("如何退款", ((TextView) problem.findViewById(R.id.problem_detail_title)).getText().toString());
        problem.performClick();
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(ProblemWebFragment.class.getName(), article.getStringExtra("className"));
        assertEquals(21, article.getBundleExtra("bundle").getInt("problemId"));

        // The video row's id 31 goes out as "videoId", the problem row's 21 as "problemId".
        row(page.findViewById(R.id.search_videos_result)).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayerFragment.class.getName(), video.getStringExtra("className"));
        assertEquals(31, video.getBundleExtra("bundle").getInt("videoId"));
    }

    @Test
    public void anEmptyKeyIsRefusedAndNoResultShowsTheNoDataView() {
        server.answer(HOST, "/keyword/search", "{\"searchVideo\":[],\"searchProblem\":[]}");
        ContainerActivity page = open();
        // An empty key is refused with a toast.
        search(page, "");
        assertEquals("请输入你想搜索的问题", Until.toast("请输入你想搜索的问题"));
        // An answer with both lists empty makes the no-data view visible.
        search(page, "无此问题");
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_problem_no_data).getVisibility());
    }

    @Test
    public void aSearchWithOneVideoAfterACollapsedSearchShowsOnlyThatVideo() {
        // Three videos, so the video list gets an expand control.
        server.answer(HOST, "/keyword/search", "{\"searchVideo\":[{\"id\":31,\"name\":\"退款一\"},{\"id\":32,\"name\":\"退款二\"},"
                + "{\"id\":33,\"name\":\"退款三\"}],\"searchProblem\":[]}");
        ContainerActivity page = open();
        search(page, "退款");
        Until.request(server, "/keyword/search");
        // The control reading 展开 is what the test takes as the collapsed state before the second
        // search.
        Until.until("展开", () -> AppTest.text(page, R.id.video_expand_state));

        // Registered before the second search so that search gets one video.
        server.answer(HOST, "/keyword/search", "{\"searchVideo\":[{\"id\":34,\"name\":\"退款视频\"}],\"searchProblem\":[]}");
        search(page, "退款");
        // Two search requests in the log mean the second answer has been asked for; the item count
        // is checked only after that.
        Until.until(() -> server.requests().stream().filter(r -> r.path.equals("/keyword/search")).count() == 2);
        RecyclerView videos = page.findViewById(R.id.search_videos_result);
        Until.until(1, () -> videos.getAdapter().getItemCount());
        assertEquals("退款视频", ((TextView) row(videos).findViewById(R.id.video_content)).getText().toString());
        // The no-data view stays hidden because a video is found, even though no problem is.
        assertEquals(View.GONE, page.findViewById(R.id.search_problem_no_data).getVisibility());
    }
}
