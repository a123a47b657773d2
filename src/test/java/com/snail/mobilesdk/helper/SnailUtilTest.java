/*
 * Checks the helper package: app and device information read from the package manager and system
 * services, web page dialogs and browser intents, and clearing background processes. It also
 * covers the illegal-app watcher, the language picker, copying a bundled asset to Downloads and
 * starting its install, and several small utilities. Each test builds a fresh activity to act as
 * the game screen. Shadow services are filled in before the call under test runs. Results that
 * arrive later through callbacks go into the shared results list, and helpers wait for them while
 * idling the main looper.
 */
package com.snail.mobilesdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.brisato.lib.utils.ApkFileProvider;
import com.snail.mobilesdk.ServerTestBase;
import com.snail.mobilesdk.core.log.LogDiskLruCache;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.FileUtil;
import com.snail.mobilesdk.helper.selectlanguage.SelectResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;

public class SnailUtilTest extends ServerTestBase {

    /**
     * Callbacks append here while tests read, sometimes after waiting, so the list is
     * copy-on-write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers a package with the shadow package manager, as if it were installed on the device;
     * the label is what the SDK can show for it.
     */
    private void install(String pkg, String version, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Waits until at least count results have arrived, idling the main looper in between.
     */
    private void waitForResults(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() >= count;
            }
        });
    }

    @Test
    public void appInfoComesFromThePackage() {
        // A signature is set on the app's own package so that the two fingerprint methods have one
        // to work from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.snail.game").signatures =
                new Signature[]{new Signature("0a0b")};
        assertEquals("com.snail.game", AppInfo.getAppPackage());
        assertEquals("1.0", AppInfo.getAppVersion());
        assertEquals(CommonUtil.lifeCycleId, AppInfo.getLifeCycleId());
        assertEquals("5B1AD04637EEDF255ED4F452CD26B3ED", AppInfo.getMD5FingerPrint());
        assertEquals("E26E7B993570E35EA17C3CE9EF344CFD0AC55C62", AppInfo.getSHA1FingerPrint());
        assertEquals(0x7f0601a3, AppInfo.getResId("app_name", "string"));
        assertFalse(AppInfo.isUpgradeInstall());
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 << 20 is 512 MiB and 2048 << 20 is 2 GiB; the getters are expected to return the
        // shadow's values unchanged.
        memory.availMem = 512L << 20;
        memory.totalMem = 2048L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // This is a connected Wi-Fi network, which getNetworkType is expected to report as "1".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        install("com.other", "2.0", "Other");
        // The model is set so that getDeviceName reads the brand and the model, and isObox answers
        // true for it.
        ShadowBuild.setModel("OBOX-1");

        assertEquals(512L << 20, DeviceInfo.getAvailableMemorySize());
        assertEquals(2048L << 20, DeviceInfo.getTotalMemorySize());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, DeviceInfo.getScreenWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, DeviceInfo.getScreenHeight());
        assertEquals("1", DeviceInfo.getNetworkType());
        assertTrue(DeviceInfo.isNetworkAvailable());
        assertFalse(DeviceInfo.isRoot());
        assertTrue(DeviceInfo.getCpuCores() > 0);
        assertEquals(Build.BRAND + " OBOX-1", DeviceInfo.getDeviceName());
        assertTrue(DeviceInfo.isObox());
        assertFalse(DeviceInfo.isMuchPhone());
        assertTrue(DeviceInfo.getAllApps().contains("com.other"));
        assertTrue(DeviceInfo.isInstalled("com.other"));
        // Given a version, isInstalled also compares the version name: "2.0" matches and "3.0"
        // does not.
        assertTrue(DeviceInfo.isInstalled("com.other", "2.0"));
        assertFalse(DeviceInfo.isInstalled("com.other", "3.0"));
        assertFalse(DeviceInfo.isInstalled("com.none"));
        assertTrue(DeviceInfo.getTotalSDCardSpace() >= DeviceInfo.getRestSDCardSpace());
        // Build.SERIAL is "unknown" here as on every API 26+ device: each device gets its own id
        assertEquals(Build.UNKNOWN, DeviceInfo.getSerial());
        // The device id is 36 characters long and is the same value that CommonUtil hands out.
        assertEquals(36, DeviceInfo.getDeviceID().length());
        assertEquals(DeviceInfo.getDeviceID(), CommonUtil.getDeviceID());
    }

    @Test
    public void webPageShowsInADialogAndBrowserOpens() {
        // The width fraction 0.5 is applied to the screen width and cast to int, so a
        // 480-pixel-wide screen would give a 240-pixel dialog.
        Dialog dialog = SnailUtil.showWebPage(game, "http://127.0.0.1/page", Gravity.CENTER, 0, 0, 0.5, 0.5);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // The WebView is found by walking the dialog's view tree, and its last loaded URL shows
        // the page was requested.
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        assertEquals((int) (CommonUtil.getScreenWidth() * 0.5), dialog.getWindow().getAttributes().width);

        // The browser is opened with an ACTION_VIEW intent on the same URL.
        SnailUtil.openBrowser(game, "http://127.0.0.1/page");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/page"), view.getData());
    }

    @Test
    public void clearBackgroundProcessKillsOthersOnlyWithPermission() throws Exception {
        SnailUtil.ClearProcessCallbackListener listener = new SnailUtil.ClearProcessCallbackListener() {
            @Override
            public void onFinish(int code, int freeSize) {
                results.add(code + "," + freeSize);
            }
        };
        // Without KILL_BACKGROUND_PROCESSES the callback is expected at once with -1 and 0, which
        // is why the result is read with no wait.
        SnailUtil.clearBackgroundProcess(listener);
        assertEquals("-1,0", results.get(0));

        shadowOf(app).grantPermissions(Manifest.permission.KILL_BACKGROUND_PROCESSES);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // One other app's process is listed so there is something to clear.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.other", 2, new String[]{"com.other"})));
        SnailUtil.clearBackgroundProcess(listener);
        waitForResults(2);
        assertEquals("0,1", results.get(1));
        // The shadow records the package passed to killBackgroundProcesses, which shows the other
        // app's process was the one targeted.
        assertEquals("com.other", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void installedIllegalAppShowsTheExitDialog() throws Exception {
        install("com.bad", "1", "Cheat");
        // The watcher works in the background, so the test waits for its dialog to appear and only
        // then stops the watcher.
        SnailUtil.startIllegalAppWatcher(game, new String[]{"com.bad"}, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        SnailUtil.stopIllegalAppWatcher();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the translated warning followed, on a new line, by the matching app's
        // label.
        assertEquals(CommonUtil.getString("illegal_watcher", "install_illegal_app") + "\nCheat",
                shadowOf(dialog).getMessage().toString());
        // Because the dialog is not cancelable, back presses and outside taps do not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void chosenLanguageIsSavedAndUsed() {
        SnailUtil.showSelectLanguageDialog(game, new SelectResultCallback() {
            @Override
            public void dealSelectLanguage(String language) {
                results.add(language);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = find(dialog.getWindow().getDecorView(), GridView.class);
        // Three languages are offered, and position 1 is Simplified Chinese.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("简体中文", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());

        // Picking an item opens a confirm dialog; the choice takes effect only once OK is pressed
        // and the main looper is idled.
        grid.performItemClick(null, 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh_CN", SnailUtil.getSelectedLanguage());
        assertEquals(Collections.singletonList("zh_CN"), results);
        assertFalse(dialog.isShowing());
        // The saved language switches translations at once, as getString now shows.
        assertEquals("确定", CommonUtil.getString("upgrade", "confirm"));
    }

    @Test
    public void bundledApkIsCopiedThenInstalled() throws Exception {
        // The asset is read first so its text can be compared with the copy made in Downloads.
        final String asset = FileUtil.readFromAssets("translation.json").trim();
        // Runs twice, first with no earlier copy and then with an old copy in Downloads, which the
        // copy must replace.
        for (String old : new String[]{null, "old copy"}) {
            if (old != null) {
                FileUtil.writeTo(Environment.DIRECTORY_DOWNLOADS, "translation.json", old);
            }
            SnailUtil.installApp(game, "translation.json");
            // The copy finishes later than the call returns, so the test waits for the install
            // intent to be started.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(game).peekNextStartedActivity() != null;
                }
            });
            Intent install = shadowOf(game).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The intent carries a content URI from ApkFileProvider, with the read-permission flag
            // set so the installer can open it.
            assertEquals(ApkFileProvider.getUri(app, new File(CommonUtil.getDirPath(Environment.DIRECTORY_DOWNLOADS),
                    "translation.json")), install.getData());
            assertEquals("content", install.getData().getScheme());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(asset, FileUtil.readFrom(Environment.DIRECTORY_DOWNLOADS, "translation.json"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved photo
    public void clipboardPingPhotoImageNumberAndDiskLog() throws Exception {
        SnailUtil.putPastPadString("copied");
        assertEquals("copied", SnailUtil.pullPastPadString());

        // no /system/bin/ping on this host: the error value
        assertEquals(-1, SnailUtil.pingTime("127.0.0.1"));

        // A 4×4 bitmap is enough to check the save: the path is the SD card path plus the package
        // and an Images folder, and the file is not empty.
        String photo = SnailUtil.savePhotoToDevice(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "p.jpg");
        assertEquals(SnailUtil.getSdCardPath() + "/com.snail.game/Images/p.jpg", photo);
        assertTrue(new File(photo).length() > 0);

        // The queued body is 11 bytes, which is why the saved file is expected to be 11 bytes
        // long.
        server.enqueue(new MockResponse().setBody("image bytes"));
        SnailUtil.downLoadImage(host() + "/i.png", "i.png", new SnailUtil.DownLoadImageCallbackListener() {
            @Override
            public void onDownLoadImageFailure(String msg) {
                results.add("failed " + msg);
            }

            @Override
            public void onDownLoadImageSuccess(String filepath, String filename) {
                results.add(filepath + filename);
            }
        });
        waitForResults(1);
        // Downloaded images go under Download/Images; the callback gets the folder and the name
        // separately, and they are joined here.
        assertEquals(SnailUtil.getSdCardPath() + "/Download/Images/i.png", results.get(0));
        assertEquals(11, new File(results.get(0)).length());

        // Eleven digits starting 138 count as a mobile number, while a start of 128 or only ten
        // digits do not.
        assertTrue(SnailUtil.isMobileNumber("13812345678"));
        assertFalse(SnailUtil.isMobileNumber("12812345678"));
        assertFalse(SnailUtil.isMobileNumber("1381234567"));

        // Debug lines are expected in sdklogfile.log with the level word, then the tag, then the
        // message.
        LogDiskLruCache.instance = null;
        LogUtil.d("SnailUtilTest", "to the disk log");
        assertTrue(FileUtil.readFrom(LogUtil.LOG_FOLDER, "sdklogfile.log").contains(" debug SnailUtilTest to the disk log"));
        // With LEVEL at NOTHING the error call writes nothing; the level is set back to VERBOSE
        // before the check so later logging in the run is not silenced.
        LogUtil.LEVEL = LogUtil.NOTHING;
        LogUtil.e("SnailUtilTest", "logging is off");
        LogUtil.LEVEL = LogUtil.VERBOSE;
        assertFalse(FileUtil.readFrom(LogUtil.LOG_FOLDER, "sdklogfile.log").contains("logging is off"));
    }
}
