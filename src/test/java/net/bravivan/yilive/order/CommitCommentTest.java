/*
 * Covers two ways into the review form. In the first, an order with no earlier review is reached
 * through the mine tab's to-review entry, and submit is pressed repeatedly to check the order of
 * its checks: ratings first, then text, then the add request. In the second, the form is opened
 * directly for an order that already has a review, and the test checks that the stored values are
 * filled in and that an update request carries the existing evaluation's id. Order JSON and view
 * lookups come from the static helpers in OrderMangeFragmentTest.
 */
package net.bravivan.yilive.order;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xlhratingbar_lib.XLHRatingBar;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.user.comment.CommitCommentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static net.bravivan.yilive.order.OrderMangeFragmentTest.fromMine;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.listed;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.order;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reviewing a received order from the order list: stars for the store and each goods, text, then submit. */
@RunWith(RobolectricTestRunner.class)
public class CommitCommentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // Only the shop user is logged in here; fromMine registers the /user/init answer itself.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void aReceivedOrderIsReviewedWithStarsAndText() {
        // Order "4" with state 4 gets an invoice flag spliced into its JSON; the list row then
        // offers the invoice button tapped below.
        String done = order("4", 4, ",\"invoice\":true");
        // A null earlier evaluation means the form opens empty and labels its button for a new
        // review.
        server.answer("api.mall.example", "/directOrder/buylist", "[" + done + "]")
                .answer("api.shop.example", "/directOrder/findDirectOrderById", done)
                .answer("api.shop.example", "/evaluation/findMyEvaluationByOrder", "null");
        ContainerActivity c = fromMine(server, R.id.daipingjia_layout);
        listed(c);
        // The invoice button starts WebViewFragment inside a ContainerActivity, and the page url
        // travels in the "bundle" extra.
        withText(c.getWindow().getDecorView(), "查看发票").performClick();
        Intent invoice = shadowOf(c).getNextStartedActivity();
        assertEquals(net.bravivan.yilive.WebViewFragment.class.getName(), invoice.getStringExtra("className"));
        assertTrue(invoice.getBundleExtra("bundle").getString("url").contains("invoiceDetails.html?"));
        withText(c.getWindow().getDecorView(), "评价").performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(CommitCommentFragment.class.getName(), i.getStringExtra("className"));
        // Robolectric only records started intents, so the review screen is built here as its own
        // ContainerActivity from the recorded intent.
        ContainerActivity r = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertEquals("4", Until.request(server, "/evaluation/findMyEvaluationByOrder").param("orderId"));
        // goods_comment appears only once the screen has bound the order's goods, so the clicks
        // below wait for it.
        Until.until(() -> r.findViewById(R.id.goods_comment) != null);
        assertEquals("发表评论", ((TextView) r.findViewById(R.id.comment_commit)).getText().toString());

        // With no stars selected, submit stops at the rating check. The loop then sets all four
        // store ratings and the single goods rating to 5, so the next submit fails only on the
        // missing text.
        r.findViewById(R.id.comment_commit).performClick();
        assertEquals("请完善评价信息", Until.toast("请完善评价信息"));
        for (int id : new int[]{R.id.comment_score_desc, R.id.comment_score_service, R.id.comment_score_fahuo,
                R.id.comment_score_peisong, R.id.goods_score}) {
            ((XLHRatingBar) r.findViewById(id)).setCountSelected(5);
        }
        r.findViewById(R.id.comment_commit).performClick();
        assertEquals("请写下您的购物体会", Until.toast("请写下您的购物体会"));
        ((EditText) r.findViewById(R.id.goods_comment)).setText("很甜");
        r.findViewById(R.id.comment_commit).performClick();
        // The add request carries orderId 4, commodityDescription 5 from comment_score_desc, and
        // the typed text inside evaluationJson.
        StandInServer.Request add = Until.request(server, "/evaluation/addEvaluationInfos");
        assertEquals("4", add.param("orderId"));
        assertEquals("5", add.param("commodityDescription"));
        assertTrue(add.param("evaluationJson"), add.param("evaluationJson").contains("很甜"));
        assertEquals("评价成功", Until.toast("评价成功"));
    }

    @Test
    public void anEarlierReviewIsShownAndUpdated() {
        // Only the detail and the earlier evaluation are answered. That evaluation has
        // commodityDescription 4 and one goods entry with evaluationId v1, and no list is needed
        // because the form is opened directly.
        server.answer("api.shop.example", "/directOrder/findDirectOrderById", order("4", 4, ""))
                .answer("api.shop.example", "/evaluation/findMyEvaluationByOrder", "{\"orderId\":\"4\",\"circleId\":\"9\","
                        + "\"commodityDescription\":4,\"serviceAttitude\":5,\"deliverySpeed\":5,\"distributionAttitude\":5,"
                        + "\"evaluations\":[{\"evaluationId\":\"v1\",\"evaluationOfStar\":4,\"evaluationContent\":\"很甜\","
                        + "\"evaluationImage\":\"\",\"commodityId\":\"55\",\"commodityName\":\"苹果\",\"commodityImage\":\"a.jpg\"}]}");
        // A plain FragmentActivity hosts the launcher call so that its started intent can be taken
        // and built into the review screen.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        net.bravivan.yilive.user.comment.CommitCommentFragment.Companion.comment(host, "4");
        ContainerActivity r = Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The button label switches to the edit wording only after the earlier review has loaded,
        // so the test waits for that label before reading any field.
        Until.until("修改评论", () -> ((TextView) r.findViewById(R.id.comment_commit)).getText().toString());
        // The stored commodityDescription of 4 is restored onto the description rating bar.
        assertEquals(4, ((XLHRatingBar) r.findViewById(R.id.comment_score_desc)).getCountSelected());
        EditText text = r.findViewById(R.id.goods_comment);
        assertEquals("很甜", text.getText().toString());
        text.setText("很甜，也很脆");
        r.findViewById(R.id.comment_commit).performClick();
        // Editing an existing review sends an update rather than an add. Its evaluationJson holds
        // the earlier evaluationId v1 under the key "id", together with the edited text.
        StandInServer.Request update = Until.request(server, "/evaluation/updateEvaluationInfos");
        assertEquals("4", update.param("orderId"));
        assertTrue(update.param("evaluationJson"), update.param("evaluationJson").contains("\"id\":\"v1\""));
        assertTrue(update.param("evaluationJson"), update.param("evaluationJson").contains("很甜，也很脆"));
        assertEquals("修改成功", Until.toast("修改成功"));
    }
}
