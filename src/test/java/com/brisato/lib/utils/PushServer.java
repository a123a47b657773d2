package com.brisato.lib.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The controller SDK tests' push server: a MockWebServer on 127.0.0.1 that answers by path, and that the test's
 * own nibirusdk.config (debug=1, test_server=1, test_host) points the service at.
 */
public final class PushServer extends ExternalResource {
    /**
     * Concurrent because the dispatcher reads it on the server's threads while the test writes it.
     */
    final Map<String, MockResponse> replies = new ConcurrentHashMap<String, MockResponse>();
    /**
     * Each entry is "path body", in arrival order.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();
    private final MockWebServer server = new MockWebServer();
    /**
     * Base URL ending in '/', so a path such as "update.apk" is appended directly; set in before.
     */
    String host;

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Drops the query so replies are found by path alone: "/a?x=1" becomes "/a".
                String path = request.getPath().replaceAll("\\?.*", "");
                requests.add(path + " " + request.getBody().readUtf8());
                MockResponse reply = replies.get(path);
                // Paths with no reply get 404.
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port, which is read back for host.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        host = "http://127.0.0.1:" + server.getPort() + "/";
        // the test's own config: an added asset path is searched before the app's assets
        Application app = RuntimeEnvironment.getApplication();
        File config = new File(app.getCacheDir(), "config.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(config));
        zip.putNextEntry(new ZipEntry("assets/nibirusdk.config"));
        // Written after host is known, so test_host carries this run's port.
        zip.write(("debug=1\ntest_server=1\ntest_host=" + host + "\n").getBytes("UTF-8"));
        // Closed before it is added, so the zip's central directory is complete.
        zip.close();
        // addAssetPath is outside the SDK's public API and is reached by reflection.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), config.getAbsolutePath());
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            // A failed shutdown fails the test.
            throw new AssertionError(e);
        }
    }

    /** The first request to the path, with its body. */
    String request(String path) {
        for (String request : requests) {
            // The space after the path keeps "/a" from matching a request to "/ab".
            if (request.startsWith(path + " ")) {
                return request;
            }
        }
        return null;
    }

    /** A newer message time, then these messages. */
    void serve(JSONObject... messages) {
        // The check reply is a message time, and the message list's msgCount equals the number of
        // messages given.
        replies.put("/PushCenter/checkpushmessage", ok("1700000000000"));
        replies.put("/PushCenter/getpushmessage", ok("{\"msgCount\":" + messages.length + ",\"msgList\":"
                + new JSONArray(Arrays.asList(messages)) + "}"));
    }

    /**
     * Builds one message with title "Push <id>" and fixed content; callers add further keys with
     * put.
     */
    static JSONObject push(long id, int type, long imgId, long bigImgId, String url) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("imgid", imgId).put("bigimgid", bigImgId)
                .put("url", url).put("title", "Push " + id).put("content", "text");
    }

    static MockResponse body(byte[] bytes) {
        // A Buffer body keeps binary bytes as they are.
        return new MockResponse().setBody(new Buffer().write(bytes));
    }

    static MockResponse ok(String text) {
        return new MockResponse().setBody(text);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 polls 20 ms apart, about 20 seconds, running due main-looper tasks between
        // them; the final check fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /**
     * Runs the main looper once, which starts the service's check thread, then waits without it until that thread
     * has reloaded the own unit: what the test stores next cannot be lost to the reload.
     */
    static void awaitCheckPass(Application app) throws Exception {
        ShadowLooper.idleMainLooper();
        PrefStorage units = new PrefStorage(app, "push_service");
        // Polls is_check_files, which the check pass sets above zero, for up to about 20 seconds.
        for (int i = 0; i < 1000 && units.getLong("is_check_files") <= 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(units.getLong("is_check_files") > 0);
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 2 by 2 RGB image with all pixels zero, encoded as PNG.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static byte[] keymapXml(long time, String name) throws Exception {
        StringBuilder xml = new StringBuilder("<keymap time=\"" + time + "\" version=\"3\">\n");
        // 300 devices named by name plus index, such as "Pad 7", all with the same driverType,
        // source and nine keys.
        for (int i = 0; i < 300; i++) {
            xml.append("<device name=\"").append(name).append(" ").append(i)
                    .append("\" driverType=\"4\" source=\"16777232\" keys=\"96,97,99,100,102,103,108,109,171\"/>\n");
        }
        return xml.append("</keymap>").toString().getBytes("UTF-8");
    }
}
