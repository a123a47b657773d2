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
 */
class AnySDKGame extends ExternalResource implements InvocationHandler {

    final SnailAnySDKUser user = SnailAnySDKUser.getInstance();
    ActivityController<SnailAnySDKActivity> controller;
    SnailAnySDKActivity game;
    private final List<String> results = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    @Override
    protected void before() {
        Session.setTestUser(null, null);
        Session.getCurrentSession().close();
        GameAPI.setTestFriends(Collections.<FriendInfo>emptyList(), Collections.<FriendInfo>emptyList());
        GoogleApiClient.setTestUser(null, null, null);
        FacebookDialogBase.setTestAnswer(FacebookDialogBase.Answer.NOT_AVAILABLE);
        AppsFlyerLib.getInstance().getCalls().clear();
        AdWordsConversionReporter.getReports().clear();
        Games.Achievements.getUnlocked().clear();
        IabHelper.setTestPurchase(null, null);
        controller = Robolectric.buildActivity(SnailAnySDKActivity.class).setup();
        game = controller.get();
        BillingService.setServerId(null);
        BillingService.userCenterFloatViewDestory(game);
        AccountManager.initAccountManager(game);
        AccountManager.clearCurrentAccount();
        user.callInitFunction(game, (SnailAnySDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SnailAnySDKListener.class}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        results.add(method.getName() + " " + Arrays.toString(args));
        return null;
    }

    @Override
    protected void after() {
        controller.destroy();
        try {
            if (server != null) {
                server.shutdown();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues the sandbox server's answers. */
    void serve(String... bodies) throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.start(InetAddress.getByName("127.0.0.1"), 18081);
        }
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    /** The next request the sandbox server got, as path?body. */
    String request() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        return request.getPath() + "?" + request.getBody().readUtf8();
    }

    /** The BillingActivity that the billing SDK started from the game. */
    BillingActivity billingPage() {
        return Robolectric.buildActivity(BillingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Waits for the game's callback of that name, running the main looper and its clock, and takes it. */
    String result(String name) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String result : results) {
                if (result.startsWith(name + " ")) {
                    results.remove(result);
                    return result;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " in " + results);
    }

    void noResult() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", results.toString());
    }
}
