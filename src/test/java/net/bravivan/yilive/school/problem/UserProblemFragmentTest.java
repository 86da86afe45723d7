/*
 * Robolectric tests of the question guide UserProblemFragment and the pages it leads to. The first
 * test loads two tabs from /question/MainEntrance for entry 11 and selects the second tab. It then
 * finds the CommonProblemFragment child whose list was filled from /question/findThreeClassify and
 * follows a problem to its article and a category to its column. That column intent is built into
 * a ProblemColumnFragment page, whose list and article link are checked too. The second test holds
 * back IO work until the page has had its first layout, then checks that the first tab asks for
 * its categories (id 41) without being selected.
 */
package net.bravivan.yilive.school.problem;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.R;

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

@RunWith(RobolectricTestRunner.class)
public class UserProblemFragmentTest {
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
     * Builds the host intent by class name with the "className", "title" and "bundle" extras that
     * the school openers are checked for in the other tests.
     */
    private static ContainerActivity open(String fragment, String title, Bundle bundle) {
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", fragment).putExtra("title", title).putExtra("bundle", bundle);
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    @Test
    public void aGuideShowsItsTabsAndTheFirstTabsCategoriesLeadToTheColumn() {
        // Two tabs, 41 入门 and 42 进阶; the category answer is registered under a different host from
        // the tab answer.
        server.answer("api.school.example", "/question/MainEntrance", "[{\"id\":41,\"name\":\"入门\"},{\"id\":42,\"name\":\"进阶\"}]");
        server.answer("api.app.example", "/question/findThreeClassify", "[{\"classify\":{\"id\":51,\"name\":\"账户\"},"
                + "\"problem\":[{\"id\":61,\"name\":\"改密码\"}]}]");
        ContainerActivity page = open(UserProblemFragment.class.getName(), "成员专区",
                JumpUtil.BundleBuilder.newBuilder().putInt("id", 11).getBundle());
        AppTest.run(1000);
        // The guide's entry id 11 from the bundle is sent as the tab request's id.
        assertEquals("11", Until.request(server, "/question/MainEntrance").param("id"));
        View root = AppTest.shown(page, UserProblemFragment.class).getView();
        TabLayout tabs = root.findViewById(R.id.problem_item_tab);
        assertEquals(2, tabs.getTabCount());
        // Tab labels live in each tab's custom view; index 1 is the second entry, 进阶.
        assertEquals("进阶", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.text_tab)).getText().toString());

        // Choosing a tab loads its categories into that tab's page.
        tabs.getTabAt(1).select();
        AppTest.run(600);
        assertNotNull(Until.request(server, "/question/findThreeClassify", "id", "42"));
        // The child fragment manager can hold several CommonProblemFragment pages at once; the
        // loop keeps the last one whose list already has items.
        RecyclerView categories = null;
        for (android.support.v4.app.Fragment f : AppTest.shown(page, UserProblemFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof CommonProblemFragment && ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0) {
                categories = f.getView().findViewById(R.id.recycler_view);
            }
        }
        View category = row(categories, 0);
        assertEquals("账户", ((TextView) category.findViewById(R.id.problem_item_title)).getText().toString());
        ListView problems = category.findViewById(R.id.problem_item_list);
        shadowOf(page).clearNextStartedActivities();
        // The ListView's rows are not laid out here, so row 0 is built through the adapter's
        // getView and clicked directly.
        problems.getAdapter().getView(0, null, problems).performClick();
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(ProblemWebFragment.class.getName(), article.getStringExtra("className"));
        assertEquals(61, article.getBundleExtra("bundle").getInt("problemId"));

        ((View) problems.getTag()).findViewById(R.id.load_more).performClick();
        Intent column = shadowOf(page).getNextStartedActivity();
        assertEquals("账户", column.getStringExtra("title"));
        assertEquals(51, column.getBundleExtra("bundle").getInt("id"));

        // The question column lists its problems; a row opens the article.
        server.answer("api.app.example", "/question/findProblemByClassifyId", "[{\"id\":62,\"name\":\"忘记密码\"}]");
        // The column intent is built into its own activity; the problem answer was registered just
        // before, so the page's first request gets it.
        ContainerActivity columnPage = Robolectric.buildActivity(ContainerActivity.class, column).setup().get();
        AppTest.run(600);
        assertEquals("51", Until.request(server, "/question/findProblemByClassifyId").param("id"));
        View problem = row(AppTest.shown(columnPage, ProblemColumnFragment.class).getView().findViewById(R.id.recycler_view), 0);
        assertEquals("忘记密码", ((TextView) problem.findViewById(R.id.problem_detail_title)).getText().toString());
        problem.performClick();
        // The column row's problem id 62 is passed on as "problemId".
        assertEquals(62, shadowOf(columnPage).getNextStartedActivity().getBundleExtra("bundle").getInt("problemId"));
    }

    /** The first tab's page loads its own categories when the guide opens, without touching a tab. */
    @Test
    public void theFirstTabShowsItsCategoriesOnOpening() {
        server.answer("api.school.example", "/question/MainEntrance", "[{\"id\":41,\"name\":\"入门\"},{\"id\":42,\"name\":\"进阶\"}]");
        server.answer("api.app.example", "/question/findThreeClassify", "[{\"classify\":{\"id\":51,\"name\":\"账户\"},"
                + "\"problem\":[{\"id\":61,\"name\":\"改密码\"}]}]");
        // On a device the page is laid out long before any answer comes back; the stand-in answers at once, so
        // the requests are held until the page has had its first layout.
        java.util.concurrent.CountDownLatch laidOut = new java.util.concurrent.CountDownLatch(1);
        // The current hook is saved so the finally block can restore it; otherwise later work in
        // this JVM would keep the gated scheduler.
        rx.functions.Func1<rx.Scheduler, rx.Scheduler> before = rx.plugins.RxJavaHooks.getOnIOScheduler();
        // Each IO task gets its own thread that waits on the latch before running, so no request
        // goes out until countDown.
        rx.plugins.RxJavaHooks.setOnIOScheduler(io -> rx.schedulers.Schedulers.from(work -> new Thread(() -> {
            try {
                laidOut.await();
            } catch (InterruptedException e) {
                return;
            }
            work.run();
        }).start()));
        ContainerActivity page;
        try {
            page = open(UserProblemFragment.class.getName(), "管理员专区", JumpUtil.BundleBuilder.newBuilder().putInt("id", 10).getBundle());
            AppTest.run(300);
            // Released only after AppTest.run(300) has given the page its first layout; the held
            // tab request goes out from here.
            laidOut.countDown();
            assertEquals("10", Until.request(server, "/question/MainEntrance").param("id"));
        } finally {
            // Restored before the remaining steps; tasks already handed to the gated threads still
            // run once released.
            rx.plugins.RxJavaHooks.setOnIOScheduler(before);
        }
        // The first tab's id 41 is requested although no tab was selected.
        assertEquals("41", Until.request(server, "/question/findThreeClassify").param("id"));
        // The condition handed to Until.until is that the guide's child manager shows a
        // CommonProblemFragment; the next line reads that fragment's list.
        Until.until(() -> AppTest.shown(AppTest.shown(page, UserProblemFragment.class).getChildFragmentManager(), CommonProblemFragment.class) != null);
        RecyclerView first = AppTest.shown(AppTest.shown(page, UserProblemFragment.class).getChildFragmentManager(), CommonProblemFragment.class).getView().findViewById(R.id.recycler_view);
        // The first tab's list is expected to reach one item, the category 账户 from the answer.
        Until.until(1, () -> first.getAdapter().getItemCount());
        assertEquals("账户", ((TextView) row(first, 0).findViewById(R.id.problem_item_title)).getText().toString());
    }
}
