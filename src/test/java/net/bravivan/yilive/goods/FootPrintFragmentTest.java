/*
 * Checks the footprint list reached from the Mine screen through fromMine. The answer groups
 * visited goods by day, and the test opens a good, then switches to manage mode and deletes the
 * ticked entry. The same row click opens the good in normal mode and ticks it in manage mode.
 */
package net.bravivan.yilive.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static net.bravivan.yilive.order.OrderMangeFragmentTest.fromMine;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FootPrintFragmentTest {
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

    private static View row(ContainerActivity c) {
        // Starts from the name label's parent and climbs to the first ancestor whose tag is a
        // String, which is taken as the row's clickable root; such an ancestor has to exist.
        View row = (View) c.findViewById(R.id.foot_name).getParent();
        while (!(row.getTag() instanceof String)) row = (View) row.getParent();
        return row;
    }

    @Test
    public void footprintsListByDayOpenTheGoodsAndDeleteTheTickedOnes() {
        server.answer("api.shop.example", "/commodityFootprint/findCommodityFootprintList", "[{\"time\":\"2026-12-15\",\"data\":["
                + "{\"id\":21,\"commodityId\":55,\"name\":\"苹果\",\"minPrice\":3,\"imageList\":[\"a.jpg\"],\"time\":\"2026-12-15\"}]}]");
        ContainerActivity c = fromMine(server, R.id.see_layout);
        // Footprints are requested 30 at a time.
        assertEquals("30", Until.request(server, "/commodityFootprint/findCommodityFootprintList").param("pageSize"));
        Until.until(() -> c.findViewById(R.id.foot_name) != null);
        assertEquals("苹果", ((TextView) c.findViewById(R.id.foot_name)).getText().toString());
        row(c).performClick();
        assertEquals(GoodsDetailFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));

        c.findViewById(R.id.tv_manage).performClick();
        c.findViewById(R.id.tv_delete).performClick();
        // Deleting with nothing ticked only shows a toast.
        assertEquals("请选择商品", Until.toast("请选择商品"));
        AppTest.run(200);
        row(c).performClick();
        c.findViewById(R.id.tv_delete).performClick();
        // The ids sent are footprint ids, here 21, not the commodity id 55.
        assertEquals("21", Until.request(server, "/commodityFootprint/deleteCommodityFootprint").param("ids"));
        assertEquals("删除成功！", Until.toast("删除成功！"));
    }
}
