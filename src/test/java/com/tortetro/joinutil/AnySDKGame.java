package com.tortetro.joinutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.cyrorel.BillingActivity;
import com.cyrorel.BillingService;
import com.cyrorel.data.AccountManager;
import com.cyrorel.google.util.IabHelper;
import com.facebook.internal.FacebookDialogBase;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.kakao.auth.Session;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The game as the engine kit runs it: its Activity (a SnailAnySDKActivity) and SnailAnySDKUser initialised with a
 * listener that records each callback as "name [args]". The stand-ins start with nobody signed in, unpaid and nothing
 * recorded; the billing SDK's sandbox server (127.0.0.1:18081, as BillingPages has it) answers what a test serves.
 * The engine kit's tests start its own Activity instead (start), which records the kit's callbacks.
 */
public class AnySDKGame extends ExternalResource implements InvocationHandler {

    final SnailAnySDKUser user = SnailAnySDKUser.getInstance();
    /**
     * A wildcard type, so a subclass can override start() and build the kit's own Activity.
     */
    public ActivityController<? extends SnailAnySDKActivity> controller;
    public SnailAnySDKActivity game;
    /**
     * Callbacks may arrive from other threads. Copy-on-write also lets result() remove an entry
     * while iterating its snapshot.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Created only when a test calls serve(), on the sandbox's fixed port.
     */
    private MockWebServer server;

    @Override
    protected void before() {
        reset();
        controller = start();
        game = controller.get();
    }

    /** Nobody signed in, unpaid, nothing recorded, no account or floating ball: as a test starts, and leaves it. */
    private void reset() {
        Session.setTestUser(null, null);
        Session.getCurrentSession().close();
        GameAPI.setTestFriends(Collections.<FriendInfo>emptyList(), Collections.<FriendInfo>emptyList());
        GoogleApiClient.setTestUser(null, null, null);
        FacebookDialogBase.setTestAnswer(FacebookDialogBase.Answer.NOT_AVAILABLE);
        AppsFlyerLib.getInstance().getCalls().clear();
        AdWordsConversionReporter.getReports().clear();
        Games.Achievements.getUnlocked().clear();
        IabHelper.setTestPurchase(null, null);
        BillingService.setServerId(null);
        BillingService.userCenterFloatViewDestory(RuntimeEnvironment.getApplication());
        AccountManager.initAccountManager(RuntimeEnvironment.getApplication());
        AccountManager.clearCurrentAccount();
    }

    /** Starts the game's Activity and initialises the SDK as the engine kit does. */
    protected ActivityController<? extends SnailAnySDKActivity> start() {
        ActivityController<SnailAnySDKActivity> started = Robolectric.buildActivity(SnailAnySDKActivity.class).setup();
        // A dynamic proxy, so every listener method is recorded without writing each one.
        user.callInitFunction(started.get(), (SnailAnySDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SnailAnySDKListener.class}, this));
        return started;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // equals, hashCode and toString run on this handler. Recording them instead would return
        // null, and a null unboxed for hashCode would throw.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        record(method.getName(), args);
        return null;
    }

    protected void record(String name, Object[] args) {
        // Arrays.toString gives "[7, x]". A call with no arguments gets null args and records as
        // "name null".
        results.add(name + " " + Arrays.toString(args));
    }

    @Override
    protected void after() {
        // Destroys the Activity before reset() removes the floating ball and the account.
        controller.destroy();
        reset();
        try {
            if (server != null) {
                server.shutdown();
            }
        } catch (IOException e) {
            // after() cannot throw a checked exception, so a failed shutdown is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Queues the sandbox server's answers. */
    public void serve(String... bodies) throws IOException {
        if (server == null) {
            server = new MockWebServer();
            // Started once per test. Later serve() calls only queue more answers, which are given
            // out in order.
            server.start(InetAddress.getByName("127.0.0.1"), 18081);
        }
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    /** The next request the sandbox server got, as path?body. */
    public String request() throws InterruptedException {
        // Waits up to 5 seconds for the request.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // A POST's form body follows the "?", so a created order reads like a query string.
        return request.getPath() + "?" + request.getBody().readUtf8();
    }

    /** The BillingActivity that the billing SDK started from the game. */
    public BillingActivity billingPage() {
        // Consumes the started Intent, so each billing page is built at most once.
        return Robolectric.buildActivity(BillingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Waits for the game's callback of that name, running the main looper and its clock, and takes it. */
    public String result(String name) throws InterruptedException {
        // Each round advances the looper clock by 100 ms and sleeps 10 ms, for 500 rounds. The
        // trailing space keeps "onLogin" from matching "onLoginSuccess".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String result : results) {
                if (result.startsWith(name + " ")) {
                    // Only the first match is taken. Later results stay for later calls.
                    results.remove(result);
                    return result;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " in " + results);
    }

    public void noResult() {
        shadowOf(Looper.getMainLooper()).idle();
        // An empty CopyOnWriteArrayList prints as "[]".
        assertEquals("[]", results.toString());
    }
}
