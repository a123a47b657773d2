/*
 * Stand-in for android.support.v4.app.ActivityCompat (support-compat 28.0.0, served only as an AAR).
 * Only the member the project calls; it asks the framework.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
