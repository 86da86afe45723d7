/*
 * Covers the recommended-goods screen, where a seller orders and adds goods and saves on leaving.
 * setUp logs in user 7 and starts StandInServer; tearDown closes it and resets. The first test
 * loads two goods, moves the second to the top, checks that 添加 opens ChooseGoodsFragment, then
 * confirms the back dialog and expects the ids saved in the new order. The second starts the
 * chooser for a result, picks a good, searches and picks another, hands the chooser's result back
 * by hand, and expects both ids saved.
 */
package net.bravivan.yilive.product;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.circle.CommodityTypeFragmentTest;
import net.bravivan.yilive.meeting.create.ChooseGoodsFragment;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 卖家中心 → 推荐商品 (the button is covered by CircleNewManageFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class CommodityRecommendFragmentTest {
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
    public void aGoodMovedToTheTopIsSavedOnLeavingAndGoodsCanBeAdded() {
        server.answer("api.shop-app.example", "/recommendationcommodity/list",
                "[{\"commodityId\":\"5\",\"commodityName\":\"苹果\",\"commodityImgs\":\"\"},{\"commodityId\":\"6\",\"commodityName\":\"梨\",\"commodityImgs\":\"\"}]");
        // CommodityTypeFragmentTest.open hosts the given fragment class under the given title.
        ContainerActivity c = CommodityTypeFragmentTest.open(CommodityRecommendFragment.class, "推荐商品");
        assertEquals("1", Until.request(server, "/recommendationcommodity/list").param("pageNo"));
        AppTest.run(1000);
        RecyclerView rows = c.findViewById(R.id.refreshable_inner_recycler_view);
        // Measuring and laying out at 1080 by 2000 makes the RecyclerView create row views, so
        // getChildAt(1) has a row to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Moving the second good, id 6, to the top gives the order 6 then 5 that the save must
        // send as "6,5".
        rows.getChildAt(1).findViewById(R.id.item_tv_recommend_top).performClick();

        CommodityTypeFragmentTest.clickText(c, "添加");
        Intent choose = shadowOf(c).getNextStartedActivity();
        assertEquals(ChooseGoodsFragment.class.getName(), choose.getStringExtra("className"));

        // Leaving after a change shows a TwoButtonDialog, and its positive button triggers the
        // save.
        c.findViewById(R.id.container_navigation_bar_back).performClick();
        AppTest.run(100);
        AppTest.shown(c, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals("6,5", Until.request(server, "/recommendationcommodity/save").param("ids"));
        AppTest.run(1000);
        assertEquals("编辑成功", Until.toast("编辑成功"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void goodsPickedBeforeASearchAreAddedWithThoseFoundByIt() {
        // An empty recommended list means the saved ids can only come from the goods picked in the
        // chooser.
        server.answer("api.shop-app.example", "/recommendationcommodity/list", "[]");
        server.answer("api.host-one.example", "/commodity/findCommoditySearchInfo",
                "{\"totalCount\":1,\"data\":[{\"id\":\"5\",\"name\":\"苹果\",\"stock\":10,\"minPrice\":3}]}");
        ContainerActivity c = CommodityTypeFragmentTest.open(CommodityRecommendFragment.class, "推荐商品");
        Until.request(server, "/recommendationcommodity/list");
        CommodityTypeFragmentTest.clickText(c, "添加");
        // The chooser is started for a result, so its requestCode is kept for handing the result
        // back.
        ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(ChooseGoodsFragment.class.getName(), started.intent.getStringExtra("className"));
        ContainerActivity choose = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
        RecyclerView found = ((RefreshableRecyclerView) choose.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // The chooser's first search must yield one item, 苹果 with id 5, before it is picked.
        Until.until(1, () -> found.getAdapter().getItemCount());
        AppTest.row(found, 0).findViewById(R.id.goods_select).performClick();

        // The next search answer holds only 梨, id 6, so any later row 0 comes from the search.
        server.answer("api.host-one.example", "/commodity/findCommoditySearchInfo",
                "{\"totalCount\":1,\"data\":[{\"id\":\"6\",\"name\":\"梨\",\"stock\":10,\"minPrice\":2}]}");
        EditText search = choose.findViewById(R.id.goods_search_input);
        search.setText("梨");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Looks up the search request whose commodityName is 梨.
        Until.request(server, "/commodity/findCommoditySearchInfo", "commodityName", "梨");
        Until.until("梨", () -> {
            View first = AppTest.row(found, 0);
            return first == null ? null : ((TextView) first.findViewById(R.id.goods_name)).getText().toString();
        });
        AppTest.row(found, 0).findViewById(R.id.goods_select).performClick();
        TextView confirm = (TextView) choose.getActionLayout().getChildAt(0);
        // The count 2 shows that 苹果, picked before the search, is still chosen alongside 梨.
        assertEquals("确定(2)", confirm.getText().toString());
        confirm.performClick();
        assertTrue(choose.isFinishing());
        // Results are not passed between activities built by hand, so the chooser's result code
        // and intent are delivered through callOnActivityResult.
        shadowOf(c).callOnActivityResult(started.requestCode, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        c.findViewById(R.id.container_navigation_bar_back).performClick();
        Until.until(() -> AppTest.shown(c, TwoButtonDialog.class) != null);
        AppTest.shown(c, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The picks are saved in the order they were made, 5 then 6.
        assertEquals("5,6", Until.request(server, "/recommendationcommodity/save").param("ids"));
    }
}
