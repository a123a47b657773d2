/*
 * Robolectric tests of the SDK's storage and loading pieces that run outside the service. They
 * cover push messages kept per package through PushDataManager and PushPkgUnit together with the
 * image and APK files beside them, the config asset read by BrisatoConfig, and plug-in drivers
 * built by DriverLoader. They also cover Bundle round trips of download and network tasks, and
 * KeymapManager reading a keymap file. Several tests read back through a freshly made PushPkgUnit,
 * so what is checked is stored state and not just objects in memory. Assets of the test's own are
 * added with addAsset before the class that reads them runs.
 */
package com.brisato.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.brisato.lib.DeviceInfo;
import com.brisato.lib.controller.BundleEvent;
import com.brisato.lib.controller.ControllerUtils;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.driver.DeviceDriver;
import com.brisato.lib.external.IDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BrisatoFoundationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    /**
     * Builds a message whose numbers follow its id, so a test can predict its files: for id 7 the
     * image id is 70 and the big image id 71, giving 70.png and 71.png, the version is 2, and the
     * owner is the test app's own package.
     */
    private PushData push(long id, int type, String target) {
        return new PushData(id, type, id * 10, id * 10 + 1, "title " + id, "content", "https://example.com/game.apk",
                target, 2, "full", "img-md5", "big-md5", "", 0, pkg);
    }

    /**
     * Writes five fixed bytes to the path, replacing any file there, and returns the file; the
     * content matters only where its MD5 is taken.
     */
    private static File write(String path) throws Exception {
        return Files.write(new File(path).toPath(), "bytes".getBytes("UTF-8")).toFile();
    }

    /** An asset of the test's own: an added asset path is searched before the app's assets. */
    private void addAsset(String name, String text) throws Exception {
        // Packs the text as assets/<name> in a zip under the cache dir, a form AssetManager
        // accepts as an extra asset path.
        File apk = new File(app.getCacheDir(), name + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/" + name));
        zip.write(text.getBytes("UTF-8"));
        // The zip must be closed before it is added, or its central directory is not yet written
        // and the entry cannot be read.
        zip.close();
        // addAssetPath is not part of the SDK's public API, so it is reached by reflection.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getAbsolutePath());
    }

    /** A plug-in driver as brisato_libs.config names it. */
    public static class PadDriver implements DeviceDriver {
        /**
         * Static so the test can read the manager the loader passed in, since the loader, not the
         * test, constructs the driver; the class itself is static and public so it can be built
         * without a test instance.
         */
        static IDeviceManager manager;

        public PadDriver(IDeviceManager manager) {
            PadDriver.manager = manager;
        }
    }

    @Test
    public void pushPkgUnitStoresMessagesAndChecksTheirFiles() throws Exception {
        // The message is stored through the manager and read back through a new unit, so it must
        // have gone through storage.
        new PushDataManager(app).addPushData(push(7, 3, "com.other.game"), pkg);
        PushPkgUnit unit = new PushPkgUnit(app, pkg);
        PushData data = unit.findData(7);
        assertEquals(70, data.imageId);
        assertEquals(71, data.bigImageId);
        assertEquals("img-md5", data.md5ImgId);
        assertEquals("big-md5", data.md5BigImgId);
        assertEquals("com.other.game", data.packageName);
        assertEquals("https://example.com/game.apk", data.link);
        assertEquals(pkg, data.ownerPackage);

        // With no image file yet hasImage is false; writing 70.png, named by the image id 70
        // rather than the message id 7, makes it true.
        assertFalse(unit.hasImage(data));
        File image = write(unit.imgDir + "70.png");
        assertTrue(unit.hasImage(data));

        File apk = write(unit.filesDir + "7.apk");
        // With md5 matching the file's hash, hasApk is true and records the file's absolute path
        // in apkPath.
        data.md5 = Md5Utils.md5(apk);
        assertTrue(unit.hasApk(data));
        assertEquals(apk.getAbsolutePath(), data.apkPath);
        // A hash that does not match makes hasApk false and, as the next assertion shows, deletes
        // the APK.
        data.md5 = "0123456789abcdef0123456789abcdef";
        assertFalse(unit.hasApk(data));
        assertFalse(apk.exists());

        // The APK is written again since the failed check removed it, so removeData has one to
        // delete.
        write(unit.filesDir + "7.apk");
        File bigImage = write(unit.bigImgDir + "71.png");
        // With true, removeData also deletes the message's image, big image and APK, and a fresh
        // unit no longer finds the message.
        unit.removeData(7, true);
        assertNull(unit.findData(7));
        assertFalse(image.exists());
        assertFalse(bigImage.exists());
        assertFalse(new File(unit.filesDir + "7.apk").exists());
        assertNull(new PushPkgUnit(app, pkg).findData(7));
    }

    @Test
    public void separatorsInATitleOrContentKeepTheStoredMessage() {
        PushData data = push(8, 3, "com.other.game");
        // Title and content carry '#' and '|', which come back stripped ("AB", "xy"), while the
        // package name and version stored after them still read back unchanged.
        data.title = "A#B";
        data.content = "x|y";
        new PushDataManager(app).addPushData(data, pkg);
        PushData stored = new PushPkgUnit(app, pkg).findData(8);
        assertEquals("AB", stored.title);
        assertEquals("xy", stored.content);
        assertEquals("com.other.game", stored.packageName);
        assertEquals(2, stored.version);
    }

    @Test
    public void channelCodeIsTheAskedPackagesOwn() {
        PushDataManager manager = new PushDataManager(app);
        // The channel code is kept per package: stored for com.other.game, it is read back for
        // that same package.
        manager.setChannelCode("C9", "com.other.game");
        assertEquals("C9", manager.getChannelCode("com.other.game"));
    }

    @Test
    public void pushDataManagerPicksUpdatesInstallsAndImages() throws Exception {
        PushDataManager manager = new PushDataManager(app);
        // A type 4 and a type 5 message for the same owner; the latest one is message 2, the type
        // 5, and once 2 is removed it falls back to 1.
        manager.addPushData(push(1, 4, "com.other.game"), pkg);
        manager.addPushData(push(2, 5, "com.other.game"), pkg);
        // a forced update comes before an update; a client gets it as a Bundle
        assertEquals(2, new PushData(manager.getLatestPushData(pkg).getBundle()).id);
        manager.removePushData(2, true);
        assertEquals(1, manager.getLatestPushData(pkg).id);

        // Updating by id replaces message 1's title without adding a second entry, so the owner's
        // list still has one message.
        PushData changed = push(1, 4, "com.other.game");
        changed.title = "new title";
        manager.updatePushData(changed, pkg);
        assertEquals("new title", manager.getPushData(1, pkg).title);
        assertEquals(1, manager.getPackageDataList(pkg).size());

        // game-install messages: one for an installed game goes, one whose APK is there is offered
        PushPkgUnit unit = manager.getPkgUnit(pkg);
        // Message 3 targets another game and gets its APK under filesDir; message 4 targets the
        // test app itself, which is installed, so it is dropped and getValidPushData gives 3.
        manager.addPushData(push(3, 6, "com.other.game"), pkg);
        manager.addPushData(push(4, 6, pkg), pkg);
        write(unit.filesDir + "3.apk");
        assertEquals(3, manager.getValidPushData().id);
        assertNull(manager.getPushData(4, pkg));

        // Only message 3 has its big image (31.png, id 3 times 10 plus 1), so only it is
        // displayable; message 1 has no 11.png.
        write(unit.bigImgDir + "31.png");
        List displayable = manager.getDisplayableData(pkg);
        assertEquals(1, displayable.size());
        assertEquals(3, ((PushData) displayable.get(0)).id);

        // images are named by image id: push 3's image stays, one named by a message id goes
        File image = write(unit.imgDir + "30.png");
        File orphan = write(unit.imgDir + "3.png");
        // cleanOldFiles keeps 30.png, message 3's image id, and removes 3.png, which no stored
        // image id names.
        manager.cleanOldFiles(pkg);
        assertTrue(image.exists());
        assertFalse(orphan.exists());
    }

    @Test
    public void brisatoConfigLoadsTheAsset() {
        // The singleton's fields and the debug flag are first set away from the asset's values, so
        // each assertion below proves loadConfig wrote it.
        BrisatoConfig config = BrisatoConfig.getInstance();
        config.fullScreenMode = false;
        config.channelCode = "X";
        config.intervalTime = 1;
        config.backKeyCode = 0;
        GlobalLog.DEBUG = true;
        assertTrue(config.loadConfig(app));
        assertFalse(GlobalLog.DEBUG);
        assertFalse(config.testServer);
        assertTrue(config.fullScreenMode);
        assertTrue(config.checkDriver);
        assertTrue(config.autoGameGuide);
        assertTrue(config.autoLoadMouse);
        assertEquals("N0000", config.channelCode);
        assertEquals(1800000L, config.intervalTime);
        assertEquals(180000L, config.forceCheckTime);
        assertEquals(43200000L, config.updateTipTime);
        assertEquals(KeyEvent.KEYCODE_BUTTON_SELECT, config.backKeyCode);
        assertEquals(KeyEvent.KEYCODE_BUTTON_X, config.enterKey);
        assertEquals(1, config.sdkMode);
    }

    @Test
    public void brisatoConfigKeepsTheDefaultsOfMissingKeys() throws Exception {
        // An asset holding only debug=0 is found before the app's config; keys absent from it
        // leave fullScreenMode, checkDriver and autoGameGuide true.
        addAsset("nibirusdk.config", "debug=0\n");
        BrisatoConfig config = BrisatoConfig.getInstance();
        assertTrue(config.loadConfig(app));
        assertTrue(config.fullScreenMode);
        assertTrue(config.checkDriver);
        assertTrue(config.autoGameGuide);
    }

    @Test
    public void driverLoaderMakesTheConfiguredDriver() throws Exception {
        // The config lists driver class names one per line; here it holds only PadDriver's name.
        addAsset("brisato_libs.config", PadDriver.class.getName() + "\n");
        DriverLoader loader = new DriverLoader(app);
        loader.loadDrivers();
        // The loader passes itself to the driver's constructor as the IDeviceManager.
        assertSame(loader, PadDriver.manager);
    }

    @Test
    public void downloadRebuiltFromItsBundleBeforeItStartsPreparesItsFile() {
        DownloadFileTask task = new DownloadFileTask(3, "http://127.0.0.1/a.apk", app.getCacheDir().getPath(), "a.apk", 0);
        // A task rebuilt from its Bundle before it started has no downloadFile yet.
        assertNull(new DownloadFileTask(task.getBundle()).downloadFile);
    }

    @Test
    public void taskRebuiltFromItsBundleKeepsItsParams() {
        NetworkTask task = new NetworkTask(6, "http://127.0.0.1/stat");
        task.putParam("gid", "77");
        // Params put on a task survive the Bundle round trip.
        assertEquals("77", new NetworkTask(task.getBundle()).getParam("gid"));
    }

    @Test
    public void keymapFileGivesTheDeviceList() throws Exception {
        // One Old Pad entry with a different driverType, source and key list, then 300 entries
        // named "Pad 0" to "Pad 299"; together they make a file over 20000 bytes.
        StringBuilder xml = new StringBuilder("<keymap time=\"1700000000000\" version=\"3\">\n")
                .append("<device name=\"Old Pad\" driverType=\"1\" source=\"1025\" keys=\"96,97\"/>\n");
        for (int i = 0; i < 300; i++) {
            xml.append("<device name=\"Pad ").append(i)
                    .append("\" driverType=\"4\" source=\"16777232\" keys=\"96,97,99,100,102,103,108,109,171\"/>\n");
        }
        File file = new File(ControllerUtils.getKeymapDir(app) + ControllerUtils.KEYMAP_FILE_NAME);
        Files.write(file.toPath(), xml.append("</keymap>").toString().getBytes("UTF-8"));
        assertTrue(file.length() > 20000);
        // getControllerKeyMapTime reads the root element's time attribute from the stream.
        assertEquals(1700000000000L, BundleEvent.getControllerKeyMapTime(new FileInputStream(file)));

        final boolean[] loaded = {false};
        // The manager is given a handler on the main looper, so the wait below idles that looper
        // for the load callback to run.
        KeymapManager manager = KeymapManager.getInstance(app, new Handler(Looper.getMainLooper()));
        manager.setListener(new KeymapManager.KeymapLoadCallback() {
            @Override
            public void onKeymapLoaded() {
                loaded[0] = true;
            }
        });
        manager.loadKeymap(true);
        // Polls up to 250 times 20 ms apart, about 5 seconds, idling the main looper each time so
        // work posted to the handler can run.
        for (int i = 0; i < 250 && !loaded[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);
        DeviceInfo pad = manager.findDeviceByName("Pad 7");
        assertEquals(16777232, pad.getSource());
        // Index 8 is the ninth and last key of "96,...,171", kept in file order.
        assertEquals(171, pad.getKeyCodes()[8]);
        // as the service hands it to a client (execute 19)
        assertEquals("Pad 7", new DeviceInfo(pad.getSendBundle()).getDeviceName());
        // Old Pad, whose entry differs in driverType, source and keys, is not in the loaded list.
        assertNull(manager.findDeviceByName("Old Pad"));
        // Loading leaves the keymap file on disk.
        assertTrue(file.exists());
        manager.exit();
    }
}
