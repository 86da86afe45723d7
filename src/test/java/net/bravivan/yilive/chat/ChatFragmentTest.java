/*
 * Tests for the one-to-one chat screen that ChatFragment.intialChat starts for a store's chat id.
 * A sent message appears as the user's own row, clears the input and is stored in the conversation
 * for that id. Without a signed-in chat client, sending shows a toast and adds nothing, and an
 * empty chat id opens no chat at all. The EMClient is logged out before and after each test, and
 * the app user is logged in, so chat state starts fresh.
 */
package net.bravivan.yilive.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Before
    public void setUp() {
        AppTest.reset();
        // Logged out here as well as in tearDown, so each test begins with no chat session.
        EMClient.getInstance().logout(true);
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
    }

    @After
    public void tearDown() {
        EMClient.getInstance().logout(true);
        AppTest.reset();
    }

    /** The store page's 咨询 button opens the chat this way with the store's chat id (the store page's own test covers the button). */
    private static ContainerActivity chatWithStore() {
        // intialChat starts the activity from the application context, so its intent is read from
        // the application's shadow rather than from an activity.
        ChatFragment.intialChat(RuntimeEnvironment.getApplication(), "shop9", "鲜果店", "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("鲜果店", intent.getStringExtra("title"));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        AppTest.run(200);
        return page;
    }

    private static void send(ContainerActivity page, String text) {
        ((EditText) page.findViewById(R.id.chat_room_input)).setText(text);
        page.findViewById(R.id.chat_room_send).performClick();
    }

    @Test
    public void aSentMessageShowsAsMineAndIsKeptInTheStoresConversation() {
        // Signs the chat client in before the chat opens. The second test leaves this out and so
        // has no chat service.
        EMClient.getInstance().login("u7", "p", null);
        AppTest.run(100);
        ContainerActivity page = chatWithStore();
        send(page, "有货吗");
        RecyclerView list = page.findViewById(R.id.chat_room_list);
        View row = AppTest.row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_room_mine).getVisibility());
        assertEquals("有货吗", ((TextView) row.findViewById(R.id.chat_room_mine_text)).getText().toString());
        // A successful send clears the input box.
        assertEquals("", ((EditText) page.findViewById(R.id.chat_room_input)).getText().toString());
        // The message is kept under shop9, the chat id passed to intialChat, in a single-chat
        // conversation.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("shop9", EMConversation.EMConversationType.Chat);
        assertEquals(1, conversation.getAllMessages().size());
    }

    @Test
    public void withoutTheChatServiceNothingIsSentAndWithoutAChatIdNoChatOpens() {
        ContainerActivity page = chatWithStore();
        send(page, "在吗");
        assertEquals("聊天服务未连接，请稍后再试", Until.toast("聊天服务未连接，请稍后再试"));
        // The failed send added no row to the list.
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.chat_room_list)).getAdapter().getItemCount());

        // With an empty chat id, intialChat shows a toast instead of starting a chat.
        ChatFragment.intialChat(RuntimeEnvironment.getApplication(), "", "鲜果店", "");
        assertEquals("暂时无法发起聊天", Until.toast("暂时无法发起聊天"));
    }
}
