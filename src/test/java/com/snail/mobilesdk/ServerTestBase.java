package com.snail.mobilesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/** MobileSDK tests: the app started by Robolectric with its shared storage mounted, a MockWebServer on 127.0.0.1 for the maker's servers
 * that answers "ok" unless a test queues its own answer. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, port and
     * queue.
     */
    protected final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        // a device's shared storage is mounted; Robolectric's is not until told
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QueueDispatcher dispatcher = new QueueDispatcher();
        // When no response is queued, every request gets "ok" at once instead of waiting on an
        // empty queue.
        dispatcher.setFailFast(new MockResponse().setBody("ok"));
        server.setDispatcher(dispatcher);
        // Port 0 lets the system pick a free port, and host() reads back the one it chose.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Scheme, host and port of the server, as the host settings take it. */
    protected String host() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Sets a manifest meta-data value of the app, as a game's manifest would. */
    protected static void setMetaData(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // This edits the package info the shadow package manager already serves, so the SDK's
        // later meta-data reads see the new value.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The meta-data bundle is null when the manifest declares none.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(key, value);
    }

    /** The next request: its path and its body, URL-decoded when it is a form. */
    protected String next() throws Exception {
        // A null after 10 s fails the test here instead of letting it hang.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request arrived", request);
        String body = request.getBody().readUtf8();
        // String.valueOf turns a missing header into "null", so a request without a Content-Type
        // counts as not a form.
        boolean form = String.valueOf(request.getHeader("Content-Type")).startsWith("application/x-www-form-urlencoded");
        return request.getPath() + " " + (form ? URLDecoder.decode(body, "UTF-8") : body);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to run, and idling then runs whatever they
            // posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first view of the given type under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first with children in index order. Returns null when no view matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
