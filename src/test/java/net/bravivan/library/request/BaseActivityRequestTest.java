/*
 * Checks that BaseActivity.request turns a RequestBuilder into an HTTP call that reaches the
 * StandInServer and reports the outcome to a RequestListener. Each test tells the server what to
 * answer and sends through send, which runs the main looper until the Recorder has seen a success
 * or a failure. It then reads the captured request back with Until.request. AppUser state is
 * static, so setUp logs it out; any token or user id in the headers then comes only from a test's
 * own login call. The tests cover query parameters, form posts, a non-success status, the 402
 * state and cookies kept per site.
 */
package net.bravivan.library.request;

import android.app.Application;
import android.content.Intent;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric creates the plain Android Application here instead of an application class named in
 * the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityRequestTest {
    /**
     * Most request URLs are built from this host, and the server's answers are keyed by it
     * together with the path.
     */
    private static final String HOST = "api.sample.example";

    private StandInServer server;
    private BaseActivity activity;

    /** Records what the request delivered. */
    private static class Recorder extends RequestListener {
        /**
         * Set only by onSuccess and never cleared, so a non-null value means the success callback
         * fired.
         */
        Response response;
        Throwable failure;

        /**
         * Polled by Until.until, and it stays true once either callback has fired, because neither
         * field is reset.
         */
        boolean done() {
            return response != null || failure != null;
        }

        /**
         * Empty because no test asserts anything about the start callback.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Response response) {
            this.response = response;
        }

        @Override
        public void onFail(Throwable e) {
            failure = e;
        }
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // AppUser gets a context before clear is called. Without clear, a login left by an earlier
        // test would add a token header and break the assertNull on the token.
        AppUser.init(activity);
        AppUser.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Recorder send(RequestBuilder builder) {
        Recorder recorder = new Recorder();
        activity.request(builder, recorder);
        // Until.until stops after 10 s without failing, so a callback that never comes shows up
        // later as a null field, not as a timeout.
        Until.until(recorder::done);
        return recorder;
    }

    private static void login() {
        // The user is parsed with the app's own Gson, so its fields are filled the way a server
        // answer would fill them. Id 7 and token t-7 are the header values the post test expects.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t-7\",\"sn\":\"sn-7\"}", User.class));
    }

    @Test
    public void getWithParametersReachesTheServerAndAnswersAsResponse() {
        server.answer(HOST, "/goods/list", "[{\"id\":1},{\"id\":2}]");

        // pageNo is added as the int 2 and arrives as the string "2", so numbers are sent in text
        // form.
        Recorder recorder = send(RequestBuilder.get().url("https://" + HOST + "/goods/list")
                .addParameter("pageNo", 2).addParameter("sort", "hot"));

        StandInServer.Request request = Until.request(server, "/goods/list");
        assertEquals("GET", request.method);
        assertEquals("2", request.param("pageNo"));
        assertEquals("hot", request.param("sort"));
        assertEquals("1.0", request.headers.get("version"));
        // No one is logged in for this test, so no token header is sent at all.
        assertNull(request.headers.get("token"));
        assertTrue(recorder.response.isSuccess());
        // The answer is a two-element JSON array, so convertDataToList gives a list of size 2.
        assertEquals(2, recorder.response.convertDataToList(Object.class).size());
    }

    @Test
    public void postSendsFormAndTheLoggedInUsersIdAndToken() {
        login();

        // The value has non-ASCII characters and a space, and it must arrive unchanged, so the
        // form encoding has to keep both intact.
        send(RequestBuilder.post().url("https://" + HOST + "/user/addr").addParameter("city", "杭州 市"));

        StandInServer.Request request = Until.request(server, "/user/addr");
        assertEquals("POST", request.method);
        assertEquals("杭州 市", request.param("city"));
        assertEquals("7", request.headers.get("userid"));
        assertEquals("t-7", request.headers.get("token"));
    }

    @Test
    public void nonSuccessStatusReachesOnFailWithTheBody() {
        // HTTP status 500 is expected to reach onFail with the body as the message, and onSuccess
        // is never called.
        server.answerRaw(HOST, "/broken", 500, "server down");

        Recorder recorder = send(RequestBuilder.get().url("https://" + HOST + "/broken"));

        assertNull(recorder.response);
        assertEquals("server down", recorder.failure.getMessage());
    }

    @Test
    public void state402LogsTheUserOutAndBroadcastsTokenOut() {
        login();
        // The HTTP status is 200 but the body's state is 402, so onSuccess still delivers the
        // response while AppUser is logged out.
        server.answerRaw(HOST, "/user/init", 200, "{\"state\":402,\"errcode\":1,\"message\":\"token out\"}");

        Recorder recorder = send(RequestBuilder.post().url("https://" + HOST + "/user/init"));

        assertEquals(402, recorder.response.getState());
        assertFalse(AppUser.isLogin());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so broadcasts sent earlier do not matter.
        assertEquals(AppUser.action_token_out, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void savedCookieIsSentOnlyByRequestsThatUseIt() {
        String site = "https://pay.wallet-service.example";
        // The last two arguments add a Set-Cookie header with the name and value that the account
        // request must later send back.
        server.answerRaw("pay.wallet-service.example", "/api/user/login", 200,
                "{\"state\":200,\"errcode\":0}", "Set-Cookie", "SESSION=abc");

        // Order matters: the saving login must run first, before the request that uses the cookie
        // and the plain one.
        send(RequestBuilder.post().url(site + "/api/user/login").saveCookie(site));
        send(RequestBuilder.get().url(site + "/api/account").useCookie(site));
        send(RequestBuilder.get().url(site + "/api/plain"));

        assertEquals("SESSION=abc", Until.request(server, "/api/account").headers.get("cookie"));
        // Even on the same host, a builder that did not call useCookie sends no cookie header.
        assertNull(Until.request(server, "/api/plain").headers.get("cookie"));
    }
}
