/*
 * Tests the seller's shipping screen and its company picker, waybill scanner and camera permission
 * handling. sales() opens the order manager in sale mode with a single order from saleslist and
 * waits until it is listed. The first test ships an order and checks the order of the submit
 * checks: company first, then waybill, then the delivery request. The second changes the logistics
 * of a shipped order from prefilled values. The third opens the screen directly, refuses and then
 * grants the camera, and feeds a scan result back.
 */
package net.bravivan.yilive.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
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

import standin.StandInServer;

import static net.bravivan.yilive.order.OrderMangeFragmentTest.listed;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.order;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliverGoodsFragmentTest {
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

    /**
     * The saleslist answer is registered before the screen is built, so the list's first load
     * finds it.
     */
    private ContainerActivity sales(String orderJson) {
        server.answer("api.mall.example", "/directOrder/saleslist", "[" + orderJson + "]");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // OrderMangeFragment.open only records an intent on the host. That intent is built into
        // the ContainerActivity that actually shows the list.
        OrderMangeFragment.open(host, OrderMangeFragment.ORDER_SALE);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        listed(c);
        return c;
    }

    @Test
    public void theSellerShipsAnOrderWithAPickedCompanyAndWaybill() {
        // The order's phone is overridden with an empty string, so contacting the buyer gives the
        // empty-phone toast instead of starting a call.
        ContainerActivity c = sales(order("2", 2, ",\"phone\":\"\""));
        withText(c.getWindow().getDecorView(), "联系买家").performClick();
        assertEquals("联系电话为空", Until.toast("联系电话为空"));
        withText(c.getWindow().getDecorView(), "发货").performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(DeliverGoodsFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity d = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertEquals("整单发货", ((TextView) d.findViewById(R.id.tv_delivery_type)).getText().toString());
        // With no company picked, submit stops at the company check before it looks at the
        // waybill.
        d.findViewById(R.id.tv_deliever_btn).performClick();
        assertEquals("请输入物流公司名称", Until.toast("请输入物流公司名称"));

        // The company list is registered before the picker opens so its rows can load; the single
        // company has name 顺丰 and type SF.
        server.answer("api.shop.example", "/directOrder/LogisticsCompany", "[{\"name\":\"顺丰\",\"type\":\"SF\"}]");
        d.findViewById(R.id.fragment_lin_logistics_company).performClick();
        Intent pick = shadowOf(d).getNextStartedActivity();
        assertEquals(OrderCompanyFragment.class.getName(), pick.getStringExtra("className"));
        ContainerActivity p = Robolectric.buildActivity(ContainerActivity.class, pick).setup().get();
        RecyclerView companies = p.findViewById(R.id.fragment_ry_logistics_company);
        Until.until(() -> companies.getChildCount() > 0);
        for (int n = 0; n < companies.getChildCount(); n++) {
            // Only the row whose subtree shows the company name is clicked, which makes the picker
            // set its result intent.
            if (withText(companies.getChildAt(n), "顺丰") != null) companies.getChildAt(n).performClick();
        }
        // The picker and the shipping screen are separate Robolectric activities, so the picker's
        // result intent is handed to the shipping screen explicitly, paired with the intent that
        // opened the picker.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertEquals("顺丰", ((TextView) d.findViewById(R.id.fragment_tv_logistics_company)).getText().toString());

        d.findViewById(R.id.tv_deliever_btn).performClick();
        // A company is now set, so the next failing check is the empty waybill.
        assertEquals("请输入物流单号", Until.toast("请输入物流单号"));
        ((EditText) d.findViewById(R.id.fragment_et_logistics_code)).setText("W9");
        d.findViewById(R.id.tv_deliever_btn).performClick();
        // The delivery request carries order id 2, the picked name and its SF type, and the
        // waybill W9.
        StandInServer.Request r = Until.request(server, "/directOrder/delivery");
        assertEquals("2", r.param("id"));
        assertEquals("顺丰", r.param("logisticeName"));
        assertEquals("SF", r.param("logisticeType"));
        assertEquals("W9", r.param("waybillNumber"));
        assertEquals("发货成功", Until.toast("发货成功"));
    }

    @Test
    public void theSellerChangesAShippedOrdersLogistics() {
        // The detail is answered with logistics of company 顺丰, type SF and number W1; changing
        // logistics reads these values to prefill the screen.
        server.answer("api.mall.example", "/directOrder/findDirectOrderById",
                order("3", 3, ",\"logistics\":{\"company\":\"顺丰\",\"companyType\":\"SF\",\"number\":\"W1\"}"));
        ContainerActivity c = sales(order("3", 3, ""));
        withText(c.getWindow().getDecorView(), "修改物流").performClick();
        // Tapping the change button first fetches the order detail by id 3.
        assertEquals("3", Until.request(server, "/directOrder/findDirectOrderById").param("id"));
        // The shipping screen is started only after that detail has arrived, so the test waits
        // until an intent has been recorded.
        Until.until(() -> shadowOf(c).peekNextStartedActivity() != null);
        ContainerActivity d = Robolectric.buildActivity(ContainerActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals("W1", ((EditText) d.findViewById(R.id.fragment_et_logistics_code)).getText().toString());
        ((EditText) d.findViewById(R.id.fragment_et_logistics_code)).setText("W2");
        d.findViewById(R.id.tv_deliever_btn).performClick();
        // A shipped order sends an updateLogistics request rather than a delivery request, keeping
        // the prefilled SF type and sending the new waybill W2.
        StandInServer.Request r = Until.request(server, "/directOrder/updateLogistics");
        assertEquals("3", r.param("id"));
        assertEquals("SF", r.param("logisticeType"));
        assertEquals("W2", r.param("waybillNumber"));
        assertEquals("修改物流成功", Until.toast("修改物流成功"));
    }

    @Test
    public void theScannedBarcodeFillsTheWaybillAndNoCameraAsksForSettings() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The shipping screen is opened directly for order "2", with no list in between.
        DeliverGoodsFragment.deliver(host, "2", 1, null);
        Intent i = shadowOf(host).getNextStartedActivity();
        ContainerActivity d = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        d.findViewById(R.id.fragment_iv_logistics_scan).performClick();
        AppTest.run(100);
        // The user refuses the camera in the system's permission prompt.
        d.getFragmentManager().findFragmentByTag("RxPermissionsFragment").onRequestPermissionsResult(1,
                new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AppTest.run(300);
        // After the denial a TwoButtonDialog appears, and its negative button opens the system's
        // application details settings.
        AppTest.shown(d, net.bravivan.yilive.dialog.TwoButtonDialog.class).getDialog()
                .findViewById(R.id.dialog_negative_button).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(d).getNextStartedActivity().getAction());

        // Once the camera is granted, the same tap skips the dialog and starts CaptureActivity.
        shadowOf(d.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        d.findViewById(R.id.fragment_iv_logistics_scan).performClick();
        AppTest.run(100);
        Intent scan = shadowOf(d).getNextStartedActivity();
        assertEquals(net.bravivan.library.zxing.activity.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's "result" extra is written into the waybill field.
        shadowOf(d).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SF1234567"));
        assertEquals("SF1234567", ((EditText) d.findViewById(R.id.fragment_et_logistics_code)).getText().toString());
    }
}
