/*
 * One Robolectric test of the store's order reviews page, CommodityCommentFragment. setUp logs in
 * a user and stores circle 9 in CircleInfo. The test then answers the reviews request, opens the
 * page through CommodityTypeFragmentTest.open, checks that the request carried circleId 9 and
 * reads the first row.
 */
package net.bravivan.yilive.circle.comment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.goods.circle.CommodityTypeFragmentTest;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** 卖家中心 → 订单评价 (the button is covered by CircleNewManageFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class CommodityCommentFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // The page takes the circleId for its request from this stored circle, so this 9 is the 9
        // asserted below.
        CircleInfo.setCircleInfo(GsonUtil.newGson().fromJson("{\"id\":9}", Circle.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void theStoresOrderReviewsAreListed() {
        // One review, whose evaluationPerson and evaluationContent are what the first row must
        // show.
        server.answer("api.shop.example", "/evaluation/findByCircleIdAsAll", "{\"totalCount\":1,\"data\":[{\"evaluationPerson\":\"李四\","
                + "\"evaluationContent\":\"很甜\",\"addTime\":1700000000000,\"evaluationImage\":\"\",\"commodityName\":\"苹果\",\"commodityId\":\"5\"}]}");
        ContainerActivity c = CommodityTypeFragmentTest.open(CommodityCommentFragment.class, "订单评价");
        assertEquals("9", Until.request(server, "/evaluation/findByCircleIdAsAll").param("circleId"));
        RecyclerView rows = c.findViewById(R.id.refreshable_inner_recycler_view);
        // Measuring and laying out the list attaches its rows, so getChildAt(0) returns the first
        // review.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertEquals("李四", ((TextView) rows.getChildAt(0).findViewById(R.id.comment_name)).getText().toString());
        assertEquals("很甜", ((TextView) rows.getChildAt(0).findViewById(R.id.comment_desc)).getText().toString());
    }
}
