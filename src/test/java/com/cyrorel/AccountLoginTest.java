/*
 * Drives the SDK's own-account login pages under Robolectric through the BillingPages rule. Each
 * test first calls pages.start with a BillingVersion, which resets DataCache and forgets the
 * current account. It then seeds AccountManager and opens LoginAdapterPage with pages.login. From
 * there it clicks and types by view name and queues server answers with pages.serve before the
 * click that sends the request. Requests are read back with pages.take and callbacks with
 * pages.callback, as "action result [params]" strings, so the order of params is checked too.
 * DataCache, AccountManager and LoginHttpApp hold static state, which is why every scenario begins
 * with start.
 */
package com.cyrorel;

import static com.cyrorel.BillingPages.account;
import static com.cyrorel.BillingPages.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.Res;
import com.snail.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login with the SDK's own accounts: remembered, typed in, guest, registered, forgotten password, switched. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * The rule's after step shuts down the mock server that serve started, which frees port 18081
     * for the next test.
     */
    @Rule
    public final BillingPages pages = new BillingPages();

    @Test
    public void rememberedAccountLogsInByItself() throws Exception {
        pages.start(BillingVersion.GOOGLE);
        // PWD_MD5 makes the login callback carry the MD5 of the password instead of the plain one;
        // start had set NORMAL.
        DataCache.getInstance().billingLoginCallbackType = BillingLoginCallbackType.PWD_MD5;
        // setAccount also makes alice01 the current account, so state 1 logs in with no form to
        // fill and the welcome dialog shows the name.
        AccountManager.setAccount(account("alice01", "Secret12"));
        pages.login(1);
        assertEquals("alice01", pages.text("black_dialog_text1"));
        // The last param is null for a remembered login; the guest and register tests below get 1
        // there for a newly created account.
        assertEquals("action.login 1 [type.common, alice01, " + BillingEncode.MD5("Secret12") + ", null]", pages.callback());
        // The BillingActivity closes itself once the remembered login has reported to the game.
        assertTrue(pages.billing.isFinishing());

        // a Facebook account in a version without Facebook login: the main login page instead
        pages.start(BillingVersion.DEFAULT);
        Account thirdParty = new Account();
        thirdParty.setType("type.facebook");
        // setCurrentAccount is enough here: only the current account's type steers the login page,
        // and this account has no name or password.
        AccountManager.setCurrentAccount(thirdParty);
        pages.login(1);
        assertNotNull(pages.view("main_login_button_login"));

        // a Google account with no Google account on the device: asked for GET_ACCOUNTS, then the main login page
        pages.start(BillingVersion.GOOGLE);
        // start granted GET_ACCOUNTS, so it has to be denied explicitly for the page to ask for
        // it.
        shadowOf(pages.game.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        thirdParty.setType("type.google");
        AccountManager.setCurrentAccount(thirdParty);
        // The test feeds the permission answer straight to the BillingActivity that login returns;
        // 0 equals PackageManager.PERMISSION_GRANTED, yet with no Google account on the device the
        // page still falls back and forgets the current account.
        pages.login(1).onRequestPermissionsResult(10000, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {0});
        assertNotNull(pages.view("main_login_button_login"));
        assertNull(AccountManager.getCurrentAccount());
    }

    @Test
    public void accountAndPasswordFromTheRememberedList() throws Exception {
        pages.start(BillingVersion.DEFAULT);
        AccountManager.setAccount(account("alice01", "pw1"));
        AccountManager.setAccount(account("bob0001", "pw2"));
        // Only the current account is dropped: both names stay remembered, but state 1 now shows
        // the main login page instead of logging in by itself.
        AccountManager.clearCurrentAccount();
        pages.login(1);
        pages.click("main_login_button_login");
        pages.click("login_button_login");
        // With the account field empty the login button gives the login_input_account alert.
        assertEquals(Res.getString("login_input_account"), alert());

        // delete bob0001, the first of the list, then pick alice01
        ListView list = pages.popup("login_button_popup");
        // Position 0 is bob0001 because the latest remembered account comes first; the item's own
        // button asks to delete it, and confirm answers yes.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cyrorel_login_popup_button).performClick();
        BillingPages.confirm();
        // toString of the account list gives its JSON form, here only alice01 with her password.
        assertEquals("[{\"type\":\"type.common\",\"account\":\"alice01\",\"pwd\":\"pw1\"}]", AccountManager.getAccountList().toString());
        list = pages.popup("login_button_popup");
        // After the delete alice01 is at position 0, and picking it fills the password field as
        // well.
        list.performItemClick(null, 0, 0);
        assertEquals("pw1", pages.text("login_input_pwd"));
        pages.click("login_button_login");
        // Under NORMAL the callback carries the password in plain text, unlike the MD5 form in the
        // first test.
        assertEquals("action.login 1 [type.common, alice01, pw1, null]", pages.callback());
    }

    @Test
    public void guestGetsAnAccountFromTheServerAndBindsItLater() throws Exception {
        pages.start(BillingVersion.DEFAULT);
        pages.login(1);
        // The answer is queued before the click because the guest button sends its request
        // straight away.
        pages.serve("{\"code\":1,\"account\":\"guest01\",\"pwd\":\"gpw001\",\"aid\":\"42\"}");
        pages.click("main_login_button_random_register");
        // The random register request carries a 36-character UUID of hex digits and dashes, and
        // the gameId 59 that start put in DataCache.
        assertTrue(pages.take().matches("/json/passport/register/random\\.post\\?uuid=[-0-9a-f]{36}&gameId=59"));
        assertEquals("action.login 1 [type.random, guest01, gpw001, 1]", pages.callback());
        // The aid from the server's answer is kept on the remembered guest account.
        assertEquals("42", AccountManager.getRandomAccount().getAid());

        // the guest comes back, and binds the account before the welcome closes
        pages.login(1);
        // The button on the guest's welcome dialog leads to the bind page that the next lines fill
        // in.
        pages.click("black_dialog_button");
        pages.type("bind_account_input_account", "player@example.com");
        pages.type("bind_account_input_pwd", "Secret12");
        // Two answers are queued in order: the first for the guest's login that yields session S1,
        // the second for the bind that uses S1.
        pages.serve("{\"code\":1,\"sessionId\":\"S1\"}", "{\"code\":1}");
        pages.click("bind_account_button");
        assertEquals("/json/passport/login.post?account=guest01&pwd=gpw001&gameId=59", pages.take());
        // The @ of the email is URL-encoded as %40 in the form body.
        assertEquals("/json/passport/bind/account.post?sessionId=S1&account=player%40example.com&pwd=Secret12&gameId=59", pages.take());
        // The bind callback gives the new account and password first, then the guest's old ones; a
        // login callback for the bound account as a common one follows.
        assertEquals("action.bind.account 1 [player@example.com, Secret12, guest01, gpw001]", pages.callback());
        assertEquals("action.login 1 [type.common, player@example.com, Secret12, null]", pages.callback());
        // the session of the guest ended with the account change
        assertNull(LoginHttpApp.sessionId);
    }

    @Test
    public void registerWithTheServersNameAfterTheChecks() throws Exception {
        // In BUTTERFLY_GOOGLE the register button first asks the server for a sequence name, which
        // fills the account field.
        pages.start(BillingVersion.BUTTERFLY_GOOGLE);
        pages.serve("{\"code\":1,\"account\":\"player7\"}");
        pages.login(1);
        pages.click("main_login_button_register");
        assertEquals("/json/passport/register/sequence.post?regionId=1&gameId=59", pages.take());
        // await polls until the field is shown with text, because the name only arrives with the
        // server's answer after the click.
        pages.await("register_input_account");
        assertEquals("player7", pages.text("register_input_account"));

        pages.type("register_input_account", "1player");
        pages.type("register_input_pwd", "Secret12");
        pages.click("register_button_register");
        // A name that starts with a digit is refused with the account_invalid_head alert.
        assertEquals(Res.getString("account_invalid_head"), alert());
        pages.type("register_input_account", "player7");
        pages.type("register_input_pwd", "123456");
        pages.click("register_button_register");
        // The password 123456 is refused as too easy.
        assertEquals(Res.getString("pwd_invalid_easy"), alert());

        pages.type("register_input_pwd", "Secret12");
        pages.serve("{\"code\":1}");
        pages.click("register_button_register");
        // Once both checks pass, the register body carries the chosen name and password with
        // sequence=1, a 36-character uuid, regionId and gameId.
        assertTrue(pages.take().matches("/json/passport/register\\.post\\?account=player7&pwd=Secret12&sequence=1&uuid=.{36}&regionId=1&gameId=59"));
        assertEquals("action.login 1 [type.common, player7, Secret12, 1]", pages.callback());
    }

    @Test
    public void forgottenPasswordSendsAResetMail() throws Exception {
        pages.start(BillingVersion.DEFAULT);
        pages.login(1);
        pages.click("main_login_button_login");
        pages.click("login_button_forget_pwd");
        pages.type("forget_pwd_input_account", "alice01");
        // Two answers: the query reports the account as bound to an email, then the send succeeds.
        pages.serve("{\"code\":1,\"bind\":true,\"email\":\"alice@example.com\"}", "{\"code\":1}");
        pages.click("forget_pwd_button_check");
        assertEquals("/json/passport/pwd/forget/query.post?account=alice01&gameId=59", pages.take());
        pages.await("forget_pwd_text_email");
        // The shown address is masked: here alice becomes ali**, the first three letters kept and
        // the domain left whole.
        assertEquals("ali**@example.com", pages.text("forget_pwd_text_email"));

        pages.click("forget_pwd_button");
        // The send request names the account, not the email, along with the language.
        assertEquals("/json/passport/pwd/forget/send.post?account=alice01&lang=en_US&gameId=59", pages.take());
        pages.await("forget_pwd2_text");
        assertEquals(Res.getString("forget_pwd_send_ok"), ShadowToast.getTextOfLatestToast());
        assertTrue(pages.text("forget_pwd2_text").contains("alice01"));
        pages.click("forget_pwd2_button");
        // The last button of the mail-sent page returns to the account login page.
        assertNotNull(pages.view("login_input_account"));
    }

    @Test
    public void switchToAnotherRememberedAccountOrAnyOther() throws Exception {
        pages.start(BillingVersion.BUTTERFLY_GOOGLE);
        AccountManager.setAccount(account("alice01", "pw1"));
        AccountManager.setAccount(account("bob0001", "pw2"));
        // State 2 opens the account change page, which shows the latest remembered account,
        // bob0001.
        pages.login(2);
        assertEquals("bob0001", pages.text("login_change_text_account"));
        // Position 1 in the popup is alice01, the older of the two accounts.
        pages.popup("login_change_button_popup").performItemClick(null, 1, 1);
        pages.click("login_change_button");
        assertEquals("action.login 1 [type.common, alice01, pw1, null]", pages.callback());

        pages.login(2);
        // The other-account button leaves the remembered accounts for the main login page.
        pages.click("login_change_button_other");
        assertNotNull(pages.view("main_login_button_login"));
    }

    @Test
    public void userAgreementOpensTheConfiguredPage() {
        pages.start(BillingVersion.DEFAULT);
        pages.login(1);
        pages.click("main_login_button_register");
        pages.click("register_button_protocol");
        assertEquals(Res.getString("protocol_title"), pages.text("title_text"));
        WebView webView = pages.view("webview");
        // The agreement is loaded from the same host and port the mock server listens on; no
        // answer is queued because only the requested URL is checked.
        assertEquals("http://127.0.0.1:18081/protocol.html", shadowOf(webView).getLastLoadedUrl());
    }
}
