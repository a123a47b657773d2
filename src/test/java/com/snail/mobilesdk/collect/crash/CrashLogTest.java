/*
 * Checks crash capture for the SDK: its Java exception handler, native dump and Java crash uploads
 * carrying the game's details, the once-only phone-number prompt, and the update, stall and
 * log-file posts. Setup registers a game id, a channel, a role name and a game file on the shared
 * CatcherInfo, and every upload checked here reads from it. Before each test a recording default
 * handler is installed, so the SDK's handler has something to hand crashes on to. The handler
 * present before the test is put back afterwards.
 */
package com.snail.mobilesdk.collect.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.pelverel.googlebreakpad.GoogleBreakpad;
import com.snail.mobilesdk.ServerTestBase;
import com.snail.mobilesdk.collect.GameScene;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.FileUtil;
import com.snail.mobilesdk.core.util.ShareUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashLogTest extends ServerTestBase {

    /**
     * This is captured when the test object is built, before setUp replaces the handler, so
     * restoreHandler can put the earlier one back.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * The crash test's handler runs on a thread of its own while the test thread reads, so the
     * lists are copy-on-write.
     */
    private final List<String> chained = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final HttpUtil.HttpCallbackListener listener = new HttpUtil.HttpCallbackListener() {
        @Override
        public void onSuccess(String result) {
            results.add("ok " + result);
        }

        @Override
        public void onFailure(String message, Throwable error) {
            results.add("failed " + message);
        }
    };
    private Activity game;
    private CatcherInfo info;

    @Before
    public void setUp() {
        // Android's own last handler, which the SDK's handler hands the crash on to
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                chained.add(e.getMessage());
            }
        });
        game = Robolectric.buildActivity(Activity.class).setup().get();
        info = CatcherInfo.getInstance();
        info.setGameId("g1");
        info.setChannelID("c2");
        info.setRoleName("hero");
        FileUtil.writeTo("game", "game.txt", "state\n");
        info.setGameFilePath(CommonUtil.getDirPath("game") + "/game.txt");
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void crashCaptureSetUpInstallsHandlerAsksPhoneOnceAndUploadsDumps() throws Exception {
        setMetaData(CrashLog.HOST_META_DATA, host());
        // Starting the flag at "0" lets the first init show the phone prompt and set the flag to
        // "1"; the second init below then shows no prompt.
        FileUtil.writeTo(CrashLog.SC_PATH, CrashLog.SC_FILE, "0");
        final File dump = new File(CommonUtil.getDirPath("dump"), "x.dmp");
        // A dump file is placed in the dump folder, and init is expected to upload it to the
        // native URL.
        FileUtil.writeTo("dump", "x.dmp", "minidump");
        info.setNativeErrorUrl(host() + "/native");
        GameScene.setSceneId("s5");

        CrashLog.initExceptionCatcher(game, info, true);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof JavaExceptionHandler);
        assertEquals("1", FileUtil.readFrom(CrashLog.SC_PATH, CrashLog.SC_FILE));
        // The dump goes out as a multipart post with the CatcherInfo fields, the scene id, the
        // lifecycle id and the zipped game file.
        String upload = next();
        for (String part : new String[]{"/native ", "\"gameId\":\"g1\"", "\"channelId\":\"c2\"", "\"roleName\":\"hero\"",
                "\"sceneid\":\"s5\"", "\"lifespan\":\"" + CommonUtil.getLifeCycleId(), "filename=\"x.dmp\"", "minidump",
                "name=\"file1\"; filename=\"game.txt.zip\""}) {
            assertTrue(part, upload.contains(part));
        }
        // The dump is deleted only after the request is sent, so the test waits for its removal
        // instead of checking at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dump.exists();
            }
        });

        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The number is typed into the prompt's text field; pressing OK posts it together with the
        // device id and the app version.
        find(shadowOf(dialog).getView(), EditText.class).setText("13800000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String phone = next();
        assertTrue(phone, phone.startsWith("/crashlog/api/customer/info phonenum=13800000000&guid="
                + CommonUtil.getDeviceID() + "&version=1.0"));

        // Clearing the latest dialog lets the check below tell whether the second init showed a
        // new one.
        ShadowAlertDialog.reset();
        CrashLog.initExceptionCatcher(game, info, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void javaCrashIsUploadedThenHandedOn() throws Exception {
        info.setErrorUrl(host() + "/crash");
        CrashLog.initExceptionCatcher(game, info, false);
        // The crash is raised on a thread of its own, so nothing the handler does with that thread
        // can stall the test thread; interrupt and join in the finally block end it if it has not
        // returned.
        Thread crashed = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                        new RuntimeException("boom"));
            }
        });
        crashed.start();
        try {
            // The upload carries the fields as JSON params, plus the stack trace in a temporary
            // log whose text includes the lifecycle id.
            String upload = next();
            for (String part : new String[]{"/crash ", "name=\"params\"", "\"gameId\":\"g1\"", "\"roleName\":\"hero\"",
                    "\"lifespan\":\"" + CommonUtil.getLifeCycleId(), "filename=\"snail_error_temp.log\"",
                    "RuntimeException: boom", "LifeCycleID:" + CommonUtil.getLifeCycleId(),
                    "name=\"file1\"; filename=\"game.txt.zip\""}) {
                assertTrue(part, upload.contains(part));
            }
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !chained.isEmpty();
                }
            });
            // After uploading, the handler passes the same throwable on to the handler that was
            // the default before init.
            assertEquals("boom", chained.get(0));
            // After a Java crash, the s_c file under crash reads "0", the lifecycle id is saved in
            // shared preferences, and the temporary log is deleted.
            assertEquals("0", FileUtil.readFrom("crash", "s_c"));
            assertEquals(CommonUtil.getLifeCycleId(), ShareUtil.read("life_cycle_id", ""));
            assertTrue(!new File(CommonUtil.getDirPath("crash"), "snail_error_temp.log").exists());
        } finally {
            crashed.interrupt();
            crashed.join(5000);
        }
    }

    @Test
    public void nativeCrashTestOnlyLogs() {
        // No native library is loaded in a JVM test, so testCrash is expected only to log that the
        // handler is missing.
        GoogleBreakpad.testCrash();
        assertTrue(ShadowLog.getLogsForTag("GoogleBreakpad").get(0).msg.contains("native crash handler not available"));
    }

    @Test
    public void updateStallAndLogFilesArePosted() throws Exception {
        FileUtil.writeTo("logs", "log.txt", "line 1\nline 2\nline 3\n");
        String log = CommonUtil.getDirPath("logs") + "/log.txt";
        // Both form posts below begin with the device type and the network state; the update post
        // puts the game id before them.
        String common = "deviceType=" + CommonUtil.getDeviceName() + "&networkState=";

        CrashLog.sendUpdateInfo(host() + "/update", listener);
        assertTrue(next().startsWith("/update gameId=g1&" + common));
        // The variant given a log path posts JSON with the zipped file, and without the role name.
        CrashLog.sendUpdateInfo(host() + "/updateNew", log, listener);
        String update = next();
        assertTrue(update, update.startsWith("/updateNew ") && update.contains("\"gameId\":\"g1\"")
                && update.contains("filename=\"log.txt.zip\"") && !update.contains("roleName"));
        CrashLog.sendkartunToServer(host() + "/stall", listener);
        assertTrue(next().startsWith("/stall " + common));
        CrashLog.uploadLogFile(host() + "/file", log, "a7", listener);
        String file = next();
        assertTrue(file, file.startsWith("/file ") && file.contains("a7") && file.contains("line 2\nline 3"));
        CrashLog.uploadLogFileByZip(host() + "/zip", log, "a8", 2, listener);
        String zip = next();
        assertTrue(zip, zip.startsWith("/zip ") && zip.contains("a8") && zip.contains("filename=\"log.txt.zip\""));
        // The five calls above answer through the listener later, so the test waits for all five
        // before the sync call adds a sixth.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 5;
            }
        });
        CrashLog.syncUploadLogFileByZip(host() + "/sync", log, "a9", 2, listener);
        assertTrue(next().startsWith("/sync "));
        // The server answers "ok" to each request and the listener prefixes "ok ", so six
        // successes give six "ok ok" entries.
        assertEquals(6, java.util.Collections.frequency(results, "ok ok"));
    }
}
