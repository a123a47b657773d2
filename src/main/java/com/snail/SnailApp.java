/*
 * Sets up the app process by patching through HotFix and then initializing MobileSDK, either when
 * this Application's base context is attached or through the static initialize. It also passes
 * memory-trim levels on to the SDK's call listener.
 */
package com.snail;

import android.app.Application;
import android.content.Context;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.patch.HotFix;

public class SnailApp extends Application {
    private final static String TAG = "SnailApp";

    /**
     * @see com.snail.SnailApp#initialize(Context context)
     */
    @Deprecated
    public static void setContext(Context context) {
        initialize(context);
    }

    /**
     * Patching runs on every call, but SDK initialization is skipped once MobileSDK already holds
     * a context.
     */
    public static void initialize(Context context) {
        HotFix.patch(context);
        if (MobileSDK.getContext() == null)
            MobileSDK.initialize(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        HotFix.patch(this);
        MobileSDK.initialize(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.d(TAG, "SnailApp onTrimMemory " + level);
        // Trim levels reach the listener only when one is registered.
        if (MobileSDK.getCallListener() != null)
            MobileSDK.getCallListener().componentCallbacks(level);
    }

}
