/*
 * Opens an article detail page through `DynamicDetailFragment.showDetail` and checks what it loads
 * and shows. It also checks the like, comment, reply and delete requests, the owner's delete menu,
 * the menu with a failed load, and the report flow for another user's post. `open` sets the canned
 * article and comment answers, with the owner flag taken from its argument, and then builds the
 * `ContainerActivity` from the intent that `showDetail` started.
 */
package net.bravivan.yilive.local;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.local.dialog.CommentDialog;
import net.bravivan.yilive.main.local.LocalOptionDialog;
import net.bravivan.yilive.main.local.ReportFragment;
import net.bravivan.yilive.main.local.ReportSuccessFragment;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.bravivan.yilive.AppTest.text;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailFragmentTest {
    /**
     * Host serving the article, comment, favorite and report endpoints answered or checked here.
     */
    private static final String HOST = "api.livehost.example";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // The logged-in user id 7 decides which comments count as the user's own, and it is sent
        // as `userId` in the report.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    private ContainerActivity open(boolean mine) {
        // `ismyself` comes from the argument and decides whether the menu offers deletion or
        // reporting. The one entry in `favoriteSimple` makes the like count start at 1.
        server.answer(HOST, "/article/findarticle", "{\"id\":5,\"title\":\"果园开放\",\"type\":0,\"content\":\"[{\\\"text\\\":\\\"欢迎\\\"}]\","
                + "\"userName\":\"老王\",\"userId\":\"9\",\"ismyself\":" + mine + ",\"isthumbsup\":false,"
                + "\"favoriteSimple\":[{\"userId\":\"9\",\"userHead\":\"\"}]}");
        // Comment c2 is written by user 7, the logged-in user, so only its delete button is
        // visible. Comment c1 belongs to another user.
        server.answer(HOST, "/comment/list", "[{\"id\":\"c1\",\"userId\":\"9\",\"userName\":\"小李\",\"content\":\"好\"},"
                + "{\"id\":\"c2\",\"userId\":\"7\",\"userName\":\"我\",\"content\":\"赞\"}]");
        // `showDetail` only starts an activity; the test takes the next started intent from the
        // application and builds the page from it.
        DynamicDetailFragment.showDetail(RuntimeEnvironment.getApplication(), "5", false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        AppTest.run(800);
        return page;
    }

    private static View row(ContainerActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.comment_list);
        return AppTest.row(list, position);
    }

    /**
     * A reply opens a new `CommentDialog` while the earlier one can still be in the fragment
     * manager, so the last one found is used. It returns null if there is none.
     */
    private static CommentDialog newest(ContainerActivity page) {
        CommentDialog last = null;
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentDialog) last = (CommentDialog) f;
        }
        return last;
    }

    @Test
    public void aPostShowsItsCommentsAndTakesALikeACommentAndADeletion() {
        ContainerActivity page = open(false);
        assertEquals("5", Until.request(server, "/article/findarticle").param("articleId"));
        assertEquals("5", Until.request(server, "/comment/list").param("id"));
        assertEquals("果园开放", text(page.findViewById(android.R.id.content), R.id.fragment_dynamic_title));
        // The like count starts at the single `favoriteSimple` entry, then rises to 2 after the
        // like request.
        assertEquals("1", text(page.findViewById(android.R.id.content), R.id.fragment_dynamic_star));
        assertEquals("好", text(row(page, 0), R.id.item_comment_content));
        assertEquals(View.VISIBLE, row(page, 1).findViewById(R.id.item_comment_del).getVisibility());
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.item_comment_del).getVisibility());

        page.findViewById(R.id.fragment_lin_star).performClick();
        AppTest.run(400);
        assertEquals("5", Until.request(server, "/favorite/add").param("id"));
        assertEquals("2", text(page.findViewById(android.R.id.content), R.id.fragment_dynamic_star));

        page.findViewById(R.id.fragment_dynamic_comment).performClick();
        AppTest.run(200);
        CommentDialog comment = AppTest.shown(page, CommentDialog.class);
        ((EditText) comment.getDialog().findViewById(R.id.chat_edit)).setText("真不错");
        comment.getDialog().findViewById(R.id.chat_send).performClick();
        AppTest.run(400);
        StandInServer.Request add = Until.request(server, "/comment/add");
        assertEquals("5", add.param("articleId"));
        assertEquals("真不错", add.param("content"));

        // Replying from a comment row sends the same add request with `replyId` set to that
        // comment's id, c1.
        row(page, 0).findViewById(R.id.item_comment_add).performClick();
        AppTest.run(200);
        comment = newest(page);
        ((EditText) comment.getDialog().findViewById(R.id.chat_edit)).setText("同意");
        comment.getDialog().findViewById(R.id.chat_send).performClick();
        AppTest.run(400);
        assertNotNull(Until.request(server, "/comment/add", "replyId", "c1"));

        row(page, 1).findViewById(R.id.item_comment_del).performClick();
        AppTest.run(200);
        // In this confirm dialog the negative button is the one that goes ahead, and it sends the
        // delete request for c2.
        AppTest.shown(page, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_negative_button).performClick();
        AppTest.run(400);
        assertEquals("c2", Until.request(server, "/comment/delete").param("id"));
    }

    @Test
    public void myPostsMenuDeletesItAfterConfirming() {
        ContainerActivity page = open(true);
        // The first child of the action layout is the page's menu button.
        page.getActionLayout().getChildAt(0).performClick();
        AppTest.run(200);
        LocalOptionDialog options = AppTest.shown(page, LocalOptionDialog.class);
        TextView action = options.getDialog().findViewById(R.id.local_action);
        assertEquals("删除", action.getText().toString());
        action.performClick();
        AppTest.run(200);
        AppTest.shown(page, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_negative_button).performClick();
        AppTest.run(400);
        // Deleting one's own post sends the article id and then finishes the page.
        assertEquals("5", Until.request(server, "/article/deletearticle").param("articleId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theMenuDoesNothingWhenThePostFailedToLoad() {
        // A 500 with an empty body makes the article load fail; the menu tap must then open no
        // options dialog.
        server.answerRaw(HOST, "/article/findarticle", 500, "");
        ContainerActivity page = open(false);
        Until.request(server, "/article/findarticle");
        AppTest.run(200);
        page.getActionLayout().getChildAt(0).performClick();
        AppTest.run(200);
        assertNull(AppTest.shown(page, LocalOptionDialog.class));
    }

    @Test
    public void anotherUsersPostIsReportedWithTheChosenReason() {
        ContainerActivity page = open(false);
        page.getActionLayout().getChildAt(0).performClick();
        AppTest.run(200);
        // For someone else's post, the menu's single action starts `ReportFragment`.
        AppTest.shown(page, LocalOptionDialog.class).getDialog().findViewById(R.id.local_action).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportFragment.class.getName(), report.getStringExtra("className"));
        ContainerActivity reportPage = Robolectric.buildActivity(ContainerActivity.class, report).setup().get();
        android.widget.ListView reasons = reportPage.findViewById(R.id.report_reasons);
        // Choosing the reason at position 1 is what sends status "1"; type "2" and the article and
        // user ids are sent with it.
        reasons.performItemClick(null, 1, 1);
        reportPage.findViewById(R.id.report_commit).performClick();
        AppTest.run(400);
        StandInServer.Request sent = Until.request(server, "/meeting/addreport");
        assertEquals("1", sent.param("status"));
        assertEquals("2", sent.param("type"));
        assertEquals("5", sent.param("articleId"));
        assertEquals("7", sent.param("userId"));
        // A successful report opens the success page and finishes the report page.
        assertEquals(ReportSuccessFragment.class.getName(), shadowOf(reportPage).getNextStartedActivity().getStringExtra("className"));
        assertTrue(reportPage.isFinishing());
    }
}
