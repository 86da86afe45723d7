/*
 * Walks the message centre from the home screen's bell down to a single message. The bell's intent
 * opens the type list, tapping its first row opens that type's message list, and a message there
 * is read and then deleted. Each page is built from the intent the previous page started, via
 * open, so the steps only work in this order. The server's recorded requests are checked at each
 * step.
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
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    /**
     * The host for the message list, read and delete calls; the pull of message types is answered
     * on a different host.
     */
    private static final String HOST = "api.app-service.example";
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
     * Builds a ContainerActivity for an intent and takes it through setup, that is create, start
     * and resume.
     */
    private static ContainerActivity open(Intent intent) {
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    @Test
    public void theBellOpensTheCentreAndACategoryListsItsMessages() {
        // Two type entries: type 0 with newmsg 1 and type 4 with none, so the list shows two rows
        // and only the first is marked new.
        server.answer("api.liveshop.example", "/message/pull", "[{\"type\":0,\"title\":\"欢迎\",\"newmsg\":1},{\"type\":4,\"title\":\"已发货\"}]");
        server.answer(HOST, "/message/list", "[{\"id\":\"m1\",\"type\":0,\"msgType\":\"1\",\"title\":\"上新啦\",\"body\":\"新品到店\",\"read\":false}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.run(300);
        // Intents started while MainActivity set itself up are dropped, so the next started
        // activity is the one the bell tap started.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.home_msg).performClick();
        ContainerActivity centre = open(shadowOf(main).getNextStartedActivity());
        AppTest.run(500);
        MessageTypeListFragment types = AppTest.shown(centre, MessageTypeListFragment.class);
        // The rows sit in the RecyclerView inside RefreshableRecyclerView.
        RecyclerView typeList = ((net.bravivan.library.view.RefreshableRecyclerView)
                types.getView().findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so the list is
        // laid out before any row is read.
        AppTest.laidOut(typeList, 4000);
        assertEquals(2, typeList.getAdapter().getItemCount());
        View system = typeList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("系统消息", ((TextView) system.findViewById(R.id.tv_message_name)).getText().toString());
        assertEquals("欢迎", ((TextView) system.findViewById(R.id.tv_message_content)).getText().toString());
        // newmsg 1 on the type 0 entry makes the new-message marker visible.
        assertEquals(View.VISIBLE, system.findViewById(R.id.iv_message_news).getVisibility());

        // The category page takes the row's name as its title.
        system.performClick();
        Intent category = shadowOf(centre).getNextStartedActivity();
        assertEquals("系统消息", category.getStringExtra("title"));
        ContainerActivity listPage = open(category);
        AppTest.run(500);
        // Type 0 comes from the tapped row, and pageNo 1 shows that the first page is loaded
        // first.
        StandInServer.Request list = Until.request(server, "/message/list");
        assertEquals("0", list.param("type"));
        assertEquals("1", list.param("pageNo"));
        MessageListFragment messages = AppTest.shown(listPage, MessageListFragment.class);
        RecyclerView rows = ((net.bravivan.library.view.RefreshableRecyclerView)
                messages.getView().findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        AppTest.laidOut(rows, 4000);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("上新啦", ((TextView) row.findViewById(R.id.item_msg_title)).getText().toString());
        // "read":false in the answer shows as "未读".
        assertEquals("未读", ((TextView) row.findViewById(R.id.item_msg_read)).getText().toString());

        // Tapping the message marks it read and opens the page its msgtype names (1: the home tab).
        row.findViewById(R.id.msg_content_layout).performClick();
        // The read call carries the message's id "m1".
        assertEquals("m1", Until.request(server, "/message/readMessage").param("id"));
        Intent target = shadowOf(listPage).getNextStartedActivity();
        // msgtype "1" maps to MainActivity.
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        AppTest.run(300);
        // The row is fetched again from its holder after a fresh layout, because the read state
        // shows only after the reply is handled and the list rebinds.
        AppTest.laidOut(rows, 4000);
        assertEquals("已读", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_msg_read)).getText().toString());

        row.findViewById(R.id.item_msg_delete).performClick();
        AppTest.run(300);
        assertEquals("m1", Until.request(server, "/message/deleteMessage").param("id"));
        // After the delete request for "m1" the list is empty.
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
