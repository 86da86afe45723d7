/*
 * Tests for the store information form in the three modes chosen by the conType extra. Create mode
 * checks the fields in a fixed order and submits to createStore. Update mode loads the store by
 * the user's circle id and saves to savenew, and mode 2 resubmits to updateStore. The open helper
 * builds the form with enterpriseEnterInfoId 15, using the category list answered in setUp. The
 * category and area pickers are answered by feeding their results back under their request codes.
 */
package net.bravivan.yilive.circle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open a store step 2 (after QualificationValidateFragmentTest's Intent) and 卖家中心 → 店铺信息. */
@RunWith(RobolectricTestRunner.class)
public class CircleCreateNewFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // circleInfo id 9 is the store id that update mode loads and saves.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"circleInfo\":{\"id\":9}}", User.class));
        // The category list is loaded when the form opens and passed on to the category picker.
        server.answer("api.shopapp.example", "/classify/findAll", "[{\"id\":1,\"name\":\"水果\"}]");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * conType picks the mode; enterpriseEnterInfoId 15 is sent along with a new store.
     */
    private ContainerActivity open(int conType) {
        Bundle bundle = new Bundle();
        bundle.putInt("conType", conType);
        bundle.putInt("enterpriseEnterInfoId", 15);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", CircleCreateNewFragment.class.getName()).putExtra("title", "店铺信息").putExtra("bundle", bundle);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(500);
        return c;
    }

    @Test
    public void aNewStoreIsSubmittedWithItsCategoriesAndAddressThenWaitsForReview() {
        ContainerActivity c = open(CircleCreateNewFragment.CIRCLE_CREATE);
        // Submit checks agreement, category, name and address in that order. Each step below fixes
        // one of them, and the next check's toast appears.
        c.findViewById(R.id.fragment_circle_tv_create).performClick();
        assertEquals("请同意平台协议！", Until.toast("请同意平台协议！"));
        // tv_select ticks the agreement.
        c.findViewById(R.id.tv_select).performClick();
        c.findViewById(R.id.fragment_circle_tv_create).performClick();
        assertEquals("经营类目不能为空", Until.toast("经营类目不能为空"));

        c.findViewById(R.id.fragment_circle_lin_industry).performClick();
        Intent pick = shadowOf(c).getNextStartedActivity();
        assertEquals(SelectCategoryFragment.class.getName(), pick.getStringExtra("className"));
        // The picker receives the loaded categories, here including 水果, in its bundle.
        assertTrue(pick.getBundleExtra("bundle").getString("classification").contains("水果"));
        // Request code 20 returns the category picker's result: names for display and ids for
        // submission.
        shadowOf(c).receiveResult(pick, 20, new Intent().putExtra("selectedNameStr", "水果").putExtra("selectedIds", "1"));
        c.findViewById(R.id.fragment_circle_tv_create).performClick();
        assertEquals("店铺名称不能为空", Until.toast("店铺名称不能为空"));
        ((EditText) c.findViewById(R.id.fragment_circle_et_title)).setText("果园小店");
        c.findViewById(R.id.fragment_circle_tv_create).performClick();
        assertEquals("店铺地址不能为空", Until.toast("店铺地址不能为空"));

        c.findViewById(R.id.fragment_circle_lin_address_select).performClick();
        Intent area = shadowOf(c).getNextStartedActivity();
        // Request code 256 returns the chosen area; its id is sent as areaId and its name is
        // shown.
        shadowOf(c).receiveResult(area, 256, new Intent().putExtra("id", "420111").putExtra("name", "湖北省 武汉市 洪山区"));
        ((EditText) c.findViewById(R.id.fragment_circle_et_phone_one)).setText("02700001");
        ((EditText) c.findViewById(R.id.fragment_circle_et_phone_two)).setText("13800000000");
        c.findViewById(R.id.fragment_circle_tv_create).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/circle/createStore");
        assertEquals("15", sent.param("enterpriseEnterInfoId"));
        assertEquals("果园小店", sent.param("name"));
        assertEquals("1", sent.param("businessCategory"));
        assertEquals("420111", sent.param("areaId"));
        // The two phone fields are joined with a comma: 02700001 + 13800000000 →
        // 02700001,13800000000.
        assertEquals("02700001,13800000000", sent.param("phone"));
        AppTest.run(1000);
        // After the create request, the form moves on to VerifyIngFragment.
        assertEquals(VerifyIngFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
    }

    @Test
    public void theSellerEditsHisStoreInfo() {
        server.answer("api.shopapp.example", "/circle/get", "{\"id\":9,\"name\":\"旧店名\",\"phone\":\"02700001\",\"province\":\"湖北省\","
                + "\"city\":\"武汉市\",\"county\":\"洪山区\",\"town\":\"\",\"countyId\":\"420111\",\"businessCategoryName\":\"水果\",\"businessCategory\":\"1\"}");
        ContainerActivity c = open(CircleCreateNewFragment.CIRCLE_UPDATE);
        // Update mode loads the store using the circle id 9 from the logged-in user.
        assertEquals("9", Until.request(server, "/circle/get").param("id"));
        EditText title = c.findViewById(R.id.fragment_circle_et_title);
        assertEquals("旧店名", title.getText().toString());
        // In update mode the submit button reads 保存.
        assertEquals("保存", ((TextView) c.findViewById(R.id.fragment_circle_tv_create)).getText().toString());
        title.setText("新店名");
        c.findViewById(R.id.fragment_circle_tv_create).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/circle/savenew");
        assertEquals("9", sent.param("id"));
        assertEquals("新店名", sent.param("name"));
        // areaId is the countyId of the loaded store and is kept even though the address was not
        // picked again.
        assertEquals("420111", sent.param("areaId"));
        AppTest.run(1000);
        assertEquals("修改成功", Until.toast("修改成功"));
        // A successful save shows a toast and closes the form.
        assertTrue(c.isFinishing());
    }

    @Test
    public void aResubmittedStoreSendsTheNewlyPickedCategory() {
        server.answer("api.shopapp.example", "/circle/get", "{\"id\":9,\"name\":\"旧店名\",\"phone\":\"02700001\",\"province\":\"湖北省\","
                + "\"city\":\"武汉市\",\"county\":\"洪山区\",\"town\":\"\",\"countyId\":\"420111\",\"businessCategoryName\":\"水果\",\"businessCategory\":\"1\"}");
        // Mode 2 is passed as a plain number; once the store has loaded, its button reads 提交审核.
        ContainerActivity c = open(2);
        Until.request(server, "/circle/get");
        // Waits for the load to set the button text before picking a new category.
        Until.until("提交审核", () -> ((TextView) c.findViewById(R.id.fragment_circle_tv_create)).getText().toString());
        c.findViewById(R.id.fragment_circle_lin_industry).performClick();
        Intent pick = shadowOf(c).getNextStartedActivity();
        assertEquals(SelectCategoryFragment.class.getName(), pick.getStringExtra("className"));
        shadowOf(c).receiveResult(pick, 20, new Intent().putExtra("selectedNameStr", "蔬菜").putExtra("selectedIds", "2"));
        c.findViewById(R.id.fragment_circle_tv_create).performClick();
        StandInServer.Request sent = Until.request(server, "/circle/updateStore");
        assertEquals("9", sent.param("id"));
        // The newly picked id 2 replaces the loaded businessCategory 1.
        assertEquals("2", sent.param("businessCategory"));
    }
}
