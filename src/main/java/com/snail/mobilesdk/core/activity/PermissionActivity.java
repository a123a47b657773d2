/*
 * Asks for one runtime permission on a caller's behalf. requestPermission starts this activity
 * with the permission name as an extra, and onCreate checks or requests it. The outcome goes to
 * CommonUtil's granted or denied notification before the activity finishes. Below Android 6.0, or
 * when the permission is already granted, it reports granted without prompting.
 */
package com.snail.mobilesdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.AndroidVersion;
import com.snail.mobilesdk.core.util.CommonUtil;

/**
 * 透明Activity，代为申请运行时权限，结果通过 CommonUtil 通知监听者
 */
public class PermissionActivity extends Activity {

    private static final String TAG = "PermissionActivity";
    private static final String EXTRA_PERMISSION = "permission";
    private static final int REQUEST_CODE = 0x5301;

    private String permission;

    public static void requestPermission(Activity activity, String permission) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permission);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permission = getIntent().getStringExtra(EXTRA_PERMISSION);
        LogUtil.d(TAG, "request permission " + permission);
        // The version test comes first because checkSelfPermission and requestPermissions exist
        // only from API 23.
        if (!AndroidVersion.hasMarshmallow() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            CommonUtil.notifyRequestPermissionGranted(permission);
            finish();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are passed over and do not finish the activity.
        if (requestCode == REQUEST_CODE) {
            // An empty result, as when the request is cancelled, is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtil.notifyRequestPermissionGranted(permission);
            } else {
                CommonUtil.notifyRequestPermissionDenied(permission);
            }
            finish();
        }
    }
}
