/*
 * Checks the news list page hosted in ContainerActivity. setUp resets app state, starts a
 * StandInServer and serves a one-item notice list; open() launches the page by class name and
 * waits; each test then reads or taps the first row. The first test follows the view count from 9
 * in the list to 10, both in the started article's bundle and in the row itself. The second serves
 * a detail reply that has HTTP 200 but a refusing body, and expects that body's message as a
 * toast. tearDown closes the server and resets again, so no state carries into the next test.
 */
package net.bravivan.yilive.main.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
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
public class NewsFragmentTest {
    private static final String HOST = "api.service.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // Only notice n1, with hits 9, is listed, so row 0 is that notice in both tests.
        server.answer(HOST, "/platNotice/list", "{\"data\":[{\"id\":\"n1\",\"headline\":\"春耕补贴发放\",\"hits\":9}]}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** The home page's news "more" button opens this page (HomeSaleFragmentTest checks it). */
    private static ContainerActivity open() {
        // ContainerActivity picks the fragment to show from the "className" extra; the title
        // travels as its own extra.
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", NewsFragment.class.getName()).putExtra("title", "动态列表");
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Gives the list request and its reply time to land before any row is read.
        AppTest.run(800);
        return page;
    }

    private static View row(ContainerActivity page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        return AppTest.row(list, 0);
    }

    @Test
    public void theNewsListOpensAnArticleAndCountsTheView() {
        // Served before open() because the detail is only asked for on tap, and by then it must
        // already have an answer.
        server.answer(HOST, "/platNotice/detail", "{\"id\":\"n1\",\"content\":\"<p>补贴细则</p>\"}");
        ContainerActivity page = open();
        // The first page is requested as pageNo 1 with pageSize 20.
        assertEquals("1", Until.request(server, "/platNotice/list").param("pageNo"));
        assertEquals("20", Until.request(server, "/platNotice/list").param("pageSize"));
        View row = row(page);
        assertEquals("春耕补贴发放", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
        assertEquals("9", ((TextView) row.findViewById(R.id.tv_news_see)).getText().toString());

        row.performClick();
        AppTest.run(500);
        assertEquals("n1", Until.request(server, "/platNotice/detail").param("id"));
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewFragment.class.getName(), article.getStringExtra("className"));
        assertEquals("<p>补贴细则</p>", article.getBundleExtra("bundle").getString("url"));
        // The detail reply carries no count, so the 10 is the listed 9 plus one, added by the page
        // itself.
        assertEquals("10", article.getBundleExtra("bundle").getString("browseCount"));
        // The row is looked up again after the tap, so this checks that the list now shows 10 and
        // not the 9 it was bound with.
        assertEquals("10", ((TextView) row(page).findViewById(R.id.tv_news_see)).getText().toString());
    }

    @Test
    public void aRefusedDetailShowsTheServersMessage() {
        // The HTTP status is 200 but the JSON body has state 500 and a message, and the page must
        // treat that body as a refusal.
        server.answerRaw(HOST, "/platNotice/detail", 200, "{\"state\":500,\"errcode\":1,\"message\":\"公告已下架\"}",
                "Content-Type", "application/json");
        ContainerActivity page = open();
        row(page).performClick();
        AppTest.run(500);
        assertEquals("公告已下架", Until.toast("公告已下架"));
    }
}
