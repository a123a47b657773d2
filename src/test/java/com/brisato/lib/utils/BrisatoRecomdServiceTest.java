/*
 * Robolectric tests of the game-side BrisatoRecomdService talking to a real
 * BrisatoControllerService, with a PushServer rule answering the push and keymap requests. Each
 * test puts its replies on the server, gets the service for the app and binds it with connect. It
 * then polls with await until the service's background work shows, and asserts on the client API,
 * on started activities and on the preferences the service writes. The controller built in connect
 * is kept in a field so that tearDown can destroy it after every test.
 */
package com.brisato.lib.utils;

import static com.brisato.lib.utils.PushServer.await;
import static com.brisato.lib.utils.PushServer.awaitCheckPass;
import static com.brisato.lib.utils.PushServer.body;
import static com.brisato.lib.utils.PushServer.keymapXml;
import static com.brisato.lib.utils.PushServer.ok;
import static com.brisato.lib.utils.PushServer.png;
import static com.brisato.lib.utils.PushServer.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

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

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The game API: BrisatoRecomd.getBrisatoRecomdService as a game calls it, bound to the real controller service,
 * which Robolectric hands to the client for the service's own intent only.
 */
@RunWith(RobolectricTestRunner.class)
public class BrisatoRecomdServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    @Rule
    public final PushServer server = new PushServer();
    /**
     * Set by connect; stays null if a test fails before the service is built, which tearDown
     * checks.
     */
    private ServiceController<BrisatoControllerService> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Binds the game's recommend service to the controller service, as Android would. */
    private BrisatoControllerService connect(BrisatoRecomdService recomd) throws Exception {
        // The intent carries both the service's action and an explicit component; the binding
        // registered below is matched against this intent.
        Intent intent = new Intent("com.brisato.controller.service")
                .setComponent(new ComponentName(pkg, BrisatoControllerService.class.getName()));
        // create() runs the service's onCreate before its binder is taken.
        controller = Robolectric.buildService(BrisatoControllerService.class, intent).create();
        // Registers the binder from onBind, so a bindService for this intent gets the real
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
        recomd.initialize(false);
        // Waits for the service's first check pass before the test stores anything.
        awaitCheckPass(app);
        assertTrue(recomd.isServiceEnable());
        return controller.get();
    }

    @Test
    public void updateIsFoundDownloadedWithProgressInstalledAndStopped() throws Exception {
        // no network for the service's own downloads: the game starts the update's download
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Message 41 is type 5, has no image ids (-1), points at the server's update.apk and
        // carries version 2.
        server.serve(push(41, 5, -1, -1, server.host + "update.apk").put("version", 2));
        server.replies.put("/update.apk", body("update".getBytes("UTF-8")));
        final BrisatoRecomdService recomd = BrisatoRecomd.getBrisatoRecomdService(app);
        final List<String> heard = new CopyOnWriteArrayList<String>();
        recomd.setDownalodProcessListener(new DownloadProgressListener() {
            @Override
            public void onDownloadStateChanged(int downloadType, int state, String pkg, DownloadFileTask task) {
                // Each report is recorded as type:state:package:percent, with percent read at the
                // moment of the report.
                heard.add(downloadType + ":" + state + ":" + pkg + ":" + task.percent);
            }
        });
        BrisatoControllerService service = connect(recomd);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recomd.isExistUpdate();
            }
        });

        assertTrue(recomd.isExistUpdateForce());
        PushData update = recomd.getUpdateInfo(pkg);
        assertEquals(41, update.id);
        recomd.startDownload(update);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // State 103 at 100 percent is the last report of a finished download.
                return heard.contains("3:103:" + pkg + ":100");
            }
        });
        // each state with its progress of the moment it was reported, in order (a small file)
        assertEquals(Arrays.asList("3:101:" + pkg + ":0", "3:102:" + pkg + ":100", "3:103:" + pkg + ":100"), heard);
        // installUpdate opens the downloaded APK with an ACTION_VIEW activity whose data path is
        // the APK path of the unit.
        recomd.installUpdate();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(PushPkgUnit.getApkPath(app, update), install.getData().getPath());

        // a slow download, stopped once it started: the service lets it go and counts the stop
        new File(PushPkgUnit.getApkPath(app, update)).delete();
        // The six-byte body now comes at one byte per second, so the download takes about six
        // seconds and is still running when it is stopped.
        server.replies.put("/update.apk", body("update".getBytes("UTF-8")).throttleBody(1, 1, TimeUnit.SECONDS));
        heard.clear();
        recomd.startDownload(update);
        // The first report means the download has begun.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        // The hub keys its downloads by the message's token.
        assertTrue(service.downloadHub.isDownloading(update.getToken()));
        recomd.stopDownload(update);
        // Idling the main looper lets the service handle the stop before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(service.downloadHub.isDownloading(update.getToken()));
        // The stop is recorded in the msg_statistic oplist as operation 8 for message 41.
        assertTrue(new PrefStorage(app, "msg_statistic").getString("oplist").contains("{\"mid\":41,\"op\":8"));
    }

    /** Shows the recommendation image as a game does, and answers it on the SDK's page with a key of the pad. */
    private File answer(BrisatoRecomdService recomd, int keyCode) {
        // showRecomdImg starts InfoActivity with view 3 and source 1, and with the image file's
        // path in push_path.
        recomd.showRecomdImg();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getIntExtra("view", -1));
        assertEquals(1, page.getIntExtra("source", -1));
        // setup() takes the activity through create, start and resume so it can take keys.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, page).setup().get();
        // the page takes keys after 2 s
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // One key press answers the page, which then finishes.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShadowLooper.idleMainLooper();
        assertTrue(info.isFinishing());
        return new File(page.getStringExtra("push_path"));
    }

    @Test
    public void recommendationImagesOpenOnTheInfoPageWhoseAnswerTheServiceHandles() throws Exception {
        // Two type 2 messages with big image ids 510 and 520 and no small image or link; every
        // big-image request gets the same 2x2 PNG.
        server.serve(push(51, 2, -1, 510, ""), push(52, 2, -1, 520, ""));
        server.replies.put("/PushCenter/getpushbigimg", body(png()));
        final BrisatoRecomdService recomd = BrisatoRecomd.getBrisatoRecomdService(app);
        connect(recomd);
        final String images = new PushPkgUnit(app, pkg).bigImgDir;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Big images are saved under the big image id, not the message id.
                return new File(images + "510.png").exists() && new File(images + "520.png").exists();
            }
        });

        // dismissed with SELECT, the message goes and its image stays; accepted with A, both go
        File dismissed = answer(recomd, KeyEvent.KEYCODE_BUTTON_SELECT);
        // After SELECT the image file is still there and a recommendation image is still reported.
        assertTrue(dismissed.exists());
        assertTrue(recomd.isExistRecomdImg());
        File accepted = answer(recomd, KeyEvent.KEYCODE_BUTTON_A);
        // After A the image file is deleted and no recommendation image is left.
        assertFalse(accepted.exists());
        assertFalse(recomd.isExistRecomdImg());
    }

    @Test
    public void controllerInfoComesFromTheLoadedKeymap() throws Exception {
        // The update check returns a keymap time, and the load returns 300 devices named "Pad 0"
        // to "Pad 299".
        server.replies.put("/Portal/app/CheckControllerKeyMapUpdateTimeAction",
                ok("{\"controllerKeyMapTime\":1700000000000}"));
        server.replies.put("/Portal/app/loadControllerKeyMap", body(keymapXml(1700000000000L, "Pad")));
        BrisatoRecomdService recomd = BrisatoRecomd.getBrisatoRecomdService(app);
        final boolean[] loaded = new boolean[1];
        // The listener is set before connect, so it is in place when the keymap loaded after
        // binding arrives.
        recomd.setControllerInfoListener(new KeymapManager.KeymapLoadCallback() {
            @Override
            public void onKeymapLoaded() {
                loaded[0] = true;
            }
        });
        connect(recomd);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0];
            }
        });

        assertEquals("Pad 7", recomd.getControllerInfo("Pad 7").getDeviceName());
        // A name not in the keymap gives null.
        assertNull(recomd.getControllerInfo("Other Pad"));
    }

    @Test
    public void packageCommandsAndQueriesReachTheService() throws Exception {
        // a game to install: its APK comes with the message
        server.serve(push(61, 6, -1, -1, server.host + "game.apk").put("packagename", "com.new.game"));
        // Message 61 is a type 6 game install for com.new.game, and its APK is served as game.apk;
        // the client reports it once the service has it.
        server.replies.put("/game.apk", body("game".getBytes("UTF-8")));
        final BrisatoRecomdService recomd = BrisatoRecomd.getBrisatoRecomdService(app);
        // connect returns the service, from which the test takes the own package's unit to check
        // what the commands store.
        PushPkgUnit unit = connect(recomd).pushDataManager.getPkgUnit(pkg);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recomd.getGameInstallMsg() != null;
            }
        });
        // push_service holds the list of checked units as unit_list.
        PrefStorage units = new PrefStorage(app, "push_service");

        // Adds a check unit for another package with gid "5"; the command runs on the main looper,
        // hence the idle before the checks.
        recomd.startCheckPushData("com.other.game", "5");
        ShadowLooper.idleMainLooper();
        // Entries end in '|', so matching "com.other.game|" cannot hit a longer package name that
        // starts the same way.
        assertTrue(units.getString("unit_list").contains("com.other.game|"));
        assertEquals("5", new PushPkgUnit(app, "com.other.game").getGid());
        recomd.removeCheckUnit("com.other.game");
        ShadowLooper.idleMainLooper();
        assertFalse(units.getString("unit_list").contains("com.other.game|"));
        // The other package is made known to the package manager before syncCheckComponent hands
        // over its channel code C9 and version 2.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(installed);
        PushBundle other = new PushBundle();
        other.packageName = "com.other.game";
        other.channelCode = "C9";
        other.versionId = 2;
        recomd.syncCheckComponent(Arrays.asList(other));
        // Channel code, version, icon and a statistic item are sent for the test's own package and
        // checked after one idle of the main looper.
        recomd.setChannelCode("C7");
        recomd.setVersionId(4);
        recomd.setIconResource(android.R.drawable.btn_star_big_on);
        recomd.addStatItem(8, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("C9", new PushPkgUnit(app, "com.other.game").getChannelCode());
        assertEquals("C7", unit.getChannelCode());
        assertEquals(4, unit.getVersionId());
        // The icon resource id is stored as app_icon_id in the unit's preferences.
        assertEquals(android.R.drawable.btn_star_big_on, unit.prefs.getInt("app_icon_id"));
        // addStatItem(8, 2) lands in the oplist as message 8 with operation 2.
        assertTrue(new PrefStorage(app, "msg_statistic").getString("oplist").contains("{\"mid\":8,\"op\":2"));

        assertEquals(pkg, recomd.getPkgUnit(pkg).packageName);
        // The game-install message is 61, and it keeps the package name from the message's
        // packagename field.
        assertEquals(61, recomd.getGameInstallMsg().id);
        assertEquals("com.new.game", recomd.getPushData(61, pkg).packageName);
    }

    @Test
    public void gidBeforeTheServerGaveOneIsTheDeviceId() throws Exception {
        // No replies are put on the server here, so any request gets 404; getGid then gives the
        // uuid stored in device_id.
        BrisatoRecomdService recomd = BrisatoRecomd.getBrisatoRecomdService(app);
        connect(recomd);

        String gid = recomd.getGid();
        assertNotNull(gid);
        assertEquals(new PrefStorage(app, "device_id").getString("uuid"), gid);
    }
}
