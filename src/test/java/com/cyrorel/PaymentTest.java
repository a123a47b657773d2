/*
 * Drives payments through BillingService's static calls, using the game Activity, the callback and
 * the local server helpers held by the BillingPages rule. Tests queue server answers with
 * pages.serve, read the recorded request paths with pages.take, and read the game callback as text
 * such as "action.payment 1 [O100]". order() gives each order the number "O" plus the platform id,
 * and pay() opens that platform's page for it. Answers arrive on other threads, so the waits sleep
 * 10 ms and idle the main looper for up to 500 rounds until an alert, view, dialog or started
 * activity shows up. Test switches on the platform classes (setTestPurchase, setTestResult,
 * setTestPaid) decide each payment outcome.
 */
package com.cyrorel;

import static com.cyrorel.BillingPages.account;
import static com.cyrorel.BillingPages.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrorel.amazon.AmazonIapPage;
import com.cyrorel.data.AccountManager;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.page.payment.GashPage;
import com.cyrorel.page.payment.GoodGamePage;
import com.cyrorel.page.payment.GooglePlayPage;
import com.cyrorel.page.payment.MolEasy2PayPage;
import com.cyrorel.page.payment.MolWalletPage;
import com.cyrorel.page.payment.MyCardPage;
import com.cyrorel.page.payment.NaverStorePage;
import com.cyrorel.page.payment.OneStorePage;
import com.cyrorel.page.payment.PaymentOrderPage;
import com.cyrorel.page.payment.PaymentStateSelectPage;
import com.cyrorel.page.payment.PaymentWebViewPage;
import com.cyrorel.page.payment.PepayPage;
import com.cyrorel.page.payment.TwMobilePage;
import com.cyrorel.page.payment.UnpaidPaymentPage;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;
import com.skplanet.dodo.IapPlugin;
import com.tw3pole.pepay_api.ui.xPepayApiActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Payments from the BillingService calls a game makes: the platform choice, orders, and paying them with
 * Google Play, OneStore, Snail coins, Pepay and the other platforms' pages. The store
 * stand-ins answer "unpaid" until the test sets a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The closing brace is left off so callers can add fields, such as the e-mail, before closing
     * the object.
     */
    private static final String LOGGED_IN = "{\"code\":1,\"sessionId\":\"S1\"";

    @Rule
    public final BillingPages pages = new BillingPages();

    /** A player with account id 1001 orders 100 "gem.1" on that platform; the order request as the server saw it. */
    private String order(BillingVersion version, String platform) throws Exception {
        // Selects the billing version first. A platform id that the version does not support is
        // refused without any request.
        pages.service(version);
        AccountManager.setAccount(account("alice01", "Secret12"));
        BillingService.setAccountId(pages.game, "1001");
        // The server answers with order number "O" plus the platform id, for example "O300", which
        // the pay and callback checks later rely on.
        pages.serve("{\"code\":1,\"orderNo\":\"O" + platform + "\"}");
        BillingService.createOrderAbroad(pages.game, platform, "gem.1", "100", "Gems", null, null, null, pages.gameCallback);
        // The path and query of the order request, which callers compare in full.
        String request = pages.take();
        assertEquals("action.create.order 1 [O" + platform + "]", pages.callback());
        return request;
    }

    private BillingActivity pay(String platform, Class<?> page) {
        // The order is identified only by its number. opened returns the BillingActivity showing
        // that page class.
        BillingService.paymentAbroad(pages.game, "O" + platform, pages.gameCallback);
        return pages.opened(page);
    }

    /** Waits for the alert with that message (shown on a server's answer), then answers yes. */
    private static void yes(String message) throws InterruptedException {
        // An earlier alert with different text may still be the latest one, so the loop waits for
        // both an alert and a matching message.
        for (int i = 0; i < 500 && (ShadowAlertDialog.getLatestAlertDialog() == null || !message.equals(alert())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(message, alert());
        BillingPages.confirm();
    }

    /** The Snail coin order page for a player with that many coins, once it shows them; the balance request. */
    private String snailCoinOrder(String coins) throws Exception {
        order(BillingVersion.GOOGLE, "300");
        // The balance answer is read by the order page that pay opens, so it must be queued before
        // pay.
        pages.serve("{\"code\":1,\"points\":\"" + coins + "\"}");
        pay("300", PaymentOrderPage.class);
        String request = pages.take();
        // Waits until the remaining-balance label shows the resource text followed by the coin
        // count, for example that text plus "500".
        for (int i = 0; i < 500 && !pages.text("payment_order_text_remain").equals(Res.getString("payment_order_remain") + coins); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return request;
    }

    private String webPage() {
        WebView webView = pages.view("webview");
        // Title and URL are joined with a space so one assert checks both.
        return pages.text("title_text") + " " + shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void platformIsChosenFromTheServersList() throws Exception {
        pages.service(BillingVersion.BUTTERFLY_MORE_PAYMENT);
        // the online test list comes from this machine too
        BillingService.setTestOnlinePayment(true);
        // Platforms are listed by index. The grid shows their names in index order, and picking
        // index 1 reports id 210 with its name, then closes the page.
        pages.serve("{\"code\":1,\"indexs\":[\"0\",\"1\"],\"platforms\":{\"0\":{\"platformId\":200,\"name\":\"MOL Wallet\"},"
                + "\"1\":{\"platformId\":210,\"name\":\"Pepay\"}}}");
        BillingService.selectPaymentStateAbroad(pages.game, null, pages.gameCallback);
        pages.opened(PaymentStateSelectPage.class);
        assertEquals("/dny-mol-payment-android-1.0.js?", pages.take());
        assertEquals("[MOL Wallet, Pepay]", pages.entries("payment_state_grid_view").toString());
        pages.pick("payment_state_grid_view", 1);
        assertEquals("action.select.payment 1 [210, Pepay]", pages.callback());
        assertTrue(pages.billing.isFinishing());
    }

    @Test
    public void eachPlatformOrdersThroughItsSession() throws Exception {
        // Each platform id maps to its own order path and parameters. For example, 104 sends
        // paymentId=119 with cardCode and number, while 208 sends paymentId=1258 without cardCode.
        String common = "aid=1001&serverId=1&";
        assertEquals("/json/payment/googleplay/order/create.post?" + common + "productId=gem.1&regionId=9&clientIp=ip&gameId=59",
                order(BillingVersion.KAKAO, "100"));
        assertEquals("/json/payment/points/order/card/create.post?" + common + "paymentId=119&cardCode=gem.1&number=1&clientIp=ip&gameId=59",
                order(BillingVersion.KAKAO, "104"));
        assertEquals("/json/payment/mol/order/create.post?" + common + "cardCode=gem.1&platformId=202&clientIp=ip&gameId=59",
                order(BillingVersion.BUTTERFLY_MORE_PAYMENT, "202"));
        assertEquals("/json/payment/mol/pin/order/create.post?" + common + "cardCode=gem.1&platformId=201&clientIp=ip&gameId=59",
                order(BillingVersion.BUTTERFLY_MORE_PAYMENT, "201"));
        assertEquals("/json/payment/points/order/create.post?" + common + "paymentId=1258&clientIp=ip&gameId=59",
                order(BillingVersion.BUTTERFLY_MORE_PAYMENT, "208"));
        assertEquals("/json/payment/points/order/create.post?" + common + "cardCode=gem.1&clientIp=ip&gameId=59",
                order(BillingVersion.GOOGLE, "300"));

        // a platform of another version is refused at once; a refused order only shows the server's message
        BillingService.createOrderAbroad(pages.game, "211", "gem.1", "100", "Gems", null, null, null, pages.gameCallback);
        assertEquals("this Version is not support", alert());
        // A code of 0 shows only the server's message as a toast. noCallback checks that the game
        // hears nothing.
        pages.serve("{\"code\":0,\"message\":\"Sold out\"}");
        BillingService.createOrderAbroad(pages.game, "300", "gem.1", "100", "Gems", null, null, null, pages.gameCallback);
        assertEquals("Sold out", BillingPages.toast());
        pages.noCallback();
    }

    @Test
    public void googlePlayIsPaidOnlyWithAPurchaseThatTheServerSavesAndConsumes() throws Exception {
        order(BillingVersion.KAKAO, "100");
        // the user cancels Google's purchase screen: the page closes and the game hears the order is unpaid
        assertTrue(pay("100", GooglePlayPage.class).isFinishing());
        assertEquals("action.payment 0 [O100]", pages.callback());

        IabHelper.setTestPurchase("GPA.1", "tok1");
        // Save is answered with 7003 and consume with 1. The flow still consumes and reports
        // success, so 7003 on save counts as saved.
        pages.serve("{\"code\":7003}", "{\"code\":1}");
        pay("100", GooglePlayPage.class);
        // These purchase fields appear in both requests, and developerPayload carries the order
        // number.
        String purchase = "orderId=GPA.1&packageName=com.snail.game&productId=gem.1&token=tok1&developerPayload=O100";
        // Compared by prefix because the trailing purchaseData value is not checked.
        assertTrue(pages.take().startsWith("/json/payment/googleplay/save.post?aid=1001&orderNo=O100&" + purchase + "&purchaseData="));
        assertEquals("/json/payment/googleplay/consume.post?aid=1001&" + purchase + "&clientIp=ip&gameId=59", pages.take());
        assertEquals("action.payment 1 [O100]", pages.callback());
        assertEquals(Res.getString("payment_ok"), BillingPages.toast());
        assertTrue(pages.billing.isFinishing());
    }

    @Test
    public void googlePlaySaveIsTriedThreeTimesThenAgainOnThePlayersWord() throws Exception {
        order(BillingVersion.KAKAO, "100");
        IabHelper.setTestPurchase("GPA.2", "tok2");
        // The next three requests fail. The save is retried three times without asking, then the
        // player is asked, and answering yes sends a fourth save followed by the consume.
        pages.fail(3);
        pay("100", GooglePlayPage.class);
        for (int i = 0; i < 3; i++) {
            assertTrue(pages.take().startsWith("/json/payment/googleplay/save.post?"));
        }
        pages.serve("{\"code\":1}", "{\"code\":1}");
        yes(Res.getString("payment_alert_message"));
        assertTrue(pages.take().startsWith("/json/payment/googleplay/save.post?"));
        assertTrue(pages.take().startsWith("/json/payment/googleplay/consume.post?"));
        assertEquals("action.payment 1 [O100]", pages.callback());
    }

    @Test
    public void oneStoreIsPaidOnlyWithAPurchaseThatIsSavedUsedAndConsumed() throws Exception {
        order(BillingVersion.KAKAO, "104");
        // Without a test purchase the page shows an onError toast and closes, and no game callback
        // is sent.
        BillingActivity billing = pay("104", OneStorePage.class);
        assertTrue(BillingPages.toast().startsWith("onError() "));
        assertTrue(billing.isFinishing());
        pages.noCallback();

        IapPlugin.setTestPurchase("TX1", "RECEIPT1");
        pages.serve("{\"code\":1}", "{\"code\":1}");
        pay("104", OneStorePage.class);
        // Save and consume send the same parameters, and the order number goes in orderNo.
        String purchase = "aid=1001&appId=OA00000000&orderNo=O104&productId=gem.1&txid=TX1&signdata=RECEIPT1&clientIp=ip&gameId=59";
        assertEquals("/json/payment/onestore/save.post?" + purchase, pages.take());
        assertEquals("/json/payment/onestore/consume.post?" + purchase, pages.take());
        assertEquals("action.payment 1 [O104]", pages.callback());
        assertTrue(pages.billing.isFinishing());
    }

    @Test
    public void snailCoinsArePaidWithTheBoundEmailAndPaymentPassword() throws Exception {
        // The balance query is the first request the order page sends.
        assertEquals("/json/payment/points/query.post?aid=1001&gameId=59", snailCoinOrder("500"));

        // no e-mail bound yet: bind one first
        pages.serve(LOGGED_IN + "}", LOGGED_IN + "}");
        pages.click("payment_order_button");
        yes(Res.getString("payment_dialog_msg_no_email"));
        pages.type("bind_email_input", "alice@example.com");
        // These two answers are for the e-mail code request and the bind request.
        pages.serve(LOGGED_IN + "}", LOGGED_IN + "}");
        pages.click("bind_email_button_captcha");
        pages.type("bind_email_input_captcha", "123456");
        // await returns the view once it is shown, so the click happens only after the page is
        // ready.
        pages.await("bind_email_button").performClick();
        pages.await("payment_order_button");

        // no payment password yet: set it on the web page
        String email = LOGGED_IN + ",\"email\":\"alice@example.com\"}";
        // The e-mail is now present but hadPwd is false, so the alert leads to the
        // password-setting web page with gameId, serverId and aid in its query.
        pages.serve(email, "{\"code\":1,\"hadPwd\":false}");
        pages.click("payment_order_button");
        yes(Res.getString("payment_dialog_msg_no_pwd"));
        assertEquals(Res.getString("payment_web_title_pwd_set") + " http://127.0.0.1:18081/payment/pwd/set?gameId=59&serverId=1&aid=1001",
                webPage());
        // Closing the web page returns to the order page for the next attempt.
        pages.click("title_button_close");

        // Four answers: user info, a password check that passes, the create answer carrying txid
        // T1, and the pay answer.
        pages.serve(email, "{\"code\":1,\"hadPwd\":true}", "{\"code\":1,\"txid\":\"T1\"}", "{\"code\":1}");
        pages.click("payment_order_button");
        int input = ResUtil.getViewId("cyrorel_payment_dialog_input");
        // Waits for a dialog that contains the password input, not just any dialog.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(input) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(input)).setText("123456");
        dialog.findViewById(ResUtil.getViewId("cyrorel_payment_dialog_button")).performClick();
        // The three attempts sent 4 + 2 + 2 = 8 requests before the purchase itself, and they are
        // skipped here.
        for (int i = 0; i < 8; i++) {
            pages.take(); // login, user info, e-mail code, bind; user info, password check; user info, password check
        }
        // amount=100 comes from the order. pay then sends the txid from the create answer together
        // with the typed password.
        assertEquals("/json/payment/points/create.post?aid=1001&orderNo=O300&amount=100&clientIp=ip&gameId=59", pages.take());
        assertEquals("/json/payment/points/pay.post?aid=1001&txid=T1&pwd=123456&clientIp=ip&gameId=59", pages.take());
        pages.await("payment_result_text");
        assertEquals(Res.getString("payment_ok"), pages.text("payment_result_text"));
        // The game callback comes only after the result button is pressed.
        pages.click("payment_result_button");
        assertEquals("action.payment 1 [O300]", pages.callback());
        assertTrue(pages.billing.isFinishing());
    }

    @Test
    public void snailCoinsAreRechargedOnTheWebPage() throws Exception {
        // too few coins for the order: recharge first
        snailCoinOrder("50");
        // A balance of 50 is less than the order's 100, so the no-money alert appears and
        // answering yes opens the recharge page.
        pages.click("payment_order_button");
        yes(Res.getString("payment_dialog_msg_no_money"));
        String recharge = Res.getString("payment_web_title_imprest") + " http://127.0.0.1:18081/payment/imprest?gameId=59&serverId=1&aid=1001";
        assertEquals(recharge, webPage());

        // or straight from the game
        BillingService.imprestSnailCoin(pages.game, null);
        pages.opened(PaymentWebViewPage.class);
        assertEquals(recharge, webPage());
    }

    @Test
    public void pepayResultComesBackToThePage() throws Exception {
        order(BillingVersion.BUTTERFLY_MORE_PAYMENT, "210");
        String shop = "{\"code\":1,\"shopId\":\"SHOP1\",\"sysTrustCode\":\"SYS1\",\"shopTrustCode\":\"ST1\"}";
        pages.serve(shop, shop);
        // The same order O210 is paid twice, first cancelled and then OK. Two shop answers are
        // queued, one for each prepurchase.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            xPepayApiActivity.setTestResult(result);
            ShadowActivity billing = shadowOf(pay("210", PepayPage.class));
            assertEquals("/json/payment/pepay/prepurchase.post?aid=1001&orderNo=O210&amount=100&productName=Gems&clientIp=ip&gameId=59",
                    pages.take());
            ShadowActivity.IntentForResult pepay = null;
            // Waits until the started-for-result Intent with the page's request code 256 is
            // recorded.
            for (int i = 0; i < 500 && ((pepay = billing.peekNextStartedActivityForResult()) == null || pepay.requestCode != 256); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("SHOP1 O210 SYS1 ST1", pepay.intent.getStringExtra("SHOP_ID") + " " + pepay.intent.getStringExtra("ORDER_ID")
                    + " " + pepay.intent.getStringExtra("SYS_TRUST_CODE") + " " + pepay.intent.getStringExtra("SHOP_TRUST_CODE"));
            // the page waits for Pepay's screen
            assertFalse(pages.billing.isFinishing());
            // Building the platform Activity from the Intent makes it set the result chosen by
            // setTestResult. That result is then handed back to the page.
            ShadowActivity screen = shadowOf(Robolectric.buildActivity(xPepayApiActivity.class, pepay.intent).setup().get());
            billing.receiveResult(pepay.intent, screen.getResultCode(), screen.getResultIntent());
            assertTrue(pages.billing.isFinishing());
        }
        // After both runs, the only callback left is the OK run's success.
        assertEquals("action.payment 1 [O210]", pages.callback());
        pages.noCallback();
    }

    @Test
    public void otherPlatformsPagesAreUnpaid() throws Exception {
        // Each row holds a billing version, a platform id and the expected page. Some ids share a
        // page, for example 204 and 206 both use MyCardPage.
        Object[][] platforms = {{BillingVersion.AMAZON, "101", AmazonIapPage.class}, {BillingVersion.NAVER, "103", NaverStorePage.class},
            {BillingVersion.BUTTERFLY_MORE_PAYMENT, "200", MolWalletPage.class}, {BillingVersion.BUTTERFLY_MORE_PAYMENT, "202", MolEasy2PayPage.class},
            {BillingVersion.BUTTERFLY_MORE_PAYMENT, "203", GoodGamePage.class}, {BillingVersion.BUTTERFLY_MORE_PAYMENT, "204", MyCardPage.class},
            {BillingVersion.BUTTERFLY_MORE_PAYMENT, "206", MyCardPage.class}, {BillingVersion.BUTTERFLY_MORE_PAYMENT, "207", GashPage.class},
            {BillingVersion.BUTTERFLY_MORE_PAYMENT, "208", GashPage.class}, {BillingVersion.BUTTERFLY_MORE_PAYMENT, "209", TwMobilePage.class}};
        for (Object[] platform : platforms) {
            order((BillingVersion) platform[0], (String) platform[1]);
            // While unpaid, each page closes at once with the generic error toast.
            assertTrue(pay((String) platform[1], (Class<?>) platform[2]).isFinishing());
            assertEquals(Res.getString("error"), BillingPages.toast());
        }
        // None of the ten orders produced a game callback.
        pages.noCallback();
        // The switch is static and pays order O209, which the loop created earlier.
        UnpaidPaymentPage.setTestPaid(true);
        pay("209", TwMobilePage.class);
        assertEquals("action.payment 1 [O209]", pages.callback());
    }
}
