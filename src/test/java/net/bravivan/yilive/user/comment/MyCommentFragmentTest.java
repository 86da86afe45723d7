/*
 * Tests the "my reviews" screen under Robolectric. setUp clears app state, starts a StandInServer,
 * logs in user 7 and queues one answer for findMyEvaluation; tearDown closes the server and clears
 * state again. The test opens the page through fromMine with the evaluate_layout entry and checks
 * that page 1 was requested. It then opens the review's more-action dialog twice: edit must start
 * CommitCommentFragment, and delete, once confirmed in a TwoButtonDialog, must send a delete
 * request for the order and show a success toast.
 */
package net.bravivan.yilive.user.comment;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.TwoButtonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static net.bravivan.yilive.order.OrderMangeFragmentTest.fromMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCommentFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // The queued answer holds one order, id "4", with one five-star review; the delete step
        // below expects that same order id in its request.
        server.answer("api.shop.example", "/evaluation/findMyEvaluation", "{\"totalCount\":1,\"data\":[{\"orderId\":\"4\",\"addTime\":0,"
                + "\"evaluations\":[{\"evaluationId\":\"v1\",\"evaluationOfStar\":5,\"evaluationContent\":\"很甜\",\"evaluationImage\":\"\","
                + "\"commodityId\":\"55\",\"commodityName\":\"苹果\",\"commodityImage\":\"a.jpg\",\"commodityPrice\":3,\"commodityAmount\":1}]}]}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void myReviewsAreListedAndCanBeEditedOrDeleted() {
        ContainerActivity c = fromMine(server, R.id.evaluate_layout);
        assertNotNull(Until.request(server, "/evaluation/findMyEvaluation", "pageNo", "1"));
        Until.until(() -> c.findViewById(R.id.comment_action) != null);
        c.findViewById(R.id.comment_action).performClick();
        AppTest.run(200);
        AppTest.shown(c, MyCommentFragment.MoreActionDialog.class).getDialog().findViewById(R.id.action_update_comment).performClick();
        // Robolectric only records started activities instead of launching them, so c stays the
        // shown screen and the same review row can be tapped again below.
        assertEquals(CommitCommentFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));

        c.findViewById(R.id.comment_action).performClick();
        AppTest.run(200);
        AppTest.shown(c, MyCommentFragment.MoreActionDialog.class).getDialog().findViewById(R.id.action_delete_comment).performClick();
        AppTest.run(200);
        // The negative button is the one that confirms here: the delete request for order "4" is
        // asserted right after this click.
        AppTest.shown(c, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_negative_button).performClick();
        assertEquals("4", Until.request(server, "/evaluation/delEvaluationInfoByOrderId").param("orderId"));
        assertEquals("删除成功", Until.toast("删除成功"));
    }
}
