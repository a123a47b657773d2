/*
 * Tests the SDK's HTTP layer against a local OkHttp MockWebServer. It covers LoginHttpApp putting
 * a login before a request and repeating both when the session expires, HttpApp turning HTTP
 * errors into results and toasts, and HttpConnect's timeout. Answers are produced on the request
 * thread and posted to the main looper, which Robolectric keeps paused. The recorder listener
 * collects HttpResults in arrival order, and awaitResult runs the looper until the expected count
 * is reached. JUnit builds a new instance for each test, so the results list starts empty in every
 * test.
 */
package com.cyrorel;

import static com.cyrorel.BillingPages.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpConnect;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.os.MyEngine;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.payment.GashOrderSession;
import com.cyrorel.utils.ResUtil;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginHttpAppTest {

    /**
     * Results in arrival order. awaitResult(count) returns position count-1, so count keeps rising
     * across one test, for example 1 to 4 in the first test.
     */
    private final List<HttpResult> results = new ArrayList<>();
    private final OnHttpResultListener recorder = new OnHttpResultListener() {
        @Override
        public void onHttpResult(HttpResult httpResult) {
            results.add(httpResult);
        }
    };

    /** The answer is posted from the request thread: run the main looper until it arrives. */
    private HttpResult awaitResult(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. After that the assert fails and shows how many
        // results did arrive.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            // Runs the tasks posted to the paused main looper, which is where results reach the
            // listener.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
        return results.get(count - 1);
    }

    @Test
    public void loginComesFirstAndIsRepeatedWhenTheSessionExpires() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MyEngine.getEngine().setContext(game);
        // These DataCache fields end up in the request paths checked below, for example gameId=59
        // and serverId=3.
        DataCache.getInstance().billingVersion = BillingVersion.KAKAO;
        DataCache.getInstance().gameId = "59";
        DataCache.getInstance().serverId = "3";
        DataCache.getInstance().hostParams = new HostParams();
        DataCache.getInstance().hostParams.hostAbroad = ResUtil.getString("cyrorel_sandbox_host_abroad");
        AccountManager.initAccountManager(game);
        Account account = new Account();
        account.setAccount("alice01");
        account.setPwd("pw1");
        account.setAid("1001");
        AccountManager.setAccount(account);
        // sessionId is static and shared between tests, and aFailedRequestReachesTheListener sets
        // it. Clearing it forces this test's first request to log in.
        LoginHttpApp.sessionId = null;

        MockWebServer server = new MockWebServer();
        // A fixed address and port are used because the SDK takes its host from resources rather
        // than from server.url().
        server.start(InetAddress.getByName("127.0.0.1"), 18081);
        try {
            // The queued answers are used in order: login with S1, the order refused with 211002,
            // a second login with S2, order O1, and then O2 for the next request, which needs no
            // login.
            server.enqueue(new MockResponse().setBody("{\"code\":1,\"sessionId\":\"S1\"}"));
            server.enqueue(new MockResponse().setBody("{\"code\":211002}"));
            server.enqueue(new MockResponse().setBody("{\"code\":1,\"sessionId\":\"S2\"}"));
            server.enqueue(new MockResponse().setBody("{\"code\":1,\"sessionId\":\"S2\",\"orderNo\":\"O1\"}"));
            server.enqueue(new MockResponse().setBody("{\"code\":1,\"sessionId\":\"S2\",\"orderNo\":\"O2\"}"));
            // Returns a new GashOrderSession on each call, so no session state carries over if it
            // is asked for again.
            LoginHttpApp.RequestHttpSesssionListener order = new LoginHttpApp.RequestHttpSesssionListener() {
                @Override
                public HttpSession getRequestHttpSesssion() {
                    return new GashOrderSession();
                }
            };
            LoginHttpApp loginHttpApp = new LoginHttpApp(game, order);
            loginHttpApp.setOnHttpResultListener(recorder);
            loginHttpApp.request();

            // The order path ends in clientIp=, whose value depends on the machine, so order
            // requests are only compared by prefix or suffix.
            String login = "/json/passport/login.post?account=alice01&pwd=pw1&regionId=9&gameId=59";
            String gashOrder = "/json/payment/points/order/create.post?aid=1001&serverId=3&paymentId=1257&clientIp=";
            assertEquals(login, take(server));
            assertTrue(take(server).startsWith(gashOrder));
            // 211002: the session expired, so the SDK logs in again and repeats the request
            assertEquals(login, take(server));
            assertTrue(take(server).endsWith("&gameId=59"));
            assertTrue(((String) awaitResult(1).getHttpSession().getResponseData()).contains("O1"));
            // The second login's id has replaced S1 in the static field.
            assertEquals("S2", LoginHttpApp.sessionId);

            // the kept session id skips the login
            loginHttpApp.request();
            // Only one request is taken this time, the order answered with O2.
            assertTrue(take(server).startsWith(gashOrder));
            assertTrue(((String) awaitResult(2).getHttpSession().getResponseData()).contains("O2"));

            // an HTTP error status and a refused connection reach the listener as errors, with the error toast
            HttpApp httpApp = new HttpApp(game);
            httpApp.setOnHttpResultListener(recorder);
            // Queued after the five earlier answers have all been used.
            server.enqueue(new MockResponse().setResponseCode(404));
            httpApp.request(new GashOrderSession());
            assertEquals(HttpResult.HttpError.RESPONSE_ERROR, awaitResult(3).getHttpError());
            assertEquals("服务器返回：404", ShadowToast.getTextOfLatestToast());
        } finally {
            server.shutdown();
        }
        // After shutdown the port refuses connections, which maps to CONNECT_FAILED. This is
        // result 4 because the list holds all of this test's results.
        HttpApp httpApp = new HttpApp(game);
        httpApp.setOnHttpResultListener(recorder);
        httpApp.request(new GashOrderSession());
        assertEquals(HttpResult.HttpError.CONNECT_FAILED, awaitResult(4).getHttpError());
        assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
    }

    /** A local server answering "/slow" after 1 s, a throttled "/trickle" body and anything else at once with "ok". */
    private MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        // A dispatcher answers any number of requests by path, whereas a queue answers a fixed
        // sequence.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = new MockResponse().setBody("ok");
                if (request.getPath().equals("/slow")) {
                    response.setHeadersDelay(1, TimeUnit.SECONDS);
                } else if (request.getPath().equals("/trickle")) {
                    // The 10-byte body goes out at 1 byte every 2 s, so reading it takes about 20
                    // s even though the headers come at once.
                    response.setBody("{\"code\":1}").throttleBody(1, 2, TimeUnit.SECONDS);
                }
                return response;
            }
        });
        // Starts on a free port, and session() builds every URL from it.
        server.start();
        return server;
    }

    private HttpSession session(MockWebServer server, String path) {
        HttpSession session = new HttpSession();
        session.setAddress(server.url(path).toString());
        return session;
    }

    @Test
    public void postParameterValuesStayOutOfTheLog() throws Exception {
        MockWebServer server = server();
        try {
            HttpSession session = session(server, "/login");
            // After the request succeeds, every Robolectric log line is scanned to check that this
            // value never appears in it.
            session.addParam("pwd", "Secret12");
            HttpApp httpApp = new HttpApp(Robolectric.buildActivity(Activity.class).setup().get());
            httpApp.setOnHttpResultListener(recorder);
            httpApp.request(session);
            assertTrue(awaitResult(1).isSuccess());
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The offending log line becomes the failure message.
                assertFalse(item.msg, item.msg.contains("Secret12"));
            }
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void postWithoutParametersIsSent() throws Exception {
        MockWebServer server = server();
        try {
            HttpSession session = session(server, "/empty");
            // POST with no parameters at all, which checks that an empty body is still sent as a
            // POST and answered.
            session.setHttpMethod(HttpSession.HttpMethod.POST);
            HttpApp httpApp = new HttpApp(Robolectric.buildActivity(Activity.class).setup().get());
            httpApp.setOnHttpResultListener(recorder);
            httpApp.request(session);
            // A null error means the request succeeded.
            assertEquals(null, awaitResult(1).getHttpError());
            assertEquals("ok", session.getResponseData());
            assertEquals("POST", server.takeRequest().getMethod());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aBodyThatCannotBeReadFailsTheRequest() throws Exception {
        MockWebServer server = server();
        try {
            HttpConnect httpConnect = new HttpConnect();
            // With a 500 ms timeout, the headers arrive but the throttled body stalls longer than
            // the timeout. That is reported as CONNECT_TIME_OUT, not as a response error.
            httpConnect.setTimeout(500);
            httpConnect.setOnHttpResultListener(recorder);
            httpConnect.request(session(server, "/trickle"));
            assertEquals(HttpResult.HttpError.CONNECT_TIME_OUT, awaitResult(1).getHttpError());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void onlyTheLatestRequestAnswers() throws Exception {
        MockWebServer server = server();
        try {
            HttpApp httpApp = new HttpApp(Robolectric.buildActivity(Activity.class).setup().get());
            httpApp.setOnHttpResultListener(recorder);
            // /slow holds back its headers for 1 s, so /fast, although sent second, answers first
            // and is result 1.
            httpApp.request(session(server, "/slow"));
            HttpSession latest = session(server, "/fast");
            httpApp.request(latest);
            assertEquals(latest, awaitResult(1).getHttpSession());
            // the first request's answer comes after 1 s, and is not passed on
            for (int i = 0; i < 150; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Still one result, because the slow answer was dropped.
            assertEquals(1, results.size());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aFailedRequestReachesTheListener() throws Exception {
        final MockWebServer server = new MockWebServer();
        // Only one answer is queued. With a session id already set, no login is sent, so the 500
        // answers the user info request directly.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        try {
            // The static id makes LoginHttpApp skip its login step.
            LoginHttpApp.sessionId = "S1";
            LoginHttpApp loginHttpApp = new LoginHttpApp(Robolectric.buildActivity(Activity.class).setup().get(),
                    new LoginHttpApp.RequestHttpSesssionListener() {
                        @Override
                        public HttpSession getRequestHttpSesssion() {
                            return session(server, "/user/info");
                        }
                    });
            loginHttpApp.setOnHttpResultListener(recorder);
            loginHttpApp.request();
            assertEquals(HttpResult.HttpError.RESPONSE_ERROR, awaitResult(1).getHttpError());
        } finally {
            server.shutdown();
        }
    }
}
