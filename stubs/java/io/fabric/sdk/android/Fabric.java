// Stand-in for Fabric's io.fabric.sdk.android.Fabric: keeps the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Stores the given kits without starting any, unlike Fabric, which initializes each kit.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        Log.d("Fabric", "started with " + singleton.kits.size() + " kit(s)");
        return singleton;
    }
}
