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
import org.robolectric.shadows.ShadowToast;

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
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void aReceivedOrderIsReviewedWithStarsAndText() {
        String done = order("4", 4, ",\"invoice\":true");
        server.answer("api.mall.example", "/directOrder/buylist", "[" + done + "]")
                .answer("api.shop.example", "/directOrder/findDirectOrderById", done)
                .answer("api.shop.example", "/evaluation/findMyEvaluationByOrder", "null");
        ContainerActivity c = fromMine(server, R.id.daipingjia_layout);
        listed(c);
        withText(c.getWindow().getDecorView(), "查看发票").performClick();
        Intent invoice = shadowOf(c).getNextStartedActivity();
        assertEquals(net.bravivan.yilive.WebViewFragment.class.getName(), invoice.getStringExtra("className"));
        assertTrue(invoice.getBundleExtra("bundle").getString("url").contains("invoiceDetails.html?"));
        withText(c.getWindow().getDecorView(), "评价").performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(CommitCommentFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity r = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertEquals("4", server.last("/evaluation/findMyEvaluationByOrder").param("orderId"));
        Until.until(() -> r.findViewById(R.id.goods_comment) != null);
        assertEquals("发表评论", ((TextView) r.findViewById(R.id.comment_commit)).getText().toString());

        r.findViewById(R.id.comment_commit).performClick();
        assertEquals("请完善评价信息", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.comment_score_desc, R.id.comment_score_service, R.id.comment_score_fahuo,
                R.id.comment_score_peisong, R.id.goods_score}) {
            ((XLHRatingBar) r.findViewById(id)).setCountSelected(5);
        }
        r.findViewById(R.id.comment_commit).performClick();
        assertEquals("请写下您的购物体会", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.goods_comment)).setText("很甜");
        r.findViewById(R.id.comment_commit).performClick();
        StandInServer.Request add = Until.request(server, "/evaluation/addEvaluationInfos");
        assertEquals("4", add.param("orderId"));
        assertEquals("5", add.param("commodityDescription"));
        assertTrue(add.param("evaluationJson"), add.param("evaluationJson").contains("很甜"));
        assertEquals("评价成功", Until.toast("评价成功"));
    }
}
