/*
 * Requests one Android runtime permission at a time and passes the outcome to a
 * PermissionsManagerListener. requestPermissions stores the callback and then either reports
 * success at once or asks the system. The activity must forward its onRequestPermissionsResult
 * here so the stored callback is answered. Only one callback is held, so a new request replaces
 * the previous one.
 */
package com.tortetro.anysdk.third;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class PermissionsManager {
    private static final Logger _LOGGER = LoggerFactory.getLogger(PermissionsManager.class);
    public static PermissionsManager instance = new PermissionsManager();

    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0;

    private PermissionsManager() {

    }

    private PermissionsManagerListener permissionsManagerListener;


    /**
     * When the permission is already granted, success runs synchronously before this returns, and
     * no system dialog appears.
     */
    public void requestPermissions(Activity activity, String permission, int requestCode, PermissionsManagerListener callBack) {
        this.permissionsManagerListener = callBack;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            callBack.success();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        _LOGGER.error("requestCode", requestCode);
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            _LOGGER.error("permissions" + i, permission);
            _LOGGER.error("grantResults" + i, grantResult);
        }
        // Only results for request code 0 reach the listener, and the first grant result decides
        // which method is called. Other codes and empty results, such as an interrupted request,
        // are only logged.
        if (grantResults != null && grantResults.length > 0 && requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionsManagerListener.success();
            } else {
                permissionsManagerListener.failed();
            }
        }

    }
}
