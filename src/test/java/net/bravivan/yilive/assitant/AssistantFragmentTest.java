/*
 * Robolectric tests for the assistant screen, which is reached from the school page's second title
 * button. A logged-in user sees a greeting with their realName. The chat button asks the server
 * for a channel and opens a chat with it, and the hotline button starts a dial intent. A visitor
 * is sent to login instead, and an answer with no channel ends in a toast. Each test starts its
 * own StandInServer and resets AppTest on both sides, so answers and login state do not leak
 * between tests.
 */
package net.bravivan.yilive.assitant;

import android.content.Intent;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.chat.ChatFragment;
import net.bravivan.yilive.school.YiSchoolFragment;
import net.bravivan.yilive.user.LoginFragment;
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
public class AssistantFragmentTest {
    /**
     * Created fresh in setUp and closed in tearDown; tests register canned answers on it by host
     * and path before the screen sends the matching request.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Reset both before and after each test, so neither a login made inside a test nor older
        // app state carries over.
        AppTest.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** The school page (opened from the mine tab, see YiSchoolFragmentTest); its second title button asks a question. */
    private static ContainerActivity school() {
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", YiSchoolFragment.class.getName()).putExtra("title", "易圈学堂");
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        AppTest.run(300);
        // Index 1 is the second child of the action layout. The click only records a started
        // intent, which callers read with getNextStartedActivity.
        page.getActionLayout().getChildAt(1).performClick();
        return page;
    }

    @Test
    public void theSchoolsServiceButtonOpensTheAssistantWhichChatsAndDials() {
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"realName\":\"张三\"}", User.class));
        // Must be registered before the chat button is pressed, because the chat id handed to
        // ChatFragment comes from this reply's chanId field.
        server.answer("api.cardmall.example", "/user/admingirlfriend", "{\"chanId\":\"kefu01\"}");
        ContainerActivity school = school();
        Intent intent = shadowOf(school).getNextStartedActivity();
        assertEquals(AssistantFragment.class.getName(), intent.getStringExtra("className"));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // The greeting begins with the realName from the login JSON, so a user without realName
        // would not match this prefix.
        assertTrue(((TextView) page.findViewById(R.id.assistant_notice)).getText().toString().startsWith("张三，您好"));

        page.findViewById(R.id.assistant_chat).performClick();
        AppTest.run(500);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatFragment.class.getName(), chat.getStringExtra("className"));
        assertEquals("易圈小蜜", chat.getStringExtra("title"));
        // The server's chanId reaches the chat screen inside the nested bundle extra, under the
        // key chatId.
        assertEquals("kefu01", chat.getBundleExtra("bundle").getString("chatId"));

        page.findViewById(R.id.assistant_hotline).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void aVisitorIsSentToLogInAndAMissingChannelCannotChat() {
        // No AppUser.login has run yet in this test, so the school's question button sends a
        // visitor to LoginFragment rather than to the assistant.
        ContainerActivity school = school();
        assertEquals(LoginFragment.class.getName(), shadowOf(school).getNextStartedActivity().getStringExtra("className"));

        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // An empty object has no chanId, and the chat button answers that with a toast instead of
        // starting a chat.
        server.answer("api.cardmall.example", "/user/admingirlfriend", "{}");
        // Here the assistant is built straight from an intent instead of going through the school
        // page.
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", AssistantFragment.class.getName()).putExtra("title", "提问反馈");
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        page.findViewById(R.id.assistant_chat).performClick();
        AppTest.run(500);
        assertEquals("暂时无法发起聊天", Until.toast("暂时无法发起聊天"));
    }
}
