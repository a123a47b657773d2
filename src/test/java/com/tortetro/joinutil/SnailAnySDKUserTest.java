package com.tortetro.joinutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookDialogBase;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.kakao.auth.Session;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.usermgmt.response.model.UserProfile;
import com.tortetro.anysdk.third.ImageUtil;
import com.tortetro.anysdk.util.WebManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The AnySDK join's jobs that do not go through the billing SDK, each called as the engine kit calls SnailAnySDKUser.
 */
@RunWith(RobolectricTestRunner.class)
public class SnailAnySDKUserTest {

    @Rule
    public final AnySDKGame sdk = new AnySDKGame();
    /**
     * The same singleton the rule initialised, so its callbacks reach the recording listener.
     */
    private final SnailAnySDKUser user = SnailAnySDKUser.getInstance();

    /**
     * Throws on an empty list, since get(-1) is out of range.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void appStartAndActivityLifecycle() {
        // the Application's start: Facebook app events activated, the image store ready
        assertEquals("fb_mobile_activate_app", last(AppEventsLogger.getLoggedEvents()).getString("_eventName"));
        // The image store sits under the app's files directory in the test environment.
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), ImageUtil.getSdCardPath());

        // Result code -1 is RESULT_OK; the logged "onActivityResult(7,-1)" shows the Activity
        // passes the request and result codes on to the callback manager.
        sdk.game.onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(last(ShadowLog.getLogsForTag("CallbackManager")).msg.startsWith("onActivityResult(7,-1)"));
        // Every lifecycle step the controller drives must end without any callback to the game.
        sdk.controller.pause().stop().restart().resume().saveInstanceState(new Bundle()).newIntent(new Intent())
                .configurationChange();
        sdk.noResult();
    }

    @Test
    public void adsEventsReachTheTrackers() {
        AppsFlyerLib.getInstance().getCalls().clear();
        AdWordsConversionReporter.getReports().clear();
        user.callActionAdsEventFunction(sdk.game, "Registration", "acc", 0);
        // The repeat registration is dropped: the "isRegistration" flag in the SNAIL_MARKET
        // preferences is set, and only one registration appears in each list below.
        user.callActionAdsEventFunction(sdk.game, "Registration", "acc", 0);
        assertTrue(sdk.game.getSharedPreferences("SNAIL_MARKET", 0).getBoolean("isRegistration", false));
        user.callActionAdsEventFunction(sdk.game, "RoleLevel", "", 17);
        // A second call at the same level adds nothing: the three AdWords reports and the Facebook
        // events below hold only one level entry.
        user.callActionAdsEventFunction(sdk.game, "RoleLevel", "", 17);
        // The argument "gem1,0.99" is split into product and amount; AppsFlyer gets a revenue
        // event and then a purchase event.
        user.callActionAdsEventFunction(sdk.game, "Revenue", "gem1,0.99", 0);

        // AppsFlyer receives no event for the role level.
        assertEquals(Arrays.asList("trackEvent registration {af_registration_method=acc}", "trackEvent revenue {af_revenue=0.99}",
                "trackEvent purchase {af_content_id=gem1}"), AppsFlyerLib.getInstance().getCalls());
        assertEquals(Arrays.asList("YOUR_CONVERSION_ID 2ulECKaMpmoQ_vOkvgM 0.00 true", "YOUR_CONVERSION_ID GfVlCKeajWoQ_vOkvgM 0.00 true",
                "YOUR_CONVERSION_ID I3vOCJeMpmoQ_vOkvgM 0.00 true"), AdWordsConversionReporter.getReports());
        List<Bundle> events = AppEventsLogger.getLoggedEvents();
        // Counting back from the end works only because these calls logged the last three Facebook
        // events: registration, level, then revenue.
        Bundle registration = events.get(events.size() - 3);
        assertEquals("fb_mobile_complete_registration acc", registration.getString("_eventName") + " " + registration.getString("fb_registration_method"));
        assertEquals("17", events.get(events.size() - 2).getString("fb_level"));
        // A delta of 0 requires the amount to parse to exactly 0.99.
        assertEquals(0.99, last(events).getDouble("_valueToSum"), 0);
    }

    @Test
    public void facebookShareAndInvite() throws Exception {
        // Under the reset's NOT_AVAILABLE answer the share still starts an activity carrying the
        // link, and reports 0.
        user.callFacebookShareFunction(sdk.game, "Title", "Text", "http://img/1.png", "http://link");
        assertEquals("http://link", shadowOf(sdk.game).getNextStartedActivity().getStringExtra("link"));
        assertEquals("OnFacebookShareResult [0]", sdk.result("OnFacebookShareResult"));
        FacebookDialogBase.setTestAnswer(FacebookDialogBase.Answer.CANCEL);
        user.callFacebookShareFunction(sdk.game, "Title", "Text", "http://img/1.png", "http://link");
        // A cancelled share reports 2, while a cancelled invite reports -1.
        assertEquals("OnFacebookShareResult [2]", sdk.result("OnFacebookShareResult"));
        user.callFacebookInviteFunction(sdk.game, "http://app/link", "http://img/2.png");
        assertEquals("OnFacebookInviteResult [-1]", sdk.result("OnFacebookInviteResult"));

        FacebookDialogBase.setTestAnswer(FacebookDialogBase.Answer.SUCCESS);
        user.callFacebookShareFunction(sdk.game, "Title", "Text", "http://img/1.png", "http://link");
        // A successful share and a successful invite both report 1.
        assertEquals("OnFacebookShareResult [1]", sdk.result("OnFacebookShareResult"));
        user.callFacebookInviteFunction(sdk.game, "http://app/link", "http://img/2.png");
        assertEquals("OnFacebookInviteResult [1]", sdk.result("OnFacebookInviteResult"));
    }

    @Test
    public void openUrlInTheBrowser() {
        // An empty address starts nothing.
        user.callOpenURL(sdk.game, "");
        assertNull(shadowOf(sdk.game).getNextStartedActivity());
        user.callOpenURL(sdk.game, "http://127.0.0.1:18084/news");
        Intent view = shadowOf(sdk.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18084/news", view.getAction() + " " + view.getDataString());
    }

    @Test
    public void webPageInAPanelClosesWithItsButton() {
        // The web page opens in WebActivity, whose panel dialog appears only once that Activity is
        // built from the started intent.
        user.callShowWebView(sdk.game, "http://127.0.0.1:18084/notice.html", 64, 0f, 0f);
        Intent intent = shadowOf(sdk.game).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        ViewGroup content = (ViewGroup) panel.findViewById(android.R.id.content);
        // Inside the panel's layout the web view is child 0 and the close button child 2.
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertEquals("http://127.0.0.1:18084/notice.html", shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());

        layout.getChildAt(2).performClick();
        // The dismissal is posted to the main looper, so the panel stays showing until the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPanelSizeFollowsItsRatios() {
        // the screen is 320x470: half its height and half its width
        user.callShowWebView(sdk.game, "http://127.0.0.1:18084/notice.html", 64, 0.5f, 0.5f);
        // The panel is only sized once WebActivity is set up from the intent.
        Robolectric.buildActivity(WebActivity.class, shadowOf(sdk.game).getNextStartedActivity()).setup();
        WindowManager.LayoutParams size = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        // Both ratios are 0.5 of the 320x470 screen: 320 × 0.5 = 160 and 470 × 0.5 = 235.
        assertEquals("160x235", size.width + "x" + size.height);
        // Calling WebManager directly with a height ratio of 0.25 gives 470 × 0.25 = 117.5, stored
        // as 117.
        size = WebManager.showWebPage(sdk.game, "http://127.0.0.1:18084/notice.html", 64, 0, 0, 0.5, 0.25).getWindow().getAttributes();
        assertEquals("160x117", size.width + "x" + size.height);
    }

    @Test
    public void googleAchievements() {
        // With no Google user signed in, showing achievements starts nothing.
        user.callReportGoogleAchievementFunction(sdk.game, "a1");
        user.callShowGoogleAchievementsFunction(sdk.game);
        assertNull(shadowOf(sdk.game).getNextStartedActivity());

        GoogleApiClient.setTestUser("g1", "alice@gmail.com", "g-token");
        user.callShowGoogleAchievementsFunction(sdk.game);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(sdk.game).getNextStartedActivity().getAction());
        user.callReportGoogleAchievementFunction(sdk.game, "a2");
        // The achievement reported before sign-in still ends up unlocked, ahead of the one
        // reported after.
        assertEquals(Arrays.asList("a1", "a2"), Games.Achievements.getUnlocked());
    }

    /** A signed-in Kakao user with one friend who plays the game and one who may be invited. */
    private void kakaoFriends() {
        // The tests below return the first list as installed friends and the second as invitable
        // friends.
        Session.setTestUser(new UserProfile(7, "Mina", null, null), "kakao-token");
        GameAPI.setTestFriends(Arrays.asList(new FriendInfo("U2", "Joon", "t2.png", false, "ios")),
                Arrays.asList(new FriendInfo("U1", "Ara", "t1.png", true, "android")));
    }

    @Test
    public void kakaoInvitableFriends() throws Exception {
        // nobody signed in: the Kakao sign-in fails and the game is told with an empty result
        user.callKakaoGetInvitableFriends(sdk.game);
        // With nobody signed in the Kakao sign-in fails, and the game still gets a callback with
        // no data.
        assertEquals("OnGetKakaoInvitablefriendsResult []", sdk.result("OnGetKakaoInvitablefriendsResult"));

        kakaoFriends();
        Application app = RuntimeEnvironment.getApplication();
        // With the permission already granted the list comes back without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.callKakaoGetInvitableFriends(sdk.game);
        // Each invitable friend becomes one entry in an "items" array, with the talk OS included.
        assertEquals("OnGetKakaoInvitablefriendsResult [{\"items\":[{\"uuid\":\"U1\",\"profileNickname\":\"Ara\","
                + "\"profileThumbnailImage\":\"t1.png\",\"isAllowedMsg\":\"0\",\"talkOs\":\"android\"}]}]",
                sdk.result("OnGetKakaoInvitablefriendsResult"));

        // without the storage permission it is asked for, and the list follows its answer
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.callKakaoGetInvitableFriends(sdk.game);
        // Denying the permission makes the Activity ask for it; the list is expected to follow
        // whichever answer the request receives.
        ShadowActivity.PermissionsRequest request = shadowOf(sdk.game).getLastRequestedPermission();
        // Even a denied answer still produces the friends list.
        sdk.game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(sdk.result("OnGetKakaoInvitablefriendsResult").contains("U1"));
    }

    @Test
    public void kakaoInviteAFriend() throws Exception {
        // Before any friends list is fetched, the invite fails with 2 and echoes the uuid and the
        // third argument.
        user.callKakaoInviteFriend(sdk.game, "t100", "U9", "x");
        assertEquals("OnKakaoInviteResult [2, U9, x]", sdk.result("OnKakaoInviteResult"));

        kakaoFriends();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.callKakaoGetInvitableFriends(sdk.game);
        // Fetching the invitable list first makes U1 known to the join; its callback is taken so
        // only the invite results remain.
        sdk.result("OnGetKakaoInvitablefriendsResult");
        // A template id with surrounding spaces still succeeds, while an empty one below fails
        // with 2.
        user.callKakaoInviteFriend(sdk.game, " t100 ", "U1", "x");
        assertEquals("OnKakaoInviteResult [1, U1, x]", sdk.result("OnKakaoInviteResult"));
        user.callKakaoInviteFriend(sdk.game, "", "U1", "x");
        assertEquals("OnKakaoInviteResult [2, U1, x]", sdk.result("OnKakaoInviteResult"));
    }

    @Test
    public void kakaoInstalledFriends() throws Exception {
        user.callKakaoGetInstalledFriends(sdk.game);
        // With nobody signed in, installed friends also come back empty.
        assertEquals("OnGetInstalledFriendsResult []", sdk.result("OnGetInstalledFriendsResult"));
        kakaoFriends();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.callKakaoGetInstalledFriends(sdk.game);
        // Installed friends carry no talk OS field.
        assertEquals("OnGetInstalledFriendsResult [{\"items\":[{\"uuid\":\"U2\",\"profileNickname\":\"Joon\","
                + "\"profileThumbnailImage\":\"t2.png\",\"isAllowedMsg\":\"1\"}]}]", sdk.result("OnGetInstalledFriendsResult"));
    }

    @Test
    public void iconDownloadToStorage() throws Exception {
        MockWebServer server = new MockWebServer();
        // A local server returns three bytes, so the saved file's length shows the whole body was
        // written.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[] {1, 2, 3})));
        server.start();
        // The second argument becomes the file name under Download/Images in the app's files
        // directory.
        user.callDownloadIcon(sdk.game, server.url("/t1.png").toString(), "0cc175b9c0f1b6a831c399e269772661");
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/Download/Images/0cc175b9c0f1b6a831c399e269772661";
        assertEquals("OnDownloadIconResult [0cc175b9c0f1b6a831c399e269772661, " + path + "]", sdk.result("OnDownloadIconResult"));
        assertEquals(3, new File(path).length());
        server.shutdown();
    }

    @Test
    public void exitGameFinishesTheActivity() {
        user.callExitGameFunction(sdk.game);
        // The exit call finishes the game's Activity.
        assertTrue(sdk.game.isFinishing());
    }

    @Test
    public void acceptedCallsDoNothing() {
        // None of these calls may send a callback.
        user.callCreateOrderNoWithPayPlatform(sdk.game, "s1", "gem1", "0.99", "Gem", "USD");
        user.callPopPayplatformSelectView(sdk.game);
        user.callCreateRoleFunction(sdk.game, "role", "r1", "s1", "server", "");
        user.callRoleLevelUpFunction(sdk.game, 2, "role", "r1", "s1", "server", "");
        user.callRoleSubmitTaskFunction(sdk.game, 1, "task", "s1", "server");
        user.callRoleCostFunction(sdk.game, 10, "s1", "server");
        user.callRoleRankFunction(sdk.game, 3, "s1", "server");
        user.callFriendNumFunction(sdk.game, 5, "s1", "server");
        user.callLaunchSuccessFunction(sdk.game, "third1");
        user.callLaunchFailFunction(sdk.game);
        user.callActionLaunchInitFunction(sdk.game);
        user.callActionEnterForegroundFunction(sdk.game);
        user.callActionEnterBackgroundFunction(sdk.game);
        sdk.noResult();
        // No log line under the Snail_AnySDK tag may mention callAnyMethod for any of these calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Snail_AnySDK")) {
            assertFalse(item.msg, item.msg.contains("callAnyMethod"));
        }
    }
}
