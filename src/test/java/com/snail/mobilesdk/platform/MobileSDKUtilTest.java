/*
 * Drives the MobileSDKUtil facade the way a game engine would, against a mock HTTP server and
 * Robolectric's shadowed Android services. Before each test startEngine builds a fresh Activity,
 * makes it UnityPlayer.currentActivity, clears the recorded Unity messages and inits with game
 * object "Obj" and osInt 1. stopEngine then drops any script listener. Results are read back
 * either from UnityPlayer's sent messages through message(), or from an AndroidJavaBridge
 * ScriptListener when a test re-inits with osInt 2. Server responses are enqueued in the order the
 * code requests them, and idle(), runService() and the dialog helpers push each step forward.
 */
package com.snail.mobilesdk.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.brisato.lib.utils.ApkFileProvider;
import com.pelverel.libapplicationkit.AndroidJavaBridge;
import com.snail.mobilesdk.ServerTestBase;
import com.snail.mobilesdk.collect.crash.CatcherInfo;
import com.snail.mobilesdk.core.patch.HotFix;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.FileUtil;
import com.snail.mobilesdk.push.local.TimerNotificationReceiver;
import com.snail.mobilesdk.push.remote.SnailPushService;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The facade as the engine calls it: Unity (osInt 1) unless a test says otherwise. */
public class MobileSDKUtilTest extends ServerTestBase {

    /**
     * The Robolectric application that every started service, registered receiver and granted
     * permission is looked up on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed so tests can count, read and check the removal of posted notifications.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Rebuilt before each test, so no test sees another test's started activities.
     */
    private Activity game;

    @Before
    public void startEngine() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.getSentMessages().clear();
        // With osInt 1 the callbacks land in UnityPlayer's recorded messages. With a null activity
        // the facade ends up on UnityPlayer.currentActivity, as the first test asserts.
        MobileSDKUtil.init("Obj", 1, true, null);
    }

    @After
    public void stopEngine() {
        // The bridge is a singleton, so a listener left set would catch the next test's callbacks
        // instead of UnityPlayer.
        AndroidJavaBridge.getInstance().setScriptListener(null);
    }

    /** The data of the engine's message of that name, once it is sent. */
    private static String message(final String method) throws Exception {
        // One-element array because the anonymous Callable can only write through an effectively
        // final holder.
        final String[] data = new String[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Scans every recorded message, so a later message of the same name overwrites an
                // earlier one and the last one wins. Each entry is [gameObject, method, json].
                for (String[] sent : UnityPlayer.getSentMessages()) {
                    if (sent[1].equals(method)) {
                        // Pins the target to "Obj", so this helper can't be used after
                        // setGamObject has changed it.
                        assertEquals("Obj", sent[0]);
                        // The payload is a JSON object whose "data" string holds the comma-joined
                        // arguments, e.g. "a,2".
                        data[0] = new JSONObject(sent[2]).getString("data");
                    }
                }
                return data[0] != null;
            }
        });
        return data[0];
    }

    private static void idle() {
        // Runs what is queued on the main looper right now, such as dialogs, service starts and
        // callbacks the code has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android creates and starts the service the code asked for. */
    private <T extends Service> ServiceController<T> runService(Class<T> type) {
        // Robolectric only records startService, so the test takes the recorded intent and checks
        // that it targets the expected class.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the service with that same intent and runs onCreate, then onStartCommand with
        // flags 0 and startId 1. Without this the service would never run.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The latest AlertDialog once its title is the upgrade text of that key. */
    private static AlertDialog upgradeDialog(final String key) throws Exception {
        // The dialog is shown from the code's own thread, so the test polls until the newest
        // AlertDialog's title matches the localized upgrade string for the key.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && CommonUtil.getString("upgrade", key).equals(shadowOf(dialog).getTitle().toString());
            }
        });
        // Fetched again because the polled dialog lives inside the Callable.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String version(String version) {
        // The version endpoint's answer. apppath points the apk download at the mock server's
        // "/app.apk", and isforce false lets the user choose.
        return "{\"appversion\":\"" + version + "\",\"isforce\":false,\"apppath\":\"" + host()
                + "/app.apk\",\"appvinfo\":\"notes\",\"updatetype\":1}";
    }

    private static byte[] apk() {
        // 40 KiB, i.e. 40960 bytes, with each byte equal to its index modulo 256. A truncated or
        // misordered resumed download therefore fails the byte comparison.
        byte[] apk = new byte[40 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        return apk;
    }

    private void install(byte[] apk) throws Exception {
        // Accepts the "completed" dialog shown after the download, which should launch the package
        // installer.
        upgradeDialog("completed").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The download is stored as "app-<version>.apk" in the downloads folder, here app-9.9.apk.
        File file = new File(CommonUtil.getDirPath(Environment.DIRECTORY_DOWNLOADS), "app-9.9.apk");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The apk must be offered as a content Uri from ApkFileProvider with read permission
        // granted, not as a file path.
        assertEquals(ApkFileProvider.getUri(app, file), view.getData());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Checks that the installed file holds exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void engineBridgeSendsCallbacksToUnityOrToTheScriptListener() throws Exception {
        assertSame(game, MobileSDKUtil.mainActivity);
        // The method name gets "On" and "Callback" wrapped around it, and the arguments are joined
        // with commas: ("Test", "a", 2) becomes "OnTestCallback" with data "a,2".
        MobileSDKUtil.sendMessageToPlatform("Test", "a", 2);
        assertEquals("a,2", message("OnTestCallback"));
        // Changes the target object of later messages. With no arguments the data is the empty
        // string, and the message is entry 1 because the Test message is entry 0.
        MobileSDKUtil.setGamObject("Obj2");
        MobileSDKUtil.sendMessageToPlatform("Other");
        assertEquals(Arrays.asList("Obj2", "OnOtherCallback", "{\"data\":\"\"}"),
                Arrays.asList(UnityPlayer.getSentMessages().get(1)));

        final List<String> invoked = new CopyOnWriteArrayList<>();
        AndroidJavaBridge.getInstance().setScriptListener(new AndroidJavaBridge.ScriptListener() {
            @Override
            public void onInvoke(String functionName, Object[] args) {
                invoked.add(functionName + Arrays.toString(args));
            }
        });
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // osInt 2 switches delivery to the script listener, which receives the raw arguments as an
        // array, and the passed activity replaces mainActivity.
        MobileSDKUtil.init("Obj", 2, false, other);
        assertSame(other, MobileSDKUtil.mainActivity);
        MobileSDKUtil.sendMessageToPlatform("Test", true, 3);
        assertEquals(Collections.singletonList("OnTestCallback[true, 3]"), invoked);
        MobileSDKUtil.setActivity(game);
        assertSame(game, MobileSDKUtil.mainActivity);

        // before init: the message is dropped, nothing throws
        Field osType = MobileSDKUtil.class.getDeclaredField("osType");
        osType.setAccessible(true);
        osType.set(null, null);
        MobileSDKUtil.sendMessageToPlatform("Test");
        assertEquals(1, invoked.size());
        assertEquals(2, UnityPlayer.getSentMessages().size());
    }

    @Test
    public void trimMemoryIsRelayed() throws Exception {
        // Registers the relay. idle() lets anything it posted run before the trim event is raised.
        MobileSDKUtil.unityTrimMemoryListener();
        idle();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Data is "true," followed by the level passed to onTrimMemory, here
        // TRIM_MEMORY_RUNNING_LOW (10).
        assertEquals("true," + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, message("OnUnityTrimMemoryListenerCallback"));
    }

    @Test
    public void newerVersionIsDownloadedWithProgressThenInstalled() throws Exception {
        byte[] apk = apk();
        // Queued in request order: the version JSON first, then the apk body.
        server.enqueue(new MockResponse().setBody(version("9.9")));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        MobileSDKUtil.checkNewVersion(host() + "/version");

        AlertDialog upgrade = upgradeDialog("update_title");
        // The offered version appears in the dialog's message.
        assertTrue(shadowOf(upgrade).getMessage().toString().contains("9.9"));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the upgrade shows a ProgressDialog and starts DownloadService, which has to be
        // run by hand.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        runService(DownloadService.class);
        install(apk);
        // The progress reaches 100 and the dialog is dismissed once the download completes.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("/version", server.takeRequest().getPath());
        assertEquals("/app.apk", server.takeRequest().getPath());
        // A successful upgrade sends no engine callback.
        assertTrue(UnityPlayer.getSentMessages().isEmpty());
    }

    @Test
    public void sameVersionCallsBackAndClearsTheCachedApk() throws Exception {
        // A cached apk named for the current app version, 1.0, which the check should delete once
        // the server reports that same version.
        FileUtil.writeTo(Environment.DIRECTORY_DOWNLOADS, "app-1.0.apk", "old apk");
        final File cached = new File(CommonUtil.getDirPath(Environment.DIRECTORY_DOWNLOADS), "app-1.0.apk");
        server.enqueue(new MockResponse().setBody(version("1.0")));
        MobileSDKUtil.checkNewVersion(host() + "/version");
        // An equal version answers with "true," and the localized "already latest" text.
        assertEquals("true," + CommonUtil.getString("upgrade", "is_already_latest"), message("OnCheckNewVersionCallback"));
        // The deletion may happen after the callback, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cached.exists();
            }
        });
    }

    @Test
    public void failedVersionCheckCallsBackOnTheMainThread() throws Exception {
        final List<String> invoked = new CopyOnWriteArrayList<>();
        AndroidJavaBridge.getInstance().setScriptListener(new AndroidJavaBridge.ScriptListener() {
            @Override
            public void onInvoke(String functionName, Object[] args) {
                // Records, after the name and arguments, whether the callback ran on the main
                // looper.
                invoked.add(functionName + Arrays.toString(args) + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        // Re-init with osInt 2 so the result arrives through the listener above.
        MobileSDKUtil.init("Obj", 2, true, game);
        server.enqueue(new MockResponse().setResponseCode(500));
        MobileSDKUtil.checkNewVersion(host() + "/version");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !invoked.isEmpty();
            }
        });
        // A 500 reply gives "true," plus the localized network error text, and the trailing "true"
        // shows delivery on the main thread.
        assertEquals("OnCheckNewVersionCallback[true, " + CommonUtil.getString("upgrade", "network_error") + "]true",
                invoked.get(0));
    }

    @Test
    public void failedDownloadIsRetriedFromWhereItStopped() throws Exception {
        byte[] apk = apk();
        server.enqueue(new MockResponse().setBody(version("9.9")));
        // The connection drops partway through the body, so only part of the apk is written.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        MobileSDKUtil.checkNewVersion(host() + "/version");
        upgradeDialog("update_title").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runService(DownloadService.class);

        // The failure shows a "warning" dialog while the partial file stays on disk.
        AlertDialog retry = upgradeDialog("warning");
        long part = new File(CommonUtil.getDirPath(Environment.DIRECTORY_DOWNLOADS), "app-9.9.apk").length();
        // The partial length must be strictly between 0 and 40960, so the retry has a real offset
        // to resume from.
        assertTrue(part > 0 && part < apk.length);
        // Notification id 1 carries the retry PendingIntent.
        Notification failed = shadowOf(notifications).getNotification(1);
        List<Integer> retryFlags = new ArrayList<>();
        // Exactly one receiver must be registered for the retry action, and it must be flagged
        // RECEIVER_NOT_EXPORTED.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.snail.mobilesdk.DOWNLOAD_RETRY")) {
                retryFlags.add(receiver.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        assertEquals(Collections.singletonList(Context.RECEIVER_NOT_EXPORTED), retryFlags);
        // The resumed request is answered with 206 and only the bytes from the partial length
        // onward.
        server.enqueue(new MockResponse().setResponseCode(206)
                .setBody(new Buffer().write(Arrays.copyOfRange(apk, (int) part, apk.length))));
        // Firing the notification's intent triggers the retry broadcast, which closes the warning
        // dialog and starts DownloadService again.
        failed.contentIntent.send();
        idle();
        assertFalse(retry.isShowing());
        runService(DownloadService.class);
        install(apk);
        // Skips the version request. The first download asks for "bytes=0-", the retry for the
        // stored length: with 16384 bytes on disk it would be "bytes=16384-".
        server.takeRequest();
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
        assertEquals("bytes=" + part + "-", server.takeRequest().getHeader("Range"));
    }

    @Test
    public void timedNotificationsFireAndAreCancelled() throws Exception {
        // Two hours ahead with seconds and milliseconds zeroed, so the one-shot, daily and weekly
        // alarms at that hour and minute all trigger at exactly at.getTimeInMillis(). The weekday
        // comes from the same Calendar, so crossing midnight still matches.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        int hour = at.get(Calendar.HOUR_OF_DAY);
        int minute = at.get(Calendar.MINUTE);
        // setNotification sets the title and text used by the schedules that follow: "t" for the
        // three timed ones, "soon" for the one-minute one.
        MobileSDKUtil.setNotification("t", "c");
        MobileSDKUtil.notifyAt(hour, minute);
        MobileSDKUtil.notifyEverydayAt(hour, minute);
        MobileSDKUtil.notifyWeeklyAt(at.get(Calendar.DAY_OF_WEEK), hour, minute);
        MobileSDKUtil.setNotification("soon", "c");
        MobileSDKUtil.notifyAfterMinutes(1);
        long now = System.currentTimeMillis();
        idle();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        // Sorted by trigger time, so the one-minute alarm comes first.
        Collections.sort(scheduled);
        assertEquals(4, scheduled.size());
        // Triggers about 60000 ms after now, within 5 s, and does not repeat.
        assertEquals(now + 60000, scheduled.get(0).triggerAtTime, 5000);
        assertEquals(0, scheduled.get(0).interval);
        HashSet<Long> intervals = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled.subList(1, 4)) {
            assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
            intervals.add(alarm.interval);
        }
        // The three timed alarms differ only in interval: none, one day, seven days.
        assertEquals(new HashSet<>(Arrays.asList(0L, AlarmManager.INTERVAL_DAY, 7 * AlarmManager.INTERVAL_DAY)), intervals);

        // Android hands each alarm's broadcast to the receiver the manifest names
        ComponentName receiver = new ComponentName(app, TimerNotificationReceiver.class);
        // Throws if the manifest does not declare the receiver.
        app.getPackageManager().getReceiverInfo(receiver, 0);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Robolectric does not deliver alarm broadcasts, so each saved intent is checked for
            // its target and handed to the receiver directly.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(receiver, fired.getComponent());
            new TimerNotificationReceiver().onReceive(app, fired);
        }
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            titles.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "/"
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Collections.sort(titles);
        // One "soon/c" and three "t/c", sorted so the order of posting does not matter.
        assertEquals(Arrays.asList("soon/c", "t/c", "t/c", "t/c"), titles);

        // Cancelling must remove both the pending alarms and the notifications already shown.
        MobileSDKUtil.cancelAllNotifications();
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushServicePollsTheUrlAndShowsWhatItReturns() throws Exception {
        // A JSON array with one message, which should become one notification.
        server.enqueue(new MockResponse().setBody("[{\"title\":\"news\",\"content\":\"hello\"}]"));
        // appId, polling URL and plaid. They come back as query parameters together with the
        // device id.
        MobileSDKUtil.startPushService("a1", host() + "/push", "p9");
        idle();
        ServiceController<SnailPushService> push = runService(SnailPushService.class);
        idle();
        assertEquals("/push?appId=a1&deviceId=" + CommonUtil.getDeviceID() + "&plaid=p9", server.takeRequest().getPath());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() == 1;
            }
        });
        Notification news = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("news", news.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Advancing the main looper's clock five minutes makes the service poll again, which the
        // 10-second wait for a second request checks.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));

        MobileSDKUtil.stopPushService();
        idle();
        // stopPushService asks Android to stop the service, and destroying it must end polling:
        // five more minutes bring no request.
        assertEquals(SnailPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        push.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void patchForThisAppVersionIsDownloaded() throws Exception {
        // Two patches, and only app_version "1.0" matches this app, so only /p.jar is fetched.
        server.enqueue(new MockResponse().setBody("[{\"patch_id\":1,\"app_version\":\"0.9\",\"patch_path\":\"" + host()
                + "/old.jar\"},{\"patch_id\":2,\"app_version\":\"1.0\",\"patch_path\":\"" + host() + "/p.jar\"}]"));
        server.enqueue(new MockResponse().setBody("patch classes"));
        MobileSDKUtil.checkNewPatch(host() + "/patches");
        // HotFix.patch puts the "<versionName>_*.jar" files of this folder, newest patch first, before the app's classes at
        // the next start; Robolectric's class loader is no PathClassLoader, so only the list of files is taken here
        final File jar = new File(HotFix.getPatchPath(app), "1.0_2.jar");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return jar.length() == "patch classes".length();
            }
        });
        assertEquals("/patches", server.takeRequest().getPath());
        assertEquals("/p.jar", server.takeRequest().getPath());
        // Exactly two requests, so the patch for version 0.9 was skipped.
        assertEquals(2, server.getRequestCount());
        File newer = new File(HotFix.getPatchPath(app), "1.0_10.jar");
        // Adds a newer patch for this version and one for version 1.01, which must be left out.
        assertTrue(newer.createNewFile() && new File(HotFix.getPatchPath(app), "1.01_1.jar").createNewFile());
        Method dexPath = HotFix.class.getDeclaredMethod("getDexPath", Context.class);
        dexPath.setAccessible(true);
        // Patch ids are ordered as numbers, so 10 comes before 2, and each path is preceded by the
        // separator.
        assertEquals(File.pathSeparator + newer.getPath() + File.pathSeparator + jar.getPath(), dexPath.invoke(null, app));
    }

    @Test
    public void passThroughCallsCallBackUnderTheirNames() throws Exception {
        CatcherInfo.getInstance().setErrorUrl("");
        // The log is written to the "logs" folder. sendUpdateInfo takes just the file name, while
        // the later calls take the full path.
        FileUtil.writeTo("logs", "log.txt", "line\n");
        String log = CommonUtil.getDirPath("logs") + "/log.txt";
        MobileSDKUtil.sendUpdateInfo(host() + "/update", "log.txt");
        assertEquals("true,ok", message("OnSendUpdateInfoCallback"));
        MobileSDKUtil.sendUpdateInfoNew(host() + "/update", log);
        assertEquals("true,ok", message("OnSendUpdateInfoNewCallback"));
        MobileSDKUtil.sendkartunToServer(host() + "/stall", null);
        assertEquals("true,ok", message("OnSendkartunToServerCallback"));
        // The upload callbacks append their last integer argument, so each answer can be matched
        // to its call, e.g. "true,ok,4".
        MobileSDKUtil.uploadLogFile(host() + "/file", log, "t1", 4);
        assertEquals("true,ok,4", message("OnUploadLogFileCallback"));
        MobileSDKUtil.uploadLogFileByZip(host() + "/zip", log, "t2", 2, 5);
        assertEquals("true,ok,5", message("OnUploadLogFileByZipCallback"));
        MobileSDKUtil.syncUploadLogFileByZip(host() + "/zip", log, "t3", 2, 6);
        assertEquals("true,ok,6", message("OnSyncUploadLogFileByZipCallback"));
        // Port 1 on loopback refuses the connection, so the synchronous upload reports "false,"
        // and still ends with its id 7.
        MobileSDKUtil.syncUploadLogFileByZip("http://127.0.0.1:1/zip", log, "t4", 2, 7);
        String failed = message("OnSyncUploadLogFileByZipCallback");
        assertTrue(failed, failed.startsWith("false,") && failed.endsWith(",7"));
        MobileSDKUtil.clearBackgroundProcess();
        assertEquals("true,-1,0", message("OnClearBackgroundProcessFinishCallback"));
        // Granted beforehand, so the request answers at once with the permission name.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MobileSDKUtil.requestPermission(Manifest.permission.CAMERA);
        assertEquals("true," + Manifest.permission.CAMERA, message("OnRequestPermissionCallback"));
        MobileSDKUtil.showSelectLanguageDialog();
        pickSecondLanguage();
        assertEquals("true,zh_CN", message("OnDealSelectLanguageCallback"));
        MobileSDKUtil.showSelectLanguageDialogAtLaunch();
        pickSecondLanguage();
        assertEquals("true,zh_CN", message("OnDealSelectLanguageAtLaunchCallback"));

        // The native crash test throws nothing through the looper.
        MobileSDKUtil.crashTestNative();
        idle();
        MobileSDKUtil.crashTestJava();
        // The Java crash test posts a throw that surfaces from idle() as a RuntimeException with
        // the message given below.
        try {
            idle();
            fail("crashTestJava did not throw");
        } catch (RuntimeException e) {
            assertEquals("测试 java 崩溃上传", e.getMessage());
        }
    }

    private static void pickSecondLanguage() {
        idle();
        // Finds the language GridView inside the latest dialog's window.
        GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // Clicks position 1 with id 1. The confirm button then reports that choice as "zh_CN".
        grid.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
