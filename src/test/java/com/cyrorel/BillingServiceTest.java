/*
 * Exercises the static BillingService calls a game makes, with BillingPages supplying the game
 * Activity, DataCache and the mock server. Most tests begin with pages.service, which also sets
 * sandbox, version, gameId 59 and serverId 1 on BillingService. The first test uses only start, so
 * that the id checks can be seen. Calls that open a page are read back from the Intent the game
 * Activity was asked to start, through started or pages.opened. Login results arrive as callback
 * strings recorded by the rule. AccountManager keeps the current and remembered accounts between
 * calls, and loginSuccess, loginFail, logout and setAccountId act on them.
 */
package com.cyrorel;

import static com.cyrorel.BillingPages.account;
import static com.cyrorel.BillingPages.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.login.LoginStartPage;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.BillingConfiguration;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.model.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Locale;

/** The calls a game makes on BillingService to set the SDK up and to log in and out, and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {

    /**
     * The rule records each callback to the game and shuts the mock server down after the test.
     */
    @Rule
    public final BillingPages pages = new BillingPages();

    /** The page that the last call started from the game, with its state when it has one. */
    private String started() {
        // Each call consumes the next Intent started from the game, so started has to be called
        // once per BillingService call, in the same order.
        Intent intent = shadowOf(pages.game).getNextStartedActivity();
        Bundle args = intent.getBundleExtra("args");
        // The page name is the "class" extra with everything up to the last dot removed, and the
        // state is added only when the Intent carries "args". For example, LoginAdapterPage opened
        // by login reads "LoginAdapterPage 1".
        return intent.getStringExtra("class").replaceAll(".*\\.", "") + (args == null ? "" : " " + args.getInt("state"));
    }

    /**
     * Looks for the floating user-center view among the direct children of the game's content
     * view; null means it has been removed.
     */
    private FloatView ball() {
        ViewGroup content = (ViewGroup) pages.game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView) {
                return (FloatView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void settingsChooseTheGameTheVersionAndTheLanguage() {
        pages.start(BillingVersion.DEFAULT);
        // An empty gameId and one containing a letter are refused with different alerts before any
        // page opens.
        BillingService.setGameId("");
        BillingService.login(pages.game, null, pages.gameCallback);
        assertEquals("gameId is not set", alert());
        BillingService.setGameId("59a");
        BillingService.login(pages.game, null, pages.gameCallback);
        assertEquals("gameId param is error", alert());
        BillingService.setGameId("59");
        // A null serverId is refused by userCenterButton.
        BillingService.setServerId(null);
        BillingService.userCenterButton(pages.game, null, pages.gameCallback);
        assertEquals("serverId param is null", alert());

        // In KAKAO login opens LoginStartPage, and setLanguage KOREAN makes that Activity's
        // configuration use Locale.KOREA.
        BillingService.setSandBox(true);
        BillingService.setVersion(BillingVersion.KAKAO);
        BillingService.setLanguage(BillingLanguage.KOREAN);
        BillingService.login(pages.game, null, pages.gameCallback);
        assertEquals(Locale.KOREA, pages.opened(LoginStartPage.class).getResources().getConfiguration().locale);
    }

    @Test
    public void publicCallsOpenTheirPages() throws Exception {
        pages.service(BillingVersion.DEFAULT);
        // In DEFAULT, start answers the game at once with action.start, result 1 and no params,
        // without opening a page.
        BillingService.start(pages.game, pages.gameCallback);
        assertEquals("action.start 1 null", pages.callback());
        BillingService.login(pages.game, null, pages.gameCallback);
        assertEquals("LoginAdapterPage 1", started());
        BillingService.loginChange(pages.game, null, pages.gameCallback);
        assertEquals("LoginAdapterPage 2", started());
        BillingService.userCenterButton(pages.game, null, pages.gameCallback);
        assertEquals("UserCenterPage", started());

        // In KAKAO, login opens LoginStartPage without args and loginChange opens it with state 2.
        BillingService.setVersion(BillingVersion.KAKAO);
        BillingService.login(pages.game, null, pages.gameCallback);
        assertEquals("LoginStartPage", started());
        BillingService.loginChange(pages.game, null, pages.gameCallback);
        assertEquals("LoginStartPage 2", started());
        // In GOOGLE, start opens LoginStartPage instead of answering directly.
        BillingService.setVersion(BillingVersion.GOOGLE);
        BillingService.start(pages.game, pages.gameCallback);
        assertEquals("LoginStartPage", started());

        // The floating view goes from VISIBLE to GONE and is then removed from the content view.
        BillingService.userCenterFloatViewShow(pages.game, null, pages.gameCallback);
        assertEquals(View.VISIBLE, ball().getVisibility());
        BillingService.userCenterFloatViewDismiss(pages.game);
        assertEquals(View.GONE, ball().getVisibility());
        BillingService.userCenterFloatViewDestory(pages.game);
        assertNull(ball());
    }

    @Test
    public void gameConfirmsTheLoginAndGivesTheAccountId() throws Exception {
        pages.service(BillingVersion.DEFAULT);
        // The float is hidden before login so that loginSuccess clearing the setting can be seen.
        new BillingConfiguration(pages.game).setFloatHide(true);
        BillingService.login(pages.game, null, pages.gameCallback);
        pages.opened(LoginAdapterPage.class);
        pages.click("main_login_button_login");
        pages.type("login_input_account", "alice01");
        pages.type("login_input_pwd", "Secret12");
        pages.click("login_button_login");
        assertEquals("action.login 1 [type.common, alice01, Secret12, null]", pages.callback());
        // The page only reports the login to the game; the account becomes current once the game
        // confirms it with loginSuccess.
        assertNull(AccountManager.getCurrentAccount());

        BillingService.loginSuccess(pages.game);
        assertEquals("alice01", AccountManager.getCurrentAccount().getAccount());
        assertFalse(new BillingConfiguration(pages.game).getFloatHide());
        // "10o1" contains a letter o and is refused; a numeric id is saved on the remembered
        // account, as the reload below shows.
        BillingService.setAccountId(pages.game, "10o1");
        assertEquals("accountId param is error", alert());
        BillingService.setAccountId(pages.game, "1001");
        AccountManager.initAccountManager(pages.game);
        assertEquals("1001", AccountManager.getAccountList().getAll().get(0).getAid());

        // loginFail forgets the current account but keeps it in the remembered list.
        BillingService.loginFail(pages.game);
        assertNull(AccountManager.getCurrentAccount());
        assertEquals(1, AccountManager.getAccountList().length());
    }

    /**
     * In KAKAO, LoginStartPage signs the Kakao test user in without a click; the callback gives
     * type, nickname, user id and token, and loginSuccess then makes the account current.
     */
    private void kakaoLogin() throws Exception {
        pages.service(BillingVersion.KAKAO);
        Session.setTestUser(new UserProfile(7, "Mina", null, null), "kakao-token");
        BillingService.login(pages.game, null, pages.gameCallback);
        pages.opened(LoginStartPage.class);
        assertEquals("action.login 1 [type.kakao, Mina, 7, kakao-token, null, null]", pages.callback());
        BillingService.loginSuccess(pages.game);
    }

    @Test
    public void logoutForgetsTheAccount() throws Exception {
        kakaoLogin();
        BillingService.logout(pages.game, pages.gameCallback);
        assertEquals("action.logout 1 [type.kakao]", pages.callback());
        assertNull(AccountManager.getCurrentAccount());

        // in a new process, before any login page read the accounts
        AccountManager.setAccount(account("alice01", "Secret12"));
        // Setting the private static configuration field to null puts AccountManager in the state
        // of a process where no page has loaded the accounts yet; logout without a callback must
        // still clear the current account there.
        Field configuration = AccountManager.class.getDeclaredField("configuration");
        configuration.setAccessible(true);
        configuration.set(null, null);
        BillingService.logout(pages.game);
        assertNull(AccountManager.getCurrentAccount());
        assertEquals(1, AccountManager.getAccountList().length());
    }

    @Test
    public void kakaoAccountIsUnlinked() throws Exception {
        kakaoLogin();
        BillingService.unlink(pages.game, pages.gameCallback);
        assertEquals("action.unlink 1 [type.kakao]", pages.callback());
    }

    @Test
    public void directLoginWithoutTheSdksPages() throws Exception {
        pages.service(BillingVersion.GOOGLE);
        // PWD_MD5 makes the guest's password reach the game as its MD5 digest.
        BillingService.setLoginCallbackType(BillingLoginCallbackType.PWD_MD5);
        pages.serve("{\"code\":1,\"account\":\"guest01\",\"pwd\":\"gpw001\",\"aid\":\"42\"}");
        // loginDirect goes by the type and skips the login pages; for type.random it registers a
        // guest at the server.
        BillingService.loginDirect(pages.game, "type.random", pages.gameCallback);
        assertTrue(pages.take().startsWith("/json/passport/register/random.post?"));
        String guest = "action.login 1 [type.random, guest01, " + BillingEncode.MD5("gpw001");
        assertEquals(guest + ", 1]", pages.callback());
        // the guest is remembered
        BillingService.loginDirect(pages.game, "type.random", pages.gameCallback);
        assertEquals(guest + ", null]", pages.callback());

        // The Facebook callback gives the name before the id, then the token and the fourth value
        // set on the test user.
        LoginManager.setTestUser("fb1", "Alice", "fb-token", "biz1");
        BillingService.loginDirect(pages.game, "type.facebook", pages.gameCallback);
        assertEquals("action.login 1 [type.facebook, Alice, fb1, fb-token, biz1]", pages.callback());

        // the game's own Activity stays open
        GoogleApiClient.setTestUser("g1", "alice@gmail.com", "g-token");
        BillingService.loginDirect(pages.game, "type.google", pages.gameCallback);
        assertEquals("action.login 1 [type.google, alice@gmail.com, g1, g-token]", pages.callback());
        assertFalse(pages.game.isFinishing());
    }

    @Test
    public void thirdPartyAccountsOriginIsSentOncePerAccount() throws Exception {
        pages.service(BillingVersion.GOOGLE);
        // The Google account has only a type and the aid 1001, which the form request sends.
        Account google = new Account();
        google.setType("type.google");
        google.setAid("1001");
        AccountManager.setCurrentAccount(google);
        Bundle form = new Bundle();
        form.putString("channel", "ads1");
        // Two answers are queued, yet only the sends for 1001 and 1002 make requests; the next
        // request taken is for 1002, so the repeat for 1001 sent nothing.
        pages.serve("{\"code\":1}", "{\"code\":1}");
        BillingService.sendLoginForm(pages.game, form);
        assertEquals("/json/register/from.post?aid=1001&type=type.google&channel=ads1&gameId=59", pages.take());
        BillingConfiguration configuration = new BillingConfiguration(pages.game);
        // Polls the main looper until BillingConfiguration's send record is no longer empty, so
        // the repeated send below finds 1001 recorded.
        for (int i = 0; i < 500 && configuration.getSendAd().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // sent already for 1001: the next one is for another account
        BillingService.sendLoginForm(pages.game, form);
        // setAccountId changes the current account's aid to 1002, which counts as an account not
        // yet sent.
        BillingService.setAccountId(pages.game, "1002");
        BillingService.sendLoginForm(pages.game, form);
        assertEquals("/json/register/from.post?aid=1002&type=type.google&channel=ads1&gameId=59", pages.take());
    }
}
