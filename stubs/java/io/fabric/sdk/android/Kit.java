// Stand-in for Fabric's io.fabric.sdk.android.Kit: an SDK that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
