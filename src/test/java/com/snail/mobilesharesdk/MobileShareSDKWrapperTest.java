/*
 * Drives MobileShareSDKWrapper's init, share and invite entry points for platforms 1 to 4 inside a
 * Robolectric MobileShareSDKActivity. A MockWebServer stands in for web images and for the OAuth
 * and REST endpoints that twitter4j is pointed at. The first integer chooses the platform, and
 * each platform reads its own layout of the Object[] arguments. Outcomes are observed as started
 * intents, toasts, dialogs and strings that the listener appends to results, which nextResult
 * consumes in arrival order. Since the code works on its own threads and AsyncTasks, await idles
 * the main looper and polls. Static hooks in FacebookDialogBase and VKSdk are reset after each
 * test.
 */
package com.snail.mobilesharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.internal.FacebookDialogBase;
import com.snail.mobileshare.twitter.ConstantValues;
import com.snail.mobileshare.twitter.R;
import com.snail.mobileshare.twitter.TwitterShareWebview;
import com.snail.mobileshare.twitter.TwitterUtil;
import com.vk.sdk.VKSdk;
import com.vk.sdk.dialogs.VKDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MobileShareSDKWrapperTest {

    /**
     * A singleton, so the state of one test's init carries into the next unless that test calls
     * init again.
     */
    private final MobileShareSDKWrapper sdk = MobileShareSDKWrapper.getInstance();
    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because callbacks may arrive from the code's own threads while nextResult
     * removes entries.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each callback records its kind and argument as one string, e.g. "authSuccess Neo", so tests
     * compare plain text.
     */
    private final MobileShareSDKListener listener = new MobileShareSDKListener() {
        public void onShareSuccess(String result) { results.add("shareSuccess " + result); }
        public void onShareFailed(String error) { results.add("shareFailed " + error); }
        public void onShareCancel() { results.add("shareCancel"); }
        public void onAuthSuccess(String result) { results.add("authSuccess " + result); }
        public void onAuthFailed(String error) { results.add("authFailed " + error); }
        public void onAuthCancel() { results.add("authCancel"); }
        public void onInvlteSuccess(String result) { results.add("invlteSuccess " + result); }
        public void onInvlteFailed(String error) { results.add("invlteFailed " + error); }
        public void onInvlteCancel() { results.add("invlteCancel"); }
    };
    private ActivityController<MobileShareSDKActivity> host;
    /** twitter4j reads its server URLs once in a run, so each test's server keeps the first one's port. */
    private static int port;

    @Before
    public void startHost() throws Exception {
        // On the first test port is 0, so a free port is picked.
        server.start(port);
        port = server.getPort();
        host = Robolectric.buildActivity(MobileShareSDKActivity.class).setup();
    }

    @After
    public void stopHost() throws Exception {
        host.pause().stop().destroy();
        server.shutdown();
        // Restores the defaults the tests rely on: Facebook answers "not available" and no VK user
        // is signed in.
        FacebookDialogBase.setTestAnswer(FacebookDialogBase.Answer.NOT_AVAILABLE);
        VKSdk.setTestUser(null, null, null, null, null);
    }

    @Test
    public void weChatSharesLocalAndWebImagesAndLinks() throws Exception {
        // Platform 1 takes the host activity, an app id and a loading text.
        sdk.initFunction(1, new Object[]{host.get(), "wx1234", "Loading"});
        String local = png("wechat.png");
        sdk.shareImageFunction(1, new Object[]{local, 0, 1});
        // Before the app with package com.tencent.mm is installed, sharing only shows a toast.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(host.get().getPackageManager()).installPackage(weChat);
        // A missing file and an empty link each end in their own toast instead of a started
        // intent.
        sdk.shareImageFunction(1, new Object[]{local + ".gone", 0, 1});
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        sdk.shareLinkFunction(new Object[]{"", "Play", ":drawable/share_icon", 0});
        assertEquals("连接地址不正确", ShadowToast.getTextOfLatestToast());

        sdk.shareImageFunction(1, new Object[]{local, 0, 1});
        Intent image = nextStarted();
        assertEquals("com.tencent.mm", image.getPackage());
        assertEquals("wx1234", image.getStringExtra("appId"));
        assertEquals(0, image.getIntExtra("scene", -1));
        // The 40x30 image from png() is sent at full width, and its thumbnail is scaled to 100
        // pixels wide.
        assertEquals(40, decode(image.getByteArrayExtra("imageData")).getWidth());
        assertEquals(100, decode(image.getByteArrayExtra("thumbData")).getWidth());

        server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File(local).toPath()))));
        // A URL source is downloaded from the server first. The second argument is the scene, here
        // 1.
        sdk.shareImageFunction(1, new Object[]{server.url("/img/wechat_web.png").toString(), 1, 0});
        Intent web = nextStarted();
        assertEquals("/img/wechat_web.png", server.takeRequest().getPath());
        assertEquals(1, web.getIntExtra("scene", -1));
        assertEquals(40, decode(web.getByteArrayExtra("imageData")).getWidth());

        // The thumbnail comes from the ":drawable/share_icon" resource and is also 100 pixels
        // wide.
        sdk.shareLinkFunction(new Object[]{"http://game.example/page", "Play", ":drawable/share_icon", 1});
        Intent link = nextStarted();
        assertEquals("http://game.example/page", link.getStringExtra("webpageUrl"));
        assertEquals("Play", link.getStringExtra("title"));
        assertEquals(100, decode(link.getByteArrayExtra("thumbData")).getWidth());
    }

    @Test
    public void facebookShareAndInviteAnswerTheListener() throws Exception {
        sdk.initFunction(2, new Object[]{host.get(), listener});
        // Type 0 is a link share with image URL, title, description and link.
        sdk.shareImageFunction(2, new Object[]{0, "http://img.example/p.png", "Title", "Text", "http://game.example"});
        Bundle link = nextStarted().getExtras();
        assertEquals("Title", link.getString("title"));
        assertEquals("Text", link.getString("description"));
        assertEquals("http://img.example/p.png", link.getString("image_url"));
        assertEquals("http://game.example", link.getString("link"));
        // With the default NOT_AVAILABLE answer, the share result arrives through onAuthFailed.
        assertEquals("authFailed Facebook not available", nextResult());

        FacebookDialogBase.setTestAnswer(FacebookDialogBase.Answer.SUCCESS);
        // Type 1 shares the local image as a photo Bitmap. The SUCCESS answer reports a post id
        // through onAuthSuccess.
        sdk.shareImageFunction(2, new Object[]{1, png("facebook.png"), "", "", ""});
        List<Bundle> photos = nextStarted().getExtras().getParcelableArrayList("photos");
        assertEquals(40, ((Bitmap) photos.get(0).getParcelable("bitmap")).getWidth());
        assertTrue(nextResult().startsWith("authSuccess postId="));

        FacebookDialogBase.setTestAnswer(FacebookDialogBase.Answer.CANCEL);
        // The invite carries the app link and preview image. CANCEL reaches onShareCancel.
        sdk.shareInvlteFunction(new Object[]{"http://app.example", "http://img.example/i.png", listener});
        Intent invite = nextStarted();
        assertEquals("http://app.example", invite.getStringExtra("applink_url"));
        assertEquals("http://img.example/i.png", invite.getStringExtra("preview_image_url"));
        assertEquals("shareCancel", nextResult());
    }

    @Test
    public void twitterSignsInThroughTheWebViewAndTweetsAnImage() throws Exception {
        String base = pointTwitterAtServer();
        // Answer to the request-token call that init makes.
        server.enqueue(new MockResponse().setBody("oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true"));
        sdk.initFunction(3, new Object[]{host.get(), "key", "secret", "Loading", listener});
        Intent login = nextStarted();
        // The login activity gets the authenticate URL for the request token "rt".
        assertEquals(base + "oauth/authenticate?oauth_token=rt", login.getStringExtra("token"));
        assertTrue(server.takeRequest().getHeader("Authorization").contains("oauth_consumer_key=\"key\""));

        TwitterShareWebview page = Robolectric.buildActivity(TwitterShareWebview.class, login).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals(login.getStringExtra("token"), shadowOf(webView).getLastLoadedUrl());
        // URLs other than the callback return false, so the WebView loads them, and they start
        // nothing.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "oauth/authorize"));
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, ConstantValues.TWITTER_CALLBACK_URL + "?oauth_verifier=v");
        // The callback URL with a verifier starts an activity that resolves to
        // ApplicationActivity.
        Intent callback = shadowOf(page).getNextStartedActivity();
        assertEquals("com.pelverel.libapplicationkit.ApplicationActivity",
                page.getPackageManager().resolveActivity(callback, 0).activityInfo.name);

        server.enqueue(new MockResponse().setBody("oauth_token=9-at&oauth_token_secret=as&user_id=9&screen_name=neo"));
        server.enqueue(new MockResponse().setBody("{\"id\":9,\"name\":\"Neo\",\"screen_name\":\"neo\"}"));
        // Delivering the callback intent exchanges the verifier for an access token, then looks up
        // user 9. The success carries the "name" field.
        host.newIntent(callback);
        assertEquals("authSuccess Neo", nextResult());
        assertEquals("oauth_verifier=v", server.takeRequest().getBody().readUtf8());
        assertTrue(server.takeRequest().getPath().startsWith("/1.1/users/show.json?user_id=9&"));

        // Type 1 with a local image opens a preview dialog. Sending posts to update_with_media
        // with the text and link joined by a newline.
        sdk.shareImageFunction(3, new Object[]{1, png("tweet.png"), "Hello", "http://game.example", listener});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.twitter_dialog_image)).getDrawable());
        server.enqueue(new MockResponse().setBody("{\"id\":5,\"text\":\"Hello\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\"}"));
        dialog.findViewById(R.id.twitter_dialog_send).performClick();
        assertEquals("shareSuccess true", nextResult());
        RecordedRequest tweet = server.takeRequest();
        assertEquals("/1.1/statuses/update_with_media.json", tweet.getPath());
        assertTrue(tweet.getBody().readUtf8().contains("Hello\nhttp://game.example"));
    }

    @Test
    public void twitterWebImageCutOffMidwayIsFetchedAgain() throws Exception {
        signedInToTwitter();
        Buffer image = new Buffer().write(Files.readAllBytes(new File(png("cut.png")).toPath()));
        // Sent in 64-byte chunks and cut off mid-body, so the first download fails and the second
        // request gets the whole image.
        server.enqueue(new MockResponse().setChunkedBody(image.clone(), 64).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setBody(image));
        Object[] share = {0, server.url("/img/cut.png").toString(), "Hi", "http://game.example", listener};
        sdk.shareImageFunction(3, share);
        assertTrue(nextResult().startsWith("shareFailed shareWebImage OnDownLoadImageFailure"));
        sdk.shareImageFunction(3, share);
        // The second attempt is polled until the newest AlertDialog is the one with the tweet
        // image view.
        AlertDialog dialog = await(new Callable<AlertDialog>() {
            public AlertDialog call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest.findViewById(R.id.twitter_dialog_image) != null ? latest : null;
            }
        });
        // Exactly two requests, both image downloads, so init made no request for the stored
        // sign-in.
        assertEquals(2, server.getRequestCount());
        assertNotNull(((ImageView) dialog.findViewById(R.id.twitter_dialog_image)).getDrawable());
        dialog.findViewById(R.id.twitter_dialog_cancel).performClick();
    }

    @Test
    public void twitterTextAnswersOnTheMainThreadAndARevokedTokenSignsOut() throws Exception {
        // Status updates succeed, and every other request gets a 401 with error code 89.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/1.1/statuses/update.json")) {
                    return new MockResponse().setBody("{\"id\":6,\"text\":\"Hi\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\"}");
                }
                return new MockResponse().setResponseCode(401).setBody("{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            }
        });
        signedInToTwitter();
        TwitterUtil.getInstance().sendTwitterText("Hi", new TwitterUtil.ShareTwitterCallback() {
            public void twitterSuccess(Boolean success, twitter4j.Status status) {
                results.add("text " + status.getId() + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }
            public void twitterFailed(String message) { results.add("text failed " + message); }
        });
        // The text share reports success on the main thread with the returned status id 6.
        assertEquals("text 6 on main true", nextResult());

        TwitterUtil.getInstance().authAndLogin();
        // The rejected token ends in onAuthFailed with an empty message and clears the signed-in
        // state.
        assertEquals("authFailed ", nextResult());
        assertFalse(TwitterUtil.getInstance().isLogged());
    }

    @Test
    public void vkSignInResultAndWallPostReachTheListener() throws Exception {
        sdk.initFunction(4, new Object[]{host.get(), "123", "Loading", listener});
        // Platform 4 starts sign-in for a result in the app with package com.vkontakte.android. A
        // cancelled result reports "VK not available" through onShareFailed.
        Intent signIn = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.vkontakte.android", signIn.getPackage());
        shadowOf(host.get()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("shareFailed VK not available", nextResult());

        // With a test user set, sharing opens a VKDialog: title in text1, text and link on two
        // lines in text2, and the image in icon.
        VKSdk.setTestUser("7", "Ivan", "Petrov", "vk-token", "vk-secret");
        sdk.shareImageFunction(4, new Object[]{1, png("vk.png"), "Look", "Game", "http://game.example", listener});
        VKDialog dialog = (VKDialog) ShadowDialog.getLatestDialog();
        assertEquals("Look", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Game\nhttp://game.example", ((TextView) dialog.findViewById(android.R.id.text2)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(nextResult().startsWith("shareSuccess "));
    }

    /** A user signed in earlier (stored token), with twitter4j pointed at the test server. */
    private void signedInToTwitter() {
        pointTwitterAtServer();
        // commit writes synchronously, so the token, the secret and the logged-in flag are stored
        // before init reads them.
        PreferenceManager.getDefaultSharedPreferences(host.get()).edit()
                .putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "9-at")
                .putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "as")
                .putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true).commit();
        sdk.initFunction(3, new Object[]{host.get(), "key", "secret", "Loading", listener});
    }

    private String pointTwitterAtServer() {
        String base = server.url("/").toString();
        // Every OAuth and REST base URL points at the mock server. The returned base ends with
        // "/".
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        return base;
    }

    private String png(String name) throws Exception {
        File file = new File(host.get().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // 40x30 pixels, so a decoded width of 40 means the image was passed unscaled.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    private static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private Intent nextStarted() throws Exception {
        return await(new Callable<Intent>() {
            public Intent call() {
                // Takes the next recorded started activity, null until one is started.
                return shadowOf(host.get()).getNextStartedActivity();
            }
        });
    }

    private String nextResult() throws Exception {
        return await(new Callable<String>() {
            public String call() {
                // Removes the oldest result, so each call consumes exactly one callback.
                return results.isEmpty() ? null : results.remove(0);
            }
        });
    }

    /** Idles the main looper until the poll answers, while the code's own threads and AsyncTasks work. */
    private static <T> T await(Callable<T> poll) throws Exception {
        // Up to 500 rounds with 20 ms sleeps, about 10 seconds plus idling time. It returns the
        // first non-null answer or fails with "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = poll.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
