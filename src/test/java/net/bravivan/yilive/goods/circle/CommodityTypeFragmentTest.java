/*
 * Robolectric tests for the seller's goods-category screens, each run against a StandInServer that
 * answers the screens' requests and records them. setUp logs in user 7 and sets circle 9, so the
 * circleId the screens send is "9". Each test opens a screen in ContainerActivity, drives the main
 * looper through AppTest and Until, and then checks the recorded requests, the toasts and whether
 * the screen has finished.
 */
package net.bravivan.yilive.goods.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 卖家中心 → 商品分类 (the button is covered by CircleNewManageFragmentTest): list, then 新建 a category. */
@RunWith(RobolectricTestRunner.class)
public class CommodityTypeFragmentTest {
    /**
     * Started fresh for each test and closed in tearDown; each path's answer is registered before
     * the screen that asks for it opens.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // The login and the circle are both process-wide static state, which is why AppTest.reset
        // runs again in tearDown.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        CircleInfo.setCircleInfo(GsonUtil.newGson().fromJson("{\"id\":9}", Circle.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Works like AppTest.open without a bundle, but runs the looper for 600 ms rather than 400 ms
     * after setup.
     */
    public static ContainerActivity open(Class<?> screen, String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", screen.getName()).putExtra("title", title);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(600);
        return c;
    }

    /**
     * Taps the first view on the screen whose text contains the given text; with no match, get(0)
     * throws IndexOutOfBoundsException and the test fails there.
     */
    public static void clickText(ContainerActivity c, String text) {
        ArrayList<View> found = new ArrayList<>();
        c.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void theCategoriesAreListedAndANewOneIsSaved() {
        // The answer holds one category, so the list must end up with exactly one row.
        server.answer("api.shop.example", "/commodity/findCommodityClassAndCount", "[{\"id\":3,\"circleId\":9,\"name\":\"水果\",\"commodityCount\":\"2\"}]");
        ContainerActivity list = open(CommodityTypeFragment.class, "商品分类");
        // The "9" is the id of the circle set in setUp.
        assertEquals("9", Until.request(server, "/commodity/findCommodityClassAndCount").param("circleId"));
        AppTest.run(1000);
        RecyclerView rows = list.findViewById(R.id.refreshable_inner_recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());

        clickText(list, "新建");
        // Robolectric only records the started Intent, so the test checks it names the edit
        // fragment and builds that activity itself.
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(CommodityLabelEditFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity edit = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        // Saving with an empty name must give the toast below; the add request is awaited only
        // after a name is typed.
        clickText(edit, "保存");
        assertEquals("请输入分类名称", Until.toast("请输入分类名称"));
        ((EditText) edit.findViewById(R.id.fragment_commodity_et_name)).setText("干果");
        clickText(edit, "保存");
        StandInServer.Request sent = Until.request(server, "/commodity/addCommodityClass");
        assertEquals("9", sent.param("circleId"));
        assertEquals("干果", sent.param("name"));
        AppTest.run(1000);
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aCategoryWhoseGoodsCannotBeLoadedClosesInsteadOfBeingSavedEmpty() {
        // A 500 with an empty body makes the category's goods fail to load.
        server.answerRaw("api.live.example", "/commodity/findCaseClsssOfCommodity", 500, "");
        Bundle b = new Bundle();
        b.putString("id", "3");
        b.putString("name", "水果");
        // The bundle's id "3" is what the screen sends as classId, as the next assertion checks.
        ContainerActivity edit = AppTest.open(CommodityLabelEditFragment.class, "编辑分类", b);
        assertEquals("3", Until.request(server, "/commodity/findCaseClsssOfCommodity").param("classId"));
        assertEquals("加载失败，请稍后再试！", Until.toast("加载失败，请稍后再试！"));
        // After the failure toast the edit screen finishes on its own instead of staying open with
        // nothing loaded.
        assertTrue(edit.isFinishing());
    }
}
