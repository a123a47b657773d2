/*
 * Sends SDK log lines to android.util.Log under a single tag, gating the lower levels on a static
 * flag.
 */
package com.brisato.lib.controller;

import android.util.Log;

/**
 * SDK log: verbose to warning only in debug mode (debug=1 in nibirusdk.config), errors always.
 */
public final class GlobalLog {
    private static final String TAG = "BrisatoSDK";

    /**
     * The flag is public and mutable and starts false, so verbose, debug, info and warning stay
     * silent until some code sets it; it is read on every call, so a change takes effect at once.
     */
    public static boolean DEBUG = false;

    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Errors skip the flag check.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
