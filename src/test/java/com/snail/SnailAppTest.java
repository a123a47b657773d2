/*
 * Checks, under Robolectric, what the application does when it starts and how the SDK's permission
 * flow reaches a game's listener. The first test reads the state left by start-up: the SDK
 * context, the first-launch and install-time preferences, the lifecycle id, the loaded
 * translations and battery readings fed by a broadcast. The second test drives a camera permission
 * request through PermissionActivity twice, once refused and once already granted. It then checks
 * that the listener heard both outcomes in that order.
 */
package com.snail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.activity.PermissionActivity;
import com.snail.mobilesdk.core.util.BatteryUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.PermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnailAppTest {

    @Test
    public void appStartInitializesMobileSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class the manifest names, so this holds only while
        // the manifest names SnailApp.
        assertTrue(app instanceof SnailApp);
        assertSame(app, MobileSDK.getContext());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("is_first_launch", false));
        assertNotNull(prefs.getString("install_time1", null));
        // On a first launch, both install-time keys are expected to hold the same value.
        assertEquals(prefs.getString("install_time1", null), prefs.getString("install_time2", null));
        assertEquals(32, CommonUtil.lifeCycleId.length());
        assertTrue(CommonUtil.translationJson.contains("\"zh_TW\""));

        // Choosing "zh_CN" changes what getString returns, so the upgrade dialog's confirm text
        // comes back in Simplified Chinese.
        CommonUtil.setSelectedLanguage("zh_CN");
        assertEquals("确定", CommonUtil.getString("upgrade", "confirm"));

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 30).putExtra("scale", 60).putExtra("temperature", 315));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // battery values are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Level is taken as a share of scale, so 30 of 60 gives 50 percent; temperature arrives in
        // tenths of a degree, so 315 reads as 31.5.
        assertEquals(50, BatteryUtil.getBatteryLevel());
        assertEquals(31.5f, BatteryUtil.getBatteryTemp(), 0.001f);
    }

    @Test
    public void permissionRequestReachesListener() {
        final List<String> results = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onGranted(String permission) {
                results.add("granted " + permission);
            }

            @Override
            public void onDenied(String permission) {
                results.add("denied " + permission);
            }
        };
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String permission = Manifest.permission.CAMERA;
        // Robolectric grants no runtime permissions by default, so the camera starts out refused.
        assertTrue(!CommonUtil.checkPermissionGranted(permission));

        CommonUtil.requestPermission(game, permission, listener);
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());

        ActivityController<PermissionActivity> denied = Robolectric.buildActivity(PermissionActivity.class, request).create();
        // The request code is read back from the shadow, so the result handed in matches the
        // request the activity made.
        int code = shadowOf(denied.get()).getLastRequestedPermission().requestCode;
        denied.get().onRequestPermissionsResult(code, new String[]{permission},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.get().isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        assertTrue(CommonUtil.checkPermissionGranted(permission));
        CommonUtil.requestPermission(game, permission, listener);
        // With the permission already granted, only creating the activity is expected to report
        // the grant; no result is delivered.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).create();

        assertEquals("denied " + permission, results.get(0));
        assertEquals("granted " + permission, results.get(1));
    }
}
