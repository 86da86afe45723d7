/*
 * Drives the order confirmation screen, CarBuyFragment inside ContainerActivity, against a
 * StandInServer. open queues the invoice, address, freight and coupon answers, passes SON_ORDER in
 * mode 2, and waits while the screen loads. The tests check the request parameters built from the
 * order and the default address. They follow the submit, which posts the order and then reads its
 * result by message id before opening PayFragment, and the invoice and company dialogs with their
 * checks. They also cover a rotation while a company is being added, a failed invoice fetch, and a
 * missing default address. setUp logs in as user 7 before every test.
 */
package net.bravivan.yilive.shopCart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarBuyFragmentTest {
    /**
     * Every shop endpoint is answered on this host; the help text and the company-add request use
     * other hosts.
     */
    static final String HOST = "api.shop.example";
    /**
     * One store, circle 9, with one item: spid 55, quantity 2, sku 301 priced at 3. With the
     * freight answer of 5, the total is 2 × 3 + 5 = 11.
     */
    static final String SON_ORDER = "[{\"circleHead\":\"h.jpg\",\"circleId\":\"9\",\"circleName\":\"果园\",\"freight\":0,\"items\":["
            + "{\"available\":true,\"id\":\"c1\",\"images\":\"a.jpg\",\"meetingId\":\"\",\"name\":\"苹果\",\"norm\":\"大果\",\"number\":2,"
            + "\"spid\":\"55\",\"stock\":5,\"skuId\":301,\"skus\":[{\"id\":301,\"price\":3,\"image\":\"a.jpg\"}]}]}]";
    /**
     * A single default address; its areaId 110101 feeds the freight request and the submitted
     * order.
     */
    static final String ADDRESS = "[{\"id\":4,\"userName\":\"张三\",\"phone\":\"13800000000\",\"areaId\":\"110101\","
            + "\"address\":\"北京东城\",\"isDefault\":true}]";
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
     * Builds and runs to resume a ContainerActivity that hosts the named fragment, passing the
     * title and bundle as extras.
     */
    static ContainerActivity openScreen(String className, String title, Bundle bundle) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", className).putExtra("title", title).putExtra("bundle", bundle);
        return Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
    }

    /**
     * Answers are queued before the screen is built so that its first requests find them. The
     * address list is a parameter so tests can pass none, or one that is not the default.
     */
    private ContainerActivity open(String addresses) {
        server.answer(HOST, "/directOrder/findNewestInvoiceInfo", "null")
                .answer(HOST, "/userAddress/getall", addresses)
                .answer(HOST, "/freighttemplate/calculationfreight", "[{\"storeId\":\"9\",\"freight\":\"5\"}]")
                .answer(HOST, "/coupon/findUserCouponBySpuId", "[]");
        Bundle b = new Bundle();
        b.putString("sonOrder", SON_ORDER);
        // This mode comes back as the submitted order's mode parameter.
        b.putString("mode", "2");
        ContainerActivity c = openScreen(CarBuyFragment.class.getName(), "确认订单", b);
        AppTest.run(1000);
        return c;
    }

    @Test
    public void submittingWaitsForTheOrderThenOpensTheCashier() {
        ContainerActivity c = open(ADDRESS);
        // Opening the screen also starts GuideCompanyFragment. Consuming that start here leaves
        // the cashier start as the next one to read later.
        assertEquals(GuideCompanyFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
        assertEquals("7", Until.request(server, "/directOrder/findNewestInvoiceInfo").param("userId"));
        // The product parameter joins store id, spid and quantity as store-spid_number: 9-55_2.
        assertEquals("9-55_2", Until.request(server, "/freighttemplate/calculationfreight").param("product"));
        assertEquals("110101", Until.request(server, "/freighttemplate/calculationfreight").param("areaId"));
        assertEquals("55", Until.request(server, "/coupon/findUserCouponBySpuId").param("spuId"));
        assertEquals("收货人: 张三", ((TextView) c.findViewById(R.id.tv_cart_buy_person)).getText().toString());
        // 11 is two items at 3 each plus freight of 5.
        assertTrue(((TextView) c.findViewById(R.id.shopping_cart_buy_total_money)).getText().toString().contains("11"));

        // addDirectOrderRedis returns message id m1; findMessageInfo returns ok, with the order
        // list as a JSON string inside data.
        server.answer(HOST, "/directOrder/addDirectOrderRedis", "\"m1\"")
                .answer(HOST, "/directOrder/findMessageInfo", "{\"state\":\"ok\",\"signKey\":\"k\","
                        + "\"data\":\"[{\\\"orderNumber\\\":\\\"A1\\\",\\\"totalAmountAndFreight\\\":11}]\"}");
        c.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        AppTest.run(1000);
        StandInServer.Request r = Until.request(server, "/directOrder/addDirectOrderRedis");
        assertEquals("张三", r.param("customerName"));
        assertEquals("2", r.param("mode"));
        assertEquals("110101", r.param("areaId"));
        // The order's result is read in a second request, keyed by the message id the first one
        // returned.
        assertEquals("m1", Until.request(server, "/directOrder/findMessageInfo").param("messageId"));
        Intent pay = shadowOf(c).getNextStartedActivity();
        assertEquals(PayFragment.class.getName(), pay.getStringExtra("className"));
        // The confirm screen finishes once the cashier opens.
        assertTrue(c.isFinishing());
    }

    @Test
    public void noAddressStopsTheSubmitAndARejectedOrderShowsItsMessage() {
        ContainerActivity c = open("[]");
        c.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        // With no address, the submit is refused at once with a toast.
        assertEquals("收货地址不能为空", Until.toast("收货地址不能为空"));

        // A second screen, this time with an address, in the same test and on the same server.
        ContainerActivity d = open(ADDRESS);
        server.answer(HOST, "/directOrder/addDirectOrderRedis", "\"m2\"")
                .answer(HOST, "/directOrder/findMessageInfo", "{\"state\":\"error\",\"message\":\"库存不足\"}");
        d.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        AppTest.run(1000);
        // An error state shows the server's message as a toast.
        assertEquals("库存不足", Until.toast("库存不足"));
    }

    @Test
    public void theInvoiceFormChecksThePhoneAndEmail() {
        ContainerActivity c = open(ADDRESS);
        c.findViewById(R.id.invoice_choice_btn).performClick();
        AppTest.run(200);
        android.app.Dialog d = AppTest.shown(c, net.bravivan.yilive.dialog.InvoiceInfoDialog.class).getDialog();
        ((android.widget.RadioButton) d.findViewById(R.id.invoice_switch_yes)).setChecked(true);
        ((android.widget.RadioButton) d.findViewById(R.id.invoice_head_person)).setChecked(true);
        // With an invoice and a personal header chosen, the form checks the phone first, then
        // whether an email is present, then the email's format.
        d.findViewById(R.id.comp_sub_btn).performClick();
        assertEquals("手机号码不能为空！", Until.toast("手机号码不能为空！"));
        ((android.widget.EditText) d.findViewById(R.id.comp_phone_input)).setText("13800000000");
        d.findViewById(R.id.comp_sub_btn).performClick();
        assertEquals("邮箱不能为空！", Until.toast("邮箱不能为空！"));
        ((android.widget.EditText) d.findViewById(R.id.comp_email_input)).setText("ab");
        d.findViewById(R.id.comp_sub_btn).performClick();
        // "ab" has no @ and fails the format check.
        assertEquals("邮箱格式不正确！", Until.toast("邮箱格式不正确！"));

        // The help text is loaded from a JSON config file on a different host.
        server.answer("m.host.example", "/util/configure/invoiceInfo.json", "[{\"content\":\"电子发票与纸质发票效力相同\"}]");
        d.findViewById(R.id.invoice_help_btn).performClick();
        AppTest.run(200);
        android.widget.LinearLayout help = AppTest.shown(c, net.bravivan.yilive.dialog.HelpInfoDialog.class).getDialog().findViewById(R.id.list_layout);
        // The help rows fill in after the request returns, so the test waits for the first one.
        Until.until(() -> help.getChildCount() > 0);
        assertEquals("电子发票与纸质发票效力相同", ((TextView) help.getChildAt(0)).getText().toString());
    }

    @Test
    public void aCompanyInvoicePickedOnTheFormIsSentWithTheOrder() {
        ContainerActivity c = open(ADDRESS);
        c.findViewById(R.id.invoice_choice_btn).performClick();
        AppTest.run(200);
        android.app.Dialog d = AppTest.shown(c, net.bravivan.yilive.dialog.InvoiceInfoDialog.class).getDialog();
        ((android.widget.RadioButton) d.findViewById(R.id.invoice_switch_yes)).setChecked(true);
        ((android.widget.RadioButton) d.findViewById(R.id.invoice_head_company)).setChecked(true);
        ((android.widget.EditText) d.findViewById(R.id.comp_invoice_name_input)).setText("示例公司");
        ((android.widget.EditText) d.findViewById(R.id.comp_pay_code_input)).setText("123456789012345");
        ((android.widget.EditText) d.findViewById(R.id.comp_bank_account_input)).setText("6222");
        ((android.widget.EditText) d.findViewById(R.id.comp_bank_name_input)).setText("工行");
        ((android.widget.EditText) d.findViewById(R.id.comp_bank_address_input)).setText("北京");
        ((android.widget.EditText) d.findViewById(R.id.comp_name_input)).setText("李四");
        ((android.widget.EditText) d.findViewById(R.id.comp_phone_input)).setText("13800000000");
        ((android.widget.EditText) d.findViewById(R.id.comp_email_input)).setText("li@shop.cn");
        d.findViewById(R.id.comp_sub_btn).performClick();
        AppTest.run(300);
        // The invoice summary on the screen changes to show that an invoice will be issued.
        assertEquals("开具发票", ((TextView) c.findViewById(R.id.tv_have_invoice)).getText().toString());

        server.answer(HOST, "/directOrder/addDirectOrderRedis", "\"m3\"");
        c.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        StandInServer.Request r = Until.request(server, "/directOrder/addDirectOrderRedis");
        assertEquals("true", r.param("invoice"));
        // A company header is sent as invoiceNameType 2.
        assertEquals("2", r.param("invoiceNameType"));
        assertEquals("示例公司", r.param("invoiceName"));
        // The pay code field is sent as taxpayer.
        assertEquals("123456789012345", r.param("taxpayer"));
        assertEquals("李四", r.param("invoiceContactName"));
        assertEquals("13800000000", r.param("invoicePhone"));
        assertEquals("li@shop.cn", r.param("invoiceEmail"));
    }

    /** Taps the company field with 示例公司 (code slgs) on the server, and returns the company list dialog once it lists it. */
    private android.app.Dialog companyList(ContainerActivity c) {
        // The code search returns one company, and the commerce lookup returns an empty list.
        server.answer(HOST, "/enterprise/findEnterpriseByCode", "[{\"id\":\"e1\",\"showName\":\"示例公司\",\"simpleCode\":\"slgs\"}]")
                .answer(HOST, "/commerce/findCommerceByEnterprise", "[]");
        c.findViewById(R.id.tv_is_company).performClick();
        AppTest.run(200);
        android.app.Dialog d = AppTest.shown(c, net.bravivan.yilive.dialog.CompanyNameSearchDialog.class).getDialog();
        Until.until(() -> ((android.widget.ListView) d.findViewById(R.id.name_list_view)).getChildCount() > 0);
        return d;
    }

    @Test
    public void aCompanyFoundByItsCodeIsAttachedToTheOrder() {
        ContainerActivity c = open(ADDRESS);
        android.app.Dialog d = companyList(c);
        android.widget.ListView names = d.findViewById(R.id.name_list_view);
        // Opening the dialog loads the list once, so each name is listed once.
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/enterprise/findEnterpriseByCode")).count());
        // Each outer row holds an inner ListView of names, and the single company appears once in
        // row 0.
        assertEquals(1, ((android.widget.ListView) AppTest.row(names, 0).findViewById(R.id.name_inner_view)).getAdapter().getCount());
        ((android.widget.EditText) d.findViewById(R.id.et_search)).setText("slgs");
        // Expects a search request whose code parameter is the typed slgs.
        Until.request(server, "/enterprise/findEnterpriseByCode", "code", "slgs");
        Until.until(() -> names.getChildCount() > 0);
        android.widget.ListView inner = names.getChildAt(0).findViewById(R.id.name_inner_view);
        // performItemClick picks the first name as a tap would.
        inner.performItemClick(inner.getAdapter().getView(0, null, inner), 0, 0);
        d.findViewById(R.id.comp_sub_btn).performClick();
        AppTest.run(300);
        assertEquals("示例公司", ((TextView) c.findViewById(R.id.tv_is_company)).getText().toString());
        // Choosing a company fetches its commerce list by the company's id, e1.
        assertEquals("e1", Until.request(server, "/commerce/findCommerceByEnterprise").param("id"));

        server.answer(HOST, "/directOrder/addDirectOrderRedis", "\"m4\"");
        c.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        // The chosen company name goes with the order as enterpriseName.
        assertEquals("示例公司", Until.request(server, "/directOrder/addDirectOrderRedis").param("enterpriseName"));
    }

    @Test
    public void confirmingTheCompanyListWithoutAPickAttachesNoCompany() {
        ContainerActivity c = open(ADDRESS);
        android.app.Dialog d = companyList(c);
        d.findViewById(R.id.comp_sub_btn).performClick();
        AppTest.run(300);

        server.answer(HOST, "/directOrder/addDirectOrderRedis", "\"m5\"");
        c.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        // Confirming without a pick leaves enterpriseName out of the order entirely.
        assertNull(Until.request(server, "/directOrder/addDirectOrderRedis").param("enterpriseName"));
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/commerce/findCommerceByEnterprise")));
    }

    @Test
    public void aCompanyNotFoundIsAddedByNameAndAttached() {
        ContainerActivity c = open(ADDRESS);
        // No code matches, so the company must be added by name; addEnterprise returns e9.
        server.answer(HOST, "/enterprise/findEnterpriseByCode", "[]")
                .answer("api.market.example", "/enterprise/addEnterprise", "\"e9\"")
                .answer(HOST, "/commerce/findCommerceByEnterprise", "[]");
        c.findViewById(R.id.tv_is_company).performClick();
        AppTest.run(200);
        AppTest.shown(c, net.bravivan.yilive.dialog.CompanyNameSearchDialog.class).getDialog().findViewById(R.id.add_btn).performClick();
        AppTest.run(200);
        android.app.Dialog add = AppTest.shown(c, net.bravivan.yilive.dialog.CompanyNameAddDialog.class).getDialog();
        add.findViewById(R.id.comp_sub_btn).performClick();
        // An empty name is rejected with a toast before any request.
        assertEquals("请输入企业名称", Until.toast("请输入企业名称"));
        ((android.widget.EditText) add.findViewById(R.id.et_add_company)).setText("新公司");
        add.findViewById(R.id.comp_sub_btn).performClick();
        assertEquals("新公司", Until.request(server, "/enterprise/addEnterprise").param("inputName"));
        Until.until("新公司", () -> ((TextView) c.findViewById(R.id.tv_is_company)).getText().toString());
        // The new id e9 is used for the commerce lookup, just as a found company's id would be.
        assertEquals("e9", Until.request(server, "/commerce/findCommerceByEnterprise").param("id"));
    }

    @Test
    public void aCompanyAddedAfterARotationIsSubmittedAndTheDialogCloses() {
        // Answers are set inline because this test needs the ActivityController for recreate, and
        // open returns only the activity.
        server.answer(HOST, "/directOrder/findNewestInvoiceInfo", "null")
                .answer(HOST, "/userAddress/getall", ADDRESS)
                .answer(HOST, "/freighttemplate/calculationfreight", "[{\"storeId\":\"9\",\"freight\":\"5\"}]")
                .answer(HOST, "/coupon/findUserCouponBySpuId", "[]")
                .answer(HOST, "/enterprise/findEnterpriseByCode", "[]")
                .answer("api.market.example", "/enterprise/addEnterprise", "\"e9\"")
                .answer(HOST, "/commerce/findCommerceByEnterprise", "[]");
        Bundle b = new Bundle();
        b.putString("sonOrder", SON_ORDER);
        b.putString("mode", "2");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", CarBuyFragment.class.getName()).putExtra("title", "确认订单").putExtra("bundle", b);
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class, i).setup();
        ContainerActivity c = screen.get();
        // Waits for the address label instead of running for a fixed time.
        Until.until("收货人: 张三", () -> ((TextView) c.findViewById(R.id.tv_cart_buy_person)).getText().toString());
        c.findViewById(R.id.tv_is_company).performClick();
        Until.until(() -> AppTest.shown(c, net.bravivan.yilive.dialog.CompanyNameSearchDialog.class) != null);
        AppTest.shown(c, net.bravivan.yilive.dialog.CompanyNameSearchDialog.class).getDialog().findViewById(R.id.add_btn).performClick();
        Until.until(() -> AppTest.shown(c, net.bravivan.yilive.dialog.CompanyNameAddDialog.class) != null);

        // A rotation: the system destroys the screen and builds it again, with its dialogs.
        ContainerActivity again = screen.recreate().get();
        // The add dialog comes back attached to the new activity, so it is looked up there.
        Until.until(() -> AppTest.shown(again, net.bravivan.yilive.dialog.CompanyNameAddDialog.class) != null);
        android.app.Dialog add = AppTest.shown(again, net.bravivan.yilive.dialog.CompanyNameAddDialog.class).getDialog();
        ((android.widget.EditText) add.findViewById(R.id.et_add_company)).setText("新公司");
        add.findViewById(R.id.comp_sub_btn).performClick();
        // The restored dialog still sends the add request with the typed name.
        assertEquals("新公司", Until.request(server, "/enterprise/addEnterprise").param("inputName"));
        // The rebuilt dialog must still close itself once the add completes.
        Until.until(() -> AppTest.shown(again, net.bravivan.yilive.dialog.CompanyNameAddDialog.class) == null);
        assertNull(AppTest.shown(again, net.bravivan.yilive.dialog.CompanyNameAddDialog.class));
    }

    @Test
    public void aFailedInvoiceFetchStillShowsTheOrder() {
        // The invoice fetch fails with HTTP 500 and an empty body.
        server.answerRaw(HOST, "/directOrder/findNewestInvoiceInfo", 500, "");
        ContainerActivity c = open(ADDRESS);
        Until.request(server, "/userAddress/getall");
        Until.until("收货人: 张三", () -> ((TextView) c.findViewById(R.id.tv_cart_buy_person)).getText().toString());
        // The failed fetch leaves the invoice label at "不开发票" while the address still loads.
        assertEquals("不开发票", ((TextView) c.findViewById(R.id.tv_have_invoice)).getText().toString());
    }

    @Test
    public void withNoDefaultAddressTheOrderIsNotSentToAnyAddress() {
        // The same address, but not marked as default.
        ContainerActivity c = open(ADDRESS.replace("\"isDefault\":true", "\"isDefault\":false"));
        Until.request(server, "/coupon/findUserCouponBySpuId");
        // Waits for the total to be drawn as the sign that loading has finished.
        Until.until(() -> !((TextView) c.findViewById(R.id.shopping_cart_buy_total_money)).getText().toString().isEmpty());
        // The add-address prompt shows, and no freight request is made without an address area.
        assertEquals(View.VISIBLE, c.findViewById(R.id.address_add).getVisibility());
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/freighttemplate/calculationfreight")));

        c.findViewById(R.id.shopping_cart_buy_confirm).performClick();
        assertEquals("收货地址不能为空", Until.toast("收货地址不能为空"));
        // The submit stops with the toast and sends no order.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/directOrder/addDirectOrderRedis")));
    }
}
