package com.tortetro.joinutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.util.BillingConfiguration;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.model.UserProfile;
import com.tortetro.anysdk.handler.NxPlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * The AnySDK join's jobs through the billing SDK (login, account, user centre, order, payment), each called as the engine
 * kit calls SnailAnySDKUser; the billing SDK's pages run, the Kakao sign-in and Google Play stand-ins set by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SnailAnySDKUserBillingTest {

    /**
     * The rule runs around each test, so every test starts with a new Activity, nobody signed in
     * and an empty callback record.
     */
    @Rule
    public final AnySDKGame sdk = new AnySDKGame();
    /**
     * The same singleton the rule initialised, so its callbacks reach the rule's recording
     * listener.
     */
    private final SnailAnySDKUser user = SnailAnySDKUser.getInstance();

    /** The Kakao user 7 "Mina" logs in through the billing SDK's Kakao login page. */
    private void kakaoLogin() throws Exception {
        Session.setTestUser(new UserProfile(7, "Mina", null, null), "kakao-token");
        user.callLoginFunction(sdk.game);
        // The login call only starts the BillingActivity; building it here runs the page, and
        // without it sdk.result would give up after 500 rounds.
        sdk.billingPage();
        assertEquals("onLoginSuccess [7, Mina, #kakao_gmidkakao-token,7, 1]", sdk.result("onLoginSuccess"));
    }

    private void submitLoginInfo() {
        // The checks elsewhere read s1 back as the cached server id and 1001 as the current
        // account's aid; both the order and the user centre depend on them.
        user.callSubmitLoginInfoFunction(sdk.game, 10, "Hero", "r1", 2, "s1", "Server 1", "1001", "");
    }

    /** After a login, the order of "gem1" at 0.99, as the server numbers it. */
    private void order() throws Exception {
        kakaoLogin();
        submitLoginInfo();
        // The answer must be queued before the order call, since the sandbox server replies in
        // queue order; code 1 carries the order number O100.
        sdk.serve("{\"code\":1,\"orderNo\":\"O100\"}");
        // The product is the second comma-separated field, as the create request's productId=gem1
        // shows.
        user.callCreateOrderNoFunction(sdk.game, "s1", "1001", "x,gem1,0.99,Gem");
        // On success the second callback argument is null.
        assertEquals("onPaymentCreateOrderNo [O100, null]", sdk.result("onPaymentCreateOrderNo"));
    }

    @Test
    public void initSetsUpTheBillingSdkFromTheMetaData() throws Exception {
        // These values come from the app's metadata, read when the rule's start called the init
        // function.
        DataCache data = DataCache.getInstance();
        assertEquals("59 1", NxPlatform._gameID + " " + NxPlatform._channelID);
        assertEquals("59 KAKAO ko_KR NORMAL true", data.gameId + " " + data.billingVersion + " " + data.locale + " "
                + data.billingLoginCallbackType + " " + data.isSandbox);
        assertEquals("startTracking YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().getCalls().get(2));
        assertEquals(Collections.singletonList("YOUR_CONVERSION_ID vOaYCIKMpmoQ_vOkvgM 0.00 true"), AdWordsConversionReporter.getReports());
        // the billing SDK's answers reach this game's listener
        NxPlatform._billingCallback.onCallback(1, "action.create.order", new String[] {"O1"});
        assertEquals("onPaymentCreateOrderNo [O1, null]", sdk.result("onPaymentCreateOrderNo"));
    }

    @Test
    public void loginAndAClosedLogin() throws Exception {
        kakaoLogin();
        // the billing SDK's login pages answer a close with "action.login" 0 and no arguments
        NxPlatform._billingCallback.onCallback(0, "action.login", null);
        assertEquals("onLoginFail [fail]", sdk.result("onLoginFail"));
        // a failed login is not reported to the billing SDK as a success: the floating ball the player hid stays hidden
        BillingConfiguration configuration = new BillingConfiguration(sdk.game);
        // The floating ball is marked hidden before the second failed login, so the assertion
        // below shows a failure leaves that flag alone.
        configuration.setFloatHide(true);
        NxPlatform._billingCallback.onCallback(0, "action.login", new String[] {"type.common", "u", "p", "0"});
        assertEquals("onLoginFail [fail]", sdk.result("onLoginFail"));
        assertTrue(configuration.getFloatHide());
    }

    @Test
    public void switchAccountLogsInAgain() throws Exception {
        // Switching accounts is reported as supported before it is tried.
        assertTrue(user.callChannelhasSwitchAccountFunction(sdk.game));
        Session.setTestUser(new UserProfile(8, "Joon", null, null), "kakao-token2");
        // With the storage permission granted, the friends request runs without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.callKakaoGetInvitableFriends(sdk.game);
        // A friends request that ends before the switch; its callback is taken here, so the final
        // noResult sees only what the new session causes.
        sdk.result("OnGetKakaoInvitablefriendsResult");
        user.callSwitchAccountFunction(sdk.game);
        sdk.billingPage();
        assertEquals("onLoginSuccess [8, Joon, #kakao_gmidkakao-token2,8, 1]", sdk.result("onLoginSuccess"));
        // the friends request that ended is not sent again when the new Kakao session opens
        sdk.noResult();
    }

    @Test
    public void kakaoLogout() throws Exception {
        kakaoLogin();
        // The plain logout and the Kakao logout both report 1 after a login.
        user.callLogoutFunction(sdk.game);
        assertEquals("OnKakaoLogoutResult [1]", sdk.result("OnKakaoLogoutResult"));
        kakaoLogin();
        user.callKakaoLogout(sdk.game);
        assertEquals("OnKakaoLogoutResult [1]", sdk.result("OnKakaoLogoutResult"));
    }

    @Test
    public void kakaoUnlink() throws Exception {
        kakaoLogin();
        user.callKakaoLogoffAccount(sdk.game);
        assertEquals("OnKakaoLogoutResult [1]", sdk.result("OnKakaoLogoutResult"));
        // The account is already unlinked, so the second unlink reports 2.
        user.callKakaoLogoffAccount(sdk.game);
        assertEquals("OnKakaoLogoutResult [2]", sdk.result("OnKakaoLogoutResult"));
    }

    @Test
    public void submitLoginInfoShowsTheFloatingBall() throws Exception {
        kakaoLogin();
        submitLoginInfo();
        assertEquals("s1 1001", DataCache.getInstance().serverId + " " + AccountManager.getCurrentAccount().getAid());
        ViewGroup content = (ViewGroup) sdk.game.findViewById(android.R.id.content);
        // The floating ball is expected as the last child added to the content view.
        View ball = content.getChildAt(content.getChildCount() - 1);
        assertTrue(ball instanceof FloatView && ball.getVisibility() == View.VISIBLE);
    }

    @Test
    public void userCentreNeedsTheServer() {
        // No login or server has been set yet, so the billing SDK shows an error dialog instead of
        // a page.
        user.callEnterUserCenterFunction(sdk.game);
        assertEquals("serverId param is null", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        submitLoginInfo();
        user.callEnterUserCenterFunction(sdk.game);
        // The billing SDK names the page to open in the started intent's "class" extra.
        assertEquals(UserCenterPage.class.getName(), shadowOf(sdk.game).getNextStartedActivity().getStringExtra("class"));
    }

    @Test
    public void createOrder() throws Exception {
        order();
        // Only the start of the query is checked: the aid, server and product come from
        // submitLoginInfo and the order string.
        assertTrue(sdk.request().startsWith("/json/payment/googleplay/order/create.post?aid=1001&serverId=s1&productId=gem1&"));
        // A second order call, with a bare product string and no answer queued, must leave no
        // callback.
        user.callCreateOrderNoFunction(sdk.game, "s1", "1001", "gem2");
        sdk.noResult();
    }

    @Test
    public void payAnOrderWithGooglePlay() throws Exception {
        order();
        // Google's purchase screen cancelled (unpaid): the billing SDK's page closes and the game is told
        user.callPayFunction(sdk.game, "O100", "gem1", 1, 0.99f, "Gem", "", "r1", "Hero", "Server 1", "1001", "", "", "s1");
        assertTrue(sdk.billingPage().isFinishing());
        assertEquals("onPayFail [fail]", sdk.result("onPayFail"));

        IabHelper.setTestPurchase("GPA.1", "tok1");
        sdk.serve("{\"code\":1}", "{\"code\":1}");
        user.callPayFunction(sdk.game, "O100", "gem1", 1, 0.99f, "Gem", "", "r1", "Hero", "Server 1", "1001", "", "", "s1");
        sdk.billingPage();
        // On success the first argument is empty and the second is the product id.
        assertEquals("onPaySuccess [, gem1]", sdk.result("onPaySuccess"));
    }
}
