/*
 * Covers the pay assistant page, which fetches its messages from its own pay host with a login
 * call first. setUp answers that login and the paged message endpoint with the single message p3,
 * and open() starts PayAssistantFragment inside a ContainerActivity and lets it load. The tests
 * cover listing and opening a detail, a failed deletion that shows a toast, and two deletions sent
 * before either reply that must both remove their rows.
 */
package net.bravivan.yilive.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayAssistantFragmentTest {
    /**
     * Every pay endpoint lives on this one host.
     */
    private static final String PAY = "pay.wallet.example";
    /**
     * A single message reused across the tests. replace("false", "true") turns readMessage true,
     * since that is the only "false" in it. replace("p3", "p4") makes a second message with
     * another id.
     */
    private static final String MESSAGE = "{\"id\":\"p3\",\"tranType\":\"结算\",\"amount\":\"100\",\"addTime\":\"2026-12-01 10:00:00\",\"readMessage\":false}";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // The user's sn "s7" is what the pay login must send.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s7\"}", User.class));
        // Pay replies wrap their payload as state plus databody. Success or failure is carried in
        // state, while the HTTP status stays 200.
        server.answerRaw(PAY, "/api/user/login", 200, "{\"state\":\"success\",\"databody\":{}}", "Content-Type", "application/json");
        server.answerRaw(PAY, "/service/systemMessage/findSystemMessageByPage", 200,
                "{\"state\":\"success\",\"databody\":{\"totalCount\":1,\"data\":[" + MESSAGE + "]}}", "Content-Type", "application/json");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * Names the container explicitly and passes the fragment's class in the className extra, the
     * same shape the app's own page intents have in the other tests.
     */
    private ContainerActivity open() {
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", PayAssistantFragment.class.getName()).putExtra("title", "支付助手");
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        AppTest.run(800);
        return page;
    }

    /**
     * The first row of the page's list, taken through AppTest.row.
     */
    private static View row(ContainerActivity page) {
        RecyclerView list = ((RefreshableRecyclerView) page.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        return AppTest.row(list, 0);
    }

    @Test
    public void thePayHostsMessagesAreListedAndOneOpensItsDetail() {
        server.answerRaw(PAY, "/service/systemMessage/findSystemMessageById", 200,
                "{\"state\":\"success\",\"databody\":" + MESSAGE.replace("false", "true") + "}", "Content-Type", "application/json");
        ContainerActivity page = open();
        // The login must go out before the list is fetched, carrying the user's sn.
        assertEquals("s7", Until.request(server, "/api/user/login").param("sn"));
        // The list starts at pageindex 1.
        assertEquals("1", Until.request(server, "/service/systemMessage/findSystemMessageByPage").param("pageindex"));
        View row = row(page);
        // The text comes from tranType and amount: "结算" and "100" give "您收到一笔结算金额100。".
        assertEquals("您收到一笔结算金额100。", ((TextView) row.findViewById(R.id.item_pay_msg_content)).getText().toString());
        // readMessage false shows as "未读".
        assertEquals("未读", ((TextView) row.findViewById(R.id.item_msg_read)).getText().toString());

        row.findViewById(R.id.msg_content_layout).performClick();
        AppTest.run(500);
        // Opening a message fetches it by its id.
        assertEquals("p3", Until.request(server, "/service/systemMessage/findSystemMessageById").param("id"));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PayAssistantDetailFragment.class.getName(), detail.getStringExtra("className"));
        // The fetched message is passed to the detail page as JSON under "payMsg" in the "bundle"
        // extra.
        assertTrue(detail.getBundleExtra("bundle").getString("payMsg").contains("\"id\":\"p3\""));
    }

    @Test
    public void aFailedDeletionSaysSo() {
        // Deletion fails through the body's state "fail" even though the status is 200.
        server.answerRaw(PAY, "/service/systemMessage/deleteMessage", 200, "{\"state\":\"fail\",\"msg\":\"no\"}", "Content-Type", "application/json");
        ContainerActivity page = open();
        row(page).findViewById(R.id.item_msg_delete).performClick();
        AppTest.run(500);
        assertEquals("p3", Until.request(server, "/service/systemMessage/deleteMessage").param("id"));
        // A failed deletion produces the toast "消息删除失败！".
        assertEquals("消息删除失败！", Until.toast("消息删除失败！"));
    }

    @Test
    public void twoRowsDeletedBeforeEitherReplyAreBothRemoved() {
        // The page endpoint is answered again with p3 and p4 and totalCount 2, and two rows are
        // expected, so this answer is the one the page gets.
        server.answerRaw(PAY, "/service/systemMessage/findSystemMessageByPage", 200, "{\"state\":\"success\",\"databody\":{\"totalCount\":2,\"data\":["
                + MESSAGE + "," + MESSAGE.replace("p3", "p4") + "]}}", "Content-Type", "application/json");
        server.answerRaw(PAY, "/service/systemMessage/deleteMessage", 200, "{\"state\":\"success\",\"databody\":{}}", "Content-Type", "application/json");
        ContainerActivity page = open();
        RecyclerView list = ((RefreshableRecyclerView) page.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // Waits until both rows are in the adapter before they are read.
        Until.until(2, () -> list.getAdapter().getItemCount());
        // Both row views are taken before any deletion, so they stay bound to p3 and p4.
        View first = AppTest.row(list, 0), second = AppTest.row(list, 1);
        // Both taps come before the looper runs again, so both replies are handled after them.
        first.findViewById(R.id.item_msg_delete).performClick();
        second.findViewById(R.id.item_msg_delete).performClick();
        // A delete request must arrive for each id before the list is checked.
        Until.request(server, "/service/systemMessage/deleteMessage", "id", "p3");
        Until.request(server, "/service/systemMessage/deleteMessage", "id", "p4");
        // Both successful replies must each remove their own row, leaving none.
        Until.until(0, () -> list.getAdapter().getItemCount());
    }
}
