/*
 * An end-to-end test. A visitor taps ask on a store page and logs in by password, and the login
 * result signs the chat client in, which the app announces with a login broadcast. The same ask
 * button then opens the store chat, a message is sent, and logging out in settings signs the chat
 * out too. setUp reuses CircleInfoFragmentTest's store answers and adds answers for the
 * live-circle page and for login.
 */
package net.bravivan.yilive.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.circle.CircleInfoFragmentTest;
import net.bravivan.yilive.main.mine.setting.SettingFragmentTest;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSignInTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        EMClient.getInstance().logout(true);
        server = StandInServer.start();
        CircleInfoFragmentTest.answerStore(server);
        server.answer("api.shopcircle.example", "/liveBooking/indexlivecircle",
                "{\"meetingInfo\":[],\"commodityInfo\":[],\"circlueUserResult\":{\"id\":9,\"name\":\"果园小店\",\"nickName\":\"果园小店\",\"chatId\":\"live_release_9\"}}");
        // The login answer gives user id 7, and the chat client is later expected to sign in as
        // live_release_7.
        server.answer("api.app.example", "/user/login", "{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}");
    }

    @After
    public void tearDown() {
        server.close();
        EMClient.getInstance().logout(true);
        AppTest.reset();
    }

    @Test
    public void loggingInFromTheStorePageSignsTheChatInAndTheStoreChatSends() {
        ContainerActivity store = CircleInfoFragmentTest.openStore("19");
        // With no logged-in user, the ask button starts LoginFragment.
        store.findViewById(R.id.fragment_va_circle_ask).performClick();
        ContainerActivity login = AppTest.next(store, LoginFragment.class);
        login.findViewById(R.id.login_password).performClick();
        // Password login is started for a result, so that result has to be handed back to the
        // login screen below.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        ContainerActivity password = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
        ((EditText) password.findViewById(R.id.phone_pl)).setText("13800138000");
        ((EditText) password.findViewById(R.id.password_pl)).setText("abc");
        password.findViewById(R.id.login_pl).performClick();
        Until.until(true, password::isFinishing);
        // Delivers the password screen's result code to the login screen, which is what leads to
        // the chat sign-in checked next.
        shadowOf(login).receiveResult(started.intent, shadowOf(password).getResultCode(), null);
        // The chat sign-in does not finish at once, so the test waits until the app has sent the
        // action_login_hx_success broadcast.
        Until.until(true, () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.action_login_hx_success.equals(i.getAction())));
        // The chat user name is live_release_ followed by the app user id 7 from the login answer.
        assertEquals("live_release_7", EMClient.getInstance().getCurrentUser());

        // The same button, now with a logged-in user, opens ChatFragment.
        store.findViewById(R.id.fragment_va_circle_ask).performClick();
        ContainerActivity chat = AppTest.next(store, ChatFragment.class);
        ((EditText) chat.findViewById(R.id.chat_room_input)).setText("有货吗");
        chat.findViewById(R.id.chat_room_send).performClick();
        View row = AppTest.row(chat.findViewById(R.id.chat_room_list), 0);
        assertEquals("有货吗", AppTest.text(row, R.id.chat_room_mine_text));

        ContainerActivity settings = SettingFragmentTest.openSettings();
        // The logout request is answered before the click so that the logout can complete.
        server.answerRaw("wallet.example", "/api/auth/user/loginOut", 200, "{\"state\":\"success\",\"msg\":\"\"}");
        settings.findViewById(R.id.setting_logout).performClick();
        // Logging out of the app must also sign out of the chat, and the wait ends once
        // ChatManager reports no session.
        Until.until(false, ChatManager.getInstance()::isLoggedIn);
    }
}
