/*
 * Robolectric tests for BrisatoControllerService. Each test queues replies on the PushServer rule,
 * creates and binds the service through start, then uses await to wait for work that finishes
 * asynchronously, such as the push check loop, keymap sync, statistics and downloads. Commands go
 * in through send, which hands a CmdMessage's data to the binder and drains the main looper.
 * Queries go through binder.execute and executeMulti and return Bundles. Results are read back
 * from notifications (id 1024 plus the message id), PrefStorage stores, files under PushPkgUnit
 * directories and started intents.
 */
package com.brisato.lib.utils;

import static com.brisato.lib.utils.PushServer.await;
import static com.brisato.lib.utils.PushServer.awaitCheckPass;
import static com.brisato.lib.utils.PushServer.body;
import static com.brisato.lib.utils.PushServer.keymapXml;
import static com.brisato.lib.utils.PushServer.ok;
import static com.brisato.lib.utils.PushServer.png;
import static com.brisato.lib.utils.PushServer.push;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brisato.lib.DeviceInfo;
import com.brisato.lib.controller.ControllerUtils;
import com.brisato.lib.controller.InfoActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The controller service's jobs, the service started and bound as Android does; the push server is a
 * MockWebServer that the test's own nibirusdk.config (debug=1, test_server=1, test_host) points at.
 */
@RunWith(RobolectricTestRunner.class)
public class BrisatoControllerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    @Rule
    public final PushServer server = new PushServer();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set only by start, so tearDown destroys the service just for tests that created one.
     */
    private ServiceController<BrisatoControllerService> controller;
    /**
     * Binder interface built from the service's onBind result and used as a client would use it.
     */
    private BrisatoCmdService binder;

    /**
     * Tests that never call start leave controller null, so there is nothing to destroy.
     */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
    }

    private BrisatoControllerService start() {
        Intent intent = new Intent("com.brisato.controller.service").setPackage(pkg);
        controller = Robolectric.buildService(BrisatoControllerService.class, intent).create();
        binder = BrisatoCmdService.Stub.asInterface(controller.get().onBind(intent));
        return controller.get();
    }

    /**
     * Builds a Bundle from alternating keys and values. Long, Integer and Boolean values get typed
     * entries, and every other value is cast to String, so any other type throws. A null value is
     * stored as a null string, and an odd argument count runs past the array.
     */
    private static Bundle args(Object... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, (String) value);
            }
        }
        return bundle;
    }

    /** A client's command, as RecomdClient sends it. */
    private void send(int cmd, Bundle data) throws Exception {
        // The command number travels inside the CmdMessage's data bundle, which is the only thing
        // setConfig receives. Idling the main looper then lets the service finish the command
        // before the caller's checks.
        CmdMessage msg = new CmdMessage(cmd);
        msg.setData(data);
        binder.setConfig(msg.data);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Md5Utils.md5 takes a File, so the bytes go through a temporary file first.
     */
    private static String md5(byte[] bytes) throws Exception {
        File file = File.createTempFile("md5", ".bin");
        Files.write(file.toPath(), bytes);
        return Md5Utils.md5(file);
    }

    /**
     * True only if every given message id has a posted notification, looked up at 1024 plus the
     * id; with no ids it returns true.
     */
    private boolean shown(int... ids) {
        for (int id : ids) {
            if (shadowOf(notifications).getNotification(1024 + id) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the intent saved in the content PendingIntent of a message's notification; it throws
     * if that notification is absent.
     */
    private Intent opened(int id) {
        return shadowOf(shadowOf(notifications).getNotification(1024 + id).contentIntent).getSavedIntent();
    }

    @Test
    public void checkLoopStoresPushesFetchesTheirFilesAndNotifies() throws Exception {
        // The third and fourth values of push name the small and big image files, as the 5.png and
        // 7.png checks below show. Push 12 links to game.apk on the test server.
        server.serve(push(11, 2, 5, -1, ""), push(12, 3, -1, -1, server.host + "game.apk"), push(13, 2, 6, 7, ""));
        server.replies.put("/PushCenter/getpushimg", body(png()));
        server.replies.put("/PushCenter/getpushbigimg", body(png()));
        server.replies.put("/game.apk", body("game".getBytes("UTF-8")));
        // Made before start to get the package's image, big-image and file directories; loadData
        // below rereads what the service saved in the meantime.
        final PushPkgUnit unit = new PushPkgUnit(app, pkg);
        start();
        // The wait ends once 11 and 12 are notified and 13's big image is on disk.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(11, 12) && new File(unit.bigImgDir + "7.png").exists();
            }
        });

        assertTrue(server.request("/PushCenter/getpushmessage").contains("packagename=" + pkg));
        unit.loadData();
        // After loadData, the store must hold the server time the push reply carried.
        assertEquals(1700000000000L, unit.getServerTime());
        assertTrue(new File(unit.imgDir + "5.png").exists());
        assertTrue(new File(unit.bigImgDir + "7.png").exists());
        assertTrue(new File(unit.filesDir + "12.apk").exists());
        Notification notification = shadowOf(notifications).getNotification(1024 + 11);
        assertEquals("Push 11", shadowOf(notification).getContentTitle());
        assertEquals("brisato_push", notification.getChannelId());
        assertEquals(android.R.drawable.btn_star_big_on, notification.getSmallIcon().getResId());
        // shown messages leave the store; the big-image one stays for the game to show
        assertNull(unit.findData(11));
        assertEquals(13, unit.findData(13).id);
        assertNull(shadowOf(notifications).getNotification(1024 + 13));
    }

    @Test
    public void notificationsOpenTheLinkTheGameOrTheBroadcast() throws Exception {
        // Registering the app's launcher activity lets a message with neither link nor image open
        // the game. Without it, such a message is dropped, as
        // notificationOfAPackageWithoutLauncherIsDropped shows.
        ComponentName game = new ComponentName(pkg, "com.pelverel.libapplicationkit.ApplicationActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        server.serve(push(21, 1, -1, -1, "https://news.example/page"), push(22, 1, -1, -1, ""),
                push(23, 2, 8, -1, ""));
        server.replies.put("/PushCenter/getpushimg", body(png()));
        start();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(21, 22, 23);
            }
        });

        // 21 carries a link, so it opens as ACTION_VIEW on that URL; 22 has none and opens the
        // launcher activity.
        assertEquals(Intent.ACTION_VIEW, opened(21).getAction());
        assertEquals("https://news.example/page", opened(21).getDataString());
        assertEquals(game, opened(22).getComponent());
        Intent broadcast = opened(23);
        // 23 comes with an image, so its notification holds a broadcast PendingIntent rather than
        // an activity start.
        assertTrue(shadowOf(shadowOf(notifications).getNotification(1024 + 23).contentIntent).isBroadcast());
        assertEquals("com.brisato.push.notification", broadcast.getAction());
        // The broadcast's data bundle rebuilds the whole PushData, and both package extras name
        // this app.
        assertEquals(23, new PushData(broadcast.getBundleExtra("data")).id);
        assertEquals(pkg, broadcast.getStringExtra("game_package"));
        assertEquals(pkg, broadcast.getStringExtra("package"));
        // the SDK's receiver, declared in the manifest, opens the image message on the SDK's page; Robolectric hands
        // broadcasts to registered receivers only, so it is registered as Android does from the manifest
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(PushNotificationReceiver.class.getName(), receivers.get(0).activityInfo.name);
        app.registerReceiver(new PushNotificationReceiver(), new IntentFilter(broadcast.getAction()),
                Context.RECEIVER_NOT_EXPORTED);
        // Sending the PendingIntent and then draining the looper runs the receiver; Robolectric
        // records its activity start on the application.
        shadowOf(notifications).getNotification(1024 + 23).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), page.getComponent().getClassName());
        // The SDK page opens on view 3 with the message id, source 0 and the path of the saved
        // image.
        assertEquals(3, page.getIntExtra("view", -1));
        assertEquals(23, page.getIntExtra("push_id", -1));
        assertEquals(0, page.getIntExtra("source", -1));
        assertTrue(new File(page.getStringExtra("push_path")).exists());
    }

    @Test
    public void keymapSyncReplacesAnOlderKeymapForClients() throws Exception {
        // The old keymap, dated 1600000000000, is placed where clients read it. The server reports
        // the later time 1700000000000 and serves a new file under that date.
        File keymap = new File(ControllerUtils.getKeymapDir(app) + ControllerUtils.KEYMAP_FILE_NAME);
        Files.write(keymap.toPath(), keymapXml(1600000000000L, "Old Pad"));
        server.replies.put("/Portal/app/CheckControllerKeyMapUpdateTimeAction",
                ok("{\"controllerKeyMapTime\":1700000000000}"));
        server.replies.put("/Portal/app/loadControllerKeyMap", body(keymapXml(1700000000000L, "New Pad")));
        start();
        // Polling command 19 until it recognizes New Pad 7 shows that the new keymap was loaded,
        // not only written.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return binder.execute(19, args("deviceName", "New Pad 7")) != null;
            }
        });

        assertEquals("New Pad 7", new DeviceInfo(binder.execute(19, args("deviceName", "New Pad 7"))).getDeviceName());
        // Once replaced, the old device name no longer matches, and the file on disk equals the
        // served bytes.
        assertNull(binder.execute(19, args("deviceName", "Old Pad 7")));
        assertArrayEquals(keymapXml(1700000000000L, "New Pad"), Files.readAllBytes(keymap.toPath()));
    }

    @Test
    public void statisticsGetTheDeviceIdAndFlushTheSavedOps() throws Exception {
        // a gid request of an earlier test in this JVM holds the next one back for 3 minutes
        Field lastSendTime = StatisticManager.class.getDeclaredField("lastSendTime");
        lastSendTime.setAccessible(true);
        lastSendTime.setLong(null, 0L);
        // getCountId answers id 77, which must end up as the gid in msg_statistic, as device_id
        // and as the package unit's gid.
        server.replies.put("/PushCenter/getCountId", ok("{\"id\":\"77\"}"));
        server.replies.put("/PushCenter/addOperationRecord", ok("ok"));
        BrisatoControllerService service = start();
        final PrefStorage stats = new PrefStorage(app, "msg_statistic");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stats.getLong("gid") == 77;
            }
        });
        assertEquals("77", new PrefStorage(app, "device_id").getString("device_id"));
        assertEquals("77", new PushPkgUnit(app, pkg).getGid());

        // Command 13 records op 3 for message 9 in the saved op list as JSON with mid 9.
        send(13, args("pid", 9L, "op", 3));
        assertTrue(stats.getString("oplist").contains("\"mid\":9"));
        // flushStat uploads the saved ops. The wait ends when the list is empty, and the upload
        // request must carry gid 77.
        service.statisticManager.flushStat();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "".equals(stats.getString("oplist"));
            }
        });
        assertTrue(server.request("/PushCenter/addOperationRecord").contains("gid=77"));
    }

    @Test
    public void binderAnswersQueriesTakesCommandsAndReportsEvents() throws Exception {
        // A keymap is written before start so the service has one to load.
        Files.write(new File(ControllerUtils.getKeymapDir(app) + ControllerUtils.KEYMAP_FILE_NAME).toPath(),
                keymapXml(1600000000000L, "Pad"));
        server.replies.put("/update.apk", body("update".getBytes("UTF-8")));
        BrisatoControllerService service = start();
        final List<Bundle> events = new CopyOnWriteArrayList<Bundle>();
        // The listener names this package and collects every event bundle. A CopyOnWriteArrayList
        // lets events be added while await reads the list on the test thread.
        binder.registerListener(new BrisatoCmdServiceListener.Stub() {
            @Override
            public String getPackage() {
                return pkg;
            }

            @Override
            public void onCmdEvent(Bundle bundle) {
                events.add(bundle);
            }
        });
        awaitCheckPass(app);
        PushPkgUnit unit = service.pushDataManager.getPkgUnit(pkg);
        // 9: messages as a client reports them: an update, a game to install (its APK here), a big image
        PushData[] reported = {
            new PushData(31, 5, 0, 0, "Update", "", server.host + "update.apk", pkg, 2, "", "", "", "", 0, pkg),
            new PushData(32, 6, 0, 0, "Game", "", "", "com.new.game", 1, "", "", "", "", 0, pkg),
            new PushData(33, 2, 0, 330, "Image", "", "", pkg, 1, "", "", "", "", 0, pkg) };
        // Each message goes in as command 9, with its bundle plus the pkg key naming this package.
        for (PushData data : reported) {
            Bundle bundle = data.getBundle();
            bundle.putString("pkg", pkg);
            send(9, bundle);
        }
        // Files are placed where the unit keeps them, named from the message id (32.apk) and from
        // the image number (330.png).
        Files.write(new File(unit.filesDir + "32.apk").toPath(), "game".getBytes("UTF-8"));
        File bigImage = new File(unit.bigImgDir + "330.png");
        Files.write(bigImage.toPath(), png());

        // Expected answers: commands 0 and 6 give message 31, 16 and 17 give res 1 for it, and 18
        // gives the statistics device id as gid. Command 20 gives the game message 32,
        // executeMulti 8 lists 33 first, and executeMulti 14 returns a bundle naming this package.
        assertEquals(31, binder.execute(0, args("pkg", pkg)).getLong("id"));
        assertEquals(31, binder.execute(6, args("pkg", pkg, "id", 31)).getLong("id"));
        assertEquals(1, binder.execute(16, args("pkg", pkg, "id", 31)).getInt("res"));
        assertEquals(1, binder.execute(17, args("pkg", pkg, "id", 31)).getInt("res"));
        assertEquals(service.statisticManager.getDeviceId(), binder.execute(18, args()).getString("gid"));
        assertEquals(32, binder.execute(20, args()).getLong("id"));
        assertEquals(33, binder.executeMulti(8, args("pkg", pkg))[0].getLong("id"));
        assertEquals(pkg, binder.executeMulti(14, args("pkg", pkg))[0].getString("pkg"));

        // 3: download an update's APK; the listener hears its states (2)
        send(3, args("dataid", 31L));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs the latest command-2 event to carry state 103, the state a
                // completed DownloadFileTask reaches in downloadsAreNotWritableByOtherApps.
                return event(events, 2) != null && new CmdMessage(event(events, 2)).getInt("state") == 103;
            }
        });
        // The update lands in the unit's files directory as 31.apk, and the event names the
        // package.
        assertTrue(new File(unit.filesDir + "31.apk").exists());
        assertEquals(pkg, event(events, 2).getString("pkg"));
        // 4: stop it (an unknown id too); 13: a client's stat op
        send(4, args("dataid", 31L));
        // Stopping 999, an id no download has, must not stop the later commands from working.
        send(4, args("dataid", 999L));
        send(13, args("pid", 8L, "op", 2));
        String ops = new PrefStorage(app, "msg_statistic").getString("oplist");
        // Stopping 31 left an op 8 record for it, next to the client's op 2 for message 8.
        assertTrue(ops.contains("{\"mid\":31,\"op\":8"));
        assertTrue(ops.contains("{\"mid\":8,\"op\":2"));
        // 5: channel, class version and icon of the package
        send(5, args("pkg", pkg, "key", "channel", "value", "C7"));
        send(5, args("pkg", pkg, "key", "class", "value", "4"));
        // The icon arrives as the decimal text of a resource id and is stored as an int under
        // app_icon_id; class value 4 becomes the version id.
        send(5, args("pkg", pkg, "key", "icon", "value", "" + android.R.drawable.btn_star_big_on));
        assertEquals("C7", unit.getChannelCode());
        assertEquals(4, unit.getVersionId());
        assertEquals(android.R.drawable.btn_star_big_on, unit.prefs.getInt("app_icon_id"));
        // 12: check another package (with its gid; the keymap is reloaded: 21); 11: drop it; 10: the package list
        PrefStorage units = new PrefStorage(app, "push_service");
        send(12, args("pkg", "com.other.game", "gid", "5"));
        // Package names in unit_list are followed by a bar, so these contains checks match the
        // whole name.
        assertTrue(units.getString("unit_list").contains("com.other.game|"));
        assertEquals("5", new PushPkgUnit(app, "com.other.game").getGid());
        send(11, args("pkg", "com.other.game"));
        assertFalse(units.getString("unit_list").contains("com.other.game|"));
        // The package is installed in the shadow package manager before command 10. The list entry
        // then adds com.other.game back, with channel C9.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ArrayList<Bundle> list = new ArrayList<Bundle>();
        list.add(args("pkg", "com.other.game", "channel", "C9", "vid", 2, "apkcode", 3));
        Bundle packages = new Bundle();
        packages.putParcelableArrayList("list", list);
        send(10, packages);
        assertTrue(units.getString("unit_list").contains("com.other.game|"));
        assertEquals("C9", new PushPkgUnit(app, "com.other.game").getChannelCode());
        // 7: the game showed the big image: remove it with its file; 15: remove the package's own messages
        send(7, args("pkg", pkg, "dataid", 33, "isIncludeFile", true));
        // Removal with isIncludeFile set also deletes 330.png.
        assertNull(service.pushDataManager.findPushData(33));
        assertFalse(bigImage.exists());
        // Command 15 removes 31, whose target package is this one, while 32, aimed at
        // com.new.game, stays.
        send(15, args("pkg", pkg));
        assertNull(service.pushDataManager.findPushData(31));
        assertEquals(32, service.pushDataManager.findPushData(32).id);
        // The test ends once event 21, the keymap reload started by command 12, has arrived.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return event(events, 21) != null;
            }
        });
    }

    @Test
    public void reportedPushDataGoesToTheGivenPackage() throws Exception {
        start();
        // The client gets the bound binder directly, so reportPushData goes through the same
        // interface a separate client would use.
        RecomdClient client = new RecomdClient(app, new Handler(Looper.getMainLooper()));
        client.service = binder;
        client.reportPushData(new PushData(34, 3, 0, 0, "Game", "", "", "com.other.game", 1, "", "", "", "", 0,
                "com.other.game"), "com.other.game");
        ShadowLooper.idleMainLooper();
        // The message is stored in the unit of com.other.game, the package given as the second
        // argument.
        assertEquals(34, new PushPkgUnit(app, "com.other.game").findData(34).id);
    }

    @Test
    public void notificationOfAPackageWithoutLauncherIsDropped() throws Exception {
        // Without the launcher activity, a message with no link and no image has nothing to open.
        shadowOf(app.getPackageManager())
                .removeActivity(new ComponentName(pkg, "com.pelverel.libapplicationkit.ApplicationActivity"));
        server.serve(push(24, 1, -1, -1, ""));
        BrisatoControllerService service = start();
        final PrefStorage stats = new PrefStorage(app, "msg_statistic");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf keeps contains from throwing if getString returns null before
                // anything is saved. The wait ends on the op 0 record for message 24.
                return String.valueOf(stats.getString("oplist")).contains("{\"mid\":24,\"op\":0");
            }
        });
        // The message is neither shown nor kept in the store.
        assertFalse(shown(24));
        assertNull(service.pushDataManager.findPushData(24));
    }

    @Test
    public void downloadsAreNotWritableByOtherApps() throws Exception {
        server.replies.put("/file", body("bytes".getBytes("UTF-8")));
        // run executes on the test thread, so the state and file are final when it returns.
        DownloadFileTask task = new DownloadFileTask(2, server.host + "file", app.getCacheDir() + "/dl", "a.png", 0);
        task.run();
        assertEquals(103, task.state);
        // The created dl directory must not be writable by others, and the file must be neither
        // writable nor executable by others.
        assertFalse(Files.getPosixFilePermissions(new File(app.getCacheDir(), "dl").toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));
        assertFalse(Files.getPosixFilePermissions(new File(task.filePath).toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));
        assertFalse(Files.getPosixFilePermissions(new File(task.filePath).toPath())
                .contains(PosixFilePermission.OTHERS_EXECUTE));
    }

    /** The last event of the command. */
    private static Bundle event(List<Bundle> events, int cmd) {
        // last is overwritten by each matching bundle, so the result is the latest event of cmd,
        // or null when none arrived.
        Bundle last = null;
        for (Bundle event : events) {
            last = new CmdMessage(event).getCmd() == cmd ? event : last;
        }
        return last;
    }

    @Test
    public void hubReportsFailedDownloadsAndDropsThem() throws Exception {
        server.replies.put("/file", body("bytes".getBytes("UTF-8")));
        // The shared hub instance is cast to DownloadManager to reach its listener, task lookup
        // and release.
        final DownloadManager hub = (DownloadManager) DownloadHub.getInstance(new Handler(Looper.getMainLooper()), app);
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        hub.setDownloadListener(new DownloadCallback() {
            @Override
            public void onDownloadStatus(int taskId, int state, DownloadFileTask task, Bundle data) {
                states.add(state);
            }
        });
        // no folder can be made under a file; a checksum that does not match
        File notADir = new File(app.getCacheDir(), "plain");
        Files.write(notADir.toPath(), new byte[1]);
        // Making dir under plain fails because plain is a regular file.
        final DownloadFileTask noDir = new DownloadFileTask(2, server.host + "file", notADir + "/dir", "a.png", 0);
        // The given MD5 does not match the served bytes.
        final DownloadFileTask badMd5 = new DownloadFileTask(3, server.host + "file", app.getCacheDir().getPath(),
                "b.apk", 0, "0123456789abcdef0123456789abcdef");
        hub.startDownload(noDir, false);
        hub.startDownload(badMd5, false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both failures must be reported, with -2 and -3 among the states, and both tasks
                // must be gone from the hub.
                return states.contains(-2) && states.contains(-3) && !hub.hasTask(noDir.token)
                        && !hub.hasTask(badMd5.token);
            }
        });
        // The file whose checksum failed must be deleted.
        assertFalse(new File(badMd5.filePath).exists());
        // Releases the shared hub so later tests start from a fresh instance state.
        hub.release();
    }

    @Test
    public void driverDownloadEndsInTheInstaller() throws Exception {
        byte[] driver = "driver".getBytes("UTF-8");
        // The platform APK lookup returns the URL of driver.apk on the test server.
        server.replies.put("/PushCenter/findPlatformApkURL", ok("{\"url\":\"" + server.host + "driver.apk\"}"));
        server.replies.put("/driver.apk", body(driver));
        start();
        // Command 3 with dataid -255, plus the MD5 of the served bytes, starts the download this
        // test follows to the installer.
        send(3, args("dataid", -255L, "md5", md5(driver)));
        // Idling for 20 seconds also advances the looper clock, so delayed posts get to run.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The lookup request must carry channel=N0000.
        assertTrue(server.request("/PushCenter/findPlatformApkURL").contains("channel=N0000"));
        // the installer reads the APK through the app's provider
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        java.io.InputStream in = app.getContentResolver().openInputStream(install.getData());
        // read returns -1 at end of stream, and the loop stops on any count not above zero.
        for (int n; (n = in.read(buffer)) > 0; ) {
            read.write(buffer, 0, n);
        }
        assertArrayEquals(driver, read.toByteArray());
        // Only the one install activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
