package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.page.payment.UnpaidPaymentPage;
import com.cyrorel.utils.ResUtil;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.kakao.auth.Session;
import com.kakao.game.GameAPI;
import com.skplanet.dodo.IapPlugin;
import com.tw3pole.pepay_api.ui.xPepayApiActivity;
import com.twitter.sdk.android.Twitter;
import com.vk.sdk.VKSdk;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Test helper for the billing SDK's pages: the game Activity with the SDK set up as BillingService does in the sandbox,
 * pages opened through BillingActivity.startPage, the views of the top page, the callbacks the game gets, and the
 * MockWebServer on the sandbox host. The sign-in stand-ins start with nobody signed in, the billing ones unpaid.
 */
class BillingPages extends ExternalResource implements BillingCallbackResult {

    Activity game;
    BillingActivity billing;
    /** The game's callback, for the BillingService calls: records what it hears. */
    final BillingCallback gameCallback = new BillingCallback();
    private MockWebServer server;
    private final List<String> callbacks = new ArrayList<>();

    void start(BillingVersion version) {
        Session.setTestUser(null, null);
        LoginManager.setTestUser(null, null, null, null);
        GoogleApiClient.setTestUser(null, null, null);
        GoogleAuthUtil.setTestConsent(null);
        GameAPI.setTestMeFailure(false);
        AmazonAuthorizationManager.setTestUser(null, null, null);
        VKSdk.setTestUser(null, null, null, null, null);
        Twitter.setTestUser(0, null, null, null);
        IabHelper.setTestPurchase(null, null);
        IapPlugin.setTestPurchase(null, null);
        xPepayApiActivity.setTestResult(Activity.RESULT_CANCELED);
        UnpaidPaymentPage.setTestPaid(false);
        // Each start builds a fresh game Activity, and later lookups go through it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Both permissions are granted up front, and a test denies one afterwards when it needs
        // to.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        MyEngine.getEngine().setContext(game);
        DataCache data = DataCache.getInstance();
        data.billingVersion = version;
        data.billingLoginCallbackType = BillingLoginCallbackType.NORMAL;
        data.gameId = "59";
        data.hostParams = new HostParams();
        data.hostParams.hostAbroad = ResUtil.getString("cyrorel_sandbox_host_abroad");
        data.importParams = new ImportParams();
        data.importParams.billingCallback = gameCallback;
        data.userCenterParams = null;
        data.locale = Locale.getDefault();
        // Every action the tests check is routed to onResult here, so callback() sees them all.
        for (String action : Arrays.asList("action.start", "action.login", "action.bind.account", "action.unlink",
                "action.bind.email", "action.modify.pwd", "action.logout", "action.select.payment", "action.create.order",
                "action.payment")) {
            gameCallback.addAction(action, this);
        }
        AccountManager.initAccountManager(game);
        // The stored list is re-read but no account is current, so a test begins logged out with
        // whatever accounts it remembers.
        AccountManager.clearCurrentAccount();
    }

    /** As a game sets the SDK up (NxPlatform.platformInit): sandbox, version, game and server. */
    void service(BillingVersion version) {
        start(version);
        BillingService.setSandBox(true);
        BillingService.setTestOnlinePayment(false);
        BillingService.setVersion(version);
        BillingService.setGameId("59");
        BillingService.setServerId("1");
    }

    @Override
    public void onResult(int result, String action, String[] params) {
        // A null params array is recorded as the word null, for example "action.login 1 [a, b]" or
        // "action.start 0 null".
        callbacks.add(action + " " + result + " " + (params == null ? null : Arrays.asList(params)));
    }

    static Account account(String name, String pwd) {
        Account account = new Account();
        account.setType("type.common");
        account.setAccount(name);
        account.setPwd(pwd);
        return account;
    }

    /** Opens a page as BillingService does: BillingActivity.startPage from the game, then the Activity it starts. */
    BillingActivity open(Class<?> page, Bundle args) {
        BillingActivity.startPage(page, args);
        return opened(page);
    }

    /** The BillingActivity that a BillingService call started from the game, showing that page. */
    BillingActivity opened(Class<?> page) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // This fails when the next started Activity was opened for a different page.
        assertEquals(page.getName(), intent.getStringExtra("class"));
        billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        return billing;
    }

    /** BillingService.login (state 1) or loginChange (state 2) in the versions without Kakao. */
    BillingActivity login(int state) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        return open(LoginAdapterPage.class, args);
    }

    /** BillingService.userCenterButton: the game's callback in DataCache.userCenterParams, then UserCenterPage. */
    BillingActivity userCenter() {
        ImportParams params = new ImportParams();
        params.billingCallback = DataCache.getInstance().importParams.billingCallback;
        DataCache.getInstance().userCenterParams = params;
        return open(UserCenterPage.class, null);
    }

    /** The entries of a list on the top page (UserCenterAdapter): each one's text, and its second text when shown. */
    List<String> entries(String list) throws InterruptedException {
        AdapterView<?> listView = view(list);
        // The adapter may only be set once a server answer arrives, so this waits up to 500 passes
        // of 10 ms.
        for (int i = 0; i < 500 && listView.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            ViewGroup item = (ViewGroup) listView.getAdapter().getView(i, null, listView);
            // Child 1 holds the entry's text, and child 2, when present and visible, holds the
            // second text.
            View text2 = item.getChildAt(2);
            entries.add(((TextView) item.getChildAt(1)).getText() + (text2 != null && text2.getVisibility() == View.VISIBLE ? " " + ((TextView) text2).getText() : ""));
        }
        return entries;
    }

    void pick(String list, int position) {
        ((AdapterView<?>) view(list)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of that name (without the cyrorel_ prefix) on the top page, or null. */
    @SuppressWarnings("unchecked")
    <T extends View> T view(String name) {
        // The pages are stacked in the first child of the content view, and the last child is the
        // top page.
        ViewGroup pages = (ViewGroup) ((ViewGroup) billing.findViewById(android.R.id.content)).getChildAt(0);
        // This yields null when the top page has no view of that id.
        return (T) pages.getChildAt(pages.getChildCount() - 1).findViewById(ResUtil.getViewId("cyrorel_" + name));
    }

    String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    void click(String name) {
        view(name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of remembered accounts that the popup button of LoginPage or LoginChangePage shows. */
    ListView popup(String button) {
        click(button);
        // The popup is read from the latest PopupWindow that the click opened.
        View content = shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        return (ListView) content.findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The latest toast, waiting for the one that a server's answer shows. */
    static String toast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the latest alert with its positive button. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the view on the top page to be shown, with a text when it is a TextView (e.g. a server's answer). */
    View await(String name) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            View view = view(name);
            // An empty TextView counts as not ready, since its text typically comes from a later
            // server answer.
            if (view != null && view.isShown() && !(view instanceof TextView && ((TextView) view).length() == 0)) {
                return view;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no " + name);
    }

    /** The next callback to the game, running the main looper and its clock (BlackDialogPage waits 3 s). */
    String callback() throws InterruptedException {
        for (int i = 0; i < 500 && callbacks.isEmpty(); i++) {
            Thread.sleep(10);
            // Each pass advances the looper clock by 100 ms, so a 3 s delay passes in about 30
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("no callback", !callbacks.isEmpty());
        // Callbacks are taken in the order they arrived, one per call.
        return callbacks.remove(0);
    }

    void noCallback() {
        // 4 s is longer than the 3 s of BlackDialogPage, so any delayed callback would have
        // arrived by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("[]", callbacks.toString());
    }

    /** Queues the sandbox server's answers. */
    void serve(String... bodies) throws IOException {
        if (server == null) {
            server = new MockWebServer();
            // The server starts lazily on the first serve, on the fixed port 18081 that the
            // sandbox host uses.
            server.start(InetAddress.getByName("127.0.0.1"), 18081);
        }
        for (String body : bodies) {
            // Answers go out in the order requests arrive, whatever their path.
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    /** Queues that many answers of a failing server (HTTP 500). */
    void fail(int times) throws IOException {
        // serve() with no bodies only makes sure the server is running.
        serve();
        for (int i = 0; i < times; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
    }

    /** The next request to the server, as path?body, while the main looper runs what leads to it. */
    String take() throws InterruptedException {
        return take(server);
    }

    static String take(MockWebServer server) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // This polls 500 times for 10 ms each and idles the main looper between polls, because
            // the request may only be sent after posted work runs.
            RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
            if (request != null) {
                // The body is appended after "?" so a request can be compared as one string.
                // clientIp differs between machines, so it is masked.
                return (request.getPath() + "?" + request.getBody().readUtf8()).replaceAll("clientIp=[^&]*", "clientIp=ip");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no request");
    }

    @Override
    protected void after() {
        try {
            if (server != null) {
                server.shutdown();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
