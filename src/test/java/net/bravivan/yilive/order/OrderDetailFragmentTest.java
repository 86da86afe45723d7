/*
 * Tests the buyer's order detail screen, its complaint form and the refund application. detail()
 * answers the list and the detail with the same order JSON, opens my orders, taps the first row
 * and waits for the detail to show the company name. refundForm() opens the refund screen directly
 * from an Order parsed from the same JSON and picks the first refund reason. The tests cover the
 * detail's complaint and refund entries, a full refund submitted after the description check, and
 * a partial refund whose amount is capped and checked before sending.
 */
package net.bravivan.yilive.order;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.SaleServiceReasonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static net.bravivan.yilive.order.OrderMangeFragmentTest.current;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.fromMine;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.listed;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.order;
import static net.bravivan.yilive.order.OrderMangeFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {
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
     * The list and the detail get the same JSON, so the row tapped and the detail loaded describe
     * the same order.
     */
    private ContainerActivity detail(String orderJson) {
        server.answer("api.mall.example", "/directOrder/buylist", "[" + orderJson + "]")
                .answer("api.shop.example", "/directOrder/findDirectOrderById", orderJson);
        ContainerActivity c = fromMine(server, R.id.wodedingdan_layout);
        listed(c);
        ((net.bravivan.library.view.RefreshableRecyclerView) current(c).getView().findViewById(R.id.rv_sales_order))
                .getRecyclerView().getChildAt(0).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(OrderDetailFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity d = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        // The detail is ready once the supplier name shows 果园, the companyName from order().
        Until.until(() -> "果园".equals(((TextView) d.findViewById(R.id.order_supplier_name)).getText().toString()));
        return d;
    }

    @Test
    public void aPaidOrdersDetailLeadsToTheRefundFormAndAComplaint() {
        // Order "2" in state 2 also carries afterSale true; the detail then offers the refund
        // entry used further down.
        ContainerActivity d = detail(order("2", 2, ",\"afterSale\":true"));
        assertEquals("2", Until.request(server, "/directOrder/findDirectOrderById").param("id"));
        assertEquals("待发货", ((TextView) d.findViewById(R.id.order_state_text)).getText().toString());

        d.findViewById(R.id.order_report).performClick();
        Intent report = shadowOf(d).getNextStartedActivity();
        assertEquals(net.bravivan.yilive.user.feedback.FeedbackFragment.class.getName(), report.getStringExtra("className"));
        ContainerActivity f = Robolectric.buildActivity(ContainerActivity.class, report).setup().get();
        ((EditText) f.findViewById(R.id.feedback_edit)).setText("发错了货");
        // The first child of the feedback screen's action layout is the send action.
        f.getActionLayout().getChildAt(0).performClick();
        StandInServer.Request sent = Until.request(server, "/directOrder/addreportDirectorder");
        // The complaint request carries circleId 9 and orderId 2, both taken from the order JSON,
        // plus the typed text as reportstring.
        assertEquals("9", sent.param("circleId"));
        assertEquals("2", sent.param("orderId"));
        assertEquals("发错了货", sent.param("reportstring"));
        Until.toast("投诉成功，我们将调查处理，感谢您的投诉");
        // A successful complaint closes the feedback screen.
        org.junit.Assert.assertTrue(f.isFinishing());

        withText(d.getWindow().getDecorView(), "申请退款").performClick();
        Intent apply = shadowOf(d).getNextStartedActivity();
        assertEquals(SaleServiceHandleFragment.class.getName(), apply.getStringExtra("className"));
        ContainerActivity h = Robolectric.buildActivity(ContainerActivity.class, apply).setup().get();
        AppTest.run(300);
        // Submitting with no reason chosen stops at the reason check.
        h.findViewById(R.id.tv_sub_btn).performClick();
        assertEquals("请选择退款原因", Until.toast("请选择退款原因"));

        // Refund reasons are registered before the reason field is tapped, since the tap opens the
        // dialog that loads them.
        server.answer("api.app.example", "/aftersale/refundReason", "[{\"id\":\"r1\",\"reason\":\"不想要了\"}]");
        h.findViewById(R.id.tv_service_reason).performClick();
        AppTest.run(200);
        SaleServiceReasonDialog dialog = AppTest.shown(h, SaleServiceReasonDialog.class);
        // The dialog's list fills in after loading, so the test waits for a bound reason row
        // before clicking row 0, the reason r1.
        Until.until(() -> dialog.getDialog().findViewById(R.id.item_reason_title) != null);
        ((android.support.v7.widget.RecyclerView) dialog.getDialog().findViewById(R.id.reason_recycler_view)).getChildAt(0).performClick();
        AppTest.run(200);
        assertEquals("不想要了", ((TextView) h.findViewById(R.id.tv_service_reason)).getText().toString());
    }

    /**
     * The refund screen is opened straight from a parsed Order, bypassing the detail, and reason
     * r1 is already picked when the helper returns.
     */
    private ContainerActivity refundForm(String orderJson) {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        SaleServiceHandleFragment.openView(host, GsonUtil.newGson().fromJson(orderJson, net.bravivan.yilive.order.model.Order.class));
        ContainerActivity h = Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        AppTest.run(300);
        server.answer("api.app.example", "/aftersale/refundReason", "[{\"id\":\"r1\",\"reason\":\"不想要了\"}]");
        h.findViewById(R.id.tv_service_reason).performClick();
        AppTest.run(200);
        SaleServiceReasonDialog dialog = AppTest.shown(h, SaleServiceReasonDialog.class);
        Until.until(() -> dialog.getDialog().findViewById(R.id.item_reason_title) != null);
        ((android.support.v7.widget.RecyclerView) dialog.getDialog().findViewById(R.id.reason_recycler_view)).getChildAt(0).performClick();
        AppTest.run(200);
        return h;
    }

    @Test
    public void theRefundFormSendsTheApplication() {
        ContainerActivity h = refundForm(order("2", 2, ""));
        // For state 2 the amount is prefilled as 12.00, the 10 from order() plus its freight of 2,
        // formatted to two decimals.
        assertEquals("12.00", ((EditText) h.findViewById(R.id.et_refund)).getText().toString());
        h.findViewById(R.id.tv_sub_btn).performClick();
        // With a reason already chosen, the next check is the empty problem description.
        assertEquals("问题描述不能为空", Until.toast("问题描述不能为空"));
        ((EditText) h.findViewById(R.id.et_service_detail)).setText("买错了");
        h.findViewById(R.id.tv_sub_btn).performClick();
        // The application carries reason r1, orderNumber N2 (order() prefixes the id with N),
        // afterSaleType 0, the 12.00 amount and the description.
        StandInServer.Request r = Until.request(server, "/aftersale/applyRefund");
        assertEquals("r1", r.param("refundReasonId"));
        assertEquals("N2", r.param("orderNumber"));
        assertEquals("0", r.param("afterSaleType"));
        assertEquals("12.00", r.param("applyAmount"));
        assertEquals("买错了", r.param("problemDescription"));
        assertEquals("操作成功", Until.toast("操作成功"));
        org.junit.Assert.assertTrue(h.isFinishing());
    }

    @Test
    public void aPartialRefundStaysWithinTheGoodsAmount() {
        // For state 4 the amount may not exceed the goods amount. Typing 25 is replaced at once by
        // 10.00, the 10 from order() without freight.
        ContainerActivity h = refundForm(order("4", 4, ""));
        EditText amount = h.findViewById(R.id.et_refund);
        amount.setText("25");
        assertEquals("10.00", amount.getText().toString());
        // An amount of 0 is refused on submit even when a description is present.
        amount.setText("0");
        ((EditText) h.findViewById(R.id.et_service_detail)).setText("坏了一个");
        h.findViewById(R.id.tv_sub_btn).performClick();
        assertEquals("请输入合适的退款金额", Until.toast("请输入合适的退款金额"));
        // 6.5 lies within 10.00, so it is sent exactly as typed, without being reformatted to two
        // decimals.
        amount.setText("6.5");
        h.findViewById(R.id.tv_sub_btn).performClick();
        assertEquals("6.5", Until.request(server, "/aftersale/applyRefund").param("applyAmount"));
    }
}
