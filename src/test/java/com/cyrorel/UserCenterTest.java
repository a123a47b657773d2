/*
 * Walks the user centre through BillingPages: binding a guest account, binding an e-mail with a
 * code sent to it, changing a password, and writing to customer service. It also tests the
 * floating ball that opens the centre. Server replies are queued with pages.serve before the click
 * that sends them, and pages.take returns each request path in the order sent. The entries in the
 * LIST view depend on the current account: a random guest account, a logged-in account with or
 * without an e-mail, or a Kakao account.
 */
package com.cyrorel;

import static com.cyrorel.BillingPages.account;
import static com.cyrorel.BillingPages.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.page.view.FloatData;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.Res;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The user centre (bind account, bind e-mail, change password, customer service) and its floating ball. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * View id of the user centre's entry list; pages.entries reads its texts and pages.pick opens
     * one by position.
     */
    private static final String LIST = "user_center_list_view";
    /**
     * A successful reply carrying session S1. It serves both the login request and the user-info
     * request that follows it.
     */
    private static final String LOGIN = "{\"code\":1,\"sessionId\":\"S1\"}";

    @Rule
    public final BillingPages pages = new BillingPages();

    @Test
    public void guestBindsAnAccountAndStaysInTheUserCentre() throws Exception {
        pages.start(BillingVersion.DEFAULT);
        // A random (guest) account is what makes "Bind account" the first entry.
        AccountManager.setRandomAccount(account("guest01", "gpw001"));
        pages.userCenter();
        assertEquals("[Bind account, Customer service]", pages.entries(LIST).toString());
        pages.pick(LIST, 0);
        pages.type("bind_account_input_account", "player@example.com");
        pages.type("bind_account_input_pwd", "Secret12");
        // Two replies are queued because the bind sends two requests.
        pages.serve(LOGIN, LOGIN);
        pages.click("bind_account_button");
        // Fields: new account, new password, then the guest account and password it replaces.
        assertEquals("action.bind.account 1 [player@example.com, Secret12, guest01, gpw001]", pages.callback());
        assertNotNull(pages.view(LIST));
        // After binding, the current account is no longer the guest one; its type is type.common.
        assertEquals("type.common", AccountManager.getCurrentAccount().getType());
    }

    @Test
    public void emailIsBoundWithTheCodeSentToIt() throws Exception {
        pages.start(BillingVersion.DEFAULT);
        AccountManager.setAccount(account("alice01", "Secret12"));
        pages.serve(LOGIN, LOGIN);
        pages.userCenter();
        // Opening the centre logs in with the stored account and password, then fetches user info
        // with the returned session S1.
        assertEquals("/json/passport/login.post?account=alice01&pwd=Secret12&gameId=59", pages.take());
        assertEquals("/json/passport/user/info.post?sessionId=S1&gameId=59", pages.take());
        // The user-info reply has no email field, so the entry reads "Not bound".
        assertEquals("[E-mail Not bound, Change password, Customer service]", pages.entries(LIST).toString());

        // changing the password without a bound e-mail is warned about first
        pages.pick(LIST, 1);
        // The alert comes before the form opens; after confirming it, back returns to the list.
        assertEquals(Res.getString("user_center_error_not_bind"), alert());
        BillingPages.confirm();
        pages.click("title_button_back");

        pages.pick(LIST, 0);
        pages.type("bind_email_input", "alice@example");
        // "alice@example" is rejected locally with an alert; no request is taken for it.
        pages.click("bind_email_button_captcha");
        assertEquals(Res.getString("account_invalid_email"), alert());
        pages.type("bind_email_input", "alice@example.com");
        pages.serve(LOGIN, LOGIN);
        pages.click("bind_email_button_captcha");
        // The '@' is sent URL-encoded as %40.
        assertEquals("/json/passport/bind/email/send.post?sessionId=S1&email=alice%40example.com&gameId=59", pages.take());
        pages.await("bind_email_button");
        Button captcha = pages.view("bind_email_button_captcha");
        // After sending, the code button counts down from 60s and stays disabled; idling the
        // looper 60 seconds restores its label and enables it.
        assertEquals("60s", captcha.getText().toString());
        assertFalse(captcha.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Res.getString("bind_button_captcha"), captcha.getText().toString());
        assertTrue(captcha.isEnabled());

        pages.type("bind_email_input_captcha", "123456");
        pages.click("bind_email_button");
        assertEquals("/json/passport/bind/email.post?sessionId=S1&email=alice%40example.com&captcha=123456&gameId=59", pages.take());
        assertEquals("action.bind.email 1 [alice@example.com]", pages.callback());
        assertNotNull(pages.view(LIST));
    }

    @Test
    public void passwordChangeIsCheckedThenSent() throws Exception {
        pages.start(BillingVersion.DEFAULT);
        AccountManager.setAccount(account("alice01", "Secret12"));
        // This user-info reply carries an email, so the e-mail entry shows it masked.
        pages.serve(LOGIN, "{\"code\":1,\"sessionId\":\"S1\",\"email\":\"alice@example.com\"}");
        pages.userCenter();
        pages.take(); // login
        pages.take(); // user info
        // Here the local part keeps its first three letters, followed by two asterisks.
        assertEquals("[E-mail ali**@example.com, Change password, Customer service]", pages.entries(LIST).toString());
        pages.pick(LIST, 1);
        assertEquals("Account: alice01", pages.text("modify_pwd_text_account"));
        pages.type("modify_pwd_input_old_pwd", "Secret12");
        pages.type("modify_pwd_input_new_pwd1", "Secret34");
        pages.type("modify_pwd_input_new_pwd2", "Secret35");
        pages.click("modify_pwd_button");
        // New passwords that differ from each other are caught before any request.
        assertEquals(Res.getString("pwd_invalid_same_twice"), alert());
        pages.type("modify_pwd_input_new_pwd1", "Secret12");
        pages.type("modify_pwd_input_new_pwd2", "Secret12");
        pages.click("modify_pwd_button");
        // A new password equal to the old one is also caught locally.
        assertEquals(Res.getString("pwd_invalid_same_old"), alert());

        pages.type("modify_pwd_input_new_pwd1", "Secret34");
        pages.type("modify_pwd_input_new_pwd2", "Secret34");
        // The first reply fails with code 0. The toast shows its errorMsg, not its message; the
        // second reply is used by the retry below.
        pages.serve("{\"code\":0,\"sessionId\":\"S1\",\"message\":\"failed\",\"errorMsg\":\"Wrong password\"}", LOGIN);
        pages.click("modify_pwd_button");
        assertEquals("/json/passport/pwd/modify.post?sessionId=S1&oldPwd=Secret12&newPwd=Secret34&gameId=59", pages.take());
        assertEquals("Wrong password", BillingPages.toast());
        pages.click("modify_pwd_button");
        assertEquals("action.modify.pwd 1 [Secret34]", pages.callback());
        // On success the stored account's password is replaced with the new one.
        assertEquals("Secret34", AccountManager.getCurrentAccount().getPwd());
        assertEquals(Res.getString("modify_pwd_ok"), BillingPages.toast());
        assertNotNull(pages.view(LIST));
    }

    @Test
    public void customerServiceWritesToTheGamesAddress() throws Exception {
        // a Kakao account outside TH/AR: customer service only
        pages.start(BillingVersion.KAKAO);
        Account kakao = new Account();
        kakao.setType("type.kakao");
        AccountManager.setCurrentAccount(kakao);
        pages.userCenter();
        assertEquals("[Customer service]", pages.entries(LIST).toString());
        pages.pick(LIST, 0);
        // The service list holds one e-mail entry, and picking it starts a SENDTO mail Intent to
        // that address.
        assertEquals("[E-mail service@example.com]", pages.entries("service_list_view").toString());
        pages.pick("service_list_view", 0);
        Intent mail = shadowOf(pages.billing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@example.com", mail.getDataString());
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0. Only the action and coordinates matter to
        // the ball's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatingBallIsDraggedClickedAndHidden() {
        pages.start(BillingVersion.DEFAULT);
        // as BillingLogic.showFloatView
        FloatView ball = new FloatView(pages.game);
        ball.setFloatData(new FloatData());
        ball.setVisibility(View.VISIBLE);
        // The FloatView constructor attaches the ball to the game's content view, and destroy
        // detaches it.
        assertSame(pages.game.findViewById(android.R.id.content), ball.getParent());

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving from (10,10) to (110,60) is a drag of (100,50), so the release opens nothing and
        // the new place is saved.
        touch(ball, MotionEvent.ACTION_MOVE, 110, 60);
        touch(ball, MotionEvent.ACTION_UP, 110, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(pages.game).getNextStartedActivity());
        BillingConfiguration configuration = new BillingConfiguration(pages.game);
        // A new BillingConfiguration reads the saved place back: 100 across and 50 down.
        assertEquals(100, configuration.getFloatX());
        assertEquals(50, configuration.getFloatY());

        // destroyed, then shown again at the saved place
        ball.destroy();
        assertNull(ball.getParent());
        ball = new FloatView(pages.game);
        // A fresh ball starts at the saved place, so its left margin is 100.
        assertEquals(100, ((FrameLayout.LayoutParams) ball.getLayoutParams()).leftMargin);

        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        // Down and up at the same point with no move counts as a click. It starts an Activity
        // whose "class" extra names UserCenterPage.
        touch(ball, MotionEvent.ACTION_UP, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserCenterPage.class.getName(), shadowOf(pages.game).getNextStartedActivity().getStringExtra("class"));

        // this version lets the player hide it until the next login
        ball.performLongClick();
        assertEquals(View.GONE, ball.getVisibility());
        // The hide choice is saved in the configuration as well as applied to the view.
        assertTrue(configuration.getFloatHide());
    }
}
