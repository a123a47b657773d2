/*
 * Reports whether the device's API level is at least Android 3.2, 4.4 or 6.0, with one method per
 * version.
 */
package com.snail.mobilesdk.core.util;

import android.os.Build;

public class AndroidVersion {

    public static boolean hasHoneycombMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
