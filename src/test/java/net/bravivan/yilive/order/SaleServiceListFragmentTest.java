/*
 * Exercises the after-sale screens under Robolectric, with StandInServer answering JSON by host
 * and path. setUp resets app state, starts the server, logs in user 7, and answers the list
 * endpoint and the detail endpoint with the single SERVICE record; tearDown closes the server and
 * resets again. The first test walks from the list through cancel, modify, detail, note and the
 * store phone dialog. The others cover the message record and sending a message, the modify form
 * and what it sends, and a record whose commodity array is empty.
 */
package net.bravivan.yilive.order;

import android.content.Intent;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.TwoButtonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static net.bravivan.yilive.order.OrderMangeFragmentTest.fromMine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaleServiceListFragmentTest {
    /**
     * One after-sale record shared by the list answer, the detail answer and the tests that parse
     * it straight into SaleService; its id 61, number AS61, applyAmount 8, store name and
     * storeCustomerService are the values later asserted in request params, labels and the dial
     * URI.
     */
    static final String SERVICE = "{\"id\":\"61\",\"afterSaleNumber\":\"AS61\",\"afterSaleState\":1,\"afterSaleType\":2,"
            + "\"handlingStatus\":1,\"applyAmount\":8,\"orderAmount\":10,\"freight\":2,\"storeId\":\"9\",\"storeName\":\"果园\",\"storeCustomerService\":\"02700002\","
            + "\"refundReason\":\"不想要了\",\"commodity\":[{\"commodityName\":\"苹果\",\"commodityImage\":\"a.jpg\",\"commodityPrice\":10,\"commodityNum\":1}]}";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // User id 7 is what the list request must carry as its userId param, asserted in the first
        // test.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // answer returns the server, so the two registrations chain; the list body wraps SERVICE
        // in a data array while the detail body is the bare object.
        server.answer("api.shop.example", "/aftersale/aftersalelist", "{\"data\":[" + SERVICE + "]}")
                .answer("api.shop.example", "/aftersale/findAfterSaleDetail", SERVICE);
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void myAfterSalesListOpenTheirDetailAndCanBeCancelled() {
        // fromMine, shared with OrderMangeFragmentTest, opens the mine-page entry given by
        // shouhou_layout and returns the activity hosting the after-sale list.
        ContainerActivity c = fromMine(server, R.id.shouhou_layout);
        assertEquals("7", Until.request(server, "/aftersale/aftersalelist").param("userId"));
        Until.until(() -> c.findViewById(R.id.service_goods_name) != null);
        assertEquals("苹果", ((TextView) c.findViewById(R.id.service_goods_name)).getText().toString());
        // The refund label shows applyAmount 8 with two decimals, not orderAmount 10 or freight 2.
        assertEquals("¥8.00", ((TextView) c.findViewById(R.id.item_service_refund)).getText().toString());

        c.findViewById(R.id.tv_close_service_btn).performClick();
        // Advances 200 before AppTest.shown looks up the confirm dialog opened by the close
        // button.
        AppTest.run(200);
        // Pressing the negative button is what leads to the cancel request checked next.
        AppTest.shown(c, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_negative_button).performClick();
        assertEquals("61", Until.request(server, "/aftersale/cancelAfterSaleState").param("id"));
        assertEquals("取消成功", Until.toast("取消成功"));

        c.findViewById(R.id.tv_modify_service_btn).performClick();
        // Pages here are ContainerActivity intents whose className extra names the fragment, so
        // the extra is what identifies the page started.
        assertEquals(SaleServiceHandleFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));

        ((net.bravivan.library.view.RefreshableRecyclerView) c.findViewById(R.id.refreshable_recycler_view)).getRecyclerView()
                .getChildAt(0).performClick();
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(SaleServiceDetailFragment.class.getName(), detail.getStringExtra("className"));
        // A started intent is only recorded by Robolectric, so the detail activity is built from
        // it by hand to run the detail screen.
        ContainerActivity d = Robolectric.buildActivity(ContainerActivity.class, detail).setup().get();
        assertEquals("61", Until.request(server, "/aftersale/findAfterSaleDetail").param("id"));
        Until.until(() -> "AS61".equals(((TextView) d.findViewById(R.id.tv_service_number)).getText().toString()));
        // afterSaleType 2 in SERVICE is expected to be labelled 仅退款.
        assertEquals("仅退款", ((TextView) d.findViewById(R.id.tv_service_type)).getText().toString());
        d.findViewById(R.id.note_layout).performClick();
        assertEquals(SaleServiceNoteFragment.class.getName(), shadowOf(d).getNextStartedActivity().getStringExtra("className"));

        d.findViewById(R.id.store_phone_call).performClick();
        AppTest.run(100);
        // Clears anything queued so far, so the next intent read is the one started by the
        // dialog's choose_step_two button.
        shadowOf(d).clearNextStartedActivities();
        AppTest.shown(d, net.bravivan.yilive.circle.dialog.CirclePhoneDialog.class).getDialog().findViewById(R.id.choose_step_two).performClick();
        // The dial URI carries storeCustomerService from SERVICE unchanged.
        assertEquals("tel:02700002", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void theCaseRecordListsMessagesAndANewMessageIsSent() {
        // Adds the message-record answer on top of setUp's list and detail answers.
        server.answer("api.shop.example", "/aftersale/findAfterSaleMessage",
                "{\"data\":[{\"userName\":\"果园客服\",\"content\":\"请寄回\",\"messageDate\":0,\"imageList\":[]}]}");
        // A plain FragmentActivity serves only as the context that openView starts the note page
        // from, so its started intent can be captured.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        SaleServiceNoteFragment.openView(host, GsonUtil.newGson().fromJson(SERVICE, net.bravivan.yilive.order.model.SaleService.class));
        ContainerActivity n = Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The record screen asks for messages with afterSaleId set to the record's id.
        assertEquals("61", Until.request(server, "/aftersale/findAfterSaleMessage").param("afterSaleId"));
        n.findViewById(R.id.take_note_layout).performClick();
        Intent i = shadowOf(n).getNextStartedActivity();
        assertEquals(SaleServiceMessageFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity m = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        // The first submit is made with the message field still empty, which must give the 留言不能为空
        // toast.
        m.findViewById(R.id.sub_btn).performClick();
        assertEquals("留言不能为空", Until.toast("留言不能为空"));
        ((android.widget.EditText) m.findViewById(R.id.et_message)).setText("已寄出");
        m.findViewById(R.id.sub_btn).performClick();
        // The add request carries id and number from the SaleService handed to openView, plus the
        // typed text.
        StandInServer.Request r = Until.request(server, "/aftersale/addAfterSaleMessage");
        assertEquals("61", r.param("afterSaleId"));
        assertEquals("AS61", r.param("afterSaleNumber"));
        assertEquals("已寄出", r.param("content"));
        assertEquals("留言成功", Until.toast("留言成功"));
    }

    @Test
    public void modifyingAnApplicationShowsItAndSendsTheChanges() {
        // This answer uses api.shopapp.example rather than setUp's host; the lookup at the next
        // assertion is by path alone.
        server.answer("api.shopapp.example", "/aftersale/findAfterSaleDetail", SERVICE);
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        SaleServiceHandleFragment.openView(host, GsonUtil.newGson().fromJson(SERVICE, net.bravivan.yilive.order.model.SaleService.class));
        ContainerActivity h = Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("61", Until.request(server, "/aftersale/findAfterSaleDetail").param("id"));
        // The form is filled once the reason label shows SERVICE's refundReason.
        Until.until("不想要了", () -> ((TextView) h.findViewById(R.id.tv_service_reason)).getText().toString());
        // applyAmount 8 is prefilled as 8.00 and, left untouched, is sent back as the string 8.00.
        assertEquals("8.00", ((android.widget.EditText) h.findViewById(R.id.et_refund)).getText().toString());
        ((android.widget.EditText) h.findViewById(R.id.et_service_detail)).setText("少发了一个");
        h.findViewById(R.id.tv_sub_btn).performClick();
        StandInServer.Request r = Until.request(server, "/aftersale/updateAfterSale");
        assertEquals("61", r.param("id"));
        assertEquals("少发了一个", r.param("problemDescription"));
        assertEquals("8.00", r.param("applyAmount"));
        assertEquals("操作成功", Until.toast("操作成功"));
    }

    @Test
    public void aServiceWithoutGoodsIsStillListedWithItsStore() {
        server.answer("api.shop.example", "/aftersale/aftersalelist",
                "{\"data\":[" + SERVICE.replaceAll("\"commodity\":\\[.*]", "\"commodity\":[]") + "]}");
        ContainerActivity c = fromMine(server, R.id.shouhou_layout);
        // The request returned is not used; only the lookup of the list call matters here.
        Until.request(server, "/aftersale/aftersalelist");
        android.support.v7.widget.RecyclerView list = ((net.bravivan.library.view.RefreshableRecyclerView)
                c.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // The row supplier yields null until row 0 exists, then the store text, which must become
        // 果园.
        Until.until("果园", () -> AppTest.row(list, 0) == null ? null : AppTest.text(AppTest.row(list, 0), R.id.item_order_store));
        // With no goods the row's content_layout holds zero child views, while the store still
        // shows.
        assertEquals(0, ((android.view.ViewGroup) AppTest.row(list, 0).findViewById(R.id.content_layout)).getChildCount());
    }
}
