/*
 * Answers version questions: the platform SDK level, the version code of any installed package (or
 * -1 when the package is absent or null), and whether the local hour falls in a range. The
 * installed-package checks and the app's own version code all go through getPackageVersionCode.
 */
package com.brisato.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Calendar;

public final class AppVersionUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        // A package counts as installed when its version code is at least 0, because both a null
        // name and a failed lookup give -1.
        return getPackageVersionCode(context, pkg) >= 0;
    }

    public static int getApkCode(Context context) {
        return getPackageVersionCode(context, context.getPackageName());
    }

    public static int getAppVersionCode(Context context) {
        return getApkCode(context);
    }

    /**
     * @return the version code of the package, -1 when it is not installed
     */
    public static int getPackageVersionCode(Context context, String pkg) {
        if (pkg == null) {
            return -1;
        }
        try {
            // The flags value 0 asks PackageManager for no extra package data; only versionCode is
            // read.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * @return whether the local hour of now lies in [from, to)
     */
    public static boolean isInHourRange(int from, int to) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // With from 8 and to 22, 21:59 is in range but 22:00 is not; a range across midnight such
        // as (22, 6) matches no hour.
        return hour >= from && hour < to;
    }
}
