/*
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK, served only as AARs): it logs the start.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
        Log.d("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }
}
