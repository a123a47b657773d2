/*
 * Drives the login pages through BillingPages for the Kakao, Google, Facebook, Amazon, VK and
 * Twitter sign-in SDKs, one billing version per test. Each test chooses the version with
 * pages.start, then either opens LoginStartPage or clicks a button on the login main page. It then
 * reads the callback string the code sends to the game: the action, a 1 or 0 result, and the field
 * list. Where a test covers both paths, it first runs with no SDK user set to check the failure
 * path, then sets a user with setTestUser and checks the success callback and AccountManager's
 * account type.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.login.LoginKakao;
import com.cyrorel.login.LoginStartPage;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.kakao.auth.AuthType;
import com.kakao.auth.Session;
import com.kakao.game.GameAPI;
import com.kakao.usermgmt.response.model.UserProfile;
import com.twitter.sdk.android.Twitter;
import com.vk.sdk.VKSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login through the sign-in SDKs (stand-ins): nobody is signed in, so each takes the failure path its code has; with the
 * stand-in's user set, the account of that type and "action.login" with the fields the code sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInLoginTest {

    /**
     * Per-test fixture behind every helper used here (start, login, click, callback, view). Each
     * test calls pages.start first to choose the billing version.
     */
    @Rule
    public final BillingPages pages = new BillingPages();

    /** LoginMainPage's button of that SDK, with nobody signed in: the page stays and the game hears nothing. */
    private void notSignedIn(String button) {
        // Brings up the login main page that holds the SDK buttons.
        pages.login(1);
        // a permission's answer before any button was clicked
        pages.billing.onRequestPermissionsResult(1, new String[0], new int[0]);
        pages.click(button);
        // No callback, and the button still on screen, means the page neither finished nor
        // reported a failure.
        pages.noCallback();
        assertNotNull(pages.view(button));
    }

    /**
     * Clicks the button after the caller has set an SDK user and returns the callback text for the
     * caller to compare. It also checks that AccountManager's current account has the expected
     * type, for example "type.facebook".
     */
    private String signIn(String button, String type) throws InterruptedException {
        pages.click(button);
        String callback = pages.callback();
        assertEquals(type, AccountManager.getCurrentAccount().getType());
        return callback;
    }

    @Test
    public void startOnAGoogleVersionConnectsGoogle() throws Exception {
        pages.start(BillingVersion.GOOGLE);
        // Denying GET_ACCOUNTS before the start page opens makes the Google path request it, so
        // the request can be inspected below.
        shadowOf(pages.game.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        Activity billing = pages.open(LoginStartPage.class, null);
        // the permission's answer reaches LoginGoogle; no Google account: the error dialog, then "action.start" 0
        ShadowActivity.PermissionsRequest request = shadowOf(billing).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        shadowOf(pages.game.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The grant is delivered through the billing Activity's onRequestPermissionsResult with
        // the request code it asked with, which is how the answer reaches LoginGoogle.
        billing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The error dialog must be dismissed before "action.start 0" is sent.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("action.start 0 null", pages.callback());
        assertTrue(billing.isFinishing());

        // Once a Google user is set, the start page connects and finishes at once, and the result
        // turns to 1.
        GoogleApiClient.setTestUser("g1", "alice@gmail.com", "g-token");
        assertTrue(pages.open(LoginStartPage.class, null).isFinishing());
        assertEquals("action.start 1 null", pages.callback());
    }

    @Test
    public void kakaoLogin() throws Exception {
        pages.start(BillingVersion.KAKAO);
        // On the Kakao version with no session user, the start page finishes but sends the game
        // nothing.
        assertTrue(pages.open(LoginStartPage.class, null).isFinishing());
        pages.noCallback();

        Session.setTestUser(new UserProfile(7, "Mina", "thumb.png", "profile.png"), "kakao-token");
        assertTrue(pages.open(LoginStartPage.class, null).isFinishing());
        // Fields in order: type, nickname, id, access token, thumbnail, profile image, traced from
        // UserProfile(7, ..., "thumb.png", "profile.png") and "kakao-token".
        assertEquals("action.login 1 [type.kakao, Mina, 7, kakao-token, thumb.png, profile.png]", pages.callback());
        assertEquals("type.kakao", AccountManager.getCurrentAccount().getType());
    }

    @Test
    public void kakaoProfileFailureIsALoginFailure() throws Exception {
        pages.start(BillingVersion.KAKAO);
        Session.setTestUser(new UserProfile(7, "Mina", null, null), "kakao-token");
        // The session user is set but the profile request fails, so the result is 0 with a null
        // list rather than a partial login.
        GameAPI.setTestMeFailure(true);
        assertTrue(pages.open(LoginStartPage.class, null).isFinishing());
        assertEquals("action.login 0 null", pages.callback());
    }

    @Test
    public void kakaoSwitchAccountLogsOutThenOpensTheSessionAgain() throws Exception {
        pages.start(BillingVersion.KAKAO);
        Session.setTestUser(new UserProfile(8, "Joon", null, null), "kakao-token2");
        Bundle args = new Bundle();
        // STATE_LOGIN_CHANGE makes the start page log out first; the null token below shows the
        // old session was closed before the new login.
        args.putInt("state", LoginStartPage.STATE_LOGIN_CHANGE);
        pages.open(LoginStartPage.class, args);
        assertEquals(null, Session.getCurrentSession().getAccessToken());
        // The profile was built with null images, so the last two fields print as "null".
        assertEquals("action.login 1 [type.kakao, Joon, 8, kakao-token2, null, null]", pages.callback());
    }

    @Test
    public void kakaoUnlink() throws Exception {
        pages.start(BillingVersion.KAKAO);
        Session.setTestUser(new UserProfile(7, "Mina", null, null), "kakao-token");
        // The session is opened first so that the first unlink has a live session to remove.
        Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, pages.game);
        LoginKakao.getInstance().unlink();
        assertEquals("action.unlink 1 [type.kakao]", pages.callback());
        LoginKakao.getInstance().unlink();
        // The second unlink finds the session closed and reports 0 with codes 401 and -401 and the
        // message.
        assertEquals("action.unlink 0 [type.kakao, 401, -401, Kakao session is closed]", pages.callback());
    }

    @Test
    public void facebook() throws Exception {
        pages.start(BillingVersion.GOOGLE);
        notSignedIn("main_login_button_facebook");
        LoginManager.setTestUser("fb1", "Alice", "fb-token", "biz1");
        // Facebook's fields are type, name, id, token and the business token, in that order.
        assertEquals("action.login 1 [type.facebook, Alice, fb1, fb-token, biz1]", signIn("main_login_button_facebook", "type.facebook"));
    }

    @Test
    public void facebookProfileWithoutAFieldIsALoginFailure() throws Exception {
        pages.start(BillingVersion.GOOGLE);
        pages.login(1);
        // an app outside a business account gets no token_for_business
        LoginManager.setTestUser("fb1", "Alice", "fb-token", null);
        pages.click("main_login_button_facebook");
        assertEquals("action.login 0 null", pages.callback());
    }

    @Test
    public void googleTokenRefusedIsALoginFailure() throws Exception {
        pages.start(BillingVersion.GOOGLE);
        // A Google user with a null token: the token request is refused and the login reports 0.
        GoogleApiClient.setTestUser("g1", "alice@gmail.com", null);
        pages.login(1);
        pages.click("main_login_button_google");
        assertEquals("action.login 0 null", pages.callback());
    }

    @Test
    public void googleTokenNeedingConsentShowsItAndIsALoginFailure() throws Exception {
        pages.start(BillingVersion.GOOGLE);
        GoogleApiClient.setTestUser("g1", "alice@gmail.com", "g-token");
        Intent consent = new Intent("com.google.android.gms.auth.CONSENT");
        // A consent intent set here makes the token step ask for consent instead of returning a
        // token.
        GoogleAuthUtil.setTestConsent(consent);
        pages.login(1);
        pages.click("main_login_button_google");
        assertEquals("action.login 0 null", pages.callback());
        // The same Intent object is started from the billing page, and the login still reports 0.
        assertEquals(consent, shadowOf(pages.billing).getNextStartedActivity());
    }

    @Test
    public void google() throws Exception {
        pages.start(BillingVersion.GOOGLE);
        pages.login(1);
        // With no Google user, the button shows the error dialog and reports "action.start 0"
        // instead of "action.login".
        pages.click("main_login_button_google");
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("action.start 0 null", pages.callback());

        GoogleApiClient.setTestUser("g1", "alice@gmail.com", "g-token");
        pages.login(1);
        assertEquals("action.login 1 [type.google, alice@gmail.com, g1, g-token]", signIn("main_login_button_google", "type.google"));
    }

    @Test
    public void amazon() throws Exception {
        pages.start(BillingVersion.AMAZON);
        notSignedIn("main_login_button_amazon");
        AmazonAuthorizationManager.setTestUser("amzn1", "amy@example.com", "az-token");
        // Amazon puts the e-mail before the id, unlike Google, which also puts it before the id
        // but after the type.
        assertEquals("action.login 1 [type.amazon, amy@example.com, amzn1, az-token]", signIn("main_login_button_amazon", "type.amazon"));
    }

    @Test
    public void vk() throws Exception {
        pages.start(BillingVersion.GOOGLE_RUSSIA);
        // The package's signatures are set to a single one-byte signature before the login page
        // opens.
        shadowOf(pages.game.getPackageManager()).getInternalMutablePackageInfo(pages.game.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        pages.login(1);
        // the VK app answers each sign-in: not available, then the user set
        ShadowActivity billing = shadowOf(pages.billing);
        pages.click("main_login_button_vk");
        // The sign-in Activity answers RESULT_CANCELED, which ends the attempt without a callback.
        billing.receiveResult(billing.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        pages.noCallback();
        VKSdk.setTestUser("vk1", "Anna", "Petrova", "vk-token", "vk-secret");
        pages.click("main_login_button_vk");
        billing.receiveResult(billing.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The name field is last name then first name joined with no space: "Petrova" + "Anna"
        // gives "PetrovaAnna".
        assertEquals("action.login 1 [type.vk, PetrovaAnna, vk1, vk-token, vk-secret]", pages.callback());
        assertEquals("type.vk", AccountManager.getCurrentAccount().getType());
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void vkAutoLoginWithoutATokenSignsInAgain() throws Exception {
        pages.start(BillingVersion.GOOGLE_RUSSIA);
        shadowOf(pages.game.getPackageManager()).getInternalMutablePackageInfo(pages.game.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        // A current VK account with no token makes pages.login start the VK sign-in at once,
        // without a button click.
        Account account = new Account();
        account.setType("type.vk");
        AccountManager.setCurrentAccount(account);
        pages.login(1);
        ShadowActivity billing = shadowOf(pages.billing);
        Intent signIn = billing.getNextStartedActivityForResult().intent;
        assertEquals("com.vkontakte.android.action.SDK_AUTH", signIn.getAction());
        VKSdk.setTestUser("vk1", "Anna", "Petrova", "vk-token", "vk-secret");
        // The user is set only after the sign-in Intent was captured; the result is read when the
        // answer arrives.
        billing.receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals("action.login 1 [type.vk, PetrovaAnna, vk1, vk-token, vk-secret]", pages.callback());
    }

    @Test
    public void twitter() throws Exception {
        pages.start(BillingVersion.GOOGLE_JAPAN);
        notSignedIn("main_login_button_twitter");
        // Twitter's id is numeric; it is printed as 42 in the callback.
        Twitter.setTestUser(42, "alice_tw", "tw-token", "tw-secret");
        assertEquals("action.login 1 [type.twitter, alice_tw, 42, tw-token, tw-secret]", signIn("main_login_button_twitter", "type.twitter"));
    }
}
