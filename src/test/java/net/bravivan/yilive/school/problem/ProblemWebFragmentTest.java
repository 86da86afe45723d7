/*
 * Robolectric tests of ProblemWebFragment opened through its static openUrl, with setUp answering
 * /problem/findById with an article whose beofuse count is 3. A logged-in user sees 有用（3）.
 * Clicking the state icon sends /problem/increase and shows 4, and clicking the count label sends
 * /problem/reduce and shows 3 again. Sharing opens a ShareDialog with the article's name and URL.
 * A visitor who taps the icon is sent to LoginFragment instead, and no increase request reaches
 * the server.
 */
package net.bravivan.yilive.school.problem;

import android.content.Intent;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.user.LoginFragment;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProblemWebFragmentTest {
    private static final String HOST = "api.school.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // The article answer shared by both tests; its beofuse value of 3 is the number the label
        // shows on opening.
        server.answer(HOST, "/problem/findById", "{\"id\":21,\"name\":\"如何退款\",\"sketch\":\"三步\",\"beofuse\":3,\"flog\":0}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * openUrl only starts an activity, so the started intent is taken from the application's
     * shadow and built into a ContainerActivity; AppTest.run(600) lets the findById answer reach
     * the page before callers read it.
     */
    private ContainerActivity open() {
        // The school pages open an article this way (their tests check the opener's extras).
        ProblemWebFragment.openUrl(RuntimeEnvironment.getApplication(), "问题详情", "http://m.example/t.html?id=21", 21);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        AppTest.run(600);
        return page;
    }

    /**
     * Returns the label text, such as 有用（3）.
     */
    private static String count(ContainerActivity page) {
        return ((TextView) page.findViewById(R.id.problem_thumb_count)).getText().toString();
    }

    @Test
    public void anArticleShowsItsUsefulCountTogglesItAndShares() {
        // Logs in user 7 before opening, so the mark goes to the server instead of to login.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        ContainerActivity page = open();
        assertEquals("21", Until.request(server, "/problem/findById").param("id"));
        assertEquals("有用（3）", count(page));

        page.findViewById(R.id.problem_thumb_state).performClick();
        AppTest.run(400);
        assertEquals("21", Until.request(server, "/problem/increase").param("id"));
        assertEquals("有用（4）", count(page));
        // The second click is on the count label rather than the icon, and undoes the mark: 4 goes
        // back to 3.
        page.findViewById(R.id.problem_thumb_count).performClick();
        AppTest.run(400);
        assertEquals("21", Until.request(server, "/problem/reduce").param("id"));
        assertEquals("有用（3）", count(page));

        page.findViewById(R.id.problem_share_title).performClick();
        AppTest.run(200);
        ShareDialog share = AppTest.shown(page, ShareDialog.class);
        assertEquals("如何退款", share.getArguments().getString("title"));
        // The shared URL is the opened URL with "&timeStamp=" appended; "&" is used because the
        // URL already holds "?id=21".
        assertTrue(share.getArguments().getString("url").startsWith("http://m.example/t.html?id=21&timeStamp="));
    }

    @Test
    public void aVisitorIsSentToLogInToMarkItUseful() {
        // No AppUser.login here, so the page is opened as a visitor.
        ContainerActivity page = open();
        page.findViewById(R.id.problem_thumb_state).performClick();
        assertEquals(LoginFragment.class.getName(), shadowOf(page).getNextStartedActivity().getStringExtra("className"));
        // Scans the whole request log, so an increase sent at any point would fail the test.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/problem/increase")));
    }
}
