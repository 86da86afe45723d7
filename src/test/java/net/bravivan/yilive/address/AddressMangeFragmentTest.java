/*
 * Tests the address screens, each hosted in ContainerActivity: the list, the add and edit form,
 * and the area picker. setUp resets static state, starts the server, logs in as user 7 and answers
 * the address list with LIST. Robolectric records a started activity without opening it, so each
 * step to a new screen reads the next started Intent and builds it with open. The tests check the
 * parameters of each request the screens send and the toast shown after each action.
 */
package net.bravivan.yilive.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.library.view.FormEditsView;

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

@RunWith(RobolectricTestRunner.class)
public class AddressMangeFragmentTest {
    /**
     * The address endpoints are answered on this host, while the area picker's endpoint is
     * answered on another host.
     */
    static final String SHOP = "api.shop.example";
    /**
     * One address, id 4, not the default, with area 110101. These are the id and areaId that the
     * later requests must carry.
     */
    static final String LIST = "[{\"id\":4,\"userName\":\"张三\",\"phone\":\"13800000000\",\"areaId\":\"110101\",\"userRegion\":\"东城区\","
            + "\"detailAddress\":\"1号\",\"address\":\"北京东城1号\",\"isDefault\":false}]";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        server.answer(SHOP, "/userAddress/getall", LIST);
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * The 300 ms of looper time lets the hosted fragment start and send its first request.
     */
    static ContainerActivity open(Intent i) {
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(300);
        return c;
    }

    private ContainerActivity list() {
        // The className and title extras are the ones ContainerActivity reads to pick and title
        // the fragment.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", AddressMangeFragment.class.getName()).putExtra("title", "管理收货地址");
        ContainerActivity c = open(i);
        // The list fills only after the getall answer arrives, so the test waits for the first
        // row's name view.
        Until.until(() -> c.findViewById(R.id.user_address_list_name) != null);
        return c;
    }

    private static void type(ContainerActivity c, int id, String text) {
        ((FormEditsView) c.findViewById(id)).getValueEditText().setText(text);
    }

    @Test
    public void theListSetsTheDefaultAndDeletesAnAddress() {
        ContainerActivity c = list();
        assertEquals("收货人：张三", ((TextView) c.findViewById(R.id.user_address_list_name)).getText().toString());
        // Setting the default sends the address id 4 to setDefault, and a success toast follows.
        c.findViewById(R.id.user_address_list_default).performClick();
        assertEquals("4", Until.request(server, "/userAddress/setDefault").param("id"));
        assertEquals("设置默认地址成功", Until.toast("设置默认地址成功"));

        c.findViewById(R.id.tv_adress_delete).performClick();
        // This lets the confirm dialog appear. Its positive button then sends id 4 to del.
        AppTest.run(200);
        AppTest.shown(c, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals("4", Until.request(server, "/userAddress/del").param("id"));
        assertEquals("删除收货地址成功", Until.toast("删除收货地址成功"));
    }

    @Test
    public void aNewAddressIsCheckedPicksItsRegionAndIsSaved() {
        ContainerActivity c = list();
        c.findViewById(R.id.ll_btn_add).performClick();
        Intent add = shadowOf(c).getNextStartedActivity();
        assertEquals(AddressEditFragment.class.getName(), add.getStringExtra("className"));
        ContainerActivity e = open(add);
        e.findViewById(R.id.tv_adress_sure).performClick();
        // The checks run in order: name first, then phone format ("123" is rejected), then region.
        // Each one stops the save with a toast before any request is sent.
        assertEquals("请输入收货人姓名", Until.toast("请输入收货人姓名"));
        type(e, R.id.ed_adress_person_name, "李四");
        type(e, R.id.ed_adress_person_phone, "123");
        e.findViewById(R.id.tv_adress_sure).performClick();
        assertEquals("请输入正确的手机号", Until.toast("请输入正确的手机号"));
        type(e, R.id.ed_adress_person_phone, "13900000000");
        e.findViewById(R.id.tv_adress_sure).performClick();
        assertEquals("请选择收货区域", Until.toast("请选择收货区域"));

        // The first picker level holds one area, 110101, with no parent id set.
        server.answer("api.sample.example", "/area/getarea", "[{\"id\":110101,\"classId\":2,\"name\":\"东城\",\"janespell\":\"dc\",\"nation\":true}]");
        e.findViewById(R.id.ed_adress_person_area).performClick();
        Intent pick = shadowOf(e).getNextStartedActivity();
        assertEquals(SelectAreaFragment.class.getName(), pick.getStringExtra("className"));
        ContainerActivity s = open(pick);
        // The top level is requested with onid -1.
        assertEquals("-1", Until.request(server, "/area/getarea").param("onid"));
        ListView sections = s.findViewById(R.id.select_area_areas);
        Until.until(() -> sections.getChildCount() > 0);
        // The first section row holds its own inner ListView of areas.
        ListView areas = sections.getChildAt(0).findViewById(R.id.area_index_ares);
        // Opened without arguments, the picker goes down every level: a level without children offers 确认.
        server.answer("api.sample.example", "/area/getarea", "[]");
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        // Clicking an area requests its children with that area's id as onid.
        assertEquals("110101", Until.request(server, "/area/getarea", "onid", "110101").param("onid"));
        java.util.ArrayList<View> confirm = new java.util.ArrayList<>();
        // The confirm view appears only after the empty child answer has arrived, so the test
        // polls for it by its text.
        Until.until(() -> {
            s.getWindow().getDecorView().findViewsWithText(confirm, "确认", View.FIND_VIEWS_WITH_TEXT);
            return !confirm.isEmpty();
        });
        confirm.get(0).performClick();
        // Confirming finishes the picker. The next 200 ms lets the chosen area reach the edit
        // form.
        assertTrue(s.isFinishing());
        AppTest.run(200);

        type(e, R.id.ed_adress_details, "2号");
        e.findViewById(R.id.tv_adress_sure).performClick();
        StandInServer.Request r = Until.request(server, "/userAddress/add");
        // The add request carries the area picked in the picker along with the typed name, phone
        // and details.
        assertEquals("110101", r.param("areaId"));
        assertEquals("李四", r.param("userName"));
        assertEquals("13900000000", r.param("phone"));
        assertEquals("2号", r.param("detailAddress"));
        assertEquals("添加收货地址成功！", Until.toast("添加收货地址成功！"));
    }

    @Test
    public void editingAnAddressSendsItsIdAndTheChanges() {
        ContainerActivity c = list();
        c.findViewById(R.id.tv_adress_edit).performClick();
        ContainerActivity e = open(shadowOf(c).getNextStartedActivity());
        type(e, R.id.ed_adress_person_name, "王五");
        e.findViewById(R.id.tv_adress_sure).performClick();
        StandInServer.Request r = Until.request(server, "/userAddress/update");
        assertEquals("4", r.param("id"));
        assertEquals("王五", r.param("userName"));
        // Only the name was changed, so the areaId comes from the address loaded from the list.
        assertEquals("110101", r.param("areaId"));
    }

    @Test
    public void anAddressWithALandlinePhoneOpensForEditing() {
        // The address has a landline number in place of a mobile one, and the form must still open
        // with the name and details filled in.
        server.answer(SHOP, "/userAddress/getall", LIST.replace("13800000000", "01088886666"));
        ContainerActivity c = list();
        c.findViewById(R.id.tv_adress_edit).performClick();
        ContainerActivity e = open(shadowOf(c).getNextStartedActivity());
        assertEquals("张三", ((FormEditsView) e.findViewById(R.id.ed_adress_person_name)).getValue());
        assertEquals("1号", ((FormEditsView) e.findViewById(R.id.ed_adress_details)).getValue());
    }
}
