/*
 * Stand-in for com.vk.sdk.VKUIHelper (VK Android SDK 1.x, served only as AARs): it keeps the activity the SDK starts
 * its sign-in from, and takes the sign-in result back.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {

    private static Activity topActivity;

    static Activity getTopActivity() {
        return topActivity;
    }

    public static void onCreate(Activity activity) {
        topActivity = activity;
    }

    public static void onResume(Activity activity) {
        topActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        VKSdk.onAuthResult(requestCode);
    }
}
