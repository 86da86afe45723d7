/*
 * Checks the goods collection page, which the test reaches from the mine tab through fromMine. Two
 * collected goods are served, 55 and then 56. Each test switches to edit mode with the button
 * labelled 编辑, ticks rows and presses remove. Pressing remove with nothing ticked only gives a
 * toast, and a delete request carries only the ticked goods. The second test ticks 56 twice so
 * that it ends unticked, then expects only 55 in the delete request and a mine_select_collection
 * broadcast that reports one removed item.
 */
package net.bravivan.yilive.main.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.goods.GoodsDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static net.bravivan.yilive.order.OrderMangeFragmentTest.fromMine;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // Every test starts logged in as user 7 with token t and sn s.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** Opens my collection from the mine tab, with goods 55 (苹果) and 56 (梨) collected. */
    private ContainerActivity openTwoGoods() {
        // Goods 55 comes first, so row 0 is 55 and row 1 is 56.
        server.answer("api.shop.example", "/collection/findProductCollection", "[{\"spuId\":\"55\",\"meetingId\":\"\",\"name\":\"苹果\","
                + "\"images\":\"a.jpg\",\"priceSection\":\"1-3\",\"available\":true},{\"spuId\":\"56\",\"meetingId\":\"\",\"name\":\"梨\","
                + "\"images\":\"b.jpg\",\"priceSection\":\"1-4\",\"available\":true}]");
        return fromMine(server, R.id.collection_layout);
    }

    @Test
    public void myCollectionListsTheGoodsAndRemovesTheTickedOnes() {
        ContainerActivity c = openTwoGoods();
        assertEquals("1", Until.request(server, "/collection/findProductCollection").param("pageNo"));
        // Rows are bound only after the reply arrives. findViewById returns the first match in the
        // tree, which is row 0's name.
        Until.until(() -> c.findViewById(R.id.goods_name) != null);
        assertEquals("苹果", ((TextView) c.findViewById(R.id.goods_name)).getText().toString());

        // withText finds the view that shows 编辑; tapping it enters edit mode, where the tick boxes
        // and the remove button take effect.
        withText(c.getWindow().getDecorView(), "编辑").performClick();
        AppTest.run(200);
        c.findViewById(R.id.collection_remove).performClick();
        // Nothing is ticked yet, so remove is refused with this toast.
        assertEquals("请勾选商品", Until.toast("请勾选商品"));
        // The first goods_select in the tree belongs to row 0, so this ticks 55.
        c.findViewById(R.id.goods_select).performClick();
        c.findViewById(R.id.collection_remove).performClick();
        assertEquals("55", Until.request(server, "/collection/deleteProductCollection").param("spuId"));
    }

    @Test
    public void anUntickedGoodsIsNotCountedAsRemoved() {
        ContainerActivity c = openTwoGoods();
        RecyclerView list = ((RefreshableRecyclerView) c.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // Waits until the second row is bound so that both rows can be tapped.
        Until.until(() -> AppTest.row(list, 1) != null);
        withText(c.getWindow().getDecorView(), "编辑").performClick();
        AppTest.run(200);
        // Row 0 is ticked once; row 1 is ticked and then unticked, which leaves only 55 selected.
        AppTest.row(list, 0).findViewById(R.id.goods_select).performClick();
        AppTest.row(list, 1).findViewById(R.id.goods_select).performClick();
        AppTest.row(list, 1).findViewById(R.id.goods_select).performClick();
        c.findViewById(R.id.collection_remove).performClick();
        assertEquals("55", Until.request(server, "/collection/deleteProductCollection").param("spuId"));
        // The broadcast may be sent after the request, so the test waits for it before reading its
        // extras.
        Until.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "mine_select_collection".equals(i.getAction())));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "mine_select_collection".equals(i.getAction())).findFirst().get();
        // Counts only the ticked goods: one, not two, because 56 was toggled back off.
        assertEquals(1, sent.getIntExtra("selectDelNum", -1));
    }
}
