/*
 * Runs the engine kit's static calls against a started ApplicationActivity and checks what reaches
 * the scripts. The Engine rule installs a script listener on AndroidJavaBridge before building the
 * Activity. Each onInvoke is then recorded with its arguments and thread, and sdk.result reads a
 * recorded call back as "name [args]". Pages and other apps the calls open are read through
 * started(), which idles the main looper and polls. Login and payment go through the billing
 * pages, with the Kakao session user and the IabHelper purchase set before the call.
 */
package com.pelverel.libapplicationkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.page.abroad.UserCenterPage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.kakao.auth.Session;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.usermgmt.response.model.UserProfile;
import com.pelverel.libapplicationkitoversea.SnailAnySDKKitOversea;
import com.tortetro.anysdk.handler.NxPlatform;
import com.tortetro.joinutil.AnySDKGame;
import com.tortetro.joinutil.WebActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * The engine kit's jobs as the game's scripts run them: the launcher ApplicationActivity starts, the test calls the
 * SnailAnySDKKit statics and reads the callbacks that reach the scripts through AndroidJavaBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SnailAnySDKKitTest {

    /**
     * The game under the engine: ApplicationActivity, and the scripts' bridge recording each callback and its thread.
     * Its text input goes through a text field, so it needs no keyboard height until a test asks for it.
     */
    public static class Engine extends AnySDKGame {
        /**
         * Written by the listener on whatever thread delivers the callback and read by the test
         * thread, hence volatile.
         */
        volatile String thread;

        @Override
        protected ActivityController<ApplicationActivity> start() {
            // Installed before the Activity is built, so callbacks sent during create are recorded
            // too.
            AndroidJavaBridge.getInstance().setScriptListener(new AndroidJavaBridge.ScriptListener() {
                @Override
                public void onInvoke(String functionName, Object[] args) {
                    thread = Thread.currentThread().getName();
                    record(functionName, args);
                }
            });
            ActivityController<ApplicationActivity> started = Robolectric.buildActivity(ApplicationActivity.class).create();
            // Set between create and start, so the text field path is on before the view is laid
            // out. keyboardHeightReachesTheScripts turns it off again.
            glView(started.get()).setSoftKeyboardUseText(true);
            return started.start().postCreate(null).resume().visible();
        }
    }

    static ApplicationGLSurfaceView glView(Activity activity) {
        // Takes the first child of the content view as the GL view; the cast fails if anything
        // else is placed first.
        return (ApplicationGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Rule
    public final Engine sdk = new Engine();

    /** The next Activity the game started, waiting while the main looper and other threads run. */
    private Intent started() throws InterruptedException {
        // Up to 300 rounds of idling plus 10 ms sleeps, roughly three seconds, then the test fails
        // with "no Activity started".
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(sdk.game).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no Activity started");
    }

    private void kakaoLogin(int id, String name) throws Exception {
        Session.setTestUser(new UserProfile(id, name, null, null), "kakao-token" + id);
        SnailAnySDKKit.callLoginFunction();
        sdk.billingPage();
        // For id 7 the token is "kakao-token7", so the expected text is "onLoginSuccess [7,
        // <name>, #kakao_gmidkakao-token7,7, 1]".
        assertEquals("onLoginSuccess [" + id + ", " + name + ", #kakao_gmidkakao-token" + id + "," + id + ", 1]",
                sdk.result("onLoginSuccess"));
    }

    private void submitLoginInfo() {
        // Submits role r1 on server s1. gameDataEvents reads s1 back from DataCache, and pay uses
        // the same role and server.
        SnailAnySDKKit.callSubmitLoginInfoFunction(10, "Hero", "r1", 2, "s1", "Server 1", "1001", "");
    }

    private void pay() {
        SnailAnySDKKit.callPayFunction("O100", "gem1", 1, 0.99f, "Gem", "", "r1", "Hero", "Server 1", "1001", "", "", "s1");
    }

    @Test
    public void launcherStartsTheGlViewAndTheSdk() throws Exception {
        Intent launch = sdk.game.getPackageManager().getLaunchIntentForPackage(sdk.game.getPackageName());
        assertEquals(ApplicationActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(sdk.game, SnailAnySDKKit._mainActivity);
        assertTrue(glView(sdk.game).isShown());
        // Game id, channel id and the WeChat key are read from the app's meta-data at launch.
        assertEquals("59 1 YOUR_WECHAT_APP_ID", NxPlatform._gameID + " " + NxPlatform._channelID + " "
                + ApplicationAdapter.getMetaData("WCHAT_KEY"));
        NxPlatform._billingCallback.onCallback(1, "action.create.order", new String[] {"O1"});
        assertEquals("onPaymentCreateOrderNo [O1, null]", sdk.result("onPaymentCreateOrderNo"));
        // The billing callback is fired from the test thread but reaches the scripts on the GL
        // thread.
        assertTrue(sdk.thread, sdk.thread.startsWith("GLThread"));
    }

    @Test
    public void signInSwitchAccountAndSignOut() throws Exception {
        kakaoLogin(7, "Mina");
        Session.setTestUser(new UserProfile(8, "Joon", null, null), "kakao-token8");
        SnailAnySDKKit.callSwitchAccountFunction();
        sdk.billingPage();
        assertEquals("onLoginSuccess [8, Joon, #kakao_gmidkakao-token8,8, 1]", sdk.result("onLoginSuccess"));
        SnailAnySDKKit.callLogoutFunction();
        // Logout reports through its own callback with 1 and does not go through a billing page.
        assertEquals("OnKakaoLogoutResult [1]", sdk.result("OnKakaoLogoutResult"));
    }

    @Test
    public void createOrderAndPay() throws Exception {
        kakaoLogin(7, "Mina");
        submitLoginInfo();
        sdk.serve("{\"code\":1,\"orderNo\":\"O100\"}");
        // The last argument is comma-separated; the order number comes from the queued reply.
        SnailAnySDKKit.callCreateOrderNoFunction("s1", "1001", "x,gem1,0.99,Gem");
        assertEquals("onPaymentCreateOrderNo [O100, null]", sdk.result("onPaymentCreateOrderNo"));
        pay();
        // With no purchase set, the billing page finishes and the scripts hear onPayFail with
        // "fail".
        assertTrue(sdk.billingPage().isFinishing());
        assertEquals("onPayFail [fail]", sdk.result("onPayFail"));

        IabHelper.setTestPurchase("GPA.1", "tok1");
        // Two successful replies are queued for the requests the purchase sends to the server.
        sdk.serve("{\"code\":1}", "{\"code\":1}");
        pay();
        sdk.billingPage();
        // The first field is empty and the second is the product id gem1.
        assertEquals("onPaySuccess [, gem1]", sdk.result("onPaySuccess"));
    }

    @Test
    public void userCentre() throws Exception {
        submitLoginInfo();
        SnailAnySDKKit.callEnterUserCenterFunction();
        assertEquals(UserCenterPage.class.getName(), started().getStringExtra("class"));
    }

    @Test
    public void exitGame() {
        SnailAnySDKKit.callExitGameFunction();
        assertTrue(sdk.game.isFinishing());
    }

    @Test
    public void gameDataEvents() {
        submitLoginInfo();
        assertEquals("s1", DataCache.getInstance().serverId);
        // Earlier calls are cleared, so only this event's tracking is compared.
        AppsFlyerLib.getInstance().getCalls().clear();
        SnailAnySDKKitOversea.callActionAdsEventFunction("Revenue", "gem1,0.99", 0);
        // One "Revenue" event with "gem1,0.99" becomes two tracked events, revenue with the amount
        // and purchase with the content id.
        assertEquals(Arrays.asList("trackEvent revenue {af_revenue=0.99}", "trackEvent purchase {af_content_id=gem1}"),
                AppsFlyerLib.getInstance().getCalls());
        SnailAnySDKKit.callCreateRoleFunction("1001", "r1", "Hero", "0", "1");
        SnailAnySDKKit.callRoleLevelUpFunction(2, "Hero", "r1", "s1", "Server 1", "");
        SnailAnySDKKit.callRoleSubmitTaskFunction(1, "task", "s1", "Server 1");
        SnailAnySDKKit.callRoleCostFunction(10, "s1", "Server 1");
        SnailAnySDKKit.callRoleRankFunction(3, "s1", "Server 1");
        SnailAnySDKKit.callFriendNumFunction(5, "s1", "Server 1");
        SnailAnySDKKit.callLaunchSuccessFunction("third1");
        SnailAnySDKKit.callLaunchFailFunction();
        SnailAnySDKKitOversea.callActionLaunchInitFunction();
        SnailAnySDKKitOversea.callActionEnterBackgroundFunction();
        SnailAnySDKKitOversea.callActionEnterForegroundFunction();
        SnailAnySDKKitOversea.callPopPayplatformSelectView();
        SnailAnySDKKitOversea.callCreateOrderNoWithPayPlatform("s1", "gem1", "0.99", "Gem", "USD");
        shadowOf(Looper.getMainLooper()).idle();
        // None of these calls may fall through to the "callAnyMethod" log line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Snail_AnySDK")) {
            assertFalse(item.msg, item.msg.contains("callAnyMethod"));
        }
    }

    @Test
    public void kakaoFriendsInviteAndIcon() throws Exception {
        Session.setTestUser(new UserProfile(7, "Mina", null, null), "kakao-token");
        // Going by the assertions below, U1 in the second list is the invitable friend and U2 in
        // the first list the installed one.
        GameAPI.setTestFriends(Collections.singletonList(new FriendInfo("U2", "Joon", "t2.png", false, "ios")),
                Collections.singletonList(new FriendInfo("U1", "Ara", "t1.png", true, "android")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SnailAnySDKKit.callKakaoGetInvitableFriends();
        assertTrue(sdk.result("OnGetKakaoInvitablefriendsResult").contains("\"uuid\":\"U1\""));
        SnailAnySDKKit.callKakaoGetInstalledFriends();
        assertTrue(sdk.result("OnGetInstalledFriendsResult").contains("\"uuid\":\"U2\""));
        SnailAnySDKKit.callKakaoInviteFriend("t100", "U1", "x");
        // The invite echoes back the receiver and the last argument with a result of 1.
        assertEquals("OnKakaoInviteResult [1, U1, x]", sdk.result("OnKakaoInviteResult"));

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[] {1, 2, 3})));
        server.start();
        // The icon is saved under the files dir in Download/Images, named by the second argument.
        SnailAnySDKKit.callDownloadIcon(server.url("/t1.png").toString(), "c1");
        assertEquals("OnDownloadIconResult [c1, " + sdk.game.getFilesDir() + "/Download/Images/c1]", sdk.result("OnDownloadIconResult"));
        server.shutdown();
    }

    @Test
    public void facebookShareAndInvite() throws Exception {
        SnailAnySDKKitOversea.callFacebookShareFunction("Title", "Text", "http://127.0.0.1:18084/1.png", "http://127.0.0.1:18084/");
        // Share reports 0 and invite reports -1 through their own callbacks.
        assertEquals("OnFacebookShareResult [0]", sdk.result("OnFacebookShareResult"));
        SnailAnySDKKitOversea.callFacebookInviteFunction("http://127.0.0.1:18084/app", "http://127.0.0.1:18084/2.png");
        assertEquals("OnFacebookInviteResult [-1]", sdk.result("OnFacebookInviteResult"));
    }

    @Test
    public void webViewAndUrl() throws Exception {
        SnailAnySDKKitOversea.callShowWebView("http://127.0.0.1:18084/notice.html", 64, 0f, 0f);
        assertEquals(WebActivity.class.getName(), started().getComponent().getClassName());
        SnailAnySDKKitOversea.callOpenURL("http://127.0.0.1:18084/news");
        assertEquals("http://127.0.0.1:18084/news", started().getDataString());
    }

    @Test
    public void googleAchievements() throws Exception {
        GoogleApiClient.setTestUser("g1", "alice@gmail.com", "g-token");
        SnailAnySDKKitOversea.callReportGoogleAchievementFunction("a1");
        SnailAnySDKKitOversea.callShowGoogleAchievementsFunction();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started().getAction());
        assertEquals(Collections.singletonList("a1"), Games.Achievements.getUnlocked());
    }

    @Test
    public void weChatShareOfImagesAndALink() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // WeChat's package is installed so that the share Intents are sent to it.
        shadowOf(sdk.game.getPackageManager()).installPackage(weChat);
        File png = new File(sdk.game.getFilesDir(), "kit.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A plain file path with 1 and true gives scene 0, and the PNG is sent as bytes that
        // decode back to width 40.
        SnailAnySDKKit.callWeChatShare(png.getPath(), "", "", "", 1, true);
        Intent image = started();
        assertEquals("com.tencent.mm YOUR_WECHAT_APP_ID 0", image.getPackage() + " " + image.getStringExtra("appId") + " "
                + image.getIntExtra("scene", -1));
        byte[] data = image.getByteArrayExtra("imageData");
        assertEquals(40, BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());

        // A file URI is accepted too; with 0 and false the scene is 1.
        SnailAnySDKKit.callWeChatShare(Uri.fromFile(png).toString(), "", "", "", 0, false);
        Intent web = started();
        assertEquals(1, web.getIntExtra("scene", -1));
        assertTrue(web.getByteArrayExtra("imageData").length > 0);

        // With no image, a link is shared with its title; the icon is named as a resource.
        SnailAnySDKKit.callWeChatShare("", "http://127.0.0.1:18084/game", "Play", ":drawable/share_icon", 2, true);
        Intent link = started();
        assertEquals("http://127.0.0.1:18084/game Play 0", link.getStringExtra("webpageUrl") + " " + link.getStringExtra("title")
                + " " + link.getIntExtra("scene", -1));
    }

    @Test
    public void keyboardHeightReachesTheScripts() throws Exception {
        ApplicationGLSurfaceView glView = glView(sdk.game);
        glView.setSoftKeyboardUseText(false);
        glView.getViewTreeObserver().dispatchOnGlobalLayout();
        // With the text path off, the first layout reports a height of 0.
        assertEquals("onKeyboardChanged [0]", sdk.result("onKeyboardChanged"));
        // the keyboard comes up over the lower 300 pixels of the window
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(glView.getRootView().getHeight() - 300);
        // The reported height is the root view's height minus the display height, here 300.
        glView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("onKeyboardChanged [300]", sdk.result("onKeyboardChanged"));
    }
}
